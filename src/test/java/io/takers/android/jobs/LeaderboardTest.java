package io.takers.android.jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

    /** Creates the players prefix+from .. prefix+(to-1), password "pass-" + name, as their own phones would. */
    private static void addPlayers(String prefix, int from, int to) throws Exception {
        String client = server("POST", "oauth2/token/client", null,
                "client_id=takers-android&client_secret=takers-secret").getString("access_token");
        for (int i = from; i < to; i++) {
            server("POST", "users", client, "{\"username\":\"" + prefix + i + "\",\"email\":\"" + prefix + i
                    + "@example.com\",\"password\":\"pass-" + prefix + i + "\"}");
        }
    }

    /** As addPlayers, and each new player creates a squad named squadPrefix and the same number. */
    static void addPlayersWithSquads(String prefix, String squadPrefix, int from, int to) throws Exception {
        addPlayers(prefix, from, to);
        for (int i = from; i < to; i++) {
            server("POST", "teams", ChatTest.OtherPlayer.signIn(prefix + i, "pass-" + prefix + i), "{\"name\":\"" + squadPrefix + i + "\"}");
        }
    }

    /** Waits for the loading row below the first rows, binds it, and waits for the whole list. */
    private static String nameAfterLoadMore(RecyclerView list, int first, int rows, int position) {
        assertTrue("loading row", AppHost.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > first, WAIT));
        list.scrollToPosition(first);
        return nameAt(list, rows, position);
    }

    @Test
    public void loadMoreAsksForTheNextPage() throws Exception {
        addPlayers("p", 10, 27);
        LeaderboardActivity board = openLeaderboard("anna", "anna-pass-1");
        board.findViewById(R.id.popup).performClick();
        RecyclerView players = list(board, R.id.leaderboard_users_fragment);
        // 22 players, 20 a page: the loading row is bound at the end and asks for the other two.
        assertEquals("p25", nameAfterLoadMore(players, 20, 22, 20));
        assertEquals("p26", nameAt(players, 22, 21));
    }

    @Test
    public void loadMoreGoesOnBelowMyAddedRows() throws Exception {
        // 30 players and squads named ahead of anna and her Red Herons; nobody has a score this month.
        addPlayersWithSquads("a", "A", 10, 40);
        LeaderboardActivity board = openLeaderboard("anna", "anna-pass-1");
        // 20 rows, the gap and my row: the next page comes in their place, my row once at 31.
        RecyclerView players = list(board, R.id.leaderboard_users_fragment);
        assertEquals("anna", nameAfterLoadMore(players, 22, 35, 30));
        assertEquals("a30", nameAt(players, 35, 20));

        click(board, R.id.button_squads);
        clickCircle(board, 2);
        assertEquals("Red Herons", nameAfterLoadMore(list(board, R.id.leaderboard_teams_fragment), 22, 33, 32));
    }

    /**
     * The user pulls the list down from its top. The spinner's animation, whose end starts the
     * refresh, moves as the device draws its frames.
     */
    private static void pullDown(Activity board, int fragment) throws Exception {
        View swipe = board.findViewById(fragment).findViewById(R.id.swipeContainer);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 810; y += 50)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 810, 0));
        AppHost.drawFrames(board, 30);
    }

    @Test
    public void afterPullToRefreshLoadMoreStillAsksForTheNextPage() throws Exception {
        // 23 players and 21 squads, all after anna and her Red Herons: two pages each.
        addPlayersWithSquads("p", "T", 10, 28);
        LeaderboardActivity board = openLeaderboard("anna", "anna-pass-1");
        board.findViewById(R.id.popup).performClick();
        RecyclerView players = list(board, R.id.leaderboard_users_fragment);
        assertEquals("anna", nameAt(players, 21, 0));
        pullDown(board, R.id.leaderboard_users_fragment);
        assertEquals("p27", nameAfterLoadMore(players, 20, 23, 22));

        click(board, R.id.button_squads);
        board.findViewById(R.id.popup).performClick();
        RecyclerView squads = list(board, R.id.leaderboard_teams_fragment);
        nameAt(squads, 21, 0);
        pullDown(board, R.id.leaderboard_teams_fragment);
        assertEquals("T27", nameAfterLoadMore(squads, 20, 21, 20));
    }
}
