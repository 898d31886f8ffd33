package com.qualetra.useragreement;

/**
 * Receives the outcome of the user agreement dialog.
 */
public interface IFlareUserAgreementListener {
    void onAccepted();

    void onCanceled();
}
