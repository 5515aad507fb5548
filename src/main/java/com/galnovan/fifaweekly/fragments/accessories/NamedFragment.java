/*
 * Base class for fragments that build their view through ordered hooks and can present themselves
 * inside a DialogFragment. onCreateView inflates getLayoutId into the container without attaching
 * it, then calls inflateObjects, initObjects and initEventHandlers, so each step can use the views
 * found before it. show accepts only fragments whose shouldShowAsDialog returns true. It then
 * wraps this fragment in a new DialogFragment built from getDialogSettings and keeps that dialog
 * so dismissDialog can close it.
 */
package com.galnovan.fifaweekly.fragments.accessories;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovan.fifaweekly.R;

public abstract class NamedFragment extends Fragment implements INamedFragment {
    /**
     * Set by showAsDialog and cleared by the default dismiss listener; while it is null,
     * dismissDialog does nothing.
     */
    private DialogFragment dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(this.getLayoutId(), container, false);
        inflateObjects(v);
        initObjects(v);
        initEventHandlers(v);

        return v;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected boolean shouldShowAsDialog() {
        return false;
    }

    /**
     * Overrides should start from these settings to keep the host layout and the frame id that
     * DialogFragment needs to place the child.
     */
    protected DialogFragment.Settings getDialogSettings() {
        return new DialogFragment.Settings()
            .setHostLayout(R.layout.fragment_dialog)
            .setHostId(R.id.dialog_frame)
            .setOnDismissListener(new DialogFragment.IDialogDismissListener() {
                @Override
                public void onDismissed(final DialogInterface dialogInterface) {
                    dialog = null;
                }

                @Override
                public void onBackPressedOnDialog() {

                }
            });
    }

    public DialogFragment showAsDialog(IFragmentHost host, String tag) {
        DialogFragment dialogFragment = new DialogFragment();
        dialogFragment.setChildFragment(this);
        dialogFragment.setSettings(getDialogSettings());
        dialogFragment.show(host.getHostFragmentManager(), tag);
        dialog = dialogFragment;
        return dialogFragment;
    }

    public Fragment show(IFragmentHost host) {
        return show(host, null);
    }

    public Fragment show(IFragmentHost host, String tag) {
        if (!shouldShowAsDialog()) {
            // Fragments that have not opted into dialog display fail fast here instead of being
            // shown.
            throw new RuntimeException("Fragment not indicated as dialog!");
        } else {
            return showAsDialog(host, tag);
        }
    }

    public void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
