package io.takers.android.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaderboardTest extends AppTestBase {

    private static LeaderboardActivity openLeaderboard(String user, String pass) {
        Activity map = ProfileTest.signInWithLocation(user, pass);
        click(map, R.id.button_leaderboard);
        LeaderboardActivity board = reach(LeaderboardActivity.class);
        AppHost.run(100);
        return board;
    }

    private static RecyclerView list(Activity board, int fragment) {
        return (RecyclerView) board.findViewById(fragment).findViewById(R.id.recyclerView);
    }

    /** Waits for the list to show the given number of rows and returns the name in the given row. */
    private static String nameAt(RecyclerView list, int rows, int position) {
        assertTrue("rows: " + rows, AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, WAIT));
        list.scrollToPosition(position);
        AppHost.run(50);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    private static void clickCircle(Activity board, int position) {
        RecyclerView circles = (RecyclerView) board.findViewById(R.id.lb_recycler_view);
        circles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lb_picture).performClick();
        AppHost.run(50);
    }

    @Test
    public void playersAndSquadsByCategoryPlaceAndMonth() {
        LeaderboardActivity board = openLeaderboard("anna", "anna-pass-1");
        View popup = board.findViewById(R.id.popup);
        assertEquals("the info popup opens once per category", View.VISIBLE, popup.getVisibility());
        popup.performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());

        // This month nobody has points yet (by name); all time chloe leads, and my row is highlighted.
        RecyclerView players = list(board, R.id.leaderboard_users_fragment);
        assertEquals("anna", nameAt(players, 5, 0));
        click(board, R.id.button_next_month);
        assertEquals(board.getString(R.string.all_time), text(board, R.id.title_date));
        assertEquals(View.INVISIBLE, board.findViewById(R.id.button_next_month).getVisibility());
        assertEquals("chloe", nameAt(players, 5, 0));
        assertEquals(R.drawable.circle_weak_yello,
                shadowOf(players.findViewHolderForAdapterPosition(1).itemView.getBackground()).getCreatedFromResId());
        click(board, R.id.button_prev_month);
        assertEquals(board.getString(R.string.all_time), text(board, R.id.button_next_month));
        assertEquals("anna", nameAt(players, 5, 0));

        clickCircle(board, 1);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performClick();
        clickCircle(board, 0);
        assertEquals(View.INVISIBLE, popup.getVisibility());

        click(board, R.id.button_squads);
        popup.performClick();
        RecyclerView squads = list(board, R.id.leaderboard_teams_fragment);
        nameAt(squads, 3, 0);
        click(board, R.id.button_locals);
        assertEquals("NL", text(board, R.id.button_locals));
        assertEquals("Blue Bikes", nameAt(squads, 2, 0));

        click(board, R.id.button_players);
        assertEquals("daan", nameAt(players, 3, 2));
        players.findViewHolderForAdapterPosition(0).itemView.performClick();
        reach(UserProfileActivity.class);
    }

    @Test
    public void loadMoreAsksForTheNextPage() throws Exception {
        String client = server("POST", "oauth2/token/client", null,
                "client_id=takers-android&client_secret=takers-secret").getString("access_token");
        for (int i = 10; i < 27; i++) {
            server("POST", "users", client, "{\"username\":\"p" + i + "\",\"email\":\"p" + i
                    + "@example.com\",\"password\":\"pass-p" + i + "\"}");
        }
        LeaderboardActivity board = openLeaderboard("anna", "anna-pass-1");
        board.findViewById(R.id.popup).performClick();
        RecyclerView players = list(board, R.id.leaderboard_users_fragment);
        // 22 players, 20 a page: the loading row is bound at the end and asks for the other two.
        assertTrue(AppHost.runUntil(() -> players.getAdapter() != null && players.getAdapter().getItemCount() >= 21, WAIT));
        players.scrollToPosition(20);
        assertEquals("p25", nameAt(players, 22, 20));
        assertEquals("p26", nameAt(players, 22, 21));
    }
}
