/*
 * Shows a user's profile with its badges. openProfile fetches the user with counts and up to 1000
 * badges, then starts this activity with both as Intent extras that onCreate reads back. onCreate
 * fills the header views and wires click handlers depending on whether the profile is the current
 * user's and on team membership, then fills a RecyclerView whose BadgesAdapter lays out a header
 * row, one row per badge and a footer row. Request codes tie startActivityForResult to
 * onActivityResult: 7 for the invite confirmation, 8 for the camera and 9 for the gallery. A
 * changed picture is uploaded and the updated user is stored in AppPreferences.
 */
package io.takers.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.takers.android.R;
import io.takers.android.adapters.PermissionManager;
import io.takers.android.adapters.recycler.ViewBuilder;
import io.takers.android.connectivity.ClaimRewardsRequest;
import io.takers.android.connectivity.InviteUserToTeamRequest;
import io.takers.android.connectivity.UserBadgesRequest;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.UserPictureImageUploadRequest;
import io.takers.android.connectivity.base.BaseFileUploadRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.BadgeEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.BadgesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.ClaimRewardsResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.FileObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import util.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class UserProfileActivity extends BaseActivity {

	/**
	 * Set in populateBadges; claimReward uses it to refresh the whole list.
	 */
	RecyclerView badgesRecycler;
	/**
	 * Profile being shown, read from the "extra_user" extra; uploadPicture changes its picture and
	 * saves it.
	 */
	UserEntity user;
	ImageView profileImage;

	/**
	 * Runs the user and badge requests in sequence, each started from the previous success
	 * callback, and opens the profile only after both succeed; the extra keys must match those
	 * onCreate reads.
	 */
	public static void openProfile(Activity activity, String userId) {
		App.getInstance().markInterstitialDue();
		AppUtils.showProgressDefault(activity);
		new UserEntityRequest(new ServerSuccessListener<UserEntity>() {
			@Override
			public void onSuccessResponse(String response, UserEntity result, int requestId) {
				onUserLoaded(response, result, requestId);
			}

			public void onUserLoaded(String response, UserEntity user, int requestId) {
				new UserBadgesRequest(new ServerSuccessListener<BadgesArray>() {
					@Override
					public void onSuccessResponse(String response, BadgesArray result, int requestId) {
						onBadgesLoaded(response, result, requestId);
					}

					// Uses the user captured from the outer callback, so both results travel in
					// the same Intent.
					public void onBadgesLoaded(String response, BadgesArray result, int requestId) {
						Intent nextActivity = new Intent(activity, UserProfileActivity.class)
								.putExtra("extra_user", user)
								.putExtra("extra_items_array", result);
						activity.startActivity(nextActivity);
					}
				}, null).setLimit(1000).setUserId(userId).execute(activity);
			}
		}, null).setIncludeCounts(true).setUserId(userId).execute(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for all three request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// The invite was confirmed in the popup started by onInviteClick: the shown user
				// is invited into the current user's team.
				case 7:
					AppUtils.showProgressDefault(self);
					new InviteUserToTeamRequest(new ServerSuccessListener<UserEntity>() {
						@Override
						public void onSuccessResponse(String response, UserEntity result, int requestId) {
							onInvited(response, result, requestId);
						}

						public void onInvited(String response, UserEntity result, int requestId) {
							AppUtils.dismissProgress();
							AppUtils.showToastRes(R.string.invitation_sent);
						}
					}, null).setUserId(user.userId).setTeamId(AppPreferences.getUser().teamId).execute(self);
					break;
				case 8:
					// Without an output Uri, ACTION_IMAGE_CAPTURE returns a small Bitmap in the
					// "data" extra. It is re-encoded as JPEG at quality 90 and written to a
					// millisecond-named file in external storage, so it can be uploaded as a file.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
					File destination = new File(Environment.getExternalStorageDirectory(),
							System.currentTimeMillis() + ".jpg");
					try {
						destination.createNewFile();
						try (FileOutputStream fo = new FileOutputStream(destination)) {
							fo.write(bytes.toByteArray());
						}
					} catch (Exception e) {
						AppUtils.showToastRes(R.string.failed_load_image);
						e.printStackTrace();
						Crashlytics.logException(e);
						// Nothing is uploaded when the picture could not be written.
						break;
					}
					Uri fileUri = Uri.parse(destination.toURI().toString());
					uploadPicture(destination, fileUri);
					break;
				// Gallery pick: the content Uri is resolved to a file path. Any failure, including
				// one thrown by getPathFromUri, shows a toast and skips the upload.
				case 9:
					if (data != null) {
						Uri imageUri = data.getData();
						try {
							File file = new File(getPathFromUri(imageUri));
							uploadPicture(file, imageUri);
						} catch (Exception e) {
							AppUtils.showToastRes(R.string.failed_load_image);
							e.printStackTrace();
							Crashlytics.logException(e);
						}
					}
					break;
			}

		}
	}

	/**
	 * Brackets the upload with startConnection, and with stopConnection on both success and error.
	 * Success is handed to the UI thread because it touches views. Upload progress is only logged.
	 * This is reached only from the picture popup, which onCreate wires only on the current user's
	 * own profile. That is why the new picture is written into user and user is saved through
	 * AppPreferences.setUser.
	 */
	protected void uploadPicture(File file, Uri fileUri) {
		startConnection();
		new UserPictureImageUploadRequest(this, file, BaseFileUploadRequest.FILE_TYPE_JPG,
				new BaseFileUploadRequest.FileUploadProgressListener() {
					@Override
					public void transferred(long num, int percent) {
						Logger.log("Upload", "progress = " + percent);
					}
				}, new ServerSuccessListener<FileObject>() {
			@Override
			public void onSuccessResponse(String response, FileObject result, int requestId) {
				onPictureUploaded(response, result, requestId);
			}

			public void onPictureUploaded(String response, final FileObject result, int requestId) {
				runOnUiThread(() -> applyPicture(result));
			}

			private void applyPicture(FileObject result) {
				stopConnection();
				user.picture = result;
				App.bindImageWithClick(profileImage, user.picture == null ? null : user.picture.URLs.getLargest(), true, null);
				setViewVisible(R.id.online, user.online);
				AppPreferences.setUser(user, true);
			}
		}, new ServerErrorListener() {
			@Override
			public void onErrorResponse(ServerRequestError error) {
				stopConnection();
				AppUtils.showToastRes(R.string.cannot_upload_image);
			}
		})
				.setApi("picture")
				.setUserId(AppPreferences.getUserId2())
				.execute(this, self, true);
	}

	/**
	 * Returns a file path for a content Uri. When the resolver gives no cursor, the Uri's own path
	 * is used; otherwise it reads the DATA column of the first row. The cursor is closed in
	 * finally even when reading throws, and the exception still reaches the caller.
	 */
	protected String getPathFromUri(Uri contentUri) {
		String result;
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			result = contentUri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Asks for camera permission, then storage permission inside its callback, because the camera
	 * result in case 8 is written to external storage. The camera starts with code 8 only after
	 * both are granted; denying either does nothing.
	 */
	protected void pickFromCamera() {
		PermissionManager.getInstance().checkAndRequest(this, PermissionManager.cameraPermissions, true, getString(R.string.permission_message_camera), new PermissionManager.PermissionCallback() {
			@Override
			public void onResult(int requestCode) {
				PermissionManager.getInstance().checkAndRequest(self, PermissionManager.storagePermissions, true, getString(R.string.permission_message_external_storage), new PermissionManager.PermissionCallback() {
					@Override
					public void onResult(int requestCode) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(cameraIntent, 8);
					}

					@Override
					public void onDenied() {

					}
				});
			}

			@Override
			public void onDenied() {

			}
		});
	}

	/**
	 * Storage permission must be granted before the gallery picker starts with code 9; denial does
	 * nothing.
	 */
	protected void pickFromGallery() {
		PermissionManager.getInstance().checkAndRequest(this, PermissionManager.storagePermissions, true, getString(R.string.permission_message_gallery), new PermissionManager.PermissionCallback() {
			@Override
			public void onResult(int requestCode) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, 9);
			}

			@Override
			public void onDenied() {

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		// Both extras are expected to be present, as openProfile supplies them.
		user = (UserEntity) getIntent().getSerializableExtra("extra_user");
		BadgesArray badges = (BadgesArray) getIntent().getSerializableExtra("extra_items_array");
		stopConnection();
		profileImage = findViewById(R.id.profile_image);
		// The placeholder is rounded with a radius of half its larger side, so 200x200 gives 100,
		// a circle. It shows until bindImageWithClick loads the real picture, which gets a null
		// URL when the user has none.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.profile_picture);
		RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), icon);
		roundedDrawable.setCornerRadius(Math.max(icon.getWidth(), icon.getHeight()) / 2);
		profileImage.setImageDrawable(roundedDrawable);
		App.bindImageWithClick(profileImage, user.picture == null ? null : user.picture.URLs.getLargest(), true, null);
		setViewVisible(R.id.online, user.online);

		setTextById(R.id.username, user.username);
		setTextById(R.id.points, AppUtils.formatIntegerString(user.points));
		// Team name falls back to the no-squad string, while area and member count get null
		// without team details. The member-count and name handlers are attached only when details
		// exist.
		setTextOrHide(R.id.team_name, user.hasTeamDetails() ? user.team.name : getString(R.string.no_squad));
		setTextOrHide(R.id.team_area, user.hasTeamDetails() ? user.team.getArea() : null);
		setTextOrHide(R.id.team_nb_members, user.hasTeamDetails() ? "" + user.team.memberCount : null);
		if (user.hasTeamDetails()) {
			findViewById(R.id.team_nb_members).setOnClickListener(v -> onTeamMembersClick(v));
		}
		// Attached in every case, so onTeamAreaClick checks hasTeamDetails itself.
		findViewById(R.id.team_area).setOnClickListener(v -> onTeamAreaClick(v));
		findViewById(R.id.points).setOnClickListener(v -> onPointsClick(v));
		if (user.hasTeamDetails()) {
			findViewById(R.id.team_name).setOnClickListener(v -> onTeamNameClick(v));
		}
		try {
			// "ZZ" maps to the international label, and any other code to its locale display name.
			// A null country throws here and skips the listener line, leaving the country view as
			// laid out with no click handler.
			setTextById(R.id.country, user.country.equals("ZZ") ? getString(R.string.international) : new Locale("", user.country).getDisplayCountry());
			findViewById(R.id.country).setOnClickListener(v -> onCountryClick(v));
		} catch (Exception e) {
			e.printStackTrace();
		}

		App.bindFollowButton(this, user, (ImageView) findViewById(R.id.followUnfollow), null);
		App.bindChatButton(this, user, (ImageView) findViewById(R.id.follow_button_chat));

		// On one's own profile the picture opens the change-picture popup, and the follow and chat
		// buttons are hidden.
		if (user.isMe()) {
			profileImage.setOnClickListener(v -> onProfileImageClick(v));
			hideView(R.id.follow_button_chat);
			hideView(R.id.followUnfollow);
		}
		if (user.lastLocation == null) {
			hideView(R.id.goToLastUserLocation);
		} else {
			findViewById(R.id.goToLastUserLocation).setOnClickListener(v -> onLastLocationClick(v));
		}

		View inviteButton = findViewById(R.id.button_invite);
		// Invite shows only when the current user has a team id and the shown user is not in that
		// team; case 7 later sends that same teamId.
		if (!AppUtils.isEmpty((Object) AppPreferences.getUser().teamId) && !user.belongsToMyTeam()) {
			inviteButton.setOnClickListener(v -> onInviteClick(v));
		} else {
			inviteButton.setVisibility(View.GONE);
		}
		View joinTeamButton = findViewById(R.id.button_join_team);
		// Joining a team is offered only on one's own profile without team details.
		if (user.isMe() && !user.hasTeamDetails()) {
			joinTeamButton.setOnClickListener(v -> onJoinTeamClick(v));
		} else {
			joinTeamButton.setVisibility(View.GONE);
		}

		View backButton = findViewById(R.id.button_back_1);
		// The layout may lack this button, hence the null check.
		if (backButton != null) {
			backButton.setOnClickListener(v -> onBackButtonClick(v));
		}

		// Posted to profileImage, so the badge list is set up later on the UI thread, after
		// onCreate has returned.
		profileImage.post(() -> populateBadges(badges));

	}

	private void onTeamMembersClick(View v) {
		startActivity(new Intent(self, TeamMembersActivity.class)
				.putExtra("extra_team_entity", user.team));
	}

	/**
	 * Opens leaderboard 1 for the team's country, while the points and country clicks open
	 * leaderboard 0 for the user's country.
	 */
	private void onTeamAreaClick(View v) {
		if (user.hasTeamDetails()) {
			LeaderboardActivity.launch(self, 1, user.team.country);
		}
	}

	private void onPointsClick(View v) {
		LeaderboardActivity.launch(self, 0, user.getCountry());
	}

	/**
	 * Checks for a null team even though the listener is only set when team details exist.
	 */
	private void onTeamNameClick(View v) {
		if (user.team != null)
			TeamDetailsActivity.open(self, user.team.teamId);
	}

	private void onCountryClick(View v) {
		LeaderboardActivity.launch(self, 0, user.getCountry());
	}

	/**
	 * Reuses a generic two-button popup, setting its title and button labels each time it opens.
	 * Both picture buttons hide the popup after starting their flow.
	 */
	private void onProfileImageClick(View v) {
		showView(R.id.popup_change_picture);
		setTextRes(R.id.popup_title, R.string.edit_profile_picture);
		TextView takePhotoButton = findViewById(R.id.first_button);
		takePhotoButton.setText(R.string.take_photo);
		takePhotoButton.setOnClickListener(v1 -> onTakePhotoClick(v1));

		TextView selectFromGalleryButton = findViewById(R.id.second_button);
		selectFromGalleryButton.setText(R.string.select_from_gallery);
		selectFromGalleryButton.setOnClickListener(v1 -> onGalleryClick(v1));

		View closeButton = findViewById(R.id.button_close);
		closeButton.setOnClickListener(v1 -> hidePopup(v1));
	}

	private void onTakePhotoClick(View v) {
		pickFromCamera();
		hideView(R.id.popup_change_picture);
	}

	private void onGalleryClick(View v) {
		pickFromGallery();
		hideView(R.id.popup_change_picture);
	}

	private void hidePopup(View v) {
		hideView(R.id.popup_change_picture);
	}

	private void onLastLocationClick(View v) {
		// Coordinates travel as strings under "x" and "y". FLAG_ACTIVITY_CLEAR_TOP reuses a
		// MapActivity already in the task and finishes the activities above it.
		Intent nextActivity = new Intent(self, MapActivity.class)
				.putExtra("x", String.valueOf(user.lastLocation.x))
				.putExtra("y", String.valueOf(user.lastLocation.y))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextActivity);
	}

	private void onInviteClick(View v) {
		// Asks for confirmation, showing the username and the price of the "invite" item; an OK
		// result comes back as request code 7.
		Intent nextActivity = new Intent(self, PopupYesNoActivity.class)
				.putExtra("extra_type_invite", "")
				.putExtra("extra_username", user.username)
				.putExtra("extra_item_price", App.getItemMoneyAmount("invite"));
		startActivityForResult(nextActivity, 7);
	}

	private void onJoinTeamClick(View v) {
		startActivity(new Intent(self, TeamSelectorActivity.class));
	}

	private void onBackButtonClick(View v) {
		onBackPressed();
	}

	/**
	 * Sets a vertical LinearLayoutManager and hands ViewBuilder the profile header and content
	 * root. It then sets an adapter built from the badge array and invalidates the root to redraw.
	 */
	private void populateBadges(BadgesArray badges) {
		badgesRecycler = getContentRoot().findViewById(R.id.recyclerView);
		badgesRecycler.setHasFixedSize(false);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		badgesRecycler.setLayoutManager(linearLayoutManager);

		ViewBuilder.attachTo(badgesRecycler)
				.setHeader(R.id.user_profile_header, (ViewGroup) getContentRoot())
				.setMinHeight(0)
				.build();


		BadgesAdapter adapter = new BadgesAdapter(badges.badgeEntities);
		badgesRecycler.setAdapter(adapter);

		getContentRoot().invalidate();
	}

	@Override
	public void onBackPressed() {
		// Back closes the picture popup first; only a press with the popup hidden leaves the
		// activity.
		if (isViewVisible(R.id.popup_change_picture)) {
			hideView(R.id.popup_change_picture);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	/**
	 * Lists badges between a leading header row and a trailing footer row, so badge positions are
	 * shifted by one. With 3 badges there are 5 positions: 0 is the header, 1 to 3 map to entities
	 * 0 to 2, and 4 is the footer.
	 */
	class BadgesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<BadgeEntity> entities;

		BadgesAdapter(BadgeEntity[] entitiesArray) {
			setEntities(entitiesArray);
		}

		/**
		 * Copies the array into a fresh list, replacing any earlier entries.
		 */
		void setEntities(BadgeEntity[] entitiesArray) {
			entities = new ArrayList<>();
			Collections.addAll(entities, entitiesArray);
		}

		/**
		 * View type 0 is the header, 2 the footer and 1 a badge; onCreateViewHolder maps these
		 * same numbers to layouts.
		 */
		@Override
		public int getItemViewType(int position) {
			if (isHeaderPosition(position)) {
				return 0;
			} else if (isFooterPosition(position)) {
				return 2;
			}
			return 1;
		}

		/**
		 * Any position past entities.size(), the last badge position, is the footer; getItemCount
		 * allows exactly one such position.
		 */
		private boolean isFooterPosition(int position) {
			return position > entities.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh;
			switch (viewType) {
				case 0:
					View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_badges_list_header,
							parent, false);
					vh = new HeaderViewHolder(headerView);
					break;
				case 2:
					View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_badges_list_footer,
							parent, false);
					vh = new FooterViewHolder(footerView);
					break;
				default:
					View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_badges_list_row,
							parent, false);
					BadgeViewHolder holder = new BadgeViewHolder(v);
					// Badge holders are kept out of the recycled pool, so a holder is not reused
					// for another badge.
					holder.setIsRecyclable(false);
					vh = holder;
			}
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
			// Header and footer holders get no binding; only badge rows are filled.
			if (holder instanceof BadgeViewHolder) {
				BadgeViewHolder h = (BadgeViewHolder) holder;
				// position 0 is taken by the header
				final BadgeEntity entity = entities.get(i - 1);
				h.backgroundImage.setImageResource(entity.active ? R.drawable.achievement_blue : R.drawable.achievement_gray);
				h.nameText.setText(entity.name);
				// The country/month line shows when either field is non-empty.
				if (!AppUtils.isEmpty((Object) entity.country) || !AppUtils.isEmpty((Object) entity.month)) {
					h.countryMonthText.setVisibility(View.VISIBLE);
					h.countryMonthText.setText(entity.getCountryMonth(self));
				} else {
					h.countryMonthText.setVisibility(View.GONE);
				}
				h.shortDescriptionText.setText(entity.shortDescription);
				setCountText(h.coinsText, entity.coins);
				setCountText(h.gemsText, entity.gems);
				setCountText(h.pointsText, entity.points);

				// The claim button replaces the progress views only on one's own profile, and only
				// for a badge at full progress whose reward is unclaimed.
				if (user.isMe() && entity.progress == 1 && !entity.rewardClaimed) {
					h.progressText.setVisibility(View.GONE);
					h.progressBar.setVisibility(View.GONE);
					h.claimButton.setVisibility(View.VISIBLE);
					h.claimButton.setOnClickListener(v -> claimReward(entity, v));
				} else {
					h.claimButton.setVisibility(View.GONE);
					h.progressText.setVisibility(View.VISIBLE);
					h.progressBar.setVisibility(View.VISIBLE);
					// Progress is truncated to a percent, so 0.375 gives 37 and "37%". Exactly 1
					// and 0 get the completed and not-started labels. A nonzero value under 0.01,
					// such as 0.004, truncates to 0 and gets the smallest label.
					int progress = (int) (entity.progress * 100);
					if (entity.progress == 1)
						h.progressText.setText(getString(R.string.completed));
					else if (entity.progress == 0)
						h.progressText.setText(getString(R.string.not_started_yet));
					else if (progress == 0)
						h.progressText.setText(getString(R.string.smallest));
					else
						h.progressText.setText(progress + "%");

					h.progressBar.setProgress(progress);
					h.progressBar.setMax(100);
				}

				App.bindImageWithClick(h.badgeImage, entity.image, false, entity);
			}
		}

		/**
		 * On success it marks the badge claimed, plays a sound and refreshes every row. The row
		 * then rebinds to the completed progress view instead of the claim button.
		 */
		private void claimReward(BadgeEntity badge, View v) {
			startConnection();
			new ClaimRewardsRequest(new ServerSuccessListener<ClaimRewardsResponseEntity>() {
				@Override
				public void onSuccessResponse(String response, ClaimRewardsResponseEntity result, int requestId) {
					onRewardClaimed(response, result, requestId);
				}

				public void onRewardClaimed(String response, ClaimRewardsResponseEntity result, int requestId) {
					stopConnection();
					AppUtils.createPlayer(self, R.raw.gem_in);
					badge.rewardClaimed = true;
					badgesRecycler.getAdapter().notifyDataSetChanged();
				}
			}, null).setUserBadgeId(badge.userBadgeId).execute(self);
		}

		@Override
		public int getItemCount() {
			// badges plus one header and one footer row
			return entities.size() + 2;
		}

		private boolean isHeaderPosition(int position) {
			return position == 0;
		}

		/**
		 * Only wraps its inflated header view; nothing is bound to it.
		 */
		class HeaderViewHolder extends RecyclerView.ViewHolder {
			public View itemView;

			public HeaderViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
			}
		}

		/**
		 * Looks up the badge row's child views once, when the row is inflated.
		 */
		public class BadgeViewHolder extends RecyclerView.ViewHolder {
			public ImageView backgroundImage;
			public TextView nameText;
			public TextView pointsText;
			public TextView coinsText;
			public TextView countryMonthText;
			public TextView claimButton;
			public TextView progressText;
			public TextView shortDescriptionText;
			public TextView gemsText;
			public ProgressBar progressBar;
			public ImageView badgeImage;

			BadgeViewHolder(View itemView) {
				super(itemView);
				backgroundImage = itemView.findViewById(R.id.background);
				nameText = itemView.findViewById(R.id.badge_name);
				coinsText = itemView.findViewById(R.id.badge_coins);
				gemsText = itemView.findViewById(R.id.badge_gems);
				pointsText = itemView.findViewById(R.id.badge_points);
				countryMonthText = itemView.findViewById(R.id.badge_country_month);
				shortDescriptionText = itemView.findViewById(R.id.badge_short_description);
				badgeImage = itemView.findViewById(R.id.badge_image);
				claimButton = itemView.findViewById(R.id.button_claim_reward);
				progressText = itemView.findViewById(R.id.progress_values);
				progressBar = itemView.findViewById(R.id.progress);
			}
		}

		/**
		 * Only wraps its inflated footer view; nothing is bound to it.
		 */
		public class FooterViewHolder extends RecyclerView.ViewHolder {
			public View itemView;

			public FooterViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
			}
		}
	}
}
