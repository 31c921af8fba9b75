/*
 * Presents one comic screen: it loads a filtered, sorted cursor of comics through a LoaderManager
 * and pushes it to the ComicActivity view. onSetup stores the query in startBundle, and onResume
 * and onPause start and destroy the loader. The cursor is held back until any entry transition
 * finishes. Flipping the favourite flag and marking a comic read run off the UI thread. Both write
 * through the ContentResolver, record the id in mutatedIds and restart the loader on the UI
 * thread. The query is widened with those ids, so a changed comic stays in the list even when it
 * no longer matches the filter.
 */
package com.malinskiy.android.xkcd.ui.presenter.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.XkcdApplication;
import com.malinskiy.android.xkcd.provider.ComicCursorUtils;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.malinskiy.android.xkcd.ui.ComicActivity;
import com.malinskiy.android.xkcd.ui.model.ComicViewModel;
import com.malinskiy.android.xkcd.ui.presenter.ComicViewPresenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ComicViewPresenterImpl implements ComicViewPresenter,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final int COMIC_LOADER = 1;
    private static final String KEY_SELECTION = "KEY_SELECTION";
    private static final String KEY_SELECTION_ARGUMENTS = "KEY_SELECTION_ARGUMENTS";
    private static final String KEY_SORT_ORDER = "KEY_SORT_ORDER";

    @App
    protected XkcdApplication application;
    @RootContext
    protected ComicActivity activity;
    /**
     * Built by onSetup, which must run before onResume; every restartLoader passes this same
     * bundle to onCreateLoader.
     */
    private Bundle startBundle;
    private Cursor cursor;
    private boolean isTransitionFinished;
    private int comicId;
    private int previousComicId;
    private int comicPosition;
    private ComicViewModel viewModel;
    /**
     * Written from background tasks and read while building the loader query on the UI thread,
     * hence a copy-on-write list; ids are never removed, and repeats only repeat entries in the IN
     * list.
     */
    private List<Integer> mutatedIds = new CopyOnWriteArrayList<>();

    @AfterInject
    void setup() {
        // The hosting ComicActivity acts as the view for every callback.
        viewModel = activity;
    }

    @Override
    public void onResume() {
        restartLoader();
    }

    @Override
    public void onPause() {
        // Destroying the loader triggers onLoaderReset, which drops the cursor; onResume builds it
        // again from startBundle.
        activity.getSupportLoaderManager().destroyLoader(COMIC_LOADER);
    }

    @Override
    public void onSetup(boolean enableTransition, String selection, String[] selectionArguments,
                        String sortOrder, int comicId, int comicPosition) {
        this.comicId = comicId;
        this.comicPosition = comicPosition;
        // Called after the fields are set, so it sees the new id when checking previousComicId.
        onCurrentComicChanged(comicId, comicPosition);

        startBundle = new Bundle(3);
        startBundle.putString(KEY_SELECTION, selection);
        startBundle.putStringArray(KEY_SELECTION_ARGUMENTS, selectionArguments);
        startBundle.putString(KEY_SORT_ORDER, sortOrder);

        // Without a transition the progress shows until onLoadFinished hides it; with one, the
        // progress stays hidden and the loaded cursor waits for onTransitionAnimationFinished.
        isTransitionFinished = !enableTransition;
        if (isTransitionFinished) {
            viewModel.showProgress();
        } else {
            viewModel.hideProgress();
        }
    }

    @Override
    public void onFavouriteClicked() {
        viewModel.showProgress();
        // Progress is shown here on the UI thread, and the background task hides it whether it
        // succeeds or fails.
        flipFavourite();
    }

    @Override
    public void onCurrentComicChanged(int comicId, int comicPosition) {
        this.comicId = comicId;
        this.comicPosition = comicPosition;
        // Leaving a comic marks it read: updateReadStatus runs for the id being left, and -1
        // disables this.
        if (previousComicId != -1 && previousComicId != comicId) {
            updateReadStatus(previousComicId);
            previousComicId = comicId;
        }
    }

    @Override
    public void onTransitionAnimationFinished() {
        isTransitionFinished = true;
        // Delivers any cursor that arrived while the animation was still running.
        setViewCursor();
    }

    @Background
    void flipFavourite() {
        // -1 means no current comic, so there is nothing to flip.
        if (comicId == -1) {
            viewModel.showError(application.getString(R.string.unexpected_error));
            viewModel.hideProgress();
            return;
        }
        ContentResolver cr = application.getContentResolver();
        Uri uri = Uri.parse(ComicProvider.COMIC_URI);
        Cursor cursor = cr.query(uri, null, "_id = ?",
                new String[]{String.valueOf(comicId)}, null
        );
        // A single pass loop; each early return closes the cursor itself.
        do {
            if (!cursor.moveToFirst()) {
                viewModel.showError(application.getString(R.string.unexpected_error));
                viewModel.hideProgress();
                cursor.close();
                return;
            }
            boolean isFavourite = ComicCursorUtils.isFavourite(cursor);
            ContentValues cv = new ContentValues(1);
            // Writes the opposite of the stored flag, so a favourite (1) becomes 0 and a
            // non-favourite becomes 1.
            cv.put(ComicProvider.Comic.IS_FAVOURITE, isFavourite ? 0 : 1);
            // Recorded before the update, so the restarted query keeps this comic even if a
            // favourites filter no longer matches it.
            mutatedIds.add(comicId);
            cr.update(uri, cv, "_id = ?", new String[]{String.valueOf(comicId)});
            viewModel.hideProgress();
            // Runs through the UI-thread override, so a background caller can safely restart the
            // loader.
            restartLoader();
        } while (false);
        cursor.close();
    }

    @UiThread
    void restartLoader() {
        activity.getSupportLoaderManager().restartLoader(COMIC_LOADER, startBundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any loader id other than COMIC_LOADER yields null.
        CursorLoader cursorLoader = null;
        switch (id) {
            case COMIC_LOADER:
                Uri uri = Uri.parse(ComicProvider.COMIC_URI);

                String selection = args.getString(KEY_SELECTION);
                // Appends the mutated ids to the caller's filter, so rows changed on this screen
                // stay loaded.
                selection = appendMutatedToSelection(selection);

                String[] selectionArguments = args.getStringArray(KEY_SELECTION_ARGUMENTS);
                String sortOrder = args.getString(KEY_SORT_ORDER);
                cursorLoader = new CursorLoader(activity, uri, null, selection,
                        selectionArguments,
                        sortOrder
                );
                break;
        }
        return cursorLoader;
    }

    /**
     * With an empty or null selection every row already matches, so the input is returned
     * unchanged. For example, "is_read = 0" with mutated ids 12 and 40 becomes "is_read = 0 or _id
     * in (12, 40)".
     */
    private String appendMutatedToSelection(String selection) {
        //Make a strict condition - or if something was mutated
        if (mutatedIds.size() != 0 && !TextUtils.isEmpty(selection)) {
            StringBuilder sb = new StringBuilder();
            sb.append(" or _id in (");
            for (int id : mutatedIds) {
                sb.append(id);
                sb.append(", ");
            }
            sb.delete(sb.length() - 2, sb.length()); //Remove the last occurrence of ", "
            sb.append(")");
            // The clause is appended as raw text, so the caller's selection should be a complete
            // condition for the OR to apply at the top level.
            selection = selection.concat(sb.toString());
        }
        return selection;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case COMIC_LOADER:
                // Kept even during a transition, so setViewCursor can use it when the animation
                // ends.
                this.cursor = cursor;
                Log.d(ComicViewPresenterImpl.class.getSimpleName(),
                        "Cursor size is " + cursor.getCount()
                );
                if (isTransitionFinished) {
                    setViewCursor();
                    viewModel.hideProgress();
                }
                break;
        }
    }

    void setViewCursor() {
        // A null cursor means no load has finished yet, or the loader was reset.
        if (cursor != null) {
            // Moving to the first row before handing over the cursor; an empty result is reported
            // as an error instead.
            if (cursor.moveToFirst()) {
                viewModel.setComicCursor(cursor);
                viewModel.hideProgress();
            } else {
                viewModel.showError("Error loading comic");
            }
        }
    }

    /**
     * Runs 300 ms after the switch, in the background, so quick paging does not block the UI
     * thread.
     */
    @Background(delay = 300)
    void updateReadStatus(int comicId) {
        ContentResolver cr = application.getContentResolver();
        Uri uri = Uri.parse(ComicProvider.COMIC_URI);
        Cursor cursor =
                cr.query(uri, null, "_id = ?", new String[]{String.valueOf(comicId)},
                        null
                );
        do {
            if (!cursor.moveToFirst()) {
                // A missing row only clears the progress; nothing is written.
                viewModel.hideProgress();
            } else {
                boolean isRead = ComicCursorUtils.isRead(cursor);
                // Only unread comics are written, so revisiting a read comic does not restart the
                // loader.
                if (!isRead) {
                    ContentValues cv = new ContentValues(1);
                    cv.put(ComicProvider.Comic.IS_READ, 1);
                    mutatedIds.add(comicId);
                    cr.update(uri, cv, "_id = ?", new String[]{String.valueOf(comicId)});
                    restartLoader();
                }
            }
        } while (false);
        cursor.close();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The old cursor belongs to the loader and may be closed, so both the presenter and the
        // view drop it.
        cursor = null;
        viewModel.setComicCursor(null);
    }

}
