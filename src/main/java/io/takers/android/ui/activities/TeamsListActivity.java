/*
 * Shows a searchable, paged list of teams: each request asks for 20 teams starting at the offset
 * held by the page counter (getPage), and scrolling to the end asks for the next 20. resetPaging
 * either rebuilds the adapters (first load, retry, leaving search) or swaps the rows in place
 * (each edit in the search bar), while onLoadMore appends rows. The page counter, the filter
 * string and the adapter are shared by all of these, so a caller that wants a fresh list sets the
 * page to 0 before calling resetPaging. Tapping a row opens that team's details.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.TeamsSearchRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class TeamsListActivity extends BaseListActivity {

    /**
     * Inner adapter holding the team rows; a full load creates it and later search edits and
     * load-more replies reuse it.
     */
    private TeamsAdapter adapter;

    EditText searchBar;
    /**
     * Search text sent with every request; empty means no filter, and back press resets it to
     * empty.
     */
    String filter = "";

    /**
     * With excludeLoadMore false, the loading state is shown and the reply builds new adapters.
     * With true, the reply reuses the existing adapter, so it relies on an earlier full load
     * having created adapter and listAdapter. The request always asks for 20 teams starting at
     * getPage().
     */
    @Override
    public void resetPaging(boolean excludeLoadMore) {
        super.resetPaging(excludeLoadMore);
        if (!excludeLoadMore) {
            startConnection();
        }
        new TeamsSearchRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String response, JsonEntity responseData, int requestId) {
                onTeamsLoaded(response, (TeamsArray) responseData, requestId);
            }

            public void onTeamsLoaded(String response, TeamsArray teams, int requestId) {
                stopRefreshing();
                // This reply replaces the list, so the counter is set to the number of teams
                // received, and stays a row offset however many searches were in flight.
                setPage(teams.teamEntities.length);
                // A full load wraps a new TeamsAdapter in a LoadMoreAdapter that calls back
                // onLoadMore; a search edit only swaps the rows and notifies.
                if (!excludeLoadMore) {
                    adapter = new TeamsAdapter(teams.teamEntities);
                    listAdapter = new LoadMoreAdapter(self, adapter, (LoadMoreAdapter.LoadMoreListener) self, false);
                    recyclerView.setAdapter(listAdapter);
                } else {
                    adapter.setTeams(teams.teamEntities);
                    stopRefreshing();
                    adapter.notifyDataSetChanged();
                }
                // More rows remain while the offset is below the server's total. For example, 20
                // received of 35 gives true and keeps the load-more row.
                listAdapter.finishLoading(getPage() < teams.paging.totalCount);
                // When this branch runs, the page is already 0 because the reply held no teams, so
                // the retry's full reload starts from the first row with the current filter.
                if (adapter.getItemCount() == 0) {
                    showEmptyState(true, getString(R.string.no_squads), null,(v) -> retry(v));
                } else {
                    showEmptyState(false, null, null, null);
                }
            }

            private void retry(View v) {
                resetPaging(false);
            }

        }, null)
                .setFilter(filter)
                .setLimit(20)
                .setOffset(getPage())
                .execute(this);
    }

    /**
     * Fetches the next 20 teams after those already shown, using the same filter. With 40 shown
     * and a total of 45, the request uses offset 40, the reply of 5 moves the page to 45, and
     * finishLoading(false) stops further loading.
     */
    @Override
    public void onLoadMore() {
        new TeamsSearchRequest(new ServerSuccessListener() {
            @Override
            public void onSuccessResponse(String response, JsonEntity responseData, int requestId) {
                onMoreTeamsLoaded(response, (TeamsArray) responseData, requestId);
            }

            public void onMoreTeamsLoaded(String response, TeamsArray teams, int requestId) {
                setPage(getPage() + teams.teamEntities.length);
                adapter.appendTeams(teams.teamEntities);
                listAdapter.finishLoading(
                        getPage() < teams.paging.totalCount
                );
            }
        }, null)
                .setFilter(filter)
                .setLimit(20)
                .setOffset(getPage())
                .execute(self);
    }

    /**
     * While the search bar is open, back closes it and reloads the unfiltered list from the first
     * row instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            filter = "";
            setPage(0);
            resetPaging(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teams_list);
        setupList(true);
        // Starts the first full load with an empty filter, showing the loading state.
        resetPaging(false);

        View searchButton = findViewById(R.id.search_button);
        searchBar = findViewById(R.id.search_bar);

        searchButton.setOnClickListener((v) -> onSearchClick(v));

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, including clearing the text, restarts the search from offset 0 with the
            // new filter and swaps the rows in the existing adapter; each keystroke sends its own
            // request.
            @Override
            public void afterTextChanged(Editable s) {
                setPage(0);
                filter = s.toString();
                resetPaging(true);
            }
        });

    }

    /**
     * Toggles the search bar. Closing it here keeps the current filter and rows, since only back
     * press clears them. Opening it focuses the bar and shows the keyboard.
     */
    private void onSearchClick(View v) {
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchBar.setFocusable(true);
            AppUtils.showSoftInputOnFocus(self, searchBar);
        }
    }

    /**
     * Keeps its own ArrayList of teams, which setTeams replaces and appendTeams extends. After
     * setTeams the caller must notify; appendTeams notifies by itself.
     */
    class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamHolder> {

        private ArrayList<TeamEntity> teams;

        TeamsAdapter(TeamEntity[] teamsArray) {
            setTeams(teamsArray);
        }

        /**
         * Builds a new ArrayList from the array's elements, so later appends go into the list and
         * not into the reply's array.
         */
        void setTeams(TeamEntity[] teamsArray) {
            teams = new ArrayList<>();
            Collections.addAll(teams, teamsArray);
        }

        void appendTeams(TeamEntity[] teamsArray) {
            getItemCount();
            Collections.addAll(teams, teamsArray);
            notifyDataSetChanged();
        }

        @Override
        public TeamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_teams_list_row, parent, false);
            TeamHolder holder = new TeamHolder(view);
            // Holders are marked non-recyclable, so the RecyclerView does not hand them to other
            // rows.
            holder.setIsRecyclable(false);
            return holder;
        }

        @Override
        public void onBindViewHolder(TeamHolder holder, int position) {
            final TeamEntity team = teams.get(position);
            holder.nameView.setText(team.name);
            holder.membersCountView.setText("" + team.memberCount);
            // An opened value of "1" marks an open team: the lock is hidden and, when openedMinXp
            // is not "0", the required points are shown. Closed teams show the invite-only text.
            // An open team with openedMinXp "0" leaves detailsView with the text it already has.
            holder.lockView.setVisibility(team.opened.equals("1") ? View.GONE: View.VISIBLE);
            holder.countryView.setText(team.country);
            if (team.opened.equals("1")) {
                if (!team.openedMinXp.equals("0")) {
                    holder.detailsView.setText(getString(R.string.required_points_) + team.openedMinXp );
                }
            } else {
                holder.detailsView.setText(R.string.by_invite_only);
            }

            // A team without a flag passes a null URL to the image binder.
            String flagURL = team.flag == null ? null : team.flag.URLs.getMedium();
            App.bindImageWithClick(holder.flagView, flagURL, false, team);

            // The listener keeps the position as it was when the row was bound.
            holder.itemView.setOnClickListener((v) -> onTeamClicked(position, v));

        }

        private void onTeamClicked(int position, View v) {
            if (teams.get(position) != null) {
                TeamDetailsActivity.open(self, teams.get(position).teamId);
            }
        }

        /**
         * Caps the shown rows at 9999; teams beyond that stay in the list but are never bound.
         */
        @Override
        public int getItemCount() {
            return Math.min(9999, teams.size());
        }

        /**
         * Caches the row's child views so binding does not search the layout each time.
         */
        class TeamHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView membersCountView;
            public TextView detailsView;
            public TextView countryView;
            public ImageView flagView;
            public ImageView lockView;

            TeamHolder(View itemView) {
                super(itemView);
                this.nameView = itemView.findViewById(R.id.name);
                this.membersCountView = itemView.findViewById(R.id.members_count);
                this.detailsView = itemView.findViewById(R.id.details);
                this.countryView = itemView.findViewById(R.id.country);
                this.flagView = itemView.findViewById(R.id.flag_image);
                this.lockView = itemView.findViewById(R.id.lock_image);

            }
        }

    }


}
