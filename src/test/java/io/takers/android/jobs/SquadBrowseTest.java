/*
 * Tests for browsing and searching squads as a player with no squad, plus helpers the
 * squad-creation tests reuse. map signs in with location allowed and no ad pending. rows, row and
 * texts read a RecyclerView through the visible, non-empty TextViews of its children, so rows
 * without text, such as loading rows, are left out. waitRows and row poll with AppHost.runUntil
 * because the list fills from server replies.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.TeamSelectorActivity;
import io.takers.android.ui.activities.TeamsListActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SquadBrowseTest extends AppTestBase {

    @Test
    public void lonePlayerBrowsesSearchesAndOpensASquad() {
        // This user has no squad; the add-team button leads to the selector, whose player option
        // opens the list of squads.
        click(map("daan", "daan-pass-4"), R.id.add_team_button);
        click(reach(TeamSelectorActivity.class), R.id.layout_team_player);
        TeamsListActivity teams = reach(TeamsListActivity.class);
        RecyclerView list = teams.findViewById(R.id.recyclerView);
        // Three squads are listed before any search.
        assertTrue(waitRows(list, 3));
        assertTrue(texts(row(list, "Blue Bikes")).contains("Min. points: 1000"));
        assertTrue(texts(row(list, "Green Tulips")).contains("By invitation only"));

        click(teams, R.id.search_button);
        assertEquals(View.VISIBLE, teams.findViewById(R.id.search_bar).getVisibility());
        // "blue" narrows the list to one row; "zzz" matches none and shows the empty button.
        type(teams, R.id.search_bar, "blue");
        assertTrue(waitRows(list, 1));
        type(teams, R.id.search_bar, "zzz");
        assertTrue(AppHost.runUntil(() -> teams.findViewById(R.id.emptyButton).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("No squads found", text(teams, R.id.emptyButton));

        // Back closes the search, the full list returns and the empty button hides.
        teams.onBackPressed();
        assertTrue(waitRows(list, 3));
        assertEquals(View.GONE, teams.findViewById(R.id.emptyButton).getVisibility());

        row(list, "Blue Bikes").performClick();
        TeamDetailsActivity details = reach(TeamDetailsActivity.class);
        assertEquals("Blue Bikes", text(details, R.id.username));
        assertEquals("Required points: 1000", text(details, R.id.details));
        assertEquals("Netherlands", text(details, R.id.country));
        assertEquals("1", text(details, R.id.members_count));
        // Join is offered and edit is hidden, since the viewer is not in this squad.
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_join_team).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.button_edit).getVisibility());
    }

    /**
     * Signs in on a device where location is allowed and no ad is due (one opening later, over a screen
     * that waits for a reply, would stop that screen and so cancel its request).
     */
    static Activity map(String user, String password) {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        App.getInstance().clearInterstitialPending();
        Activity map = signIn(user, password);
        assertTrue(map instanceof MapActivity);
        return map;
    }

    /** Waits until the list shows the given number of rows. */
    static boolean waitRows(RecyclerView list, int count) {
        return AppHost.runUntil(() -> rows(list).size() == count, WAIT);
    }

    /** The rows the list shows (loading rows left out). */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child with no shown text, such as a loading row, is not counted.
            if (!texts(list.getChildAt(i)).isEmpty()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The row showing the given text, once the list shows it. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        AppHost.runUntil(() -> {
            // Scanning continues after a match, so the last matching row is the one returned.
            for (View row : rows(list)) {
                if (texts(row).contains(text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        }, WAIT);
        // runUntil's result is ignored; this assertion fails with the missing text in its message.
        assertNotNull("no row " + text, found[0]);
        return found[0];
    }

    /** The texts of the shown text views under a view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or empty text view adds nothing; groups are walked depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void searchTypedQuicklyStillLoadsEveryMatchingSquad() throws Exception {
        // Adds the extra squads whose names start with "Squad ", which the search below matches.
        LeaderboardTest.addPlayersWithSquads("s", "Squad ", 10, 35);
        click(map("daan", "daan-pass-4"), R.id.add_team_button);
        click(reach(TeamSelectorActivity.class), R.id.layout_team_player);
        TeamsListActivity teams = reach(TeamsListActivity.class);
        RecyclerView list = teams.findViewById(R.id.recyclerView);
        // Waits for the first page before searching, so the search replaces a loaded list.
        row(list, "Blue Bikes");
        click(teams, R.id.search_button);
        // A letter typed before the last one's answer comes: 25 squads match each, 20 come a page.
        type(teams, R.id.search_bar, "sq");
        type(teams, R.id.search_bar, "squ");
        // A full second lets both replies arrive; the list must end up with the later query's
        // results.
        AppHost.run(1000);
        // More than 20 items means the first page of 20 is in; scrolling to position 20 asks for
        // the next page, which brings the total to all 25 matches.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() > 20, WAIT));
        list.scrollToPosition(20);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 25, WAIT));
    }
}
