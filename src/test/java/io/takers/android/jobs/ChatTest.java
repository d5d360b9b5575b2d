/*
 * Robolectric tests of the chat screens against the game server: the chat tabs, the squad chat
 * "Red Herons" with id t1, paging older messages, sending with receipts, unread counts and
 * starting a direct chat. OtherPlayer stands in for another player's phone. It is a Java-WebSocket
 * client that signs in through the server's OAuth endpoints, connects to the chat port with its
 * token, sends sendMessage frames, and queues every frame it receives for next(). find and rowOf
 * walk the view tree so that a test can reach a list row by the text it shows. openChatTabs and
 * openTeamChat are the shared ways in, and other test classes use them too.
 */
package io.takers.android.jobs;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import io.takers.android.AppTestBase;
import io.takers.android.R;
import io.takers.android.ui.activities.ChatActivity;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupStartNewChatActivity;
import start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    @Test
    public void chatTabsListTheChatsAndOpenOne() {
        ChatActivity chat = openTeamChat();
        assertEquals("Red Herons", text(chat, R.id.chat_name));
        assertEquals("t1", chat.chatId);
    }

    @Test
    public void conversationPagesSendsReceivesAndConfirms() throws Exception {
        OtherPlayer bram = OtherPlayer.connect("bram", "bram-pass-2");
        // Each of the 25 messages waits for its confirmed_receipt before the next one is sent, so
        // all of them are stored, in order, before anna opens the chat.
        for (int i = 1; i <= 25; i++) {
            bram.say("t1", "old " + i);
            assertEquals("confirmed_receipt", bram.next().getString("message"));
        }
        ChatActivity chat = openTeamChat();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_messages);
        // The first page holds 20 of the 25 messages, and the newest one, "old 25", must be among
        // those shown.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 20, WAIT));
        assertNotNull(find(chat.getWindow().getDecorView(), "old 25"));
        click(chat, R.id.chat_load_older);
        // Loading older messages adds the remaining 5 (20 + 5 = 25), and with none left the button
        // hides.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 25, WAIT));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_load_older).getVisibility());

        type(chat, R.id.chat_input, "hello bram");
        click(chat, R.id.chat_send);
        // The message typed and sent by anna reaches bram's socket as the next frame he receives.
        assertEquals("hello bram", bram.next().getString("message"));
        // The list may bind the row to another view when it refreshes: it is looked up each time.
        assertTrue("receipt marks mine confirmed", AppHost.runUntil(
                () -> rowOf(chat, "hello bram").findViewById(R.id.chat_message_confirmed).getVisibility() == View.VISIBLE, WAIT));

        bram.say("t1", "live from bram");
        assertTrue(AppHost.runUntil(() -> find(chat.getWindow().getDecorView(), "live from bram") != null, WAIT));
        bram.close();
    }

    @Test
    public void backOnTheTabsAReadChatCountsNoMore() throws Exception {
        OtherPlayer bram = OtherPlayer.connect("bram", "bram-pass-2");
        bram.say("t1", "unread");
        bram.next();
        ChatTabsActivity tabs = openChatTabs();
        assertTrue(AppHost.runUntil(() -> find(tabs.getWindow().getDecorView(), "Red Herons") != null, WAIT));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.badge_chats).getVisibility());
        // The chat is opened and finished at once, which leaves it read; the wait below then
        // expects no shown view on the tabs to read "1".
        rowOf(tabs, "Red Herons").performClick();
        reach(ChatActivity.class).finish();
        AppHost.top();
        // Neither the Chats tab's badge nor the chat's row shows a count.
        assertTrue(AppHost.runUntil(() -> find(tabs.getWindow().getDecorView(), "1") == null, WAIT));
        bram.close();
    }

    @Test
    public void startANewChatFromTheFollowingList() {
        ChatTabsActivity tabs = openChatTabs();
        click(tabs, R.id.tab_following);
        assertTrue(AppHost.runUntil(() -> find(tabs.getWindow().getDecorView(), "chloe") != null, WAIT));
        rowOf(tabs, "chloe").findViewById(R.id.follow_button_chat).performClick();
        // AppHost.follow returns the activity that the tap started. Because no chat with chloe
        // exists yet, this is the new-chat popup, with a price of 10.
        PopupStartNewChatActivity popup = (PopupStartNewChatActivity) AppHost.follow(WAIT);
        assertNotNull("chatNotExists opens the new-chat popup", popup);
        assertEquals("10", text(popup, R.id.price));
        click(popup, R.id.button_chat);
        ChatActivity chat = reach(ChatActivity.class);
        assertEquals("chloe", text(chat, R.id.chat_name));
        // Opening the chat finishes the popup, so going back from the chat returns to the tabs
        // rather than to the popup.
        assertTrue(popup.isFinishing());
        chat.finish();
        assertTrue(AppHost.top() instanceof ChatTabsActivity);

        rowOf(tabs, "chloe").findViewById(R.id.follow_button_chat).performClick();
        // The second tap on the same row finds the chat created above and opens it directly, with
        // no popup; the chatId must match.
        Activity again = AppHost.follow(WAIT);
        assertTrue("an existing chat opens at once", again instanceof ChatActivity);
        assertEquals(chat.chatId, ((ChatActivity) again).chatId);
    }

    static ChatTabsActivity openChatTabs() {
        // Permission comes before sign-in so that sign-in lands on MapActivity, the only screen
        // asserted to have button_chat here.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = signIn("anna", "anna-pass-1");
        assertTrue(map instanceof MapActivity);
        click(map, R.id.button_chat);
        return reach(ChatTabsActivity.class);
    }

    static ChatActivity openTeamChat() {
        ChatTabsActivity tabs = openChatTabs();
        // rowOf asserts that its text is shown, so the test first waits for the tab's first load
        // to show the squad chat.
        assertTrue("the first tab loads", AppHost.runUntil(() -> find(tabs.getWindow().getDecorView(), "Red Herons") != null, WAIT));
        rowOf(tabs, "Red Herons").performClick();
        return reach(ChatActivity.class);
    }

    /** The shown view with exactly this text, or null. */
    static TextView find(View view, String text) {
        // Depth-first and in child order, so the first match wins; hidden views and partial
        // matches are skipped, and null comes back when nothing matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list row that shows this text. */
    static View rowOf(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        // The loop climbs until the parent is the RecyclerView, so the view returned is the list's
        // item view itself, the one that takes the row's click.
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The other player's phone: a game-server session and its own chat socket. */
    static final class OtherPlayer extends WebSocketClient {
        final String token;
        final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

        private OtherPlayer(String token) throws Exception {
            // The chat socket takes the access token Base64-encoded from its UTF-8 bytes, plus its
            // own device_id, so the server treats it as a different device from the app.
            super(new URI("ws://127.0.0.1:" + GameServer.CHAT_PORT + "/chat?token="
                    + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)) + "&device_id=other"));
            // The raw token is kept for say() and for REST calls made in this player's name.
            this.token = token;
        }

        static String signIn(String username, String password) throws Exception {
            String client = "client_id=takers-android&client_secret=takers-secret";
            // A client token comes first, from the client credentials alone; the password grant
            // below is made with it and returns the player's own access token.
            String clientToken = server("POST", "oauth2/token/client", null, client).getString("access_token");
            return server("POST", "oauth2/token/password", clientToken, client + "&username=" + username
                    + "&password=" + URLEncoder.encode(password, "UTF-8")).getString("access_token");
        }

        static OtherPlayer connect(String username, String password) throws Exception {
            OtherPlayer player = new OtherPlayer(signIn(username, password));
            // connectBlocking waits up to 5 seconds for the handshake; a false result fails the
            // test right here rather than at the first send.
            assertTrue(player.connectBlocking(5, TimeUnit.SECONDS));
            return player;
        }

        void say(String chatId, String text) throws Exception {
            send(new JSONObject().put("token", token).put("chatId", chatId).put("message", text)
                    .put("deviceMessageId", "other-" + System.nanoTime()).put("route", "sendMessage").toString());
        }

        /** The next chat message this socket received. */
        JSONObject next() throws Exception {
            // Waits up to WAIT milliseconds; a null result means nothing arrived, and the test
            // fails with the message below.
            JSONObject frame = received.poll(WAIT, TimeUnit.MILLISECONDS);
            assertNotNull("no chat message arrived", frame);
            // Only the OChatMessage object inside the frame is returned; a frame without it makes
            // getJSONObject throw.
            return frame.getJSONObject("OChatMessage");
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                // onMessage runs on the socket's own thread, and the blocking queue hands frames
                // across to the test thread that calls next().
                received.add(new JSONObject(message));
            } catch (org.json.JSONException e) {
                // Text that is not JSON is rethrown unchecked, since onMessage cannot throw the
                // checked JSONException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /** Bram writes to anna alone while her squad chat is open: the open chat keeps its own messages. */
    @Test
    public void aMessageOfAnotherChatStaysOutOfTheOpenOne() throws Exception {
        ChatActivity chat = openTeamChat();
        OtherPlayer bram = OtherPlayer.connect("bram", "bram-pass-2");
        // The chatId of a direct chat between bram and user 1, opened in bram's name, is what his
        // message goes to.
        String direct = server("POST", "chat/1", bram.token, "{}").getString("chatId");
        bram.say(direct, "just to anna");
        // For 2 seconds the text must not appear in the open squad chat, so runUntil has to time
        // out and return false.
        assertFalse(AppHost.runUntil(() -> find(chat.getWindow().getDecorView(), "just to anna") != null, 2000));
        bram.close();
    }
}
