package com.garsalor.android.ui.login.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Message dialog shown when Google Play services is missing or invalid, so Google sign-in cannot
 * be used; the user can still sign in or sign up with an email address.
 */
public class FindPwdView extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Google Play services is not available on this device, so you can't sign in with Google. Please sign in or sign up with your email.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
