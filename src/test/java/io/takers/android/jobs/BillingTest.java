/*
 * Robolectric tests of buying gems with real money: each test signs anna in, opens the shop, taps
 * a product and lets the purchase screen answer, then checks what the app and the game server
 * credit. A static `paid` flag on InAppBillingService, set with setStatic, decides which answer
 * the purchase screen gives; the second test sets it to true. The @After method puts the flag back
 * to false.
 */
package io.takers.android.jobs;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import org.junit.After;
import org.junit.Test;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.ShopActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BillingTest extends AppTestBase {

    @After
    public void unpaidAgain() throws Exception {
        // The flag is static, so without this reset a paid state would carry over into whichever
        // test runs next.
        setStatic(InAppBillingService.class.getName(), "paid", false);
    }

    /** Taps a real-money product and lets Play's purchase screen answer. */
    private static ShopActivity buyGems(Activity map) {
        ShopActivity shop = ShopTest.openShop(map);
        ShopTest.cell(shop, "Handful of gems").performClick();
        reach(PurchaseActivity.class);
        // Once the purchase screen has been reached and has answered, the shop must be the top
        // activity again; both tests rely on this before they look at the balance.
        assertEquals(shop, AppHost.top());
        return shop;
    }

    @Test
    public void unpaidOrMadeUpPurchaseCreditsNothing() throws Exception {
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        ShopActivity shop = buyGems(map);
        AppHost.run(1000);
        assertNull("nothing else opens", AppHost.nextStarted());
        assertEquals(shop, AppHost.top());
        // With nothing paid, the map still shows anna's starting balance of 20.
        assertEquals("20", text(map, R.id.user_gems));
        assertTrue(new InAppBillingService(shop).getPurchases().isEmpty());
        // The server, not the app, decides what counts as a purchase: posting a token the store
        // never issued must come back with status 403 in the response body.
        assertEquals("a token the store does not own", 403, server("POST", "purchases/google", AppPreferences.getUserAccessToken(),
                "{\"packageName\":\"io.takers.app.android\",\"productId\":\"gems_20\",\"purchaseToken\":\"made-up\"}").getInt("status"));
    }

    @Test
    public void paidPurchaseIsCreditedAndConsumed() throws Exception {
        setStatic(InAppBillingService.class.getName(), "paid", true);
        Activity map = ProfileTest.signInWithLocation("anna", "anna-pass-1");
        ShopActivity shop = buyGems(map);
        ShopTest.backToMap(map);
        // The credit arrives asynchronously after returning to the map, so the test polls: 20 at
        // the start plus the 20 bought gives 40.
        assertTrue("20 gems credited", AppHost.runUntil(() -> text(map, R.id.user_gems).equals("40"), WAIT));
        // An empty purchase list means the app consumed the purchase after the server credited it,
        // so it cannot be credited twice.
        assertTrue("consumed", new InAppBillingService(map).getPurchases().isEmpty());
        assertTrue(server("GET", "users/" + AppPreferences.getUserId2(),
                AppPreferences.getUserAccessToken(), null).toString().contains("\"gems\":40"));
    }
}
