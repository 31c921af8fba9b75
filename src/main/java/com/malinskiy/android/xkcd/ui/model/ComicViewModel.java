/*
 * View contract for a single comic screen: error, progress, cursor content, favourite icon and
 * toolbar title.
 */
package com.malinskiy.android.xkcd.ui.model;

import android.database.Cursor;

public interface ComicViewModel {
    public void showError(String errorMessage);

    public void showProgress();

    public void hideProgress();

    public void setComicCursor(Cursor cursor);

    public void setFavouriteIcon(boolean isFavourite);

    public void setToolbarText(String title, String date);
}
