/*
 * Grid screen callbacks: lifecycle, refresh, search, filter modes, item clicks with their position
 * and on-screen size, and the options button.
 */
package com.malinskiy.android.xkcd.ui.presenter;

public interface GridViewPresenter {
    enum FILTER_MODE{
        ALL,
        UNREAD,
        FAVOURITES,
        READ,
    };

    public void onResume();

    public void onPause();

    public void onRefresh(boolean userForced);

    public void search(String query);

    public void onFilter(FILTER_MODE mode);

    public void onSearchClose();

    public void onSearchOpen();

    public void onItemClicked(int position, int orientation, int[] screenLocation, int viewWidth, int viewHeight);

    public void onOptionsClicked();
}
