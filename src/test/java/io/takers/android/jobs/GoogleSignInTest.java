/*
 * Drives Google sign-in from the splash screen through the login screen's Google button to the
 * account picker, then checks where the app lands. The first test sets the google.account system
 * property and expects the map with the matching stored username. The second runs without it and
 * expects the extra-details screen asking for a username.
 */
package io.takers.android.jobs;

import android.app.Activity;

import com.google.android.gms.common.AccountPickerActivity;

import org.junit.After;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.SocialExtraDetailsActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;

public class GoogleSignInTest extends AppTestBase {

    @After
    public void defaultAccount() {
        // Cleared after each test so a property set by one test does not carry into the next,
        // which relies on its absence.
        System.clearProperty("google.account");
    }

    /** Login → Google: the account picker (started by its action, as on a device) answers the login screen. */
    private static void pickGoogleAccount() {
        AppPreferences.setShowTutorial(true);
        AppHost.launch(io.takers.android.ui.activities.SplashActivity.class);
        click(reach(LoginActivity.class), R.id.loginUsingGoogle);
        reach(AccountPickerActivity.class);
    }

    @Test
    public void googleSignInOfAKnownEmailGoesToTheMap() {
        System.setProperty("google.account", "anna@example.com");
        pickGoogleAccount();
        reach(MapActivity.class);
        assertEquals("anna", AppPreferences.getUser().username);
    }

    @Test
    public void googleSignInOfANewAccountAsksForAUsername() {
        pickGoogleAccount();
        SocialExtraDetailsActivity details = reach(SocialExtraDetailsActivity.class);
        assertEquals(details.getString(R.string.usernamePrompt), text(details, R.id.extraDataPrompt));
        type(details, R.id.userName, "robin_g");
        click(details, R.id.btnConfirm);
        // After confirming, the app may pass through one or more splash activities, so this keeps
        // following until something else comes up before the stored user is read.
        Activity next = AppHost.follow(WAIT);
        while (next instanceof io.takers.android.ui.activities.SplashActivity)
            next = AppHost.follow(WAIT);
        assertEquals("robin_g", AppPreferences.getUser().username);
    }
}
