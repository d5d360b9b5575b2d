/*
 * Tests for the shop: buying an in-game product with gems, and being sent to the shop when coins
 * run short. openShop, cell and backToMap are shared helpers. cell scrolls the product list until
 * a bound holder shows the named product. backToMap carries out the CLEAR_TOP return to the map by
 * hand, finishing each activity above the map and then invoking its onNewIntent. Balances are read
 * from the map's counters.
 */
package io.takers.android.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupNotEnoughActivity;
import io.takers.android.ui.activities.PopupYesNoActivity;
import io.takers.android.ui.activities.ShopActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppTestBase {

    static ShopActivity openShop(Activity map) {
        click(map, R.id.button_shop);
        ShopActivity shop = reach(ShopActivity.class);
        // An extra 100 ms so the product list can load before cells are searched.
        AppHost.run(100);
        return shop;
    }

    /** The shop's cell for a product, by its name. */
    static View cell(ShopActivity shop, String name) {
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.recycler_view);
        // Scrolls to each position because RecyclerView only binds holders near the visible area;
        // a position whose holder is still null is skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.run(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString())) {
                return holder.itemView;
            }
        }
        // Reached when no bound row has that title.
        throw new AssertionError("no product " + name);
    }

    /**
     * The app brings the map back with CLEAR_TOP: the screens above it close and the map gets the
     * intent in onNewIntent, as on a device.
     */
    static void backToMap(Activity map) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Polls because the start may only come after a server reply; the one-element array lets
        // the lambda keep the started intent.
        assertTrue("the map is brought back", AppHost.runUntil(() -> (next[0] = AppHost.nextStarted()) != null, WAIT));
        Intent intent = next[0].intent;
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        while (AppHost.top() != map) {
            AppHost.top().finish();
        }
        // onNewIntent is protected on Activity, so reflection is needed to deliver the intent to
        // the map.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(map, intent);
    }

    @Test
    public void buyAnInternalProductWithGems() throws Exception {
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        // Energy starts at 100; the pack shows 50 for a price of 10, so afterwards the map must
        // read 150 energy and a gem count of 10.
        assertEquals("100", text(map, R.id.user_energy));
        ShopActivity shop = openShop(map);
        View energy = cell(shop, "Energy pack");
        assertEquals("50", ((TextView) energy.findViewById(R.id.product_quantity)).getText().toString());
        assertEquals("10", ((TextView) energy.findViewById(R.id.price_quantity)).getText().toString());
        // A gem pack is priced in money, not in gems.
        assertEquals("$1.99", ((TextView) cell(shop, "Handful of gems").findViewById(R.id.price_quantity)).getText().toString());
        cell(shop, "Energy pack").performClick();
        PopupYesNoActivity confirm = reach(PopupYesNoActivity.class);
        assertEquals("10", text(confirm, R.id.price));
        click(confirm, R.id.button_yes);
        AppHost.top();
        backToMap(map);
        assertTrue("energy and gems counted", AppHost.runUntil(
                () -> text(map, R.id.user_energy).equals("150") && text(map, R.id.user_gems).equals("10"), WAIT));
    }

    @Test
    public void notEnoughCoinsLeadsToTheShop() {
        Activity map = ProfileTest.signInWithLocation("bram", "bram-pass-2");
        ShopActivity shop = openShop(map);
        cell(shop, "Gem swap").performClick();
        click(reach(PopupYesNoActivity.class), R.id.button_yes);
        AppHost.top();
        PopupNotEnoughActivity notEnough = reach(PopupNotEnoughActivity.class);
        // This user cannot afford the gem swap, and the popup's title names coins as what is
        // lacking.
        assertEquals(notEnough.getString(R.string.not_enough_coins), text(notEnough, R.id.popup_title));
        click(notEnough, R.id.button_go_to_shop);
        ShopActivity again = reach(ShopActivity.class);
        assertTrue("the popup closes", notEnough.isFinishing());
        // The extra_what_to_buy value "coin" tells the reopened shop which kind of product is
        // wanted.
        assertEquals("coin", again.getIntent().getStringExtra("extra_what_to_buy"));
        // The coin counter reads 150 after the refused purchase.
        assertEquals("150", text(map, R.id.user_coins));
    }
}
