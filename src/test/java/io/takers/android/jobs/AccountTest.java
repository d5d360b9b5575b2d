/*
 * Runs the account flows end to end through the real screens: it launches the splash or the login
 * screen, fills and clicks views by id, and follows the app to the next activity. Assertions check
 * which screen is reached, the error text under a field, the message in the error popup, and what
 * AppPreferences holds afterwards. The expected server replies rest on the seed that AppTestBase
 * restores before each test: one username and one email are already taken, and one player has a
 * known password.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.EmailLoginActivity;
import io.takers.android.ui.activities.LoginActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupErrorActivity;
import io.takers.android.ui.activities.SocialExtraDetailsActivity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.activities.TutorialActivity;
import io.takers.android.ui.activities.UserCreateActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /** The app's start for a player whose tutorial is done and who is signed out, then one login choice. */
    static <T extends Activity> T fromLogin(int choice, Class<T> screen) {
        // Set before the launch so the splash routes past the tutorial to LoginActivity, which
        // reach then waits for.
        AppPreferences.setShowTutorial(true);
        AppHost.launch(SplashActivity.class);
        // choice is the id of a button on the login screen.
        click(reach(LoginActivity.class), choice);
        return reach(screen);
    }

    /** The popup the app opens next: its message, after which OK closes it. */
    private static String popupMessage() {
        Activity popup = reach(PopupErrorActivity.class);
        // Read before OK is pressed, since the click closes the popup.
        String message = text(popup, R.id.popup_msg);
        click(popup, R.id.button_ok);
        AppHost.top();
        return message;
    }

    private static boolean shows(Activity activity, int id, int text) {
        // Polls until the view shows that string resource; returns false if WAIT milliseconds pass
        // first.
        return AppHost.runUntil(() -> text(activity, id).equals(activity.getString(text)), WAIT);
    }

    @Test
    public void tutorialNextGoesThroughTheSlidesAndStartLeadsToLogin() {
        AppHost.launch(SplashActivity.class);
        TutorialActivity tutorial = reach(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        // Each Next moves the pager one slide. After three clicks it is on index 3, where the
        // button reads tutorial_start and skip is gone; one more click leaves for the login screen
        // and clears the pending tutorial.
        for (int slide = 1; slide < 4; slide++) {
            click(tutorial, R.id.btn_next);
            assertEquals(slide, pager.getCurrentItem());
        }
        assertTrue(shows(tutorial, R.id.btn_next, R.string.tutorial_start));
        assertEquals(View.GONE, tutorial.findViewById(R.id.btn_skip).getVisibility());
        click(tutorial, R.id.btn_next);
        reach(LoginActivity.class);
        assertFalse(AppPreferences.isTutorialPending());
    }

    private static void submit(Activity form, String username, String email, String password) {
        type(form, R.id.userName, username);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        click(form, R.id.btnSignup);
    }

    @Test
    public void registerChecksTheFieldsThenSignsTheNewPlayerIn() {
        UserCreateActivity form = fromLogin(R.id.registerWithEmail, UserCreateActivity.class);
        // Each of these three submits breaks one field while the other two are valid, so each
        // expected error belongs to that field alone.
        submit(form, "ab", "robin@example.com", "passw0rd");
        assertTrue(shows(form, R.id.username_error, R.string.errorMessageBadName));
        submit(form, "robin_w", "robin@", "passw0rd");
        assertTrue(shows(form, R.id.email_error, R.string.errorMessageEmailNotValid));
        submit(form, "robin_w", "robin@example.com", "password");
        assertTrue(shows(form, R.id.password_error, R.string.errorMessageBadPassword));

        // These conflicts come back from the server, so the field errors are its plain text, not
        // string resources.
        submit(form, "anna", "robin@example.com", "passw0rd");
        assertTrue(AppHost.runUntil(() -> text(form, R.id.username_error).equals("This username is already taken."), WAIT));
        submit(form, "robin_w", "anna@example.com", "passw0rd");
        assertTrue(AppHost.runUntil(() -> text(form, R.id.email_error).equals("This email is already registered."), WAIT));

        // Only the valid form signs the new player in and reaches the map.
        submit(form, "robin_w", "robin@example.com", "passw0rd");
        reach(MapActivity.class);
        assertEquals("robin_w", AppPreferences.getUsername());
    }

    @Test
    public void emailSignInNeedsBothFieldsAndTheRightPassword() {
        EmailLoginActivity form = fromLogin(R.id.loginUsingEmail, EmailLoginActivity.class);
        // With both fields empty only the username error is checked; the password error is checked
        // once a username is filled.
        click(form, R.id.btnSignIn);
        assertTrue(shows(form, R.id.username_or_email_error, R.string.fieldIsRequired));
        type(form, R.id.username, "bram");
        click(form, R.id.btnSignIn);
        assertTrue(shows(form, R.id.password_error, R.string.fieldIsRequired));
        type(form, R.id.password, "bram-pass-3");
        click(form, R.id.btnSignIn);
        assertEquals("Wrong username or password.", popupMessage());
        // A wrong password leaves the player signed out.
        assertFalse(AppPreferences.isUserLoggedIn());

        type(form, R.id.password, "bram-pass-2");
        click(form, R.id.btnSignIn);
        reach(MapActivity.class);
        assertEquals("bram", AppPreferences.getUsername());
    }

    @Test
    public void passwordResetNeedsTheUsernameAndConfirms() {
        EmailLoginActivity form = fromLogin(R.id.loginUsingEmail, EmailLoginActivity.class);
        // Reset needs the username field; once it is filled, the confirmation arrives as a popup.
        click(form, R.id.forgotPassword);
        assertTrue(shows(form, R.id.username_or_email_error, R.string.fieldIsRequired_forgot_password));
        type(form, R.id.username, "bram");
        click(form, R.id.forgotPassword);
        assertEquals(form.getString(R.string.forgot_password_message), popupMessage());
    }

    @Test
    public void facebookSignInAsksForTheMissingDetails() {
        SocialExtraDetailsActivity extra = fromLogin(R.id.loginUsingFacebook, SocialExtraDetailsActivity.class);
        // The Facebook flow asks for the email first, then switches the prompt to the username.
        assertEquals(extra.getString(R.string.emailPrompt), text(extra, R.id.extraDataPrompt));
        type(extra, R.id.email, "anna@example.com");
        click(extra, R.id.btnConfirm);
        // Here the same taken email and username that registration shows under the fields come
        // back as popups.
        assertEquals("a taken email, at the email step", "This email is already registered.", popupMessage());
        type(extra, R.id.email, "robin@example.com");
        click(extra, R.id.btnConfirm);
        assertTrue(shows(extra, R.id.extraDataPrompt, R.string.usernamePrompt));

        type(extra, R.id.userName, "anna");
        click(extra, R.id.btnConfirm);
        assertEquals("This username is already taken.", popupMessage());

        type(extra, R.id.userName, "robin_w");
        click(extra, R.id.btnConfirm);
        reach(MapActivity.class);
        assertEquals("robin_w", AppPreferences.getUsername());
    }

    @Test
    public void facebookEmailStepShowsAnyOtherServerError() {
        SocialExtraDetailsActivity extra = fromLogin(R.id.loginUsingFacebook, SocialExtraDetailsActivity.class);
        // Switched on after the screen is reached, so only the email step's request fails and its
        // popup shows the maintenance string.
        GameServer.maintenance = true;
        type(extra, R.id.email, "robin@example.com");
        click(extra, R.id.btnConfirm);
        assertEquals(extra.getString(R.string.error_maintenance_mode), popupMessage());
    }
}
