/*
 * Tests two popups: the yes/no dialog in each of its four variants, and the item chooser opened
 * from the map's power button. answer launches a popup, closes it with a button or back and
 * returns the result code, so each variant is checked for yes, no and back in turn. The item test
 * first seeds a running item on the server, then reads rows, timers and the info popup from the
 * chooser's list.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.ui.activities.ItemsActivity;
import io.takers.android.ui.activities.PopupYesNoActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopupsTest extends AppTestBase {

    /**
     * Every variant starts from this explicit intent; only the extras differ.
     */
    private static Intent yesNo() {
        return new Intent(AppHost.app(), PopupYesNoActivity.class);
    }

    /** Opens the popup, answers it with the given button (0: back) and returns its result code. */
    private static int answer(Intent intent, int button) {
        Activity popup = AppHost.launch(intent);
        // Resource ids are never 0, so 0 is free to mean the back key.
        if (button == 0) {
            popup.onBackPressed();
        } else {
            click(popup, button);
        }
        // Either way, the popup must finish itself before its result is read.
        assertTrue(popup.isFinishing());
        return shadowOf(popup).getResultCode();
    }

    @Test
    public void yesReturnsEachVariantsExtrasNoAndBackCancel() {
        UserShallowEntity bram = new UserShallowEntity();
        bram.username = "bram";
        Intent[] variants = {
                yesNo().putExtra("extra_item_code", "dome").putExtra("extra_item_price", "200"),
                yesNo().putExtra("extra_type_invite", "").putExtra("extra_username", "daan").putExtra("extra_item_price", "30"),
                yesNo().putExtra("extra_kickout", "").putExtra("extra_user", bram),
                yesNo().putExtra("extra_product_id", "1").putExtra("extra_price", "10").putExtra("extra_string", "Buy 50 energy?")};
        // The text each variant must show: the price for the item variant, otherwise a name or the
        // message carried in the extras.
        String[] shown = {"200", "daan", "bram", "Buy 50 energy?"};
        for (int i = 0; i < variants.length; i++) {
            Activity popup = AppHost.launch(variants[i]);
            // The first variant shows its value in the price view, the others in the text view.
            TextView text = (TextView) popup.findViewById(i == 0 ? R.id.price : R.id.text);
            assertTrue(text.getText().toString(), text.getText().toString().contains(shown[i]));
            click(popup, R.id.button_yes);
            assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
            Intent result = shadowOf(popup).getResultIntent();
            // Yes must hand back every extra equal under equals, including the keys with empty
            // values and the user object.
            for (String key : variants[i].getExtras().keySet()) {
                assertEquals(key, variants[i].getExtras().get(key), result.getExtras().get(key));
            }
            // Each answer needs a fresh launch, since the popup that answered yes has already
            // finished.
            assertEquals(Activity.RESULT_CANCELED, answer(variants[i], R.id.button_no));
            assertEquals(Activity.RESULT_CANCELED, answer(variants[i], 0));
        }
    }

    @Test
    public void itemChooserShowsPricesTimersAndInfo() throws Exception {
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        // anna has a speed booster running for 30 minutes.
        server("PUT", "items/11", AppPreferences.getUserAccessToken(), "{}");
        click(map, R.id.button_power);
        ItemsActivity items = reach(ItemsActivity.class);
        // Gives the list time to load and lay out, since findViewHolderForAdapterPosition returns
        // only rows that are bound.
        AppHost.run(1500);
        assertEquals(items.getString(R.string.power_title), text(items, R.id.title));
        RecyclerView list = (RecyclerView) items.findViewById(R.id.recycler_view);
        View booster = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Speed booster", ((TextView) booster.findViewById(R.id.title)).getText().toString());
        assertEquals("100", ((TextView) booster.findViewById(R.id.price)).getText().toString());
        assertEquals(View.VISIBLE, booster.findViewById(R.id.timer_layout).getVisibility());
        String left = ((TextView) booster.findViewById(R.id.timer)).getText().toString();
        // The 30-minute timer started just before, so it must read 29 minutes and some seconds.
        assertTrue(left, left.startsWith("00:29:"));
        View mega = list.findViewHolderForAdapterPosition(0).itemView;
        // The first row has no running item, so its timer is gone.
        assertEquals(View.GONE, mega.findViewById(R.id.timer_layout).getVisibility());

        booster.findViewById(R.id.info_icon).performClick();
        View popup = items.findViewById(R.id.popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Doubles the speed limit for 30 minutes.", text(items, R.id.popup_text));
        // Tapping the popup itself hides it as INVISIBLE, not GONE.
        popup.performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());

        // Tapping a row returns it to the caller as an item code plus a category code, with
        // RESULT_OK.
        booster.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        assertEquals("speed_booster", shadowOf(items).getResultIntent().getStringExtra("extra_item_code"));
        assertEquals("power", shadowOf(items).getResultIntent().getStringExtra("extra_category_code"));
    }
}
