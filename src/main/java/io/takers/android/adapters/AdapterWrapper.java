package io.takers.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecylerView.Adapter decorator.
 * Use this to add functionality to an existing RecyclerView.Adapter without having to rewrite the apdater.
 * Simply override the methods you need.
 */
public class AdapterWrapper extends RecyclerView.Adapter {
    private final RecyclerView.Adapter adapter;

    /**
     * This observer is never unregistered, so the wrapped adapter keeps the wrapper reachable for
     * as long as it lives. Positions are passed through unchanged.
     */
    public AdapterWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;


        // setup a "notify*" method respectively
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                AdapterWrapper.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                AdapterWrapper.this.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                AdapterWrapper.this.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                AdapterWrapper.this.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only from and to are passed on; itemCount is dropped, so a multi-item move is
                // reported as one item.
                AdapterWrapper.this.notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    /**
     * The stable-id setting is this wrapper's own, as the RecyclerView reads it here; the ids
     * still come from the wrapped adapter.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    /**
     * Observers attach to this wrapper, so a RecyclerView using it hears the wrapper's own
     * notifications and, through the observer set in the constructor, the wrapped adapter's.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Subclasses use this to reach the wrapped adapter's own count, e.g. LoadMoreAdapter places
     * its Loading slot at that position.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
