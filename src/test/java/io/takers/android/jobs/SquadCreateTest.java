/*
 * Tests for creating and editing squads. A player with no squad builds one; a squad member leaves
 * to build one with a picked flag; the leader edits lock and points; and a flag reload runs before
 * any batch arrived. The create screen gathers name, minimum points, lock, colour, country and
 * flag from its own controls and from picker screens it opens. Each test then reads the saved team
 * from AppPreferences' user. touch sends a lone ACTION_DOWN, and network swaps the connectivity
 * shadow's active network info.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamShallowEntity;
import io.takers.android.ui.activities.ColorPickerActivity;
import io.takers.android.ui.activities.CountriesListActivity;
import io.takers.android.ui.activities.FlagPickerActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupFreeGiftActivity;
import io.takers.android.ui.activities.PopupLeaveTeamActivity;
import io.takers.android.ui.activities.TeamCreateActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.TeamEditActivity;
import io.takers.android.ui.activities.TeamSelectorActivity;
import start.AppHost;

import static io.takers.android.jobs.SquadBrowseTest.map;
import static io.takers.android.jobs.SquadBrowseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SquadCreateTest extends AppTestBase {

    @Test
    public void lonePlayerCreatesASquadWithPickedColourCountryAndNextFlag() {
        click(map("daan", "daan-pass-4"), R.id.add_team_button);
        click(reach(TeamSelectorActivity.class), R.id.button_loner);
        TeamCreateActivity create = reach(TeamCreateActivity.class);
        // The suggested name is filled in asynchronously; reloading it must give a different name.
        assertTrue(AppHost.runUntil(() -> !text(create, R.id.squad_name).isEmpty(), WAIT));
        String firstName = text(create, R.id.squad_name);
        click(create, R.id.reload_name);
        String name = text(create, R.id.squad_name);
        assertNotEquals(firstName, name);

        // Two pluses and one minus leave 50, so each step is 50: 0, 50, 100, then back to 50.
        click(create, R.id.button_plus);
        click(create, R.id.button_plus);
        click(create, R.id.button_minus);
        assertEquals("50", text(create, R.id.input_xp));
        // Ticking the lock makes the squad closed, which isClosed checks below.
        click(create, R.id.is_locked);

        click(create, R.id.color_picker);
        ColorPickerActivity colours = reach(ColorPickerActivity.class);
        View wheel = colours.findViewById(R.id.color_picker_wheel);
        int before = colourOf(colours.findViewById(R.id.color_picker_preview));
        // Two touches on the wheel, one left of centre at 3/8 of the width and one below centre by
        // 39% of the width; the preview colour must change.
        touch(wheel, wheel.getWidth() * 3 / 8, wheel.getHeight() / 2);
        touch(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2 + wheel.getWidth() * 39 / 100);
        int colour = colourOf(colours.findViewById(R.id.color_picker_preview));
        assertNotEquals(before, colour);
        click(colours, R.id.color_picker_ok);
        AppHost.top();
        assertEquals(colour, colourOf(create.findViewById(R.id.color_picker_sample)));

        click(create, R.id.layout_change_location);
        CountriesListActivity countries = reach(CountriesListActivity.class);
        // The countries list is read with the shared row helper; picking Germany must store the
        // code "DE".
        row(countries.findViewById(R.id.countries_list), "Germany").performClick();
        AppHost.top();
        assertEquals("Germany", text(create, R.id.input_location));

        click(create, R.id.flag_picker);
        FlagPickerActivity picker = reach(FlagPickerActivity.class);
        // Copies the picker's batch of flag codes before leaving; the grid shows twelve of them.
        List<String> batch = new ArrayList<>(picker.flagCodes);
        assertEquals(12, ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount());
        picker.onBackPressed();
        AppHost.top();
        // The first press shows the batch's second flag, not the one already shown.
        click(create, R.id.reload_flag);

        click(create, R.id.button_create_squad);
        reach(MapActivity.class);
        reach(PopupFreeGiftActivity.class);
        TeamShallowEntity team = AppPreferences.getUser().team;
        assertEquals(name, team.name);
        assertEquals("DE", team.country);
        assertEquals("50", team.openedMinXp);
        assertTrue(team.isClosed());
        // The colour is stored as #RRGGBB: masking with 0xFFFFFF drops alpha, so 0xFF12AB34
        // becomes "#12AB34".
        assertEquals(String.format("#%06X", colour & 0xFFFFFF), team.color);
        // The saved flag is the batch's second entry, matching the single reload press.
        assertEquals(batch.get(1), team.flag.URLs.getLargest());
    }

    @Test
    public void squadPlayerLeavesToCreateWithAPickedFlag() {
        // This user is in a squad, so choosing to go alone first asks to leave it.
        map("anna", "anna-pass-1");
        click(AppHost.launch(TeamSelectorActivity.class), R.id.button_loner);
        click(reach(PopupLeaveTeamActivity.class), R.id.button_yes);
        TeamCreateActivity create = reach(TeamCreateActivity.class);
        assertTrue(AppHost.runUntil(() -> !text(create, R.id.squad_name).isEmpty(), WAIT));

        click(create, R.id.flag_picker);
        FlagPickerActivity picker = reach(FlagPickerActivity.class);
        List<String> first = new ArrayList<>(picker.flagCodes);
        // Reload replaces the batch; polls until the codes differ from the copied first batch.
        click(picker, R.id.reload_flags);
        assertTrue(AppHost.runUntil(() -> !picker.flagCodes.equals(first), WAIT));
        GridView grid = picker.findViewById(R.id.gridview);
        // Waits for at least three grid children so that index 2 exists; its code is read from
        // flagCodes at the same index.
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() > 2, WAIT));
        String picked = picker.flagCodes.get(2);
        grid.getChildAt(2).performClick();
        AppHost.top();

        click(create, R.id.button_create_squad);
        reach(MapActivity.class);
        assertEquals(text(create, R.id.squad_name), AppPreferences.getUser().team.name);
        assertEquals(picked, AppPreferences.getUser().team.flag.URLs.getLargest());
        // The test expects teamRole 1 after the user creates the squad.
        assertEquals(1, AppPreferences.getUser().teamRole);
    }

    @Test
    public void leaderEditsTheSquad() {
        click(map("anna", "anna-pass-1"), R.id.user_team_layout);
        TeamDetailsActivity details = reach(TeamDetailsActivity.class);
        App.getInstance().clearInterstitialPending(); // else the ad due from opening the squad opens over the new map
        click(details, R.id.button_edit);
        TeamEditActivity edit = reach(TeamEditActivity.class);
        assertEquals("Red Herons", text(edit, R.id.squad_name));
        // The edit screen opens with the squad's current values, 0 points and unlocked; one plus
        // and the lock then give 50 points, locked.
        assertEquals("0", text(edit, R.id.input_xp));
        assertFalse(((CheckBox) edit.findViewById(R.id.is_locked)).isChecked());
        click(edit, R.id.button_plus);
        click(edit, R.id.is_locked);
        click(edit, R.id.button_create_squad);
        Activity map = reach(MapActivity.class);

        // Reopens squad "1" to read back the saved values.
        TeamDetailsActivity.open(map, "1");
        TeamDetailsActivity edited = reach(TeamDetailsActivity.class);
        assertEquals("Required points: 50", text(edited, R.id.details));
        assertEquals(View.VISIBLE, edited.findViewById(R.id.lock_image).getVisibility());
    }

    private static int colourOf(View view) {
        // Only works for views whose background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down is sent; the test relies on the wheel updating the preview from it, and the
        // 50 ms lets it redraw.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        AppHost.run(50);
    }

    @Test
    public void reloadBeforeAnyFlagBatchFetchesOne() {
        click(map("daan", "daan-pass-4"), R.id.add_team_button);
        click(reach(TeamSelectorActivity.class), R.id.button_loner);
        // The network drops as the screen opens, so no flag batch arrives.
        network(false);
        TeamCreateActivity create = reach(TeamCreateActivity.class);
        // This first reload runs with no batch and no network; once the network returns, the
        // second must fetch a batch of twelve flag URLs.
        click(create, R.id.reload_flag);
        network(true);
        click(create, R.id.reload_flag);
        assertTrue(AppHost.runUntil(() -> create.flagUrls.size() == 12, WAIT));
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds Wi-Fi network info whose state and connected flag follow up, so the app sees the
        // network drop and return.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
    }
}
