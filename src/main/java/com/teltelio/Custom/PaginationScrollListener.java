/*
 * Scroll listener that triggers paging near the end of a LinearLayoutManager list. On each scroll
 * it asks the subclass whether a page is loading or the last page is shown. If neither holds and
 * the list end is on screen, it calls loadMoreItems.
 */
package com.teltelio.Custom;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls loadMoreItems once the last item is on screen, unless a page is loading or the last page
 * is already shown.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // For example, with 10 items, the first visible item at position 6 and 4 children laid
        // out, 4 + 6 >= 10 starts a load. A position of -1 means nothing is laid out yet, so no
        // load starts.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && layoutManager.getChildCount() + firstVisibleItemPosition >= layoutManager.getItemCount()) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
