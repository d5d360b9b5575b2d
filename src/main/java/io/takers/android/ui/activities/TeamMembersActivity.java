/*
 * Lists the members of the team passed in the "extra_team_entity" extra, reloading them with
 * TeamMembersRequest on every resume. When the stored user leads this same team, tapping another
 * member opens an in-layout popup offering the profile or a kick-out. A kick-out is confirmed
 * through PopupYesNoActivity with request code 13, and onActivityResult then sends
 * TeamUserDeleteRequest and reloads the list. A non-scratch load builds a new adapter, while a
 * scratch load swaps the members into the existing one.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.connectivity.TeamMembersRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.connectivity.not_used.TeamUserDeleteRequest;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamMembersEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TeamMembersActivity extends BaseListActivity {

    TeamShallowEntity team;
    /**
     * Computed once in onCreate from the stored user, so a role change while this screen is open
     * is not reflected until it is recreated.
     */
    boolean canManage;

    /**
     * Left empty, so only the request in resetPaging ever loads members.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);
        // Stopped in onMembersLoaded once the first member list arrives.
        startConnection();

        team = (TeamShallowEntity) getIntent().getSerializableExtra("extra_team_entity");
        canManage = AppPreferences.getUser().belongsToTeam(team) && AppPreferences.getUser().isTeamLeader();

        setupList(true);
    }

    private TeamMembersAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well as on returning from a profile or the confirmation popup,
        // each time with a new adapter.
        resetPaging(false);
    }

    /**
     * A scratch reload uses the existing adapter, so it requires an earlier non-scratch load to
     * have created one.
     */
    @Override
    public void resetPaging(boolean scratch) {
        super.resetPaging(scratch);
        new TeamMembersRequest(new ServerSuccessListener() {

            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                onMembersLoaded(responseText, (TeamMembersEntity) response, requestId);
            }

            public void onMembersLoaded(String response, TeamMembersEntity newTeamMembersEntity, int requestId) {
                stopConnection();
                advancePage(newTeamMembersEntity.members.length);

                if (!scratch) {
                    adapter = new TeamMembersAdapter(newTeamMembersEntity.members);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setMembers(newTeamMembersEntity.members);
                    stopRefreshing();
                    adapter.notifyDataSetChanged();

                }
                // An empty list shows the empty state, whose retry button reruns a non-scratch
                // load.
                if (adapter.getItemCount() == 0) {

                    showEmptyState(true, getString(R.string.no_members), null, this::onRetryClick);
                } else {
                    showEmptyState(false, null, null, null);
                }

            }

            private void onRetryClick(View v) {
                resetPaging(false);
            }

        },null).setTeamId(team.teamId).execute(this);
    }



    class TeamMembersAdapter extends RecyclerView.Adapter {
        private ArrayList<UserShallowEntity> members;

        public UserViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_team_members_row, parent, false);
            UserViewHolder r = new UserViewHolder(v);
            // With recycling off, RecyclerView does not reuse these holders, so each bind fills a
            // newly inflated row instead of one still holding an earlier member's image and
            // listener.
            r.setIsRecyclable(false);
            return r;
        }

        public void bindMember(UserViewHolder userViewHolder, int position) {
            UserShallowEntity member = members.get(position);

            userViewHolder.name.setText(member.username);
            userViewHolder.points.setText(member.points);
            userViewHolder.country.setText(member.country);
            // A member without a picture passes a null URL to the image binder.
            App.bindImageWithClick(userViewHolder.picture, member.picture == null ? null : member.picture.URLs.getMedium(), true, member);
            userViewHolder.onlineIcon.setVisibility(member.online ? View.VISIBLE : View.INVISIBLE);

            setVisibleFlag(userViewHolder.leaderIcon, member.isTeamLeader());

            userViewHolder.itemView.setOnClickListener(v -> this.onMemberClick(member, v));


        }

        private void onMemberClick(UserShallowEntity member, View v) {
            // Non-managers, and a leader tapping their own row, go straight to the profile.
            // Otherwise the popup buttons are rebound each time to capture the tapped member.
            if (!canManage || member.isMe()) {
                UserProfileActivity.openProfile(self, member.userId);
                return;
            }

            showView(R.id.popup_kickout);
            setTextById(R.id.popup_title, member.username);
            TextView viewProfile = findViewById(R.id.first_button);
            viewProfile.setText(R.string.profile);
            viewProfile.setOnClickListener(v2 -> this.onProfileClick(member,v2));

            TextView kickout = findViewById(R.id.second_button);
            kickout.setText(R.string.kickout);
            kickout.setOnClickListener(v2 -> this.onKickoutClick(member,v2));

            findViewById(R.id.button_close).setOnClickListener(v2 -> this.onPopupCloseClick(v2));

        }

        private void onProfileClick(UserShallowEntity member, View v) {
            UserProfileActivity.openProfile(self, member.userId);
            hideView(R.id.popup_kickout);

        }

        private void onKickoutClick(UserShallowEntity member, View v) {

            // The member travels as "extra_user" and is read back from the result in
            // onActivityResult, so the confirmation screen must return it under that key along
            // with RESULT_OK.
            startActivityForResult(new Intent(self, PopupYesNoActivity.class).putExtra("extra_kickout", "").putExtra("extra_user", member), 13);
            hideView(R.id.popup_kickout);
        }

        private void onPopupCloseClick(View v) {
            hideView(R.id.popup_kickout);
        }

        @Override
        public int getItemCount() {
            // The count is capped at 9999, so a team of 12 members shows 12 rows.
            return Math.min(9999, members.size());
        }

        TeamMembersAdapter(UserShallowEntity[] array) {
            setMembers(array);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMember((UserViewHolder) holder, position);
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView points;
            public TextView country;
            public ImageView picture;
            public ImageView leaderIcon;
            public ImageView onlineIcon;

            UserViewHolder(View root) {
                super(root);
                name = root.findViewById(R.id.name);
                points = root.findViewById(R.id.points);
                country = root.findViewById(R.id.country_code);
                picture = root.findViewById(R.id.user_image);
                leaderIcon = root.findViewById(R.id.team_leader_icon);
                onlineIcon  = root.findViewById(R.id.online);
            }

        }

        /**
         * The array is copied into a new list, so each call fully replaces the previous member
         * list.
         */
        void setMembers(UserShallowEntity[] array) {
            members = new ArrayList<>();
            Collections.addAll(members, array);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with code 13 triggers the delete, and the result data must carry
        // the member.
        if (resultCode == RESULT_OK && requestCode == 13) {
            UserShallowEntity user = (UserShallowEntity) data.getSerializableExtra("extra_user");
            startConnection();
            // The request uses the member's own teamId rather than this screen's team. On success
            // a non-scratch reload rebuilds the list and stops the connection indicator.
            new TeamUserDeleteRequest(new ServerSuccessListener() {
                @Override
                public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                    onDeleted(responseText, (TeamEntity) response, requestId);
                }

                public void onDeleted(String response, TeamEntity teamEntity, int requestId) {
                    resetPaging(false);
                }

            }, null).setUserId(user.userId).setTeamId(user.teamId).execute(this);

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open kick-out popup and leaves the activity only when no popup is
        // showing.
        if (isViewVisible(R.id.popup_kickout)) {
            hideView(R.id.popup_kickout);
        } else {
            super.onBackPressed();
        }
    }
}
