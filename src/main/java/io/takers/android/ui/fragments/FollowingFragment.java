/*
 * Lists the users the signed-in user follows, or the users who follow them, and lets the user
 * switch between the two with a pair of text buttons. The tab field picks the list and is sent as
 * the request suffix, both by prepareVisible for a full load and by onLoadMore for the next page.
 * A full load builds a new FollowingAdapter inside a LoadMoreAdapter or, on refresh, replaces the
 * adapter's rows. A page load adds the received count to the offset and appends the users. Each
 * row binds follow and chat buttons, a picture, an online dot and a name that opens the user's
 * profile.
 */
package io.takers.android.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.UserFollowingsRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.App;
import io.takers.android.parseJsonEntities.requestReplyEntities.ShallowUsersArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class FollowingFragment extends RecyclerFragment {


    private FollowingAdapter adapter;

    /**
     * Either "following" or "followers"; it picks the request suffix and the empty-state text, and
     * starts on "following" to match the bold following button.
     */
    String tab = "following";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The regular font marks the unselected tab and the bold font marks the selected one.
        Typeface followersFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/ext_reg.ttf");
        Typeface followingFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/ext_bol.ttf");

        TextViewWithFont followersButton = (TextViewWithFont)findView(R.id.switch_followers);
        TextViewWithFont followingButton = (TextViewWithFont)findView(R.id.switch_following);

        // Both handlers get the fonts in swapped parameter order, so the tapped button always ends
        // up bold; e.g. tapping followers gives followers the bold font and following the regular
        // one.
        followersButton.setOnClickListener((v)-> selectFollowers(followersButton, followingFont, followingButton, followersFont, v));
        followingButton.setOnClickListener((v)-> selectFollowing(followersButton, followersFont, followingButton, followingFont, v));

        // The starting look is following bold and followers regular, which matches the starting
        // tab value.
        followersButton.setTypeface(followersFont);
        followingButton.setTypeface(followingFont);
    }

    /**
     * Restyles both buttons, then reloads from scratch for the new tab so the rows of the old tab
     * are replaced by a new adapter.
     */
    private void selectFollowers(TextViewWithFont followersButton, Typeface followersFont, TextViewWithFont followingButton, Typeface followingFont, View v)
    {
        followersButton.setTypeface(followersFont);
        followingButton.setTypeface(followingFont);
        tab = "followers";
        prepareVisible(false);
    }

    private void selectFollowing(TextViewWithFont followersButton, Typeface followersFont, TextViewWithFont followingButton, Typeface followingFont, View v)
    {
        followersButton.setTypeface(followersFont);
        followingButton.setTypeface(followingFont);
        tab = "following";
        prepareVisible(false);
    }


    /**
     * Shows progress, then asks for the list named by tab; the listener sets up or refreshes the
     * adapters once the reply comes.
     */
    @Override
    public void prepareVisible(final boolean refresh) {
        super.prepareVisible(refresh);
        showProgress();

        UserFollowingsRequest req = new UserFollowingsRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                handleResponse(responseText, (ShallowUsersArray)response,requestId);
            }

            public void handleResponse(String response, ShallowUsersArray list, int requestId) {
                dismissProgress();

                // Adds the number of users received to the paging offset kept by the base
                // fragment.
                addOffset(list.users.length);

                // A first load, a tab switch or a retry installs a new adapter chain, while a
                // refresh keeps the adapters and only replaces the rows.
                if(!refresh) {
                adapter = new FollowingAdapter(list.users);
                loadMoreAdapter = new LoadMoreAdapter(getActivity(),adapter,(RecyclerFragment) self, false);
                recyclerView.setAdapter(loadMoreAdapter);
                }
                else
                {
                    adapter.setUsers(list.users);
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                }

                loadMoreAdapter.finishLoading(false);

                // The empty message depends on the tab, and its button retries with a full
                // non-refresh load.
                if(adapter.getItemCount() == 0)
                    showEmptyButton(true, tab.equals("followers")?getString(R.string.no_followers): getString(R.string.no_following), null, this::retry);
                else
                    showEmptyButton(false, null,null,null);
            }

            private void retry(View v)
            {
                prepareVisible(false);
            }
        }, null);
        req.setSuffix(tab).execute(getActivity());
    }

    /**
     * Fetches the next page of the current tab and adds it to the rows already shown; it needs an
     * adapter from an earlier full load.
     */
    @Override
    public void onLoadMore() {
        UserFollowingsRequest req = new UserFollowingsRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String responseText, JsonEntity response, int requestId) {
                handleMoreResponse(responseText, (ShallowUsersArray)response,requestId);
            }

            public void handleMoreResponse(String response, ShallowUsersArray list, int requestId) {
                // Moves the offset forward by the page size, e.g. an offset of 20 plus 10 new
                // users becomes 30.
                setOffset(getOffset() + list.users.length);

                adapter.appendUsers(list.users);
                // Ends the loading footer once the new page has been added.
                loadMoreAdapter.finishLoading(false);
            }
        }, null);
        req.setSuffix(tab).execute(getActivity());
    }



    class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.FollowingViewHolder> {

        private ArrayList<UserShallowEntity> users;

        FollowingAdapter(UserShallowEntity[] users)
        {
            setUsers(users);
        }

        void setUsers(UserShallowEntity[] users)
        {
            // Builds a fresh list each time, so setUsers replaces the rows while appendUsers adds
            // to them.
            this.users = new ArrayList<>();
            Collections.addAll(this.users, users);
        }

        /**
         * Adds the new users to the end of the current list and redraws all rows.
         */
        void appendUsers(UserShallowEntity[] newUsers)
        {
            Collections.addAll(this.users, newUsers);
            notifyDataSetChanged();
        }


        class FollowingViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            ImageView followButton;
            public ImageView pictureView;
            ImageView chatButton;
            public ImageView onlineView;

            FollowingViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                followButton = itemView.findViewById(R.id.followUnfollow);
                pictureView = itemView.findViewById(R.id.picture);
                chatButton = itemView.findViewById(R.id.follow_button_chat);
                onlineView = itemView.findViewById(R.id.online);

            }
        }

        @Override
        public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent,viewType);
        }

        @Override
        public void onBindViewHolder(FollowingViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at 9999, e.g. 10200 users show as 9999 rows.
            return Math.min(9999,users.size());
        }



        public FollowingViewHolder createRow(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.follows_row, parent, false);
            FollowingViewHolder mvh = new FollowingViewHolder(v);
            // RecyclerView does not reuse these holders for other positions, so the buttons and
            // listeners bound here stay with this user's row.
            mvh.setIsRecyclable(false);
            return mvh;
        }

        public void bindRow(FollowingViewHolder holder, int position) {

            final UserShallowEntity user = users.get(position);
            holder.nameView.setText(user.username);

            // reload the list once the follow state changed
            App.bindFollowButton((BaseActivity) getActivity(), user, holder.followButton, new SimpleCallback() {
                @Override
                public void run() {
                    prepareVisible(false);
                }
            });
            // The chat button is bound from the same user entity as the follow button, through the
            // hosting BaseActivity.
            App.bindChatButton((BaseActivity) getActivity(), user, holder.chatButton);

            // Unlike the chat list, the whole user entity is passed here rather than an id, and
            // the picture is always treated as a user picture.
            App.bindImageWithClick(holder.pictureView, user.picture == null ? null : user.picture.URLs.getMedium(), true, user);

            holder.onlineView.setVisibility( user.online ? View.VISIBLE : View.INVISIBLE);

            // Only the name opens the profile; the picture and buttons get their own click
            // handling from App.
            holder.nameView.setOnClickListener((view)-> openProfile(user, view));

        }


        private void openProfile(UserShallowEntity user, View v)
        {
            UserProfileActivity.openProfile(getActivity(), user.userId);
        }
    }
}
