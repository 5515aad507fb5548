/*
 * Shared UI shortcuts: a single replaceable toast, alert dialog builders with a Cancel button, a
 * switch between a progress view and its content, and notifications that open a given activity
 * when tapped. Dialogs and notifications are returned as unshown builders. Callers add buttons or
 * content, then show the dialog or post the notification themselves.
 */
package com.galnovan.fifaweekly.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

public class UIHelper {

    /**
     * The last toast shown, kept so that the next call can cancel it.
     */
    private static Toast toast;

    /**
     * Cancelling the previous toast first means rapid calls replace the message instead of
     * queueing toasts one behind another.
     */
    public static void makeToast(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(BaseHelper.getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void makeToast(int messageId) {
        makeToast(Helper.getStringResources(messageId));
    }

    /**
     * Every dialog built here starts with a Cancel button that only dismisses it; callers add any
     * positive action.
     */
    public static AlertDialog.Builder createDefaultDialog(Activity activity) {
        return new AlertDialog.Builder(activity).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static AlertDialog.Builder createAlert(Activity activity, String title, String message) {
        return createDefaultDialog(activity).setTitle(title).setMessage(message);
    }

    public static AlertDialog.Builder createAlert(Activity activity, int title, int message) {
        return createDefaultDialog(activity).setTitle(Helper.getStringResources(title)).setMessage(Helper.getStringResources(message));
    }

    /**
     * Both views must be non-null. On API 13 and later each view fades over the system's short
     * animation time: with show true the container's alpha goes to 0 and the progress view's to 1,
     * and the reverse when show is false. Each end listener re-applies the final visibility.
     * Earlier versions only switch visibility, with no animation.
     */
    @TargetApi(13)
    public static void showProgress(final boolean show, final View progressBar, final View container) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = Helper.getResources().getInteger(android.R.integer.config_shortAnimTime);

            container.setVisibility(show ? View.GONE : View.VISIBLE);
            container.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            container.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A bigStyledMessage of 0 skips the expanded big-text style.
     */
    public static NotificationCompat.Builder createBigStyledNotification(Class<?> clazz, int smallIcon, int title, int message, int bigStyledMessage) {
        NotificationCompat.Builder notification = createNotification(clazz, smallIcon, title, message);
        if (bigStyledMessage != 0) {
            notification.setStyle(new NotificationCompat.BigTextStyle().bigText(Helper.getStringResources(bigStyledMessage)));
        }
        return notification;
    }

    /**
     * Tapping opens clazz in a new task or brings its existing instance to the front, and
     * auto-cancel then removes the notification. Request code 0 and flags 0 mean notifications for
     * the same activity share one PendingIntent. A title or message id of 0 leaves that text
     * unset.
     */
    public static NotificationCompat.Builder createNotification(Class<?> clazz, int smallIcon, int title, int message) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(BaseHelper.getContext())
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(
                        PendingIntent.getActivity(BaseHelper.getContext(), 0, new Intent(BaseHelper.getContext(), clazz)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                , 0));
        if (title != 0) {
            notification.setContentTitle(Helper.getStringResources(title));
        }
        if (message != 0) {
            notification.setContentText(Helper.getStringResources(message));
        }
        return notification;
    }
}
