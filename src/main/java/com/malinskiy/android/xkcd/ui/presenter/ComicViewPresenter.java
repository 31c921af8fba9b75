/*
 * Lifecycle, setup, favourite and paging callbacks that a comic screen forwards to its presenter.
 */
package com.malinskiy.android.xkcd.ui.presenter;

public interface ComicViewPresenter {
    public void onResume();

    public void onPause();

    public void onSetup(boolean transitionEnabled, String selection, String[] selectionArguments, String sortOrder, int comicId, int comicPosition);

    public void onFavouriteClicked();

    void onCurrentComicChanged(int comicId, int comicPosition);

    void onTransitionAnimationFinished();
}
