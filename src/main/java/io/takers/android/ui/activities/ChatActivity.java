/*
 * Shows one chat and keeps it current. onCreate reads the extras written by start, fills the
 * header and sets up a bottom-anchored list and two buttons, then requests the newest page. The
 * first reply replaces messages and hands that same object to ChatSocket, so socket updates and
 * refreshMessages both work on the list this screen shows. Older pages are put in front of it,
 * using paging.before as the cursor. On each refresh the adapter renders a copy of the list,
 * picking one of two layouts by whether the sender is the current user; sending goes only through
 * the socket.
 */
package io.takers.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.connectivity.ChatMessagesRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.FileObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.MessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.MessagesPagingArray;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;
import io.takers.android.ui.fragments.pager.LinkifyBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its history page by page (oldest first), sending, and the messages and read
 * receipts that ChatSocket delivers while the screen is open.
 */
public class ChatActivity extends BaseActivity
{
	/**
	 * Limit sent with the first request and with each older-page request.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * target is what a click on the header picture opens: a UserShallowEntity or a user/team id.
	 */
	public static void start(Activity activity, String chatId, String name, FileObject picture, boolean isUserChat, Object target)
	{
		// The extras keys must match those read in onCreate. target is cast to Serializable here,
		// so any other object type throws ClassCastException before the activity starts.
		activity.startActivity(new Intent(activity, ChatActivity.class)
				.putExtra("extra_chat_id", chatId)
				.putExtra("extra_name", name)
				.putExtra("extra_picture", picture)
				.putExtra("extra_is_user_chat", isUserChat)
				.putExtra("extra_target", (Serializable) target));
		// Close the popup that created the chat
		if (activity instanceof PopupStartNewChatActivity) { activity.finish(); }
	}

	public String chatId;
	/**
	 * Replaced by the first loaded page in onMessagesLoaded, then grown in place by older pages,
	 * so the object passed to ChatSocket.putPaging stays the one this screen renders.
	 */
	public MessagesPagingArray messages = new MessagesPagingArray().setDefaultValues();

	boolean isUserChat;
	RecyclerView messageList;
	MessagesAdapter adapter;
	EditText input;
	View loadOlderButton;
	LinkifyBuilder linkifyBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		chatId = getIntent().getStringExtra("extra_chat_id");
		// A missing extra counts as a user chat, which hides sender names in the bubbles.
		isUserChat = getIntent().getBooleanExtra("extra_is_user_chat", true);
		FileObject picture = (FileObject) getIntent().getSerializableExtra("extra_picture");

		setTextById(R.id.chat_name, getIntent().getStringExtra("extra_name"));
		// With no picture the image is bound with a null URL; the click target is passed on
		// unchanged.
		App.bindImageWithClick((ImageView) findViewById(R.id.chat_picture), picture == null ? null : picture.URLs.getMedium(),
				isUserChat, getIntent().getSerializableExtra("extra_target"));

		// Web addresses in message text are coloured, and a tap on one goes to openLink.
		linkifyBuilder = new LinkifyBuilder().addColoredRule(Patterns.WEB_URL, getColorRes(R.color.light_blue), this::openLink);

		adapter = new MessagesAdapter();
		messageList = findViewById(R.id.chat_messages);
		LinearLayoutManager layoutManager = new LinearLayoutManager(self);
		// Stacking from the end keeps a short history at the bottom, next to the input.
		layoutManager.setStackFromEnd(true);
		messageList.setLayoutManager(layoutManager);
		messageList.setAdapter(adapter);

		input = findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this::onSendClick);
		loadOlderButton = findViewById(R.id.chat_load_older);
		loadOlderButton.setOnClickListener(this::onLoadOlderClick);

		loadMessages();
	}

	private void loadMessages()
	{
		// Paired with stopConnection in the success handler.
		startConnection();
		// No before cursor is set, so this asks for the newest page; the cast gives the lambda its
		// listener type.
		new ChatMessagesRequest((ServerSuccessListener<MessagesPagingArray>) (url, page, code) -> onMessagesLoaded(page), null)
				.setChatId(chatId)
				.setLimit(PAGE_SIZE)
				.execute(self);
	}

	private void onMessagesLoaded(MessagesPagingArray page)
	{
		stopConnection();
		messages = page;
		// Shared with the socket's cache, so live messages and receipts land in this list.
		ChatSocket.getInstance().putPaging(chatId, messages);
		showLoadOlder(page);
		refreshMessages();
	}

	private void onLoadOlderClick(View view)
	{
		startConnection();
		new ChatMessagesRequest((ServerSuccessListener<MessagesPagingArray>) (url, page, code) -> onOlderLoaded(page), null)
				.setChatId(chatId)
				.setLimit(PAGE_SIZE)
				.setBefore(messages.paging.before)
				.execute(self);
	}

	private void onOlderLoaded(MessagesPagingArray page)
	{
		stopConnection();
		// Older messages go in at index 0 so the list stays oldest first. The cursor moves to this
		// page's before value so the next click reaches further back.
		messages.messages.addAll(0, page.messages);
		messages.paging.before = page.paging.before;
		showLoadOlder(page);
		adapter.setMessages(messages.messages);
		// The message that was first before the insert now sits at the index equal to the number
		// added. With 20 older messages it is at position 20, so the view stays near what was on
		// screen and does not jump to the top.
		messageList.scrollToPosition(page.messages.size());
	}

	private void showLoadOlder(MessagesPagingArray page)
	{
		// Shown only when this page brought messages and names a previous page; an empty page
		// hides the button even if previous is set.
		loadOlderButton.setVisibility(page.messages.size() > 0 && !AppUtils.isEmpty(page.paging.previous) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by ChatSocket, also from outside the UI thread, after it changed messages.
	 */
	public void refreshMessages()
	{
		// The adapter copies the current list and the view scrolls to the last item. With zero
		// items the index would be -1, so Math.max keeps it at 0.
		runOnUiThread(() -> {
			adapter.setMessages(messages.messages);
			messageList.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
		});
	}

	private void onSendClick(View view)
	{
		// Trimming makes a whitespace-only entry count as empty, and the text is sent without
		// surrounding spaces.
		String text = input.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		// The socket drops what it cannot send, so the text stays in the field until it can.
		if (!ChatSocket.isConnected()) {
			AppUtils.showToastRes(R.string.chat_not_connected);
			return;
		}
		// The message carries the signed-in user as owner and this chat's id; the field is cleared
		// only after the call returns.
		ChatSocket.getInstance().sendMessage(new MessageEntity(AppPreferences.getUser(), text, chatId));
		input.setText("");
	}

	private void openLink(String link)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "http://" + link)));
	}

	class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder>
	{
		private static final int MINE = 1;
		private static final int THEIRS = 2;

		// A copy, so the socket's changes reach the list only through refreshMessages.
		private List<MessageEntity> items = new ArrayList<>();

		void setMessages(List<MessageEntity> messages)
		{
			items = new ArrayList<>(messages);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position)
		{
			MessageEntity message = items.get(position);
			// A message without an owner is shown as someone else's.
			return message.owner != null && message.owner.isMe() ? MINE : THEIRS;
		}

		@Override
		public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
					viewType == MINE ? R.layout.item_chat_message_mine : R.layout.item_chat_message_theirs, parent, false));
		}

		@Override
		public void onBindViewHolder(MessageViewHolder holder, int position)
		{
			MessageEntity message = items.get(position);
			holder.text.setText(message.message);
			linkifyBuilder.linkify(holder.text);
			holder.time.setText(AppUtils.formatRelativeDate(self, message.createdAt));
			// Either layout may lack the receipt or the name view, which findViewById then leaves
			// null. INVISIBLE keeps the space the tick takes.
			if (holder.confirmed != null) {
				holder.confirmed.setVisibility(message.confirmedAt != null ? View.VISIBLE : View.INVISIBLE);
			}
			if (holder.name != null) {
				// Team chats name each sender; a user chat has only the one in the header.
				holder.name.setText(message.getFromName());
				holder.name.setVisibility(isUserChat ? View.GONE : View.VISIBLE);
			}
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}
	}

	static class MessageViewHolder extends RecyclerView.ViewHolder
	{
		TextView text;
		TextView time;
		TextView name;
		View confirmed;

		MessageViewHolder(View view)
		{
			super(view);
			text = view.findViewById(R.id.chat_message_text);
			time = view.findViewById(R.id.chat_message_time);
			name = view.findViewById(R.id.chat_message_name);
			confirmed = view.findViewById(R.id.chat_message_confirmed);
		}
	}
}
