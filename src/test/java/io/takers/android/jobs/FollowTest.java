/*
 * Tests the Following tab of the chat tabs screen, where anna follows chloe and bram and daan
 * follow anna. list finds the tab's RecyclerView by climbing from the switch_following control.
 * row scans the list's laid-out child views for a name. icon reads, through Robolectric's drawable
 * shadow, which resource the follow button was created from, which tells follow_icon from
 * following_icon. assertShows polls until the list holds exactly the given names. Each test ends
 * by checking users/following on the server.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowTest extends AppTestBase {

    private static ChatTabsActivity openFollowing() {
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        click(map, R.id.button_chat);
        ChatTabsActivity tabs = reach(ChatTabsActivity.class);
        click(tabs, R.id.tab_following);
        return tabs;
    }

    private static RecyclerView list(Activity tabs) {
        // Climbs from the switch until an ancestor contains a recyclerView, so the list found is
        // the one on the tab's own page.
        View page = (View) tabs.findViewById(R.id.switch_following).getParent();
        while (page.findViewById(R.id.recyclerView) == null) {
            page = (View) page.getParent();
        }
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list, String name) {
        // Only laid-out child views are scanned, not adapter positions, so a name counts only once
        // its row is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Waits for the list to show exactly these names. */
    private static void assertShows(RecyclerView list, String... names) {
        assertTrue("shows " + String.join(",", names), AppHost.runUntil(() -> {
            // The adapter is null before the first load, and the item count must equal the number
            // of names, so an extra row also keeps the check false.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != names.length) {
                return false;
            }
            for (String name : names) {
                if (row(list, name) == null) {
                    return false;
                }
            }
            return true;
        }, WAIT));
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable's source resource, which is compared against
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.followUnfollow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void followingAndFollowersListsFollowAndUnfollow() throws Exception {
        ChatTabsActivity tabs = openFollowing();
        RecyclerView list = list(tabs);
        assertShows(list, "chloe");
        // Anna already follows chloe, so chloe's button shows following_icon.
        assertEquals(R.drawable.following_icon, icon(row(list, "chloe")));

        click(tabs, R.id.switch_followers);
        // Bram and daan follow anna, and neither is followed back, so bram's button shows
        // follow_icon.
        assertShows(list, "bram", "daan");
        View bram = row(list, "bram");
        assertEquals(R.drawable.follow_icon, icon(bram));
        bram.findViewById(R.id.followUnfollow).performClick();
        // The icon only changes after the app has handled the follow, so the test polls rather
        // than checking at once.
        assertTrue(AppHost.runUntil(() -> icon(bram) == R.drawable.following_icon, WAIT));

        click(tabs, R.id.switch_following);
        // Following bram from the followers list adds him to the following list next to chloe.
        assertShows(list, "chloe", "bram");
        row(list, "chloe").findViewById(R.id.followUnfollow).performClick();
        // Unfollowing chloe removes her row, which leaves bram alone.
        assertShows(list, "bram");
        String following = server("GET", "users/following", AppPreferences.getUserAccessToken(), null).toString();
        // The server's list is the final check: bram is followed and chloe is not.
        assertTrue(following, following.contains("\"bram\"") && !following.contains("\"chloe\""));
    }

    @Test
    public void followFromAProfile() throws Exception {
        ChatTabsActivity tabs = openFollowing();
        click(tabs, R.id.switch_followers);
        RecyclerView list = list(tabs);
        assertShows(list, "bram", "daan");
        // Tapping a follower's name opens that user's profile.
        row(list, "daan").findViewById(R.id.name).performClick();
        UserProfileActivity profile = reach(UserProfileActivity.class);
        ImageView follow = (ImageView) profile.findViewById(R.id.followUnfollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // The profile's own follow button starts as follow_icon for daan and turns into
        // following_icon once the follow has gone through.
        assertEquals(R.drawable.follow_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.following_icon, WAIT));
        assertTrue(server("GET", "users/following", AppPreferences.getUserAccessToken(), null).toString().contains("\"daan\""));
    }
}
