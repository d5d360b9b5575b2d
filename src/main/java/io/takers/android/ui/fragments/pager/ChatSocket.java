/*
 * Keeps one process-wide websocket to the chat server and a per-chat cache of message pages.
 * connect opens the socket with the encoded access token and device id and keeps a callback that
 * runs once the socket opens. Each incoming JSON frame carries either a chat message or a move
 * message. A chat message is merged into the cache and pushed to the screen in front. A move
 * message is shown and stored, and it may start a bomb interception on the map. sendMessage writes
 * to the socket and then feeds the same message through the incoming path, so the local cache and
 * screen update at once.
 */
package io.takers.android.ui.fragments.pager;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import io.takers.android.R;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.base.BaseJsonServerRequest;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.MessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.MessagesPagingArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.MoveMessageEntity;
import io.takers.android.ui.activities.BombStrikeController;
import io.takers.android.ui.activities.ChatActivity;
import io.takers.android.ui.activities.ChatTabsActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.websockets.WebSocketClient;
import util.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocket
{
	/**
	 * Read once, when the class loads.
	 */
	static final String chatUrl = AppUtils.getString(R.string.chat_url);

	private static ChatSocket instance = null;
	WebSocketClient socket;
	HashMap<String, MessagesPagingArray> pagingByChat;
	/**
	 * Only the latest callback given to connect is kept. It runs on the next onOpen and is then
	 * cleared, so a callback passed while the socket is already open waits for the next open.
	 */
	SimpleCallback pendingCallback;


	private ChatSocket()
	{
	}

	public void connect(SimpleCallback connectedCallback)
	{
		// A missing or closed socket is replaced; an open one is kept as it is.
		if (socket == null || !socket.isOpen()) {
			if (socket != null) socket.close(); // one socket at a time: a replaced one stops reconnecting
			socket = createSocket();
			// disconnect clears this same flag before it closes the socket.
			socket.keepAlive = true;
			socket.connect();
		}
		if (connectedCallback != null) {
			// A null argument leaves an earlier pending callback in place.
			pendingCallback = connectedCallback;
		}
	}

	public void disconnect()
	{
		if (socket != null) {
			// The flag is cleared even when the socket is not open.
			socket.keepAlive = false;
			if (socket.isOpen()) {
				socket.close();
			}
		}
	}

	public static ChatSocket getInstance()
	{
		// The cache map is created here and not in the constructor, so instances must come from
		// this method.
		if (instance == null) {
			instance = new ChatSocket();
			instance.pagingByChat = new HashMap<>();
		}
		return instance;
	}

	public static boolean isConnected()
	{
		// Static, so it returns false before getInstance has ever been called.
		return instance != null && instance.socket != null && instance.socket.isOpen();
	}

	private WebSocketClient createSocket()
	{
		String token = "";
		try {
			// The token is the Base64 of its UTF-8 bytes. NO_WRAP keeps line breaks out of the
			// query string. If the encoding throws, the empty token is sent.
			token = Base64.encodeToString(AppPreferences.getUserAccessToken().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final WebSocketClient webSocketClient = new WebSocketClient(URI.create(chatUrl + "?token=" + token + "&device_id=" + AppPreferences.getAdvertisingId()),
				new WebSocketClient.Listener()
				{
					@Override
					public void onOpen()
					{
						AppUtils.showToast("Connected!");
						Logger.info("Connected!");
						// The callback runs at most once and is cleared afterwards.
						if (pendingCallback != null) {
							pendingCallback.run();
							pendingCallback = null;
						}
					}

					@Override
					public void onMessage(String message)
					{
						Logger.info(String.format("Got string message! %s", message));

						try {
							JSONObject jsonMsg = new JSONObject(message);

							// A frame with neither key is ignored. A frame that is not valid JSON
							// is printed and dropped.
							if (jsonMsg.has("OChatMessage")) {
								MessageEntity response = (MessageEntity) BaseJsonServerRequest
										.getJsonEntity(jsonMsg.getString("OChatMessage"), MessageEntity.class, true, "");

								// handleIncomingMessage both updates the cache and screens and
								// decides whether a sound is due.
								boolean needSound = ChatSocket.this.handleIncomingMessage(response);
								if (needSound) {
									AppUtils.playNotificationSound();
								}
							} else if (jsonMsg.has("OMoveMessage")) {
								// Any failure while handling a move is printed, and the rest of
								// that frame's handling is skipped.
								try {
									MoveMessageEntity response = (MoveMessageEntity) BaseJsonServerRequest
											.getJsonEntity(jsonMsg.getString("OMoveMessage"), MoveMessageEntity.class, true, "");
									AppUtils.showToast(response.toString());
									App.addMoveMessage(response);
									Logger.debug("doMove>>>", "STATUS: " + response.getStatus());

									final MapActivity activity = MapActivity.getInstance();
									// UI work is posted with runOnUiThread so that it runs on the
									// main thread.
									activity.runOnUiThread(() -> showMoveStatus(response));

									if (response.popMessage != null) {
										final BaseActivity baseActivity = (BaseActivity) App.getInstance().getCurrentActivity();
										baseActivity.runOnUiThread(() -> showPopupMessage(baseActivity, response));
									}

									// an interception of the current move is handled only once
									if (response.move.moveId.equals(App.getCurrentMoveId()) &&
											(response.hasStatus("antiDestroyerInterception") || response.hasStatus("antiMissileInterception"))) {
										// The flag lives on the move's first stored message, which the
										// use-item reply checks too. It is set before the intercept is
										// posted.
										MoveMessageEntity currentMove = App.getCurrentMoveMessage();
										// Checking and then setting used means a second
										// interception status for the same move starts no second
										// interception.
										if (!currentMove.used) {
											AppUtils.showToast("from MOVE");
											currentMove.used = true;
											activity.runOnUiThread(() -> interceptBomb(activity));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					private void showMoveStatus(MoveMessageEntity moveMessage)
					{
						AppUtils.showToast(moveMessage.move.status);
					}

					private void showPopupMessage(final BaseActivity baseActivity, final MoveMessageEntity response)
					{
						AppUtils.showPopup(baseActivity, response.popMessage);
					}

					private void interceptBomb(final MapActivity activity)
					{
						BombStrikeController.attach(activity).interceptBomb();
					}


					@Override
					public void onMessage(byte[] data)
					{
						// Binary frames become uppercase hex text and go through the string
						// handler.
						onMessage(toHex(data));
					}

					@Override
					public void onClose(int code, String reason)
					{
						AppUtils.showDebugToast(String.format(Locale.US, "Disconnected! Code: %d Reason: %s", code, reason), Toast.LENGTH_LONG);
					}

					@Override
					public void onError(Exception error)
					{
						Logger.error("Error! : " + error);
						AppUtils.showDebugToast("Error! : " + error, Toast.LENGTH_LONG);
					}
				}, null);
		return webSocketClient;
	}


	public void putPaging(String chatId, MessagesPagingArray paging)
	{
		// Replaces any page already cached for that chat.
		pagingByChat.put(chatId, paging);
	}

	/**
	 * Merges one message into its chat's cached page, updates the screen in front and the unread
	 * counts, and returns whether a notification sound is due. A message with no owner and the
	 * text "confirmed_receipt" is a receipt for a message sent earlier.
	 */
	private boolean handleIncomingMessage(MessageEntity response)
	{
		Activity currentActivity = App.getInstance().getCurrentActivity();
		MessagesPagingArray paging = null;

		if (pagingByChat.containsKey(response.chatId)) {
			paging = pagingByChat.get(response.chatId);
			if (response.owner == null && response.message.equals("confirmed_receipt")){
				List<MessageEntity> messages = paging.messages;
				MessageEntity messageEntity;
				// The search runs from newest to oldest and stops at the first message with the
				// same deviceMessageId, stamping it with the local time. If nothing matches,
				// nothing changes.
				for (int i = messages.size() - 1; i >= 0; i--) {
					messageEntity = messages.get(i);
					if (messageEntity.deviceMessageId.equals(response.deviceMessageId)) {
						messageEntity.confirmedAt = new Date();
						break;
					}
				}
			} else {
				paging.messages.add(response); // append the new message to the cached chat
			}
		} else {
			paging = new MessagesPagingArray().setDefaultValues();
			if (pagingByChat.size() == 0 && currentActivity instanceof ChatActivity) { // nothing cached yet: reuse the open chat's messages
				ChatActivity chatActivity = (ChatActivity) currentActivity;
				if (response.chatId.equals(chatActivity.chatId)) {
					// The cache then shares the activity's own paging object, so later additions
					// show up in it directly.
					paging = chatActivity.messages;
				}
			}
			// A receipt is no message: its sent message is not in a cache made here.
			if (response.owner != null || !response.message.equals("confirmed_receipt")) {
				paging.messages.add(response);
			}
			pagingByChat.put(response.chatId, paging);
		}


		// Only another player's message is new: a receipt has no owner, and my own message is
		// not counted.
		boolean notify = response.owner != null && !response.owner.isMe();

		// When the open chat is this message's chat, unread messages drop to 0 and the chat
		// redraws. The sound then depends only on whether the activity is started, e.g. any
		// message arriving while it is not started gives true.
		if (currentActivity instanceof ChatActivity && response.chatId.equals(((ChatActivity) currentActivity).chatId)) {
			AppPreferences.getUser().unreadMessages = 0;
			ChatActivity chatActivity = (ChatActivity) currentActivity;
			chatActivity.messages = paging;
			chatActivity.refreshMessages();
			notify = !((BaseActivity) currentActivity).started;
		} else if (currentActivity instanceof ChatTabsActivity && notify) {
			// On the chat tabs only another player's message raises the count, since notify is
			// false otherwise.
			AppPreferences.getUser().unreadMessages++;
			ChatTabsActivity chatTabsActivity = (ChatTabsActivity) currentActivity;
			chatTabsActivity.refreshUnreadCounts();
		} else if (currentActivity instanceof MapActivity) {
			if (response.owner != null && !response.owner.isMe()) {
				// Badge total, e.g. 2 messages + 1 notification + 0 gifts + this message = 4.
				// The message is also counted in the stored counts, as on the chat tabs.
				int count = AppPreferences.getUser().unreadMessages
						+ AppPreferences.getUser().unreadNotifications
						+ AppPreferences.getUser().unreadGifts;
				count++;
				AppPreferences.getUser().unreadMessages++;
				MapActivity mapActivity = MapActivity.getInstance();
				mapActivity.postUnreadCount(count);
			}
		}

		// Screens not handled above get a sound for another player's message.
		return notify;
	}


	/**
	 * Each byte yields two characters, the high nibble then the low one, e.g. 0x1F gives "1F"; the
	 * output is twice as long as the input.
	 */
	private String toHex(byte[] bytes)
	{
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public void sendMessage(MessageEntity messageEntity)
	{
		// With no open socket the message is dropped, and the cache is not updated either.
		if (socket != null && socket.isOpen()) {
			try {
				JSONObject sendMsg = new JSONObject();
				sendMsg.put("token", AppPreferences.getUserAccessToken());
				sendMsg.put("chatId", messageEntity.chatId);
				sendMsg.put("message", messageEntity.message);
				sendMsg.put("deviceMessageId", messageEntity.deviceMessageId);
				sendMsg.put("route", "sendMessage");
				socket.send(sendMsg.toString());
				// The sent message goes through the incoming path, so it enters the cache and the
				// open chat redraws before any server reply; the returned sound flag is ignored.
				handleIncomingMessage(messageEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}
