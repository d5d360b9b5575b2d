/*
 * Offers to open a private chat with the user carried in the intent, showing that user's name and
 * the price App.getItemMoneyAmount("dual_chat") returns. The chat button asks the server for a
 * chat id, and on success opens ChatActivity with it.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.connectivity.CreateChatIdRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatIdEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupStartNewChatActivity extends BaseActivity {
 
	UserShallowEntity user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.popup_start_new_chat);
		
		// The "extra_shallow_user" extra must be present, because its username is read on the next
		// line.
		user = (UserShallowEntity) getIntent().getSerializableExtra("extra_shallow_user");
		setTextById(R.id.msg, getString(R.string.start_chat_with) + user.username);
		setTextById(R.id.price, App.getItemMoneyAmount("dual_chat"));

		findViewById(R.id.button_chat).setOnClickListener(view -> onChatClick(view));
	}
	
 
	private void onChatClick(View view) {  
		startConnection();
		// The request carries the shown user's id; on success the connection state is stopped
		// before ChatActivity opens with the returned chatId and the same user.
		new CreateChatIdRequest(new ServerSuccessListener<ChatIdEntity>() { @Override public void onSuccessResponse(String response, ChatIdEntity e, int requestId) {
			stopConnection();
			ChatActivity.start(self, e.chatId, user.username, user.picture, true, user);
		} }, null).setUserId(user.userId).execute(self); 
    } 
	 
}
