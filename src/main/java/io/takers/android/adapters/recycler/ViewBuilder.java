package io.takers.android.adapters.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes a header view laid over a RecyclerView follow the list's scroll: the header moves up by
 * the list's scroll offset until only minHeight of it is left.
 */
public class ViewBuilder {
    private final RecyclerView recyclerView;
    private View header;
    private int minHeight;

    private ViewBuilder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static ViewBuilder attachTo(RecyclerView recyclerView) {
        return new ViewBuilder(recyclerView);
    }

    public ViewBuilder setHeader(int viewId, ViewGroup root) {
        header = root.findViewById(viewId);
        return this;
    }

    public ViewBuilder setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public void build() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int maxShift = Math.max(0, header.getHeight() - minHeight);
                header.setTranslationY(-Math.min(rv.computeVerticalScrollOffset(), maxShift));
            }
        });
    }
}
