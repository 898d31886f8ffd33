/*
 * Builds the two alert dialogs of the agreement flow on the activity that UserAgreement holds at
 * construction, and tracks which one is showing. The main dialog offers accept and privacy-policy
 * buttons, swapped between positive and negative when flipButtons is set, and its back key moves
 * to the quit dialog. The quit dialog either ends the app through
 * UserAgreement.triggerQuitCallback or returns to the main dialog. Neither dialog is cancelable,
 * and each show method reassigns currentDialog, so closeDialog dismisses the most recent one.
 */
package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.qualetra.sdk.flaresdk.R;
import com.qualetra.sdk.util.Logger;

public class UserAgreementDialog {
    /**
     * Captured once, so UserAgreement.setActivity has to be called before constructing the dialog.
     */
    private final Activity activity;
    /**
     * Set at the start of each show method, so it names the dialog on screen that
     * UserAgreementActivity saves and restores.
     */
    private State currentState = State.Main;
    private AlertDialog currentDialog;

    public enum State {
        Main,
        Quit,
    }

    public UserAgreementDialog() {
        activity = UserAgreement.getActivity();
    }

    public void showDialog(State dialogState) {
        if (dialogState == State.Quit) {
            showQuitApplicationDialog();
        } else {
            showUserAgreementDialog();
        }
    }

    public State getCurrentState() {
        return currentState;
    }

    public void closeDialog() {
        // The activity's onStart has always shown a dialog before its onStop calls this.
        currentDialog.dismiss();
    }

    private void showUserAgreementDialog() {
        currentState = State.Main;

        FrameLayout dialogContainer = new FrameLayout(activity);

        AlertDialog.Builder builder = getAlertDialogBuilder();

        Resources res = activity.getResources();

        // Label and listener are swapped together, so a button's text always matches its action:
        // with flipButtons false the positive button accepts, with true the negative one does.
        final boolean flipButtons = UserAgreement.isFlipButtons();
        final String acceptText = res.getString(R.string.AgreementDialogAccept);
        final String privacyPolicyText = res.getString(R.string.TextPrivacyPolicy);

        builder.setView(dialogContainer)
                .setTitle(res.getString(R.string.AgreementDialogTitle))
                .setMessage(R.string.AgreementDialogMessage)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Reacting only to ACTION_UP makes one back press switch dialogs once
                        // instead of once for the down event and again for the up event.
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            showQuitApplicationDialog();
                            dialogInterface.dismiss();
                        }

                        // Returning true for every key consumes all of them, so back never reaches
                        // the dialog's default handling.
                        return true;
                    }
                })
                .setPositiveButton(flipButtons ? privacyPolicyText : acceptText,
                        flipButtons ? getPrivacyPolicyListener() : getAcceptListener())
                .setNegativeButton(flipButtons ? acceptText : privacyPolicyText,
                        flipButtons ? getAcceptListener() : getPrivacyPolicyListener());

        currentDialog = builder.create();

        currentDialog.show();
    }

    private DialogInterface.OnClickListener getAcceptListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UserAgreement.triggerAcceptCallback();
                // The accept callback runs first; it stores the version and finishes the agreement
                // activity before this dialog is dismissed.
                dialogInterface.dismiss();
            }
        };
    }

    private DialogInterface.OnClickListener getPrivacyPolicyListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The URL comes from a string resource. Opening it stops the activity, and the
                // activity's onStart shows a new dialog on return.
                openUrl(R.string.LinkPrivacyPolicy);
            }
        };
    }


    private AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder;

        // API 23 and later use the device-default light alert theme; older versions fall back to
        // the Holo light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        }
        else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        return builder;
    }

    private void openUrl(int resourceId) {
        String url = activity.getResources().getString(resourceId);
        Uri webUri = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
        // With no app able to handle the URL, the failure is only logged and the flow continues.
        try {
            activity.startActivity(webIntent);
        }
        catch(ActivityNotFoundException e) {
            Logger.error(UserAgreement.LOG_TAG, "No Activity found to handle URL Intent");
        }
    }

    private void showQuitApplicationDialog() {
        // Recorded before building, so a stop while this dialog is up restores to Quit.
        currentState = State.Quit;

        AlertDialog.Builder builder = getAlertDialogBuilder();

        final Resources res = activity.getResources();

        builder.setTitle(res.getString(R.string.QuitDialogTitle))
                .setMessage(res.getString(R.string.QuitDialogMessage))
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // On the quit dialog, back quits right away, the same as the positive
                        // button.
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            UserAgreement.triggerQuitCallback();
                            dialogInterface.dismiss();
                        }

                        return true;
                    }
                })
                .setPositiveButton(res.getString(R.string.QuitDialogAccept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismissing first lets the quit callback finish the activities after this
                        // dialog is already closed.
                        dialogInterface.dismiss();
                        UserAgreement.triggerQuitCallback();
                    }
                })
                .setNegativeButton(res.getString(R.string.QuitDialogBack), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The main dialog is shown and takes over currentDialog before this quit
                        // dialog is dismissed.
                        showUserAgreementDialog();
                        dialogInterface.dismiss();
                    }
                });

        currentDialog = builder.create();
        currentDialog.show();
    }
}
