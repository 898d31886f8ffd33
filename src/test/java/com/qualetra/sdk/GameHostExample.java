/*
 * Plays a whole session as a game would: it shows the user agreement and accepts it. It then
 * starts the SDK and drives identity, events, purchases and attribute reads, printing the results
 * next to the log. It asserts nothing and is run to read the output.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.qualetra.sdk.flaresdk.R;
import com.qualetra.sdk.useragreement.UserAgreement;
import com.qualetra.sdk.useragreement.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game app's part, run under Robolectric: `mvn -B -q test -Dtest=GameHostExample`.
 * The log (SDK, plugins and the Facebook stand-in) goes to System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    public static class GameActivity extends Activity {
    }

    @Test
    public void playSession() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        UserAgreement.checkUserAgreement(app);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The game activity starts the agreement screen, so that screen is built from the intent
        // the game activity recorded as its next start.
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Agreement dialog: " + shadowOf(dialog).getTitle());
        String accept = app.getString(R.string.AgreementDialogAccept);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        (accept.equals(positive.getText().toString()) ? positive : dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
        // Runs the tasks posted to the main looper, so the click's effects, such as the agreement
        // activity finishing, happen before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Agreement accepted, dialog activity finishing: " + agreement.isFinishing());
        // Pauses and resumes the game, as when it returns from the agreement screen.
        game.pause().resume();

        FlareSDK sdk = new FlareSDK(app, "example-sdk-key");
        // An activity created after the SDK exists drives the lifecycle callbacks that the plugins
        // need before they send events.
        Robolectric.buildActivity(GameActivity.class).setup();
        sdk.setPlatformUser("player-42");
        sdk.trackPlayerLevel(7);
        sdk.trackTutorialStep("crafting");
        sdk.trackTutorialCompleted();
        Map<String, Object> boss = new HashMap<>();
        boss.put("boss", "frost-giant");
        sdk.trackEvent("BossDefeated", boss);
        sdk.trackPurchase(0.99, "EUR", "gem_pack_small", 1);
        // An unknown currency code, which PluginsTest expects the Facebook plugin to log as an
        // error.
        sdk.trackPurchase(4.99, "XYZ", "gem_pack_large", 2);
        System.out.println("New tracking user attributes: " + sdk.hasNewTrackingUserAttributes());
        System.out.println("Tracking user attributes: " + sdk.getTrackingUserAttributes());
        System.out.println("SDK version: " + sdk.getSdkVersion());
        System.out.println("Platform user: " + sdk.getDebugInformation().platformUserId);
    }
}
