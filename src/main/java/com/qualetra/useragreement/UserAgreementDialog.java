/*
 * Builds and shows a modal dialog asking the user to accept the user agreement, and reports the
 * outcome to a listener. The accept button stores the agreement version in the default shared
 * preferences and then calls onAccepted. Pressing back does not close the prompt: it swaps in a
 * quit-confirmation dialog. That dialog either reports onCanceled or rebuilds the agreement
 * dialog. Both dialogs are stored in currentDialog, so closeDialog dismisses whichever one was
 * shown last.
 */
package com.qualetra.useragreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.qualetra.sdk.flaresdk.R;
import com.qualetra.sdk.util.Logger;

/**
 * Shows and manages a dialog that prompts the user to read and agree to the User Agreement and Privacy Policy of the game.
 *
 */
public class UserAgreementDialog {

    private IFlareUserAgreementListener feedbackListener;
    private Activity activity;
    /**
     * Written under the preference key AcceptedUserAgreementVersion when the user accepts, so
     * callers can compare it with a stored value later.
     */
    private int version;
    private boolean hasFlipButtons;
    /**
     * Stays null until showDialog runs for the first time. It is overwritten by every dialog this
     * class builds.
     */
    private AlertDialog currentDialog;

    /**
     * Constructor
     *
     * @param activity         Owner activity
     * @param feedbackListener Listener that responds to the dialog callbacks
     * @param version          The user agreement version stored when the user accepts
     * @param hasFlipButtons   Swap the accept and privacy policy buttons
     */
    public UserAgreementDialog(final Activity activity, IFlareUserAgreementListener feedbackListener, final int version, final Boolean hasFlipButtons) {
        this.activity = activity;
        this.feedbackListener = feedbackListener;
        this.version = version;
        // Auto-unboxing the Boolean argument means a null value throws NullPointerException here.
        this.hasFlipButtons = hasFlipButtons;
    }

    /**
     * Shows the User Agreement dialog
     */
    public void showDialog() {
        showUserAgreementDialog();
    }

    /**
     * Dismisses the most recently shown dialog
     */
    public void closeDialog() {
        // Requires an earlier showDialog call, since currentDialog is null before then.
        currentDialog.dismiss();
    }

    /**
     * Creates and shows the User Agreement dialog
     */
    private void showUserAgreementDialog() {
        final FrameLayout view = new FrameLayout(activity);

        AlertDialog.Builder builder = getAlertDialogBuilder();

        final Resources resources = activity.getResources();
        final String policy = resources.getString(R.string.TextPrivacyPolicy);
        final String action = resources.getString(R.string.AgreementDialogAccept);

        // Making the dialog non-cancelable stops outside touches and the back key from dismissing
        // it silently. Back presses reach the key listener instead.
        builder.setView(view)
                .setTitle(resources.getString(R.string.AgreementDialogTitle))
                .setMessage(R.string.AgreementDialogMessage)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_UP means one back press triggers a single switch,
                        // not one on key down and another on key up.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            // The quit dialog is created before this one is dismissed, and it
                            // replaces currentDialog.
                            showQuitApplicationDialog();
                            dialog.dismiss();
                        }
                        // Returning true for every key consumes all key events, including the back
                        // key-down, so the dialog's default key handling never runs.
                        return true;
                    }
                });

        final DialogInterface.OnClickListener acceptListener = getAcceptListener();
        final DialogInterface.OnClickListener policyListener = getPrivacyPolicyListener();

        // The labels and listeners swap slots together. When flipped, the positive slot shows the
        // privacy policy label and opens the link, while the negative slot shows the accept label
        // and still records acceptance.
        if (hasFlipButtons) {
            builder.setPositiveButton(policy, policyListener);
            builder.setNegativeButton(action, acceptListener);
        } else {
            builder.setPositiveButton(action, acceptListener);
            builder.setNegativeButton(policy, policyListener);
        }

        currentDialog = builder.create();
        currentDialog.show();
    }

    private DialogInterface.OnClickListener getAcceptListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The preference is written and the listener notified before the dialog is
                // dismissed.
                triggerAcceptResult();
                dialog.dismiss();
            }
        };
    }

    private DialogInterface.OnClickListener getPrivacyPolicyListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The link comes from a string resource, so it can differ per locale or build.
                openUrl(R.string.LinkPrivacyPolicy);
                // The button dismisses this dialog, so a new one keeps the prompt open.
                showUserAgreementDialog();
            }
        };
    }

    /**
     * @return a new <code>AlertDialog.Builder</code> instance
     */
    private AlertDialog.Builder getAlertDialogBuilder() {
        // Both the agreement and quit dialogs use this one device-default light alert theme.
        return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    /**
     * Tries to open an external web URL
     *
     * @param urlToOpen The string resource identifier to the web URL
     */

    private void openUrl(int urlToOpen) {
        final String url = activity.getResources().getString(urlToOpen);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no installed app handles the link, the error is only logged, so the dialog flow
            // continues without a crash.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logger.error("UserAgreement", "No Activity found to handle URL Intent");
        }
    }

    /**
     * Creates and shows the Quit Application dialog
     */
    private void showQuitApplicationDialog() {
        AlertDialog.Builder builder = getAlertDialogBuilder();

        final Resources resources = activity.getResources();
        builder.setTitle(resources.getString(R.string.QuitDialogTitle))
                .setMessage(resources.getString(R.string.QuitDialogMessage))
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            // On the quit dialog, back has the same effect as the quit button: it
                            // reports cancellation.
                            triggerQuitResult();
                            dialog.dismiss();
                        }
                        return true;
                    }
                })
                .setPositiveButton(
                        resources.getString(R.string.QuitDialogAccept),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                triggerQuitResult();
                            }
                        }
                )
                .setNegativeButton(
                        resources.getString(R.string.QuitDialogBack),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A brand-new agreement dialog is built and becomes currentDialog.
                                // Dismissing the quit dialog afterwards does not touch it.
                                showUserAgreementDialog();
                                dialog.dismiss();
                            }
                        }
                );
        currentDialog = builder.create();
        currentDialog.show();
    }

    private void triggerAcceptResult() {
        // apply() commits asynchronously, so the value is visible in memory at once but may reach
        // disk later. A later accept overwrites the stored version.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("AcceptedUserAgreementVersion", version).apply();
        feedbackListener.onAccepted();
    }

    private void triggerQuitResult() {
        // Quitting writes no preference, so a stored version stays whatever it was before.
        feedbackListener.onCanceled();
    }
}
