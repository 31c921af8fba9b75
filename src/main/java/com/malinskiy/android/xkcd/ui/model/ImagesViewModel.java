/*
 * View contract for the comic grid: progress, errors, info messages, empty state, adapter binding
 * and cancelling image downloads.
 */
package com.malinskiy.android.xkcd.ui.model;

import com.malinskiy.android.xkcd.adapter.ComicAdapter;

public interface ImagesViewModel {
    void cancelPictureDownloads();

    void hideNothingFound();

    void showNothingFound();

    void attachAdapter(ComicAdapter comicAdapter);

    void showProgress();

    void hideProgress();

    void showError(String errorString);

    void showInfo(String snackbarInfo);
}
