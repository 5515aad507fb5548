/*
 * Wraps a NamedFragment in a support dialog. NamedFragment.showAsDialog sets the child and the
 * Settings, then calls show. onCreateView configures the window from those settings, inflates the
 * host layout and places the child into the host container through the child fragment manager.
 * onResume sizes the window, and dismissals and back-key releases are forwarded to the settings'
 * listener. The child and the settings live only in fields and are never written to saved state.
 */
package com.galnovan.fifaweekly.fragments.accessories;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnKeyListener {
  /**
   * Must be set through setChildFragment before the view is created; otherwise onCreateView
   * removes the dialog.
   */
  private NamedFragment childFragment;
  private Window window;
  private Settings settings;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A dialog that the system recreates has no child to show, so the saved state of its child
    // fragments, which the framework restores right after onCreate, is dropped.
    if (savedInstanceState != null && childFragment == null) {
      savedInstanceState.remove("android:support:fragments");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without settings, defaults are used: full screen, centered and cancelable. hostId and
    // hostLayout are then 0, so a dialog that the system recreated without its settings and child
    // is removed unshown instead of inflating.
    if (settings == null) {
      settings = new Settings();
    }
    // Kept so that onResume can apply the width and height.
    window = getDialog().getWindow();
    if (settings.getDialogAnimationStyle() != 0) {
      window.setWindowAnimations(settings.getDialogAnimationStyle());
    }
    window.setGravity(settings.gravity);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Android requires window features to be requested before content is set, which happens after
    // onCreateView returns.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    // The x and y offsets are applied relative to the gravity set above.
    window.getAttributes().x = settings.xWindowPosition;
    window.getAttributes().y = settings.yWindowPosition;
    window.getAttributes().horizontalMargin = settings.margin;

    getDialog().setCanceledOnTouchOutside(settings.isCancelableWithTouch());
    getDialog().setCancelable(settings.isCancelable());
    getDialog().setOnKeyListener(this);
    if (childFragment == null) {
      // Dialog mode is turned off before dismiss, so no dialog is used for this empty instance.
      setShowsDialog(false);
      dismiss();
      return null;
    }

    // Inflated without a parent; the child is committed into the view whose id is hostId, so its
    // own view is created later within the nested lifecycle.
    final View view = inflater.inflate(settings.hostLayout, null);
    getChildFragmentManager()
        .beginTransaction()
        .replace(settings.hostId, childFragment, null)
        .commit();
    return view;
  }

  @Override
  public void onResume() {
      // Applied on every resume; with the MATCH_PARENT defaults the dialog fills the screen.
      window.setLayout(settings.width, settings.height);
    super.onResume();
  }

  public void setChildFragment(NamedFragment childFragment) {
    this.childFragment = childFragment;
  }

  public Settings getSettings() {
    return settings;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // Every dismissal reaches the listener; NamedFragment's default listener uses it to drop its
    // dialog reference.
    if(settings.onDismissListener != null) {
      settings.onDismissListener.onDismissed(dialog);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // A cancel calls super.onDismiss the same way a dismiss does. The dialog dismisses itself
    // after a cancel, so onDismiss notifies the listener.
    super.onDismiss(dialog);
  }

  @Override
  public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
    // Reacting only to an uncanceled key release fires once per press. Returning false leaves the
    // normal back handling, such as canceling, to the dialog.
    if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
      if(settings.onDismissListener != null) {
        settings.onDismissListener.onBackPressedOnDialog();
      }
    }
    return false;
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // With state loss allowed the add transaction is built here and committed with
    // commitAllowingStateLoss, so showing after the state is saved does not throw.
    if(!settings.allowCommitStateLoss) {
      super.show(manager, tag);
    } else {
      FragmentTransaction ft = manager.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    }
  }

  /**
   * Fluent builder whose setters return this for chaining. Defaults are full screen, centered and
   * cancelable both by back and by an outside touch. hostId and hostLayout stay 0 until set.
   */
  public static class Settings {
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int hostId;
    private int hostLayout;
    private boolean cancelable = true;
    private boolean cancelableWithTouch = true;
    private int gravity = Gravity.CENTER;
    private float margin;
    private int xWindowPosition;
    private int yWindowPosition;
    private int dialogAnimationStyle;

    private IDialogDismissListener onDismissListener;

    private boolean allowCommitStateLoss;

    public int getHeight() {
      return height;
    }

    public boolean isCancelable() {
      return cancelable;
    }

    public boolean isCancelableWithTouch() {
      return cancelableWithTouch;
    }

    public int getGravity() {
      return gravity;
    }

    public int getDialogAnimationStyle() {
      return dialogAnimationStyle;
    }

    public Settings setHeight(int height) {
      this.height = height;
      return this;
    }

    public Settings setGravity(int gravity) {
      this.gravity = gravity;
      return this;
    }

    public Settings setHostLayout(int hostLayout) {
      this.hostLayout = hostLayout;
      return this;
    }

    public Settings setHostId(int hostId) {
      this.hostId = hostId;
      return this;
    }

    public Settings setAllowingStateLoss(boolean ignoreStateLoss) {
      this.allowCommitStateLoss = ignoreStateLoss;
      return this;
    }

    public Settings setOnDismissListener(IDialogDismissListener onDismissListener) {
      this.onDismissListener = onDismissListener;
      return this;
    }
  }

  /**
   * onDismissed runs after each dismissal, and onBackPressedOnDialog on each back-key release.
   */
  public static interface IDialogDismissListener {
    void onDismissed(DialogInterface dialogInterface);
    void onBackPressedOnDialog();
  }
}
