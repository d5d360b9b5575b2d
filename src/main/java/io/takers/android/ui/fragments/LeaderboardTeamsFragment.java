/*
 * Shows one page of team rankings for the category, country and month chosen in the hosting
 * LeaderboardActivity, and appends further pages in onLoadMore. prepareVisible empties the list
 * and asks for 20 teams from the current offset. If the user's team is missing from that page and
 * the country filter allows it, a second request looks the team up by name and appends its rows,
 * behind one null gap row when its first match ranks past 21. showTeams installs the rows and sets
 * the offset to the first page's size, and onLoadMore drops the appended rows before adding each
 * next page. TeamsAdapter draws null entries as the gap row and highlights the user's own team.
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
import io.takers.android.connectivity.LeaderboardTeamsRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.LeaderboardTeamsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamShallowEntity;
import io.takers.android.ui.activities.LeaderboardActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.fragments.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderboardTeamsFragment extends RecyclerFragment {

    /**
     * The hosting activity, read in onViewCreated; its category, country code, month, country
     * filter flag and fonts drive every request and every row.
     */
    LeaderboardActivity activity;
    private TeamsAdapter adapter;
    /**
     * The user's team id, compared with each row's teamId to choose the bold fonts and the
     * highlighted background.
     */
    String currentTeamId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderbord, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentTeamId = AppPreferences.getUser().teamId;
        activity = (LeaderboardActivity) getActivity();

        // Loads the first page as soon as the view exists, with the progress indicator rather than
        // as a refresh.
        prepareVisible(false);
    }

    @Override
    public void prepareVisible(final boolean pullToRefresh) {
        super.prepareVisible(pullToRefresh);
        // Nothing loads until the activity is attached and has a category, since every request and
        // every row icon depends on it.
        if (activity == null || activity.getCategory() == null) return;
        if (!pullToRefresh)
            showProgress();
        // An empty bare adapter clears the old rows at once; on a refresh, showTeams later fills
        // this same instance.
        adapter = new TeamsAdapter(new TeamShallowEntity[0]);
        recyclerView.setAdapter(adapter);
        // First page: 20 teams from getOffset() for the activity's country, topic and month.
        // Progress is dismissed before the result is handled.
        new LeaderboardTeamsRequest(new ServerSuccessListener<LeaderboardTeamsArray>() {
            @Override
            public void onSuccessResponse(String response, LeaderboardTeamsArray result, int requestId) {
                dismissProgress();
                handleResponse(response, result, requestId);
            }

            // The name lookup runs only if the user's team id is absent from the page, the user
            // has team details, and either the country filter is off or the user's country equals
            // the filtered country code; otherwise the page is shown as it came.
            public void handleResponse(String response, final LeaderboardTeamsArray result, int requestId) {
                // the user's team is not in the results: request it by name and append it
                if (!result.hasId(AppPreferences.getUser().teamId) && AppPreferences.getUser().hasTeamDetails() && (!activity.countryFilter || AppPreferences.getUser().getCountry().equals(activity.getCountryCode()))) {
                    // Looks up the user's team by name, at most 5 matches, for the same country,
                    // topic and month; this request sets no offset.
                    new LeaderboardTeamsRequest(new ServerSuccessListener<LeaderboardTeamsArray>() {
                        @Override
                        public void onSuccessResponse(String response, LeaderboardTeamsArray result2, int requestId) {
                            handleResponse(response, result2, requestId);
                        }

                        public void handleResponse(String response, LeaderboardTeamsArray result2, int requestId) {
                            try {
                                // Merges only when both lists hold rows; an empty page or an empty
                                // lookup shows the first page alone.
                                if (result.teams.length > 0 && result2.teams.length > 0) {
                                    int n = 0;
                                    // A gap row is added only when the first looked-up team ranks
                                    // past 21, so rank 21 follows a 20-row page directly. With 20
                                    // rows and a lookup starting at rank 35, n is 1 and the merged
                                    // array holds 20 rows, then null, then the lookup rows.
                                    if (result2.teams[0].position > 21) n = 1;
                                    LeaderboardTeamsArray merged = new LeaderboardTeamsArray().setDefaultValues();
                                    // Paging comes from the first page, so limit and totalCount
                                    // describe the whole ranking, not the name lookup.
                                    merged.paging = result.paging;
                                    merged.teams = new TeamShallowEntity[result.teams.length + result2.teams.length + n];
                                    System.arraycopy(result.teams, 0, merged.teams, 0, result.teams.length);
                                    if (n == 1) {
                                        TeamShallowEntity[] dots = new TeamShallowEntity[1];
                                        dots[0] = null;
                                        // This null entry is the gap row that TeamsAdapter draws
                                        // as the three-dots icon.
                                        System.arraycopy(dots, 0, merged.teams, result.teams.length, 1);
                                        System.arraycopy(result2.teams, 0, merged.teams, result.teams.length + 1, result2.teams.length);
                                    } else {
                                        System.arraycopy(result2.teams, 0, merged.teams, result.teams.length, result2.teams.length);
                                    }

                                    showTeams(merged, pullToRefresh);
                                } else {
                                    showTeams(result, pullToRefresh);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, null).setCountry(activity.getCountryCode()).setName(AppPreferences.getUser().team.name).setLimit(5).setTopic(activity.getCategory()).setMonth(activity.getDateParam()).execute(getActivity());
                } else {
                    showTeams(result, pullToRefresh);
                }
            }

        }, null).setCountry(activity.getCountryCode()).setLimit(20).setOffset(getOffset()).setTopic(activity.getCategory()).setMonth(activity.getDateParam()).execute(getActivity());
    }

    /**
     * Both response paths end here; result.teams may hold a null gap entry and looked-up rows,
     * which count toward the item count but not toward the offset once the limit caps it.
     */
    private void showTeams(LeaderboardTeamsArray result, boolean pullToRefresh) {
        // The offset counts the rows of the first page, not the gap and the appended teams. The
        // merged example above moves it by 20.
        setOffset(Math.min(result.teams.length, result.paging.limit));
        // A normal load builds a new adapter wrapped in a LoadMoreAdapter. A refresh fills the
        // bare adapter that emptied the list and wraps it again.
        if (!pullToRefresh) {
            adapter = new TeamsAdapter(result.teams);
            loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment) self, false);
            recyclerView.setAdapter(loadMoreAdapter);
        } else {
            adapter.setTeams(result.teams);
            stopRefreshing();
            loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, (RecyclerFragment) self, false);
            recyclerView.setAdapter(loadMoreAdapter);
            adapter.notifyDataSetChanged();
        }
        // Tells the LoadMoreAdapter whether more rows remain: with offset 20 and totalCount 57
        // loading stays on; with totalCount 20 it stops.
        loadMoreAdapter.finishLoading(getOffset() < result.paging.totalCount);
        if (adapter.getItemCount() == 0) {
            // An empty list shows the no-squads message, whose retry reloads from scratch with the
            // progress indicator.
            showEmptyButton(true, getString(R.string.no_squads), null, v -> onRetryClicked(v));
        } else {
            showEmptyButton(false, null, null, null);
        }
    }

    private void onRetryClicked(View v) {
        prepareVisible(false);
    }

    @Override
    public void onLoadMore() {
        // Next page: 20 teams from the current offset, with the country added only when the
        // activity's country filter is on.
        LeaderboardTeamsRequest request = new LeaderboardTeamsRequest(new ServerSuccessListener<LeaderboardTeamsArray>() {
            @Override
            public void onSuccessResponse(String response, LeaderboardTeamsArray result, int requestId) {
                handleResponse(response, result, requestId);
            }

            public void handleResponse(String response, LeaderboardTeamsArray result, int requestId) {
                // The gap and the appended rows give way to the next page, which holds their places.
                adapter.teams.subList(getOffset(), adapter.teams.size()).clear();
                // With 24 rows and offset 20, rows 20 to 23 are removed, a 20-row page is added,
                // and the offset becomes 40.
                setOffset(getOffset() + result.teams.length);
                adapter.addTeams(result.teams);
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
    class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamViewHolder> {
        private ArrayList<TeamShallowEntity> teams;

        class TeamViewHolder extends RecyclerView.ViewHolder {
            public TextViewWithFont nameView, positionView, winsView;
            ImageView icon, moreIcon;

            TeamViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
                positionView = view.findViewById(R.id.position);
                winsView = view.findViewById(R.id.number);
                icon = view.findViewById(R.id.image);
                moreIcon = view.findViewById(R.id.three_dots);
            }
        }

        @Override
        public void onBindViewHolder(TeamViewHolder holder, int position) {
            bindTeam(holder, position);
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        TeamsAdapter(TeamShallowEntity[] teams) {
            setTeams(teams);
        }

        /**
         * Replaces the list with a fresh copy of the array and does not notify; the caller
         * installs the adapter or calls notifyDataSetChanged itself.
         */
        void setTeams(TeamShallowEntity[] teams) {
            this.teams = new ArrayList<>();
            Collections.addAll(this.teams, teams);
        }

        /**
         * Appends and redraws every row, since onLoadMore has also just trimmed the tail.
         */
        void addTeams(TeamShallowEntity[] teams) {
            Collections.addAll(this.teams, teams);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count is capped at 9999; entries past that stay in the list but are never bound.
            return Math.min(9999, teams.size());
        }

        public TeamViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_row, parent, false);
            TeamViewHolder holder = new TeamViewHolder(view);
            // Holders are not kept for reuse, so each bound row gets its own inflated view.
            holder.setIsRecyclable(false);
            return holder;
        }

        public void bindTeam(TeamViewHolder holder, int position) {
            final TeamShallowEntity team = teams.get(position);
            // A null entry is the gap row: the background is removed and only the three-dots icon
            // shows.
            if (team == null) {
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
            // forms for the user's own team.
            boolean isMe = team.teamId.equals(currentTeamId);

            holder.itemView.setBackgroundResource(isMe ? R.drawable.circle_weak_yello : R.drawable.circle_white);
            holder.positionView.setText(team.position + ".");
            holder.positionView.setTypeface(isMe ? activity.extendedBoldFont : activity.extendedFont);
            holder.nameView.setText(team.name);
            holder.nameView.setTypeface(isMe ? activity.boldFont : activity.regularFont);
            holder.winsView.setTypeface(isMe ? activity.futuraBoldFont : activity.futuraFont);
            // The click handler captures the position at bind time; openTeam ignores the gap row.
            holder.itemView.setOnClickListener(v -> openTeam(position, v));

            // Picks the icon for the team categories; any other category leaves the layout's image
            // unchanged.
            switch (((LeaderboardActivity) getActivity()).getCategory()) {
                case "militant": {
                    holder.icon.setImageResource(R.drawable.time);
                    break;
                }
                case "lord": {
                    holder.icon.setImageResource(R.drawable.size_icon);
                    break;
                }
                case "avenger": {
                    holder.icon.setImageResource(R.drawable.player_attack);
                    break;
                }
                case "resistant": {
                    holder.icon.setImageResource(R.drawable.player_attack);
                    break;
                }
                case "strategist": {
                    holder.icon.setImageResource(R.drawable.size_icon);
                    break;
                }
            }

            // A null count shows blank; otherwise the parsed float is truncated to an int before
            // formatting, so 12.9 shows as 12.
            if (team.wins == null) {
                holder.winsView.setText("");
            } else {
                float wins = AppUtils.parseFloatSafe(team.wins);
                holder.winsView.setText("" + AppUtils.formatInt((int) wins));
            }

        }

        private void openTeam(int position, View v) {
            if (teams.get(position) != null)
                TeamDetailsActivity.open(getActivity(), teams.get(position).teamId);
        }
    }
}
