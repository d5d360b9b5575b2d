/*
 * Shows the player rankings for the category, country and month chosen in the hosting
 * LeaderboardActivity, and appends pages of 20 in onLoadMore. prepareVisible empties the list and
 * requests the first page. If the current user is missing from it and the country filter allows
 * it, a second request looks the user up by username and appends those rows, behind one null gap
 * row when the first match ranks past 21. showUsers installs the rows and sets the offset to the
 * first page's size, and onLoadMore trims the appended rows before adding each next page.
 * UsersAdapter draws null entries as the gap row, highlights the current user and formats explorer
 * counts as distances.
 */
package io.takers.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.LeaderboardUsersRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.LeaderboardUsersArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderboardUsersFragment extends RecyclerFragment {

    /**
     * The hosting activity, read in onViewCreated; its category, country code, month, country
     * filter flag and fonts drive every request and every row.
     */
    LeaderboardActivity activity;
    private UsersAdapter adapter;
    /**
     * The current user's id, used both to test whether the first page holds the user and to
     * highlight that user's row.
     */
    String currentUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderbord, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUserId = AppPreferences.getUserId2();
        activity = (LeaderboardActivity) getActivity();

        // Loads the first page as soon as the view exists, with the progress indicator rather than
        // as a refresh.
        prepareVisible(false);
    }

    @Override
    public void prepareVisible(final boolean pullToRefresh) {
        super.prepareVisible(pullToRefresh);
        // Nothing loads until the activity is attached and has a category, since every request,
        // icon and count format depends on it.
        if (activity == null || activity.getCategory() == null) return;
        if (!pullToRefresh)
            showProgress();
        // An empty bare adapter clears the old rows at once; on a refresh, showUsers later fills
        // this same instance.
        adapter = new UsersAdapter(new UserShallowEntity[0]);
        recyclerView.setAdapter(adapter);
        // First page: only country, topic and month are set, with no limit or offset, so showUsers
        // takes the page size from result.paging.limit. Progress is dismissed before the result is
        // handled.
        new LeaderboardUsersRequest(new ServerSuccessListener<LeaderboardUsersArray>() {
            @Override
            public void onSuccessResponse(String response, LeaderboardUsersArray result, int requestId) {
                dismissProgress();
                handleResponse(response, result, requestId);
            }

            // Unlike the team lookup, this check needs no team details: the user is looked up
            // whenever their id is absent from the page and either the country filter is off or
            // the user's country equals the filtered country code.
            public void handleResponse(String response, final LeaderboardUsersArray result, int requestId) {
                // check if user is in results.
                if (!result.hasId(currentUserId) && (!activity.countryFilter || AppPreferences.getUser().getCountry().equals(activity.getCountryCode()))) {
                    // Looks up the current user by username, at most 5 matches, for the same
                    // country, topic and month; this request sets no offset.
                    new LeaderboardUsersRequest(new ServerSuccessListener<LeaderboardUsersArray>() {
                        @Override
                        public void onSuccessResponse(String response, LeaderboardUsersArray result2, int requestId) {
                            handleResponse(response, result2, requestId);
                        }

                        public void handleResponse(String response, LeaderboardUsersArray result2, int requestId) {
                            try {
                                // Merges only when both lists hold rows; an empty page or an empty
                                // lookup shows the first page alone.
                                if (result.users.length > 0 && result2.users.length > 0) {
                                    int n = 0;
                                    // A gap row is added only when the first match ranks past 21.
                                    // A lookup starting at rank 21 follows a 20-row page directly,
                                    // so n stays 0; one starting at rank 48 gets n = 1 and a null
                                    // row between the two lists.
                                    if (result2.users[0].position > 21) n = 1;
                                    LeaderboardUsersArray merged = new LeaderboardUsersArray().setDefaultValues();
                                    // Paging comes from the first page, so limit and totalCount
                                    // describe the whole ranking, not the name lookup.
                                    merged.paging = result.paging;
                                    merged.users = new UserShallowEntity[result.users.length + result2.users.length + n];
                                    System.arraycopy(result.users, 0, merged.users, 0, result.users.length);
                                    if (n == 1) {
                                        UserShallowEntity[] dots = new UserShallowEntity[1];
                                        dots[0] = null;
                                        // This null entry is the gap row that UsersAdapter draws
                                        // as the three-dots icon.
                                        System.arraycopy(dots, 0, merged.users, result.users.length, 1);
                                        System.arraycopy(result2.users, 0, merged.users, result.users.length + 1, result2.users.length);
                                    } else {
                                        System.arraycopy(result2.users, 0, merged.users, result.users.length, result2.users.length);
                                    }

                                    showUsers(merged, pullToRefresh);
                                } else {
                                    showUsers(result, pullToRefresh);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, null).setCountry(activity.getCountryCode()).setName(AppPreferences.getUsername()).setLimit(5).setTopic(activity.getCategory()).setMonth(activity.getDateParam()).execute(getActivity());
                } else {
                    showUsers(result, pullToRefresh);
                }
            }

        }, null).setCountry(activity.getCountryCode()).setTopic(activity.getCategory()).setMonth(activity.getDateParam()).execute(getActivity());
    }

    /**
     * Both response paths end here; result.users may hold a null gap entry and looked-up rows,
     * which count toward the item count but not toward the offset once the limit caps it.
     */
    private void showUsers(LeaderboardUsersArray result, boolean pullToRefresh) {
        // The offset counts the rows of the first page, not the gap and the appended users.
        setOffset(Math.min(result.users.length, result.paging.limit));
        // A normal load wraps a new adapter in a LoadMoreAdapter. A refresh fills the bare adapter
        // that emptied the list and wraps it again.
        if (!pullToRefresh) {
            adapter = new UsersAdapter(result.users);
            loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment) self, false);
            recyclerView.setAdapter(loadMoreAdapter);
        } else {
            adapter.setUsers(result.users);
            stopRefreshing();
            loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment) self, false);
            recyclerView.setAdapter(loadMoreAdapter);
            adapter.notifyDataSetChanged();
        }
        // Tells the LoadMoreAdapter whether more rows remain: with offset 20 and totalCount 57
        // loading stays on; with totalCount 20 it stops.
        loadMoreAdapter.finishLoading(getOffset() < result.paging.totalCount);
        if (adapter.getItemCount() == 0) {
            // An empty list shows the no-players message, whose retry reloads from scratch with
            // the progress indicator.
            showEmptyButton(true, getString(R.string.no_players), null, v -> onRetryClicked(v));
        } else {
            showEmptyButton(false, null, null, null);
        }
    }

    private void onRetryClicked(View v) {
        prepareVisible(false);
    }

    @Override
    public void onLoadMore() {
        // Next page: 20 users from the current offset, with the country added only when the
        // activity's country filter is on.
        LeaderboardUsersRequest request = new LeaderboardUsersRequest(new ServerSuccessListener<LeaderboardUsersArray>() {
            @Override
            public void onSuccessResponse(String response, LeaderboardUsersArray result, int requestId) {
                handleResponse(response, result, requestId);
            }

            public void handleResponse(String response, LeaderboardUsersArray result, int requestId) {
                // The gap and the appended rows give way to the next page, which holds their places.
                adapter.users.subList(getOffset(), adapter.users.size()).clear();
                // With 23 rows and offset 20, rows 20 to 22 are removed, a 20-row page is added,
                // and the offset becomes 40.
                setOffset(getOffset() + result.users.length);
                adapter.addUsers(result.users);
                loadMoreAdapter.finishLoading(getOffset() < result.paging.totalCount);
            }

        }, null);
        if (((LeaderboardActivity) getActivity()).countryFilter)
            request.setCountry(((LeaderboardActivity) getActivity()).getCountryCode());
        request.setLimit(20).setOffset(getOffset()).setTopic(((LeaderboardActivity) getActivity()).getCategory()).setMonth(((LeaderboardActivity) getActivity()).getDateParam());
        request.execute(getActivity());
    }

    /**
     * Keeps rows in a list so later pages can be appended and onLoadMore can trim the tail; null
     * entries stand for the gap row.
     */
    class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {
        private ArrayList<UserShallowEntity> users;

        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextViewWithFont nameView, positionView, winsView;
            ImageView icon, moreIcon;

            UserViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
                positionView = view.findViewById(R.id.position);
                winsView = view.findViewById(R.id.number);
                icon = view.findViewById(R.id.image);
                moreIcon = view.findViewById(R.id.three_dots);
            }
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            bindUser(holder, position);
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        UsersAdapter(UserShallowEntity[] users) {
            setUsers(users);
        }

        /**
         * Replaces the list with a fresh copy of the array and does not notify; the caller
         * installs the adapter or calls notifyDataSetChanged itself.
         */
        void setUsers(UserShallowEntity[] users) {
            this.users = new ArrayList<>();
            Collections.addAll(this.users, users);
        }

        /**
         * Appends and redraws every row, since onLoadMore has also just trimmed the tail.
         */
        void addUsers(UserShallowEntity[] users) {
            Collections.addAll(this.users, users);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count is capped at 9999; entries past that stay in the list but are never bound.
            return Math.min(9999, users.size());
        }

        public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false);
            UserViewHolder holder = new UserViewHolder(view);
            // Holders are not kept for reuse, so each bound row gets its own inflated view.
            holder.setIsRecyclable(false);
            return holder;
        }

        public void bindUser(UserViewHolder holder, int position) {
            final UserShallowEntity user = users.get(position);
            // A null entry is the gap row: the background is removed and only the three-dots icon
            // shows.
            if (user == null) {
                holder.itemView.setBackgroundResource(0);
                holder.positionView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.GONE);
                holder.winsView.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.itemView.invalidate();
                return;
            } else {
                holder.moreIcon.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.winsView.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
            }

            // isMe switches the background and the position, name and count fonts to their bold
            // forms for the current user's row.
            boolean isMe = user.userId.equals(currentUserId);

            holder.itemView.setBackgroundResource(isMe ? R.drawable.circle_weak_yello : R.drawable.circle_white);
            holder.positionView.setText(user.position + ".");
            holder.positionView.setTypeface(isMe ? activity.extendedBoldFont : activity.extendedFont);
            holder.nameView.setText(user.username);
            holder.nameView.setTypeface(isMe ? activity.boldFont : activity.regularFont);
            holder.winsView.setTypeface(isMe ? activity.futuraBoldFont : activity.futuraFont);
            // The click handler captures the position at bind time and opens the profile for that
            // row's userId.
            holder.itemView.setOnClickListener(v -> openUser(position, v));

            // The category is read once here and used both for the icon and, below, to choose the
            // distance format.
            String category = ((LeaderboardActivity) getActivity()).getCategory();
            // Picks the icon for the player categories; any other category leaves the layout's
            // image unchanged.
            switch (category) {
                case "star": {
                    holder.icon.setImageResource(R.drawable.star);
                    break;
                }
                case "banker": {
                    holder.icon.setImageResource(R.drawable.coin_item);
                    break;
                }
                case "explorer": {
                    holder.icon.setImageResource(R.drawable.distance_icon);
                    break;
                }
                case "predator": {
                    holder.icon.setImageResource(R.drawable.player_attack);
                    break;
                }
                case "guardian": {
                    holder.icon.setImageResource(R.drawable.player_defend_yello);
                    break;
                }
            }

            // A null count shows blank. For explorer the whole float goes to App.formatDistance;
            // every other category truncates it to an int, so 12.9 shows as 12.
            if (user.wins == null) {
                holder.winsView.setText("");
            } else {
                float wins = AppUtils.parseFloatSafe(user.wins);
                if (category.equals("explorer"))
                    holder.winsView.setText(App.formatDistance(getActivity(), wins));
                else
                    holder.winsView.setText("" + AppUtils.formatInt((int) wins));
            }

        }

        private void openUser(int position, View v) {
            UserProfileActivity.openProfile(getActivity(), users.get(position).userId);
        }
    }
}
