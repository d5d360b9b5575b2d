/*
 * Shows a paged list of team invitations and kick-out notices for the user. prepareVisible loads a
 * page with InvitesRequest and builds or refills InvitesAdapter, and onLoadMore appends the next
 * page at the running offset. Rejecting an invite reloads the list through prepareVisible(false).
 * Rows are split into two layouts by type: "invite" rows get join and reject buttons, and every
 * other type uses the kick-out layout.
 */
package io.takers.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.InvitesRequest;
import io.takers.android.connectivity.RejectInviteRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TagLayout;
import io.takers.android.globals.App;
import io.takers.android.parseJsonEntities.requestReplyEntities.InviteEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.InvitesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class InvitesFragment extends RecyclerFragment {
	/**
	 * Created by the first successful load; onLoadMore and reloads reuse it.
	 */
	private InvitesAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invites, container, false);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Adds nothing beyond the base class setup.
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void prepareVisible(final boolean reload) {
		super.prepareVisible(reload);
		// No login check is needed here; the request always runs.
		showProgress();
		new InvitesRequest(new ServerSuccessListener() {
			@Override
			public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
				InvitesArray response = (InvitesArray)resp;
				handleResponse(responseText, response, requestId);
			}

			public void handleResponse(String responseText, InvitesArray response, int requestId) {
				dismissProgress();
				// A null array only dismisses the progress; the list and empty view are left
				// unchanged.
				if (response.invites == null)
					return;
				// E.g. 20 invites from offset 0 make the next page start at 20.
				addOffset(response.invites.length);
				// A first load builds the adapter and wrapper. A reload reuses the adapter, or
				// builds them when no earlier load did.
				if (!reload || adapter == null){
					adapter = new InvitesAdapter(response.invites);
					loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment)self, false);
					recyclerView.setAdapter(loadMoreAdapter);
				}
				else {
					adapter.setInvites(response.invites);
					stopRefreshing();
					adapter.notifyDataSetChanged();
				}
				// Called on both branches so the load-more footer stops waiting.
				loadMoreAdapter.finishLoading(false);
				// An empty result shows the no-notifications message with a button that reloads
				// through retry.
				if (adapter.getItemCount() == 0)
					showEmptyButton(true, getString(R.string.no_notifications), null, view -> retry(view));
				else
					showEmptyButton(false, null, null, null);
			}

			private void retry(View v) {
				prepareVisible(false);
			}
		}, null)
		.setLimit(20)
		.setOffset(getOffset())
		.execute(getActivity());
	}


	// ==================      L O A D   M O R E   L I S T      ================
	@Override
	public void onLoadMore() {
		// No progress is shown; the page goes into the adapter built by prepareVisible.
		new InvitesRequest(new ServerSuccessListener() {
			@Override
			public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
				InvitesArray response = (InvitesArray)resp;
				handleMore(responseText, response, requestId);
			}

			public void handleMore(String responseText, InvitesArray response, int requestId) {
				if (response.invites != null) {
					// E.g. an offset of 20 and 15 more invites moves the next request to 35.
					setOffset(getOffset() + response.invites.length);
					adapter.appendInvites(response.invites);
				}
				loadMoreAdapter.finishLoading(false);
			}
		}, null)
		.setLimit(20)
		.setOffset(getOffset())
		.execute(getActivity());
	}


	// =========================  R E C Y C L E V I E W   A D A P T E R  =======
	class InvitesAdapter extends RecyclerView.Adapter<InvitesAdapter.InviteViewHolder> {
		private ArrayList<InviteEntity> invites;

		InvitesAdapter(InviteEntity[] invites) {
			setInvites(invites);
		}

		/**
		 * Replaces the list with a fresh copy and does not notify; the reload path calls
		 * notifyDataSetChanged after it.
		 */
		void setInvites(InviteEntity[] invites) {
			this.invites = new ArrayList<InviteEntity>();
			Collections.addAll(this.invites, invites);
		}

		void appendInvites(InviteEntity[] invites) {
			Collections.addAll(this.invites, invites);
			// Appending notifies by itself, unlike setInvites.
			notifyDataSetChanged();
		}


		@Override
		public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type 0 from getItemViewType selects the invite layout; any other value selects
			// the kick-out layout.
			View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.invites_row : R.layout.kickout_row, parent, false);
			InviteViewHolder holder = new InviteViewHolder(v);
			// Holders are not recycled, so listeners and visibility set for one row never carry
			// over to another.
			holder.setIsRecyclable(false);
			return holder;
		}


		@Override
		public void onBindViewHolder(InviteViewHolder holder, int position) {
			final InviteEntity item = invites.get(position);
			// Only invite rows show and wire the join and reject buttons; kick-out rows just set
			// their texts.
			if (item.type.equals("invite")) {
				holder.text1Text.setText(R.string.invited_title_part1);
				holder.text2Text.setText(R.string.invited_title_part2);
				holder.rejectButton.setVisibility(View.VISIBLE);
				holder.joinTeamButton.setVisibility(View.VISIBLE);
				holder.joinTeamButton.setOnClickListener(view -> joinTeam(item, view));
				holder.rejectButton.setOnClickListener(view -> rejectInvite(item, view));
			}
			else if (item.type.equals("kickout") ) {
				holder.text1Text.setText(R.string.kickout_title_part1);
				holder.text2Text.setText(R.string.kickout_title_part2);
			}
			holder.nameText.setText(item.user.username);
			holder.nameText.setOnClickListener(view -> openUserProfile(item, view));

			// The team name is clickable only when team details exist; otherwise it is blanked.
			if (item.user.hasTeamDetails()) {
				holder.teamText.setText(item.user.team.name);
				holder.teamText.setOnClickListener(view -> openTeamDetails(item, view));
			}
			else {
				holder.teamText.setText("");
			}

			App.bindImageWithClick(holder.pictureImage, item.user.picture == null ? null : item.user.picture.URLs.getMedium(), true, item.user);
			holder.onlineImage.setVisibility(item.user.online ? View.VISIBLE : View.INVISIBLE);
			// The flag URL is null unless the user has team details and the team has a flag.
			App.bindImageWithClick(holder.flagImage, item.user.hasTeamDetails() && item.user.team.flag != null ? item.user.team.flag.URLs.getMedium() : null, false, item.user.team);

		}


		private void joinTeam(InviteEntity item, View v) {
			// Joining is handed to App, which checks the user's XP before joining the invite's
			// team.
			App.getInstance().checkXpAndJoinTeam(getActivity(), item.user.team);
		}


		private void rejectInvite(InviteEntity item, View v) {
			// The invite is identified by its joinId, and the list reloads only after the server
			// confirms the rejection.
			new RejectInviteRequest(new ServerSuccessListener() {
				@Override
				public void onSuccessResponse(String responseText, JsonEntity resp, int requestId) {
					InvitesArray response = (InvitesArray)resp;
					onRejected(responseText, response, requestId);
				}

				public void onRejected(String responseText, InvitesArray response, int requestId) {
					prepareVisible(false);		// Reload the list
				}
			}, null)
			.setJoinId(item.joinId)
			.execute(getActivity());
		}

		private void openUserProfile(InviteEntity item, View view) {
			UserProfileActivity.openProfile(getActivity(), item.user.userId);
		}


		private void openTeamDetails(InviteEntity item, View view) {
			TeamDetailsActivity.open(getActivity(), item.user.team.teamId);
		}

		@Override
		public int getItemViewType(int position) {
			// Must agree with onCreateViewHolder: "invite" maps to 0, every other type to 1.
			return invites.get(position).type.equals("invite") ? 0 : 1;
		}

		@Override
		public int getItemCount() {
			// At most 9999 rows are reported, so further invites are never shown.
			return Math.min(9999, invites.size());
		}


		class InviteViewHolder extends RecyclerView.ViewHolder {
			public TextView nameText;
			public TextView text1Text;
			public TextView text2Text;
			public TextView teamText;
			public ImageView pictureImage;
			public ImageView flagImage;
			public TextView rejectButton;
			public TextView joinTeamButton;
			public ImageView onlineImage;
			public TagLayout tagLayout;
			public LinearLayout teamLayout;

			/**
			 * Looks up each row view once; both row layouts are bound through these same ids.
			 */
			InviteViewHolder(View view) {
				super(view);
				nameText = view.findViewById(R.id.name);
				text1Text = view.findViewById(R.id.text1);
				text2Text = view.findViewById(R.id.text2);
				teamText = view.findViewById(R.id.team);
				pictureImage = view.findViewById(R.id.picture);
				flagImage = view.findViewById(R.id.flag_image);
				rejectButton = view.findViewById(R.id.button_reject);
				joinTeamButton = view.findViewById(R.id.button_join_team);
				onlineImage = view.findViewById(R.id.online);
				tagLayout = view.findViewById(R.id.tagLayout);
				teamLayout = view.findViewById(R.id.ll);
			}
		}
	}
}
