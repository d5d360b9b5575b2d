/*
 * Tests squad flows that span two players. In one, a leader removes a member, who then finds a
 * removal notice in the invites tab. In the other, a leader invites one player twice, and that
 * player rejects one invite and accepts the other. Each scenario acts as the first player, then
 * calls map(...) for the second and inspects the invites list through the private invites helper.
 * Row counts are awaited with waitRows before rows are read or clicked.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupYesNoActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.TeamMembersActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.fragments.InvitesFragment;
import start.AppHost;

import static io.takers.android.jobs.SquadBrowseTest.map;
import static io.takers.android.jobs.SquadBrowseTest.row;
import static io.takers.android.jobs.SquadBrowseTest.rows;
import static io.takers.android.jobs.SquadBrowseTest.texts;
import static io.takers.android.jobs.SquadBrowseTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SquadMembersTest extends AppTestBase {

    @Test
    public void leaderKicksAMemberWhoSeesTheNotice() {
        // anna leads Red Herons; tapping her team on the map opens its details, then its member
        // list.
        click(map("anna", "anna-pass-1"), R.id.user_team_layout);
        click(reach(TeamDetailsActivity.class), R.id.members_layout);
        TeamMembersActivity members = reach(TeamMembersActivity.class);
        RecyclerView list = members.findViewById(R.id.recyclerView);
        // Two rows, anna and bram, must be present before the kick; row looks a member's row up by
        // name.
        assertTrue(waitRows(list, 2));
        row(list, "bram").performClick();
        // Clicking a member row shows an in-screen kick-out popup, whose second_button leads to
        // the yes/no confirmation.
        assertEquals(View.VISIBLE, members.findViewById(R.id.popup_kickout).getVisibility());
        click(members, R.id.second_button);
        PopupYesNoActivity confirm = reach(PopupYesNoActivity.class);
        assertEquals("Remove bram from your squad?", text(confirm, R.id.text));
        click(confirm, R.id.button_yes);
        AppHost.top();
        // After confirming, the list is expected to shrink to one row, and row(list, "anna") looks
        // up the remaining row as anna's.
        assertTrue(waitRows(list, 1));
        row(list, "anna");

        // As bram, the removal appears as a row from anna in his invites list naming the squad.
        RecyclerView invites = invites(map("bram", "bram-pass-2"));
        assertTrue(texts(row(invites, "anna")).containsAll(Arrays.asList("removed you from", "Red Herons")));
    }

    @Test
    public void invitedPlayerRejectsOneInviteAndAcceptsTheOther() {
        Activity map = map("anna", "anna-pass-1");
        // Profile "4" is daan's, as the confirmation text shows; the loop invites him twice so he
        // ends with two invites from anna.
        UserProfileActivity.openProfile(map, "4");
        UserProfileActivity profile = reach(UserProfileActivity.class);
        for (int i = 0; i < 2; i++) {
            click(profile, R.id.button_invite);
            PopupYesNoActivity confirm = reach(PopupYesNoActivity.class);
            assertEquals("Invite daan to your squad?", text(confirm, R.id.text));
            // Each invite shows a price of 30 in its confirmation.
            assertEquals("30", text(confirm, R.id.price));
            click(confirm, R.id.button_yes);
            AppHost.top();
            // The toast is polled for up to WAIT; String.valueOf turns a missing toast into "null"
            // so the comparison never sees null. reset clears the toast so the second pass cannot
            // succeed on the first pass's toast.
            assertTrue(AppHost.runUntil(() -> "Invitation sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), WAIT));
            ShadowToast.reset();
        }

        RecyclerView invites = invites(map("daan", "daan-pass-4"));
        // daan must see both invites; rejecting the first row must leave exactly one, whose join
        // button then takes him to the map.
        assertTrue(waitRows(invites, 2));
        assertTrue(texts(row(invites, "anna")).containsAll(Arrays.asList("invited you to join", "Red Herons")));
        rows(invites).get(0).findViewById(R.id.button_reject).performClick();
        assertTrue(waitRows(invites, 1));
        rows(invites).get(0).findViewById(R.id.button_join_team).performClick();
        MapActivity joined = reach(MapActivity.class);
        // Accepting anna's invite sets teamId "1", the same id SquadJoinTest uses for Red Herons.
        assertEquals("1", AppPreferences.getUser().teamId);
        assertEquals("Red Herons", text(joined, R.id.user_team));
    }

    /** Opens the chat tabs from the map and shows the invites tab's list. */
    private static RecyclerView invites(Activity map) {
        click(map, R.id.button_chat);
        ChatTabsActivity tabs = reach(ChatTabsActivity.class);
        click(tabs, R.id.tab_invites);
        // The invites fragment is found by type among all fragments the tab screen's manager
        // holds; when none is present the test fails with an AssertionError instead of returning
        // null.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InvitesFragment) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no invites tab");
    }
}
