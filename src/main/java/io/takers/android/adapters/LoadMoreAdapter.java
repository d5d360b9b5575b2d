package io.takers.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.takers.android.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper for a RecyclerView Adapter that will be used for endless scrolling.
 * Allows to show a "Loading" item at the end or the beginning of the list, and sends an event to an event listener if
 * conditions are met.
 */
public class LoadMoreAdapter extends AdapterWrapper {

    // The position where "loading" is set (either the top or the bottom of the list)
    private boolean loadingAtTop;

    // This indicates that the app is currently in the loading process, and prevents from calling onLoadMore twice for one event
    private AtomicBoolean loadRequested;

    private final Context context;
    private final int layoutRes;
    private LoadMoreListener listener;
    private AtomicBoolean loading;

    public LoadMoreAdapter(Context context, RecyclerView.Adapter adapter, LoadMoreListener listener,
                           boolean loadingAtTop) {
        this(context, adapter, listener, R.layout.item_loading, true, loadingAtTop);
    }

    public LoadMoreAdapter(Context context, RecyclerView.Adapter adapter, LoadMoreListener listener,
                           int layoutRes, boolean initialLoading, boolean loadingAtTop) {
        super(adapter);
        this.context = context;
        this.listener = listener;
        this.layoutRes = layoutRes;
        // initialLoading decides whether the Loading item shows before the first page arrives; the
        // short constructor passes true.
        this.loading = new AtomicBoolean(initialLoading);
        this.loadingAtTop = loadingAtTop;
        loadRequested = new AtomicBoolean(false);
    }

    public void stopLoading() {
        setLoading(false);
    }

    /**
     * Sets the "loading" flag, which decides whether the "Loading" item is shown.
     */
    private void setLoading(boolean show) {
        // Observers are told when the flag changes, so the extra row appears or disappears at once.
        if (loading.getAndSet(show) != show) {
            int slot = loadingAtTop ? 0 : getAdapter().getItemCount();
            if (show) notifyItemInserted(slot); else notifyItemRemoved(slot);
        }
    }

    /**
     * Finish loading, and eventually, remove or not the Loading item.
     */
    public void finishLoading(boolean morePageAvailable) {
        loadRequested.set(false);
        // false hides the Loading item for good; true keeps it, so binding it again asks for the
        // next page.
        setLoading(morePageAvailable);
    }

    /**
     * Start the loading process, so that the Loading item is displayed.
     */
    public void startLoading() {
        // Clearing loadRequested lets the next bind of the Loading item call onLoadMore again.
        loadRequested.set(false);
        setLoading(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 999 is the view type of the "Loading" item
        if (viewType == 999) {
            // This holder is never bound to data; binding it only triggers a load.
            return new LoadingViewHolder(createLoadingView(parent));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        if (type == 999) {
            // if another loading isn't already in progress, start one.
            if (!loadRequested.get()) {
                // Set before calling the listener, so a re-bind during onLoadMore does not fire a
                // second request. Only finishLoading or startLoading clears it.
                loadRequested.set(true);
                listener.onLoadMore();
            }
        } else {
            super.onBindViewHolder(holder, loading.get() && loadingAtTop ? position - 1 : position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!loading.get()) {
            return super.getItemViewType(position);
        }

        // In top mode getItemCount adds a slot before the wrapped items, so they move down by one.
        if (loadingAtTop) {
            // returns the loading type for 0, and the original type of the item above for any other position
            return position != 0
                    ? super.getItemViewType(position - 1) : 999;
        } else {
            // The slot just past the wrapped items is the extra one from getItemCount. With 10
            // items, positions 0-9 come from the adapter and 10 is the Loading item.
            return position != getAdapter().getItemCount()
                    ? super.getItemViewType(position) : 999;
        }
    }

    @Override
    public int getItemCount() {
        // number of items the adapter displays. +1 if loading is supposed to be shown (at the top or the bottom)
        return super.getItemCount() + (loading.get() ? 1 : 0);
    }

    // create the loading progress view
    private View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutRes, parent, false);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
