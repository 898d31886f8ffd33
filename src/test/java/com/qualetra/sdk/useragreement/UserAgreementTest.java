/*
 * Robolectric tests of the user agreement gate. After UserAgreement.checkUserAgreement, setting up
 * any activity launches UserAgreementActivity unless the stored accepted version is 2. Its dialog
 * offers Accept and Privacy Policy, and back opens a Quit Game dialog. The tests drive the latest
 * shown AlertDialog through its buttons and back key. They check the stored version, the
 * activities started, the button order when the app is debuggable, and dialog state across
 * recreation. A last test drives UserAgreementDialog directly and records its listener callbacks.
 */
package com.qualetra.sdk.useragreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.qualetra.useragreement.IFlareUserAgreementListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences are where the accepted version is read; every getInt below uses
     * -1 as the default, so -1 means nothing was stored.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Assigned by openAgreement, so tests can resume the game later or check that it finished.
     */
    private ActivityController<Activity> game;

    /** The game checks the agreement and resumes its activity; the gate opens the agreement activity. */
    private ActivityController<UserAgreementActivity> openAgreement() {
        UserAgreement.checkUserAgreement(app);
        // checkUserAgreement runs first. The test then expects setup() to leave the agreement
        // launch recorded as the game activity's next started activity.
        game = Robolectric.buildActivity(Activity.class).setup();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the agreement activity exactly what the gate
        // sent.
        return Robolectric.buildActivity(UserAgreementActivity.class, intent).setup();
    }

    private static AlertDialog dialog() {
        // Whichever dialog was shown last, so after a click this is the dialog now on top.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String describe() {
        AlertDialog dialog = dialog();
        // Gives "title: positive / negative", for example "User Agreement: Accept / Privacy
        // Policy".
        return shadowOf(dialog).getTitle() + ": " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + " / " + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Runs work the click posted to the main looper, such as starting an activity, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back() {
        // Sends back to the dialog itself, which is where the quit dialog is triggered.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void acceptStoresVersionFinishesDialogAndLiftsTheGate() {
        ActivityController<UserAgreementActivity> agreement = openAgreement();
        assertEquals("User Agreement: Accept / Privacy Policy", describe());

        click(DialogInterface.BUTTON_POSITIVE);

        // 2 is the version the gate treats as accepted, as acceptedVersionOpensNothing shows.
        assertEquals(2, preferences.getInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1));
        assertTrue(agreement.get().isFinishing());
        // Pausing and resuming lets the gate check again, and no new launch shows that the gate is
        // lifted.
        game.pause().resume();
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyOpensTheLink() {
        UserAgreementActivity agreement = openAgreement().get();
        click(DialogInterface.BUTTON_NEGATIVE);

        Intent browser = shadowOf(agreement).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/privacy-policy", browser.getDataString());
    }

    @Test
    public void backShowsQuitDialogWhoseBackReturnsAndQuitGoesHome() {
        openAgreement();
        back();
        assertEquals("Quit Game: Quit / Back", describe());
        // In the quit dialog the negative button is Back, which brings the agreement dialog back.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("User Agreement: Accept / Privacy Policy", describe());

        back();
        // Positive is Quit: the game finishes, and the home intent is recorded on the application,
        // not on an activity.
        click(DialogInterface.BUTTON_POSITIVE);

        assertTrue(game.get().isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void flipButtonsSwapsAcceptAndPrivacyPolicy() {
        // The debuggable flag is set before the gate runs and swaps the buttons, so negative
        // becomes Accept.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        openAgreement();
        assertEquals("User Agreement: Privacy Policy / Accept", describe());

        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(2, preferences.getInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1));
    }

    @Test
    public void dialogStateSurvivesRecreation() {
        ActivityController<UserAgreementActivity> agreement = openAgreement();
        back();

        AlertDialog quit = dialog();
        // Stopping hides the dialog, and starting again does not show that same dialog object
        // again.
        agreement.stop().start();
        assertFalse(quit.isShowing());

        // After recreation the quit dialog is shown again, so which dialog was open survives.
        agreement.recreate();

        assertEquals("Quit Game: Quit / Back", describe());
    }

    @Test
    public void acceptedVersionOpensNothing() {
        // commit writes synchronously, so the check that follows already reads version 2.
        preferences.edit().putInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, 2).commit();
        UserAgreement.checkUserAgreement(app);

        game = Robolectric.buildActivity(Activity.class).setup();

        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void otherVersionDialogReportsAcceptAndQuitToItsListener() {
        final List<String> outcomes = new ArrayList<>();
        IFlareUserAgreementListener listener = new IFlareUserAgreementListener() {
            @Override public void onAccepted() { outcomes.add("accepted"); }
            @Override public void onCanceled() { outcomes.add("canceled"); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Version 5 shows that the accepted version stored is the one the dialog was given, not 2.
        com.qualetra.useragreement.UserAgreementDialog dialog = new com.qualetra.useragreement.UserAgreementDialog(activity, listener, 5, false);

        dialog.showDialog();
        // Privacy Policy leaves the dialog open and reports nothing, so the list below holds
        // exactly two outcomes.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        // Shown a second time so that the quit path, back then Quit, reports canceled.
        dialog.showDialog();
        back();
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(5, preferences.getInt(UserAgreement.KEY_USER_AGREEMENT_ACCEPTED_VERSION, -1));
        assertEquals(Arrays.asList("accepted", "canceled"), outcomes);
    }
}
