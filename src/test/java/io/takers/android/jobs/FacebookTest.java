/*
 * Tests Facebook sign-in and coin gifts. @Before logs out of the Facebook SDK and clears
 * App.facebookAccessToken, so every test starts with no Facebook token. In these tests the app's
 * Facebook login comes out as Facebook user 100001: a returning account connected to that id is
 * signed straight in, and requests the app sends carry fromFbUserId 100001. Bram's session is
 * connected to Facebook user 100002, and fb/100002/requests lists what reached him. shown is the
 * id-based twin of ChatTest.find.
 */
package io.takers.android.jobs;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupFbLoginActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FacebookTest extends AppTestBase {

    @Before
    public void signedOutOfFacebook() {
        LoginManager.getInstance().logOut();
        App.facebookAccessToken = null;
    }

    @Test
    public void facebookSignInOfAReturningAccountGoesStraightIn() throws Exception {
        String bram = ChatTest.OtherPlayer.signIn("bram", "bram-pass-2");
        // Connecting Facebook user 100001 to bram beforehand makes the Facebook login a returning
        // account, which goes straight to the map as bram.
        server("POST", "fb/100001/connect", bram, "{\"fbToken\":\"fb-token-100001\"}");
        AccountTest.fromLogin(R.id.loginUsingFacebook, MapActivity.class);
        assertEquals("bram", AppPreferences.getUser().username);
    }

    @Test
    public void askFriendsFromTheMapConnectsFacebookFirst() throws Exception {
        MapActivity map = (MapActivity) signIn("anna", "anna-pass-1");
        click(map, R.id.ask_gifts);
        // With no Facebook token, asking friends for gifts first opens the Facebook login popup.
        PopupFbLoginActivity popup = (PopupFbLoginActivity) AppHost.follow(WAIT);
        assertNotNull("no Facebook token: the login popup", popup);
        click(popup, R.id.loginUsingFacebook);
        // Signing in through the popup finishes it and leaves the map on top.
        assertTrue(AppHost.runUntil(popup::isFinishing, WAIT));
        assertTrue(AppHost.top() instanceof MapActivity);
        // One second lets the app send the ask request after login, before the server is queried.
        AppHost.run(1000);

        String bram = ChatTest.OtherPlayer.signIn("bram", "bram-pass-2");
        assertEquals(200, server("POST", "fb/100002/connect", bram, "{\"fbToken\":\"fb-token-100002\"}").getInt("status"));
        JSONArray asked = server("GET", "fb/100002/requests", bram, null).getJSONArray("data");
        // Exactly one request reaches bram: an ask for coins from Facebook user 100001.
        assertEquals(1, asked.length());
        assertEquals("ask_coins_gift", asked.getJSONObject(0).getString("type"));
        assertEquals("100001", asked.getJSONObject(0).getString("fromFbUserId"));
    }

    @Test
    public void giftsTabListsAcceptsAndSendsCoinsBack() throws Exception {
        String bram = ChatTest.OtherPlayer.signIn("bram", "bram-pass-2");
        server("POST", "fb/100002/connect", bram, "{\"fbToken\":\"fb-token-100002\"}");
        // Two requests for user 100001 are set up, one sent gift and one ask, so the tab has one
        // gift to accept and one to answer.
        server("POST", "fb/100002/requests", bram, "{\"type\":\"sent_coins_gift\",\"requestId\":\"r1\",\"recipients\":[\"100001\"]}");
        server("POST", "fb/100002/requests", bram, "{\"type\":\"ask_coins_gift\",\"requestId\":\"r2\",\"recipients\":[\"100001\"]}");

        ChatTabsActivity tabs = ChatTest.openChatTabs();
        click(tabs, R.id.tab_gifts);
        // Without a Facebook token the tab shows its login button layout first; the gifts only
        // load once it is gone.
        assertTrue(AppHost.runUntil(() -> tabs.findViewById(R.id.fb_button_layout).isShown(), WAIT));
        click(tabs, R.id.loginUsingFacebook);
        assertTrue("connected: the gifts load", AppHost.runUntil(() -> ChatTest.find(tabs.getWindow().getDecorView(), "bram") != null
                && !tabs.findViewById(R.id.fb_button_layout).isShown(), WAIT));
        String anna = ChatTest.OtherPlayer.signIn("anna", "anna-pass-1");
        // Anna's coins before accepting, for the comparison after the accept.
        int coins = server("GET", "users/1", anna, null).getInt("coins");

        shown(tabs.getWindow().getDecorView(), R.id.accept_gift_button).performClick();
        // The accept button disappears once the app has handled the tap, and only then is the
        // server checked.
        assertTrue(AppHost.runUntil(() -> shown(tabs.getWindow().getDecorView(), R.id.accept_gift_button) == null, WAIT));
        assertTrue("accepted: coins", server("GET", "users/1", anna, null).getInt("coins") > coins);

        shown(tabs.getWindow().getDecorView(), R.id.send_gift_button).performClick();
        // Once the ask has been answered too, the tab shows its no_gifts text.
        assertTrue(AppHost.runUntil(() -> ChatTest.find(tabs.getWindow().getDecorView(), tabs.getString(R.string.no_gifts)) != null, WAIT));
        JSONArray back = server("GET", "fb/100002/requests", bram, null).getJSONArray("data");
        // Bram receives exactly one request back: a sent coins gift from 100001.
        assertEquals(1, back.length());
        assertEquals("sent_coins_gift", back.getJSONObject(0).getString("type"));
        assertEquals("100001", back.getJSONObject(0).getString("fromFbUserId"));
    }

    /** The shown view with this id, or null. */
    static View shown(View view, int id) {
        // Depth-first, so the first shown view with this id wins; hidden views are skipped, so a
        // row that has been removed does not match.
        if (view.getId() == id && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }
}
