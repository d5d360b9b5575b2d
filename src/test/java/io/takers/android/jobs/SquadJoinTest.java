/*
 * Tests joining a squad from its details screen in three cases. A player with no squad joins team
 * "1". Team "3" shows only a lock, and joining "2" without enough points fails. A player already
 * in a squad must confirm leaving before joining. Successful joins are checked twice: in the user
 * stored in AppPreferences and in the team name shown on the map.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupErrorActivity;
import io.takers.android.ui.activities.PopupLeaveTeamActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;

import static io.takers.android.jobs.SquadBrowseTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SquadJoinTest extends AppTestBase {

    @Test
    public void lonePlayerJoinsAnOpenSquad() {
        // TeamDetailsActivity.open takes the screen to start from and a team id, and the details
        // screen it opens is fetched with reach before the join button is clicked.
        TeamDetailsActivity.open(map("daan", "daan-pass-4"), "1");
        click(reach(TeamDetailsActivity.class), R.id.button_join_team);
        MapActivity map = reach(MapActivity.class);
        // The join is checked both in the stored user and in the map's team label, so a join that
        // updates only one of them fails.
        assertEquals("1", AppPreferences.getUser().teamId);
        assertEquals("Red Herons", text(map, R.id.user_team));
    }

    @Test
    public void tooFewPointsOrAClosedSquadKeepThePlayerOut() {
        Activity map = map("daan", "daan-pass-4");
        TeamDetailsActivity.open(map, "3");
        TeamDetailsActivity closed = reach(TeamDetailsActivity.class);
        // Squad "3" is shown as closed: the join button is GONE and the lock VISIBLE, so no join
        // can even be tried.
        assertEquals(View.GONE, closed.findViewById(R.id.button_join_team).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.lock_image).getVisibility());

        // Squad "2" is opened from the closed squad's screen rather than the map; for daan the
        // join click ends on the points error popup.
        TeamDetailsActivity.open(closed, "2");
        click(reach(TeamDetailsActivity.class), R.id.button_join_team);
        PopupErrorActivity error = reach(PopupErrorActivity.class);
        assertEquals("You need at least 1000 points to join this squad.", text(error, R.id.popup_msg));
        // teamId staying null shows the refused join stored nothing.
        assertNull(AppPreferences.getUser().teamId);
    }

    @Test
    public void squadPlayerConfirmsLeavingBeforeJoining() {
        TeamDetailsActivity.open(map("anna", "anna-pass-1"), "2");
        // anna already has a squad, so the join click leads to a leave confirmation instead of
        // joining at once.
        click(reach(TeamDetailsActivity.class), R.id.button_join_team);
        PopupLeaveTeamActivity confirm = reach(PopupLeaveTeamActivity.class);
        assertEquals("Leave your squad?", text(confirm, R.id.text));
        click(confirm, R.id.button_yes);
        MapActivity map = reach(MapActivity.class);
        // Only after yes does the stored teamId become "2" and the map show Blue Bikes.
        assertEquals("2", AppPreferences.getUser().teamId);
        assertEquals("Blue Bikes", text(map, R.id.user_team));
    }
}
