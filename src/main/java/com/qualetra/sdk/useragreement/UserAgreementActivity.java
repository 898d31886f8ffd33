/*
 * Hosts the agreement dialogs and keeps which one is showing across stop/start and recreation.
 * Each onStart registers this activity with UserAgreement and builds a fresh UserAgreementDialog
 * in the remembered state. onStop records the dialog's state and dismisses it, and the state is
 * also saved under "dialogState" and restored by enum name in onCreate.
 */
package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.os.Bundle;

public class UserAgreementActivity extends Activity {
    private UserAgreementDialog dialog;
    private UserAgreementDialog.State state = UserAgreementDialog.State.Main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            state = UserAgreementDialog.State.valueOf(savedInstanceState.getString("dialogState"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This must come before the dialog is created, because the dialog's constructor takes its
        // activity from UserAgreement.getActivity().
        UserAgreement.setActivity(this);

        dialog = new UserAgreementDialog();
        dialog.showDialog(state);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStart shows a new dialog, so the one showing now is dismissed.
        state = dialog.getCurrentState();
        dialog.closeDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("dialogState", dialog.getCurrentState().toString());
    }
}
