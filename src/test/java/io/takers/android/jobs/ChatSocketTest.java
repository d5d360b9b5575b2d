/*
 * Tests the app's shared chat socket, reached through ChatSocket's singleton, against the game
 * server. The socket connects after sign-in, drives the map's attack popup and unread badge, and
 * comes back after its link breaks, either when the network returns or when a screen starts.
 * dropLink uses reflection on ChatSocket's private `socket` field and the client's `connection`
 * field to close the link abruptly, as a lost network would. countedOnce then has bram send one
 * squad message and checks that the chats tab counts it exactly once, which would not hold if two
 * sockets were delivering. Results that arrive asynchronously are awaited with AppHost.runUntil.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;
import io.takers.android.websockets.WebSocketClient;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatSocketTest extends AppTestBase {

    private static MapActivity signedInMap() {
        // Location is granted before sign-in so that sign-in lands on MapActivity; the helper then
        // waits for the socket, so every caller starts connected.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = signIn("anna", "anna-pass-1");
        assertTrue(map instanceof MapActivity);
        assertTrue("the socket connects after sign-in", AppHost.runUntil(ChatSocket::isConnected, WAIT));
        return (MapActivity) map;
    }

    @Test
    public void moveMessagesPopUpAndMessagesBadgeTheMap() throws Exception {
        MapActivity map = signedInMap();
        String chloe = ChatTest.OtherPlayer.signIn("chloe", "chloe-pass-3");
        // Chloe's PUT on item 21, moving it from srcLocation to dropLocation, must succeed before
        // the popup can be awaited; the popup's text is checked by its opening words only.
        assertEquals(200, server("PUT", "items/21", chloe, "{\"dropLocation\":{\"x\":4.8642,\"y\":52.35935},"
                + "\"srcLocation\":{\"x\":4.872277,\"y\":52.357102}}").getInt("status"));
        assertTrue("the attack pops up", AppHost.runUntil(() -> text(map, R.id.popup_text).startsWith("chloe fired a Missile"), WAIT));

        ChatTest.OtherPlayer bram = ChatTest.OtherPlayer.connect("bram", "bram-pass-2");
        bram.say("t1", "on the map?");
        // A single message from bram makes the map's unread badge read 1.
        assertTrue(AppHost.runUntil(() -> text(map, R.id.unread_messages).equals("1"), WAIT));
        bram.close();
    }

    @Test
    public void mapBadgeKeepsTheServerCountsAndCountsEachMessage() throws Exception {
        ChatTest.OtherPlayer bram = ChatTest.OtherPlayer.connect("bram", "bram-pass-2");
        bram.say("t1", "while you were away");
        // Waiting for bram's receipt makes sure his message is stored before anna signs in, so the
        // count that the map's first refresh brings from the server includes it.
        bram.next();
        MapActivity map = MapWalkTest.onTheMap();
        // The badge is only checked once the socket is up and the first territory has loaded,
        // which shows the map has done its first refresh.
        assertTrue("the map's first refresh", AppHost.runUntil(() -> ChatSocket.isConnected() && MapTerritoryTest.territory(map, 1) != null, WAIT));
        assertEquals(View.VISIBLE, map.findViewById(R.id.unread_messages).getVisibility());
        bram.say("t1", "one");
        // The live message adds one to the server's count of 1, giving 2 with no refresh in
        // between.
        assertTrue(AppHost.runUntil(() -> text(map, R.id.unread_messages).equals("2"), WAIT));
        bram.say("t1", "two");
        // Well before the next map refresh (10 s), which would bring the server's count.
        assertTrue(AppHost.runUntil(() -> text(map, R.id.unread_messages).equals("3"), 3000));
        bram.close();
    }

    @Test
    public void socketReconnectsWhenTheNetworkComesBackOneAtATime() throws Exception {
        MapActivity map = signedInMap();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports Wi-Fi as disconnected; the broadcast below is
        // what tells the app's receiver about it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 700 ms lets the app react to the broadcast and lay out the offline bar, whose height is
        // checked next.
        AppHost.run(700);
        View offline = map.findViewById(R.id.message_string);
        assertTrue("offline bar", offline.getHeight() > 0);
        // The link is broken by hand as well, so the reconnect awaited below has to come from the
        // network-back broadcast.
        dropLink();
        AppHost.run(100);
        assertFalse(ChatSocket.isConnected());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("network back: a new socket", AppHost.runUntil(ChatSocket::isConnected, WAIT));
        assertTrue("the offline bar goes once connected", AppHost.runUntil(() -> offline.getHeight() == 0, WAIT));

        click(map, R.id.button_chat);
        // countedOnce is the check of the test name's "one at a time": a second live socket would
        // count bram's message twice.
        countedOnce(reach(ChatTabsActivity.class));
    }

    @Test
    public void socketReconnectsWhenAScreenStarts() throws Exception {
        MapActivity map = signedInMap();
        Field socket = ChatSocket.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // The object that held the broken link is kept so that its identity can be compared with
        // whatever socket is there after the reconnect.
        Object dropped = socket.get(ChatSocket.getInstance());
        dropLink();
        AppHost.run(100);
        assertFalse(ChatSocket.isConnected());

        click(map, R.id.button_chat);
        ChatTabsActivity tabs = reach(ChatTabsActivity.class);
        assertTrue("the screen's start connects", AppHost.runUntil(ChatSocket::isConnected, WAIT));
        // Identity, not equality: a different object must now sit in ChatSocket's `socket` field.
        assertNotSame("a new socket, not the dropped one coming back", dropped, socket.get(ChatSocket.getInstance()));
        long now = SystemClock.uptimeMillis();
        AppHost.runUntil(() -> SystemClock.uptimeMillis() > now + 4000, WAIT); // past the dropped one's reconnect delay
        // If the dropped socket also came back after its own delay, bram's message would arrive
        // twice and the badge would read 2.
        countedOnce(tabs);
    }

    /** Bram says one thing in the squad chat: with one socket the chats tab counts it once. */
    private static void countedOnce(ChatTabsActivity tabs) throws Exception {
        ChatTest.OtherPlayer bram = ChatTest.OtherPlayer.connect("bram", "bram-pass-2");
        bram.say("t1", "count me once");
        // First wait for the count of 1, then let a further second run and check it again, so that
        // a late duplicate delivery would still be caught.
        assertTrue(AppHost.runUntil(() -> text(tabs, R.id.badge_chats).equals("1"), WAIT));
        AppHost.run(1000);
        assertEquals("one socket: counted once", "1", text(tabs, R.id.badge_chats));
        bram.close();
    }

    /** The link under the app's socket breaks, as when the device loses its network. */
    private static void dropLink() throws Exception {
        Field socket = ChatSocket.class.getDeclaredField("socket");
        socket.setAccessible(true);
        Field connection = WebSocketClient.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((org.java_websocket.client.WebSocketClient) connection.get(socket.get(ChatSocket.getInstance()))).closeConnection(1006, "network lost");
    }

    /** What anna says on her other phone is not new to her: the chats tab counts bram's message alone. */
    @Test
    public void myOwnMessageFromMyOtherPhoneIsNotCountedOnTheTabs() throws Exception {
        ChatTabsActivity tabs = ChatTest.openChatTabs();
        assertTrue(AppHost.runUntil(ChatSocket::isConnected, WAIT));
        // The other phone signs in with anna's own credentials but connects as its own device, so
        // its message reaches anna's app as one of her own.
        ChatTest.OtherPlayer otherPhone = ChatTest.OtherPlayer.connect("anna", "anna-pass-1");
        otherPhone.say("t1", "from my other phone");
        // countedOnce expects 1: bram's message counts, and anna's message from her other phone
        // does not.
        countedOnce(tabs);
        otherPhone.close();
    }
}
