/*
 * Shows a paged list of Facebook gift requests for the current user, where a received coin gift
 * can be accepted and a friend's request for coins can be answered by sending coins back. Each
 * list load first refreshes the shared App.facebookAccessToken from the SDK and toggles the login
 * button. It then queries the server only when a Facebook user id other than the "0" placeholder
 * is known. prepareVisible builds or refills GiftsAdapter, onLoadMore appends later pages at the
 * running offset, and accept or send actions end with prepareVisible(false) to reload. Sending
 * needs a token; without one, the gift is parked in pendingGift while a login popup runs, and the
 * flow resumes in onActivityResult.
 */
package io.takers.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.FbAcceptGiftRequest;
import io.takers.android.connectivity.FbConnectRequest;
import io.takers.android.connectivity.FbDeleteGiftRequest;
import io.takers.android.connectivity.FbGetDataRequest;
import io.takers.android.connectivity.FbPostDataRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbAcceptEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbConnectedEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbRequestArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.FbRequestEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.PopupFbLoginActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GiftsFragment extends RecyclerFragment {
	/**
	 * Created anew before each Facebook login or game request dialog, so the callback registered
	 * on it receives the result that onActivityResult forwards; null until one of those actions
	 * runs.
	 */
	CallbackManager callbackManager;
	private GiftsAdapter adapter;
	/**
	 * Gift whose send-back was interrupted by the login popup; kept in the saved instance state so
	 * it is still set when onActivityResult reads it after the fragment is recreated.
	 */
	FbRequestEntity pendingGift = null;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onActivityCreated.
		outState.putSerializable("savedFbRequestEntity", pendingGift);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a fresh start there is no saved state and pendingGift stays null.
		if (savedInstanceState != null)
			pendingGift = ((FbRequestEntity)savedInstanceState.getSerializable("savedFbRequestEntity"));
	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gifts, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The token is refreshed before updateLoginButton reads it, so the login layout shows only
        // when the SDK holds no current token.
        App.facebookAccessToken = AccessToken.getCurrentAccessToken();
		updateLoginButton(view);
		findView(R.id.loginUsingFacebook).setOnClickListener(this::loginWithFacebook);
	}


	private void loginWithFacebook(View v) {
		// A fresh manager per login attempt; onActivityResult forwards the login result to it,
		// which is what triggers the callback below.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
                // Stored before building the request so getFbToken and getFbUserId send the
                // account that just logged in.
                App.facebookAccessToken = loginResult.getAccessToken();
				new FbConnectRequest(new ServerSuccessListener() {
					@Override
					public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
						FbConnectedEntity response = (FbConnectedEntity) resp;
						onConnected(responseText, response, requestId);
					}

					public void onConnected(String responseText, FbConnectedEntity response, int requestId) {
						// Persisted so getFbUserId can fall back on this id when no access token
						// is available.
						AppPreferences.getUser().fbUserId = response.fbUserId;
						AppPreferences.saveUser();
						// With the account connected, the login layout is hidden and the list is
						// loaded as a first load, which builds a new adapter.
						GiftsFragment.this.getView().findViewById(R.id.fb_button_layout).setVisibility(View.GONE);
						GiftsFragment.this.prepareVisible(false);
					}
				}, null)
				.setFbToken(getFbToken())
				.setFbUserId(getFbUserId())
				.execute(getActivity());
			}

			@Override
			public void onCancel() {
				// A cancelled login only shows a debug toast; the login layout stays visible.
				AppUtils.showDebugToast("Fb cancel", Toast.LENGTH_LONG);
			}

			@Override
			public void onError(FacebookException error) {
				AppUtils.showToastRes(R.string.cannot_connect_fb);
			}
		});
	}


	@Override
	public void prepareVisible(final boolean reload) {
		super.prepareVisible(reload);
        // Same token refresh and gating as onLoadMore: without a known user id the request is
        // skipped and the list is left as it was.
        App.facebookAccessToken = AccessToken.getCurrentAccessToken();
		updateLoginButton(getView());
		if (! isFbLoggedIn())
			return;
		showProgress();
		new FbGetDataRequest(new ServerSuccessListener() {
			@Override
			public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
				FbRequestArray response = (FbRequestArray) resp;
				handleResponse(responseText, response, requestId);
			}

			public void handleResponse(String responseText, FbRequestArray response, int requestId) {
				dismissProgress();
				// A null array only dismisses the progress; the adapter and empty view stay as
				// they were.
				if (response.entities == null)
					return;
				// The offset grows by the number of entries received, e.g. 20 gifts from offset 0
				// make the next page start at 20.
				addOffset(response.entities.length);
				// A first load builds the adapter and its LoadMoreAdapter wrapper. A reload reuses
				// the adapter, or builds them when no earlier load did.
				if (!reload || adapter == null){
					adapter = new GiftsAdapter(response.entities);
					loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment)self, false);
					recyclerView.setAdapter(loadMoreAdapter);
				}
				else {
					adapter.setGifts(response.entities);
					stopRefreshing();
					adapter.notifyDataSetChanged();
				}
				// Called on both branches so the load-more footer stops waiting.
				loadMoreAdapter.finishLoading(false);
				// An empty result shows the no-gifts message with a button that reloads through
				// retry.
				if (adapter.getItemCount() == 0)
					showEmptyButton(true, getString(R.string.no_gifts), null, view -> retry(view));
				else
					showEmptyButton(false, null, null, null);
			}

			private void retry(View view) {
				prepareVisible(false);
			}
		}, null)
		.setLimit(20)
		.setOffset(getOffset())
		.setType("all")
		.setFbToken(getFbToken())
		.setFbUserId(getFbUserId())
		.execute(getActivity());
	}


	private void updateLoginButton(View view) {
		// The Facebook login layout is shown exactly when no access token is held.
		view.findViewById(R.id.fb_button_layout).setVisibility(App.facebookAccessToken == null? View.VISIBLE: View.GONE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed for the SDK login and game request callbacks to run at all.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the login popup started by shareGiftCoins. If the account now logged
		// in is the gift's recipient, the interrupted send resumes; otherwise the list is reloaded
		// for the new account.
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            App.facebookAccessToken = AccessToken.getCurrentAccessToken();
			if (App.facebookAccessToken.getUserId().equals(pendingGift.toFbUserId))
				shareGiftCoins(pendingGift);
			else
				prepareVisible(false);
		}
	}


	// ========================   L O A D   M O R E   L I S T   ================
	@Override
	public void onLoadMore() {
        // No progress indicator is shown here; the existing adapter and loadMoreAdapter from
        // prepareVisible receive the page.
        App.facebookAccessToken = AccessToken.getCurrentAccessToken();
		updateLoginButton(getView());
		if (! isFbLoggedIn())
			return;
		new FbGetDataRequest(new ServerSuccessListener() {
			@Override
			public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
				FbRequestArray response = (FbRequestArray) resp;
				handleMore(responseText, response, requestId);
			}

			public void handleMore(String responseText, FbRequestArray response, int requestId) {
				if (response.entities != null) {
					// E.g. an offset of 20 and 20 more entries moves the next request to offset
					// 40.
					setOffset(getOffset() + response.entities.length);
					adapter.appendGifts(response.entities);
				}
				// Runs even when the page is null so the footer does not stay in its loading
				// state.
				loadMoreAdapter.finishLoading(false);
			}
		}, null)
		.setLimit(20)
		.setOffset(getOffset())
		.setType("all")
		.setFbToken(getFbToken())
		.setFbUserId(getFbUserId())
		.execute(getActivity());
	}


	private String getFbToken() {
		// An empty string means no token; shareGiftCoins tests this emptiness to decide whether
		// the login popup is needed.
		return App.facebookAccessToken != null? App.facebookAccessToken.getToken() : "";
	}


	private String getFbUserId() {
		// The token's user id wins, then the id saved on the user. An empty result becomes "0",
		// e.g. no token and no saved id give "0", which isFbLoggedIn reads as logged out.
		String result = App.facebookAccessToken != null? App.facebookAccessToken.getUserId() : AppPreferences.getUser().fbUserId;
		return !AppUtils.isEmpty(result) ? result : "0";
	}


	private void shareGiftCoins(final FbRequestEntity gift) {
        App.facebookAccessToken = AccessToken.getCurrentAccessToken();
		updateLoginButton(getView());
		// Without a token the gift is remembered and the login popup is opened; onActivityResult
		// with code 3 calls this method again once the login succeeds.
		if (AppUtils.isEmpty(getFbToken())) {
			pendingGift = gift;
			Intent intent = new Intent(getActivity(), PopupFbLoginActivity.class);
			startActivityForResult(intent, 3);
			return;
		}
		// A fresh manager so the game request dialog's result reaches the callback registered
		// below through onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		GameRequestDialog shareDialog = new GameRequestDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// On success three steps run in order: the sent request is posted to the server,
				// then the original gift request is deleted, then the list reloads. Each step
				// starts only from the previous one's success listener.
				showProgress();

				// Send share request to server
				new FbPostDataRequest(new ServerSuccessListener() {
					@Override
					public void onSuccessResponse(String response, JsonEntity resp, int requestId) {
						// Deleting only after the post succeeds keeps the gift listed if the post
						// fails.
						new FbDeleteGiftRequest(new ServerSuccessListener() {
							@Override
							public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
								FbAcceptEntity response = (FbAcceptEntity)resp;
								onDeleted(responseText, response, requestId);
							}

							// --- handle request ---
							public void onDeleted(String responseText, FbAcceptEntity response, int requestId) {
								dismissProgress();
								// The reload rebuilds the adapter without the answered gift.
								prepareVisible(false);
							}
						}, null)
						.setFbRequestId(gift.fbRequestId)
						.setFbUserId(getFbUserId())
						.execute(getActivity());
					}
				}, null)
				.setType("sent_coins_gift")
				.setRequestId(result.getRequestId())
				.setRecipients(result.getRequestRecipients())
				.setFbToken(getFbToken())
				.setFbUserId(getFbUserId())
				.execute(getActivity());
			}

			@Override
			public void onCancel() {
				// Cancel and error only show debug toasts; the gift stays in the list.
				AppUtils.showDebugToast("onCancel()", Toast.LENGTH_LONG);
			}

			@Override
			public void onError(FacebookException error) {
				AppUtils.showDebugToast("onError()", Toast.LENGTH_LONG);
			}
		});
		// The only recipient is the friend who sent the gift being answered.
		ArrayList<String> fbFriends = new ArrayList<String>();
		fbFriends.add(gift.fromFbUserId);
		shareDialog.show(new GameRequestContent.Builder()
			.setTitle(getString(R.string.give_coins_to_your_friend))
			.setMessage(getString(R.string.you_got_a_gift))
			.setRecipients(fbFriends)
			.build());
	}


	private boolean isFbLoggedIn() {
		String fbuid = getFbUserId();
		// Depends on getFbUserId returning "0" when no id is known.
		return ! fbuid.equals("0");
	}


	// =========================  R E C Y C L E V I E W   A D A P T E R  =======
	class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.GiftViewHolder> {
		/**
		 * Backing list for the rows, replaced by setGifts and extended by appendGifts.
		 */
		private ArrayList<FbRequestEntity> gifts;

		GiftsAdapter(FbRequestEntity[] gifts) {
			setGifts(gifts);
		}

		void setGifts(FbRequestEntity[] gifts) {
			// Replaces the list with a fresh copy and does not notify; prepareVisible calls
			// notifyDataSetChanged after using it.
			this.gifts = new ArrayList<FbRequestEntity>();
			Collections.addAll(this.gifts, gifts);
		}

		void appendGifts(FbRequestEntity[] gifts) {
			Collections.addAll(this.gifts, gifts);
			// Appending notifies by itself, unlike setGifts.
			notifyDataSetChanged();
		}

		@Override
		public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gifts_row, parent, false);
			GiftViewHolder holder = new GiftViewHolder(v);
			// Holders are not recycled, so each row's listeners and button visibility are set on a
			// holder no other row reuses.
			holder.setIsRecyclable(false);
			return holder;
		}

		@Override
		public void onBindViewHolder(GiftViewHolder holder, int position) {
            final FbRequestEntity item = gifts.get(position);
            holder.nameText.setText(item.sender.username);
            holder.nameText.setOnClickListener(view -> openSenderProfile(item, view));
            // Every row shows the same amount, taken from App.getItemMoneyAmount("ask_friends").
            holder.coinsText.setText(App.getItemMoneyAmount("ask_friends"));
            // A sender without a picture passes a null URL to the image binder.
            App.bindImageWithClick(holder.pictureImage, item.sender.picture == null ? null : item.sender.picture.URLs.getMedium(), true, item.sender);
            holder.onlineImage.setVisibility(item.sender.online ? View.VISIBLE : View.INVISIBLE);
            // The gift type picks the row mode: "ask_coins_gift" offers sending coins back and
            // "sent_coins_gift" offers accepting. Other types keep the layout's default texts and
            // buttons.
            if (item.type.equals("ask_coins_gift")) {
                holder.acceptButton.setVisibility(View.GONE);
                holder.sendButton.setVisibility(View.VISIBLE);
                holder.title1Text.setText(R.string.send_gift_text1);
                holder.title2Text.setText(R.string.send_gift_text2);
                holder.sendButton.setOnClickListener(view -> sendGiftBack(item, view));
            }
            else if (item.type.equals("sent_coins_gift")) {
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.sendButton.setVisibility(View.GONE);
                holder.title1Text.setText(R.string.accept_gift_text1);
                holder.title2Text.setText(R.string.accept_gift_text2);
                holder.acceptButton.setOnClickListener(view -> acceptGift(item, view));
            }
		}

		private void openSenderProfile(FbRequestEntity item, View view) {
			UserProfileActivity.openProfile(getActivity(), item.sender.userId);
		}

		private void sendGiftBack(FbRequestEntity item, View view) {
			shareGiftCoins(item);
		}

		private void acceptGift(final FbRequestEntity item, View view) {
			// No token refresh happens here; the check uses the user id left by the last load.
			updateLoginButton(getView());
			if (! isFbLoggedIn())
				return;
			showProgress();
			new FbAcceptGiftRequest(new ServerSuccessListener() {
				@Override
				public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
					FbAcceptEntity response = (FbAcceptEntity) resp;
					onAccepted(responseText, response, requestId);
				}

				public void onAccepted(String responseText, FbAcceptEntity response, int requestId) {
					dismissProgress();
					prepareVisible(false);
				}
			}, null)
			.setFbRequestId(item.fbRequestId)
			.setFbUserId(getFbUserId())
			.execute(getActivity());
		}

		@Override
		public int getItemCount() {
			// At most 9999 rows are reported, so further entries in the list are never shown.
			return Math.min(9999, gifts.size());
		}


		class GiftViewHolder extends RecyclerView.ViewHolder {
			public TextView nameText;
			public TextView title1Text;
			public TextView title2Text;
			public TextView coinsText;
			public ImageView pictureImage;
			public TextView acceptButton;
			public TextView sendButton;
			public ImageView onlineImage;

			/**
			 * Looks up each row view once so onBindViewHolder can set them directly.
			 */
			GiftViewHolder(View view) {
				super(view);
				nameText = view.findViewById(R.id.name);
				title1Text = view.findViewById(R.id.title1);
				title2Text = view.findViewById(R.id.title2);
				coinsText = view.findViewById(R.id.coins_nb);
				pictureImage = view.findViewById(R.id.picture);
				acceptButton = view.findViewById(R.id.accept_gift_button);
				sendButton = view.findViewById(R.id.send_gift_button);
				onlineImage = view.findViewById(R.id.online);
			}


		}
	}

}
