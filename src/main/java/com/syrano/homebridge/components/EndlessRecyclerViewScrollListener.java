package com.syrano.homebridge.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when scrolling nears the end of the list. Needs a LinearLayoutManager, because
 * onScrolled casts to one.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;
    // Is enabled
    private boolean isEnabled = true;

    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();

        int lastVisibleItemPosition = ((LinearLayoutManager)mLayoutManager).findLastVisibleItemPosition();

        int visibleItemCount = view.getChildCount();

        // Once the item count has grown past the last known total,
        // the previous load has finished
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if( isEnabled && !loading && (totalItemCount - visibleItemCount)
                <= (lastVisibleItemPosition + visibleThreshold)) {
            // Example: 40 items, 10 visible and last visible position 35 give 30 <= 40, so a page
            // is requested. loading then blocks further calls until the count grows past 40.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * Call after clearing or replacing data, so the next load is measured from the new count.
     */
    public void reset(int previousTotalItems, boolean theLoading) {
        previousTotalItemCount = previousTotalItems;
        loading = theLoading;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    public void setEnabled(boolean theIsEnabled) {
        isEnabled = theIsEnabled;
    }
}
