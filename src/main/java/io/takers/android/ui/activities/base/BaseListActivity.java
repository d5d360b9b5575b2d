/*
 * Base for screens built around one vertical RecyclerView fed by a LoadMoreAdapter, and tracks
 * which page of data comes next. setupList must run after the layout is set: it finds the list and
 * either links pull-to-refresh, which resets the page to 0, or disables the swipe container.
 * Subclasses move the page with advancePage or setPage, and call showEmptyState when there is
 * nothing to list.
 */
package io.takers.android.ui.activities.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.globals.AppUtils;

public abstract class BaseListActivity extends BaseActivity implements LoadMoreAdapter.LoadMoreListener
{
    public RecyclerView recyclerView;
    public LoadMoreAdapter listAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Set only when setupList is called with swipeToRefresh true, so it may stay null.
     */
    private SwipeRefreshLayout swipeRefresh;
    private int page = 0;

    /**
     * Moves the page by offset: page 2 with offset 1 becomes 3.
     */
    public void advancePage(int offset)
    {
        this.page += offset;
    }

    public void setupList(boolean swipeToRefresh)
    {
        recyclerView = getContentRoot().findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (swipeToRefresh)
        {
            swipeRefresh = AppUtils.setupSwipeRefresh(
                    getContentRoot(), recyclerView, this::onRefresh);
        } else
        {
            // Without pull-to-refresh, the container stays in the layout but ignores swipes.
            findViewById(R.id.swipeContainer).setEnabled(false);
        }
    }

    private void onRefresh()
    {
        resetPaging(true);
    }

    public void resetPaging(boolean reset)
    {
        page = 0;
    }

    public void stopRefreshing()
    {
        // The null check covers lists set up without pull-to-refresh.
        if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void resetPage()
    {
        page = 0;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void showEmptyState(boolean visible, String title,
                               String desc, View.OnClickListener onClickListener)
    {
        TextView emptyLayout = getContentRoot().findViewById(R.id.emptyButton);
        if (emptyLayout != null)
        {
            if (visible)
            {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout.setText(title);
                if (onClickListener != null)
                {
                    emptyLayout.setOnClickListener(onClickListener);
                } else
                {
                    // Without a listener the button loses its background; a listener set by an
                    // earlier call stays attached.
                    emptyLayout.setBackground(null);
                }
            } else
            {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
