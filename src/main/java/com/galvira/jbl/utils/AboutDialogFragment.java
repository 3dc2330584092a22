/*
 * Shows an alert whose title is the app name and whose message is R.string.version filled with the
 * package's versionName. Its OK button reports to a listener if one has been set.
 */
package com.galvira.jbl.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvira.jbl.R;

/** the app's name and version */
public class AboutDialogFragment extends DialogFragment {

    public interface SetOnClickDialogListener {
        void onClickDialogListener(int type, boolean boolClick);
    }

    /**
     * Held only in this field and not saved in the fragment's state, so a recreated fragment has
     * no listener until one is set again.
     */
    private SetOnClickDialogListener listener;

    public void OnSetOnClickDialogListener(SetOnClickDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays empty if the package lookup fails, so the message still shows.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.version, version))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClickDialogListener(0, true);
                    }
                })
                .create();
    }
}
