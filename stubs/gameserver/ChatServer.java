// Stand-in for the game server's chat websocket (ws://127.0.0.1:18081/chat?token=<Base64 user
// token>&device_id=...): stores sent messages, relays them to the other members, answers the sender
// with a receipt and carries move messages to the players they concern.
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatServer extends WebSocketServer {
    private final GameServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatServer(GameServer server) {
        super(new InetSocketAddress("127.0.0.1", GameServer.CHAT_PORT));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws IOException, InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null)
            throw new IOException("chat socket did not start", startError);
    }

    void closeAll() {
        for (WebSocket ws : getConnections())
            ws.close(1001, "reset");
    }

    boolean isConnected(String userId) {
        for (WebSocket ws : getConnections())
            if (userId.equals(ws.getAttachment()))
                return true;
        return false;
    }

    void sendTo(String userId, String frame, WebSocket except) {
        for (WebSocket ws : getConnections())
            if (ws != except && userId.equals(ws.getAttachment()) && ws.isOpen())
                ws.send(frame);
    }

    @Override
    public void onStart() { started.countDown(); }

    /** Accepts only /chat with the Base64 of a valid user access token; the socket then belongs to that user. */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        String rd = request.getResourceDescriptor();
        Map<String, String> query = new HashMap<>();
        int q = rd.indexOf('?');
        // The app puts standard Base64 raw into the query, so a '+' stays a '+'.
        GameServer.parseQuery(q < 0 ? null : rd.substring(q + 1).replace("+", "%2B"), query);
        String owner = null;
        try {
            String token = new String(Base64.getDecoder().decode(query.getOrDefault("token", "")), StandardCharsets.UTF_8);
            World w = server.world;
            synchronized (w) {
                owner = GameServer.tokenOwner(w, token);
            }
        } catch (IllegalArgumentException ignored) {
        }
        if (!rd.startsWith("/chat") || owner == null || owner.isEmpty())
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "invalid_token");
        conn.setAttachment(owner);
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in = new JsonParser().parse(text).getAsJsonObject();
        if (!"sendMessage".equals(in.has("route") ? in.get("route").getAsString() : null))
            return;
        World w = server.world;
        Map<String, Object> message;
        Iterable<String> members;
        synchronized (w) {
            String owner = GameServer.tokenOwner(w, in.has("token") ? in.get("token").getAsString() : null);
            World.Chat chat = w.chats.get(in.has("chatId") ? in.get("chatId").getAsString() : "");
            World.User me = owner == null ? null : w.users.get(owner);
            if (me == null || chat == null || !w.chatsOf(me).contains(chat)) {
                conn.send(GameServer.GSON.toJson(World.obj("error", World.obj("reason", me == null ? "invalid_token" : "chatNotExists"))));
                return;
            }
            World.Message m = new World.Message();
            m.messageId = Long.parseLong(w.id());
            m.chatId = chat.chatId;
            m.ownerId = me.userId;
            m.text = in.has("message") ? in.get("message").getAsString() : "";
            m.deviceMessageId = in.has("deviceMessageId") ? in.get("deviceMessageId").getAsString() : String.valueOf(m.messageId);
            m.createdAt = m.confirmedAt = System.currentTimeMillis();
            chat.messages.add(m);
            chat.read.put(me.userId, chat.messages.size());
            message = w.messageView(m);
            List<String> ids = new ArrayList<>(chat.members);
            if (chat.type.equals("team"))
                for (World.User u : w.members(chat.teamId))
                    ids.add(u.userId);
            members = ids;
        }
        String frame = GameServer.GSON.toJson(World.obj("OChatMessage", message));
        for (String id : members)
            sendTo(id, frame, conn);
        conn.send(GameServer.GSON.toJson(World.obj("OChatMessage", World.obj("messageId", message.get("messageId"), "chatId", message.get("chatId"),
                "message", "confirmed_receipt", "deviceMessageId", message.get("deviceMessageId"),
                "createdAt", message.get("createdAt"), "confirmedAt", message.get("confirmedAt")))));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }
}
