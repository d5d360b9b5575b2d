/*
 * Base for list screens: once the view exists it finds the recycler view, gives it a vertical
 * linear layout and wires pull-to-refresh so that a swipe calls prepareVisible(true).
 * prepareVisible resets the paging offset to zero and builds a new error listener. Subclasses
 * track loaded items through getOffset and addOffset and hand errorListener to their requests.
 */
package io.takers.android.ui.fragments.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.globals.AppUtils;

public abstract class RecyclerFragment extends BaseFragment implements LoadMoreAdapter.LoadMoreListener
{
	protected RecyclerView recyclerView;
	protected LoadMoreAdapter loadMoreAdapter;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Number of items loaded so far: every prepareVisible sets it to 0 and addOffset grows it,
	 * e.g. two pages of 20 give 40.
	 */
	private int offset = 0;
	protected ServerErrorListener errorListener;


	protected void addOffset(int count)
	{
		offset += count;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The layout must hold an R.id.recyclerView; getView already returns the view here because
		// onViewCreated runs after onCreateView.
		recyclerView = getView().findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		initRefresh(getView());
	}

	protected void initRefresh(View view)
	{
		// stopRefreshing checks this field for null, since it can be called before onViewCreated
		// has set it.
		refreshLayout = AppUtils.setupSwipeRefresh(view, recyclerView, new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				prepareVisible(true);
			}

		});

	}

	@Override
	public void prepareVisible(final boolean refresh)
	{
		offset = 0;

		// The listener captures refresh, so an error during a swipe refresh stops the spinner,
		// while an error on a first showing leaves it alone. A new listener replaces the old one
		// on each call.
		errorListener = new ServerErrorListener()
		{

			@Override
			public void onErrorResponse(ServerRequestError error)
			{
				if (refresh)
				{
					stopRefreshing();
				}
			}

		};
	}

	protected void stopRefreshing()
	{
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
		}
	}


	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	protected void showEmptyButton(boolean show, String buttonText, String text, View.OnClickListener listener)
	{
		// Nothing happens when the view is gone or the layout has no emptyButton.
		if (getView() != null)
		{
			TextView button = getView().findViewById(R.id.emptyButton);
			if (button != null)
			{
				if (show)
				{
					button.setVisibility(View.VISIBLE);
					button.setText(buttonText);
					if (listener != null)
					{
						button.setOnClickListener(listener);
					}
					else
					{
						// With no listener the background is removed, and so is a listener set on an
						// earlier call.
						button.setBackground(null);
						button.setOnClickListener(null);
					}
				}
				else
				{
					button.setVisibility(View.GONE);
				}
			}
		}
	}

}
