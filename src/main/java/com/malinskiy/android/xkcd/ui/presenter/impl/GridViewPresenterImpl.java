/*
 * Drives a grid of comics: it starts syncs, runs cursor loaders over the comic provider for either
 * the full list or a search, and passes each result to the activity through a ComicAdapter. The
 * activity also serves as the ImagesViewModel that shows progress, errors and the empty state.
 * onCreateLoader builds the selection, arguments and sort order, and onItemClicked later forwards
 * them with the cursor row so the comic screen can query the same rows. onFilter can only restart
 * the active loader after a load has finished, because it needs both the loader id and the
 * loader's bundle. onResume registers the sync listener and starts the list; onPause unregisters
 * it.
 */
package com.malinskiy.android.xkcd.ui.presenter.impl;

import android.content.Context;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.XkcdApplication;
import com.malinskiy.android.xkcd.adapter.ComicAdapter;
import com.malinskiy.android.xkcd.preferences.Preferences_;
import com.malinskiy.android.xkcd.provider.ComicCursorUtils;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.malinskiy.android.xkcd.ui.ComicActivity_;
import com.malinskiy.android.xkcd.ui.GridActivity;
import com.malinskiy.android.xkcd.ui.SettingsActivity_;
import com.malinskiy.android.xkcd.ui.model.ImagesViewModel;
import com.malinskiy.android.xkcd.ui.presenter.GridViewPresenter;
import com.malinskiy.android.xkcd.util.DateUtils;
import com.malinskiy.android.xkcd.util.NetworkUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class GridViewPresenterImpl implements GridViewPresenter, LoaderManager.LoaderCallbacks<Cursor>,
                                              SyncStatusObserver {
    /**
     * Loader ids; NO_LOADER marks that no load has finished since the last reset.
     */
    private static final int NO_LOADER = -1;
    private static final int COMICS_LOADER = 1;
    private static final int SEARCH_LOADER = 2;

    /**
     * Bundle key holding a FILTER_MODE name, written by onFilter and read in onCreateLoader.
     */
    public static final String KEY_FILTER_MODE = "filter_mode";
    private static final String LOADER_SEARCH_QUERY = "query";

    @RootContext
    GridActivity activity;

    @Pref
    Preferences_ preferences;

    @App
    XkcdApplication application;

    ImagesViewModel imagesViewModel;

    /**
     * Cursor from the last finished load, null before the first load or after a reset; clicks read
     * rows from it.
     */
    Cursor cursor;
    Context applicationContext;
    ComicAdapter comicAdapter;

    /**
     * Query state built by the latest onCreateLoader call and reused when opening a comic.
     */
    String selection;
    String sortOrder;
    String[] selectionArgs;

    /**
     * currentLoader is set only when a load finishes, while currentLoaderBundle is set when a
     * loader is created.
     */
    int currentLoader = NO_LOADER;
    Bundle currentLoaderBundle = null;
    Object syncListenerHandle;

    /**
     * Runs once the fields are injected, so activity must already hold the GridActivity.
     */
    @AfterInject
    void setup() {
        imagesViewModel = activity;
        applicationContext = activity.getApplicationContext();
    }

    @Override
    public void onResume() {
        // Passing false keeps a missing network silent; progress is still shown and is hidden when
        // the load finishes or sync stops.
        onRefresh(false);
        imagesViewModel.hideNothingFound();
        imagesViewModel.showProgress();
        syncListenerHandle = application.registerSyncListener(this);
        // An empty bundle means filter ALL and no search, so any earlier filter or search is
        // dropped.
        activity.getSupportLoaderManager().restartLoader(COMICS_LOADER, new Bundle(), this);
    }

    @Override
    public void onPause() {
        imagesViewModel.hideProgress();
        application.unregisterSyncListener(syncListenerHandle);
    }

    @Override
    public void onItemClicked(int position, int orientation, int[] screenLocation, int viewWidth, int viewHeight) {
        if (cursor == null) {
            imagesViewModel.showError("Oh buggy monkey...");
        } else {
            // Grid positions map directly onto cursor rows.
            cursor.moveToPosition(position);
            String image = ComicCursorUtils.getImage(cursor);
            int comicId = ComicCursorUtils.getNum(cursor);
            int height = ComicCursorUtils.getHeight(cursor);
            int width = ComicCursorUtils.getWidth(cursor);
            // The cast comes before the division, so height 300 and width 400 give 0.75 rather
            // than 0; a zero width gives Infinity or NaN instead of an exception.
            float aspectRatio = (float) height / width;
            String alt = ComicCursorUtils.getAlt(cursor);
            String dateString = DateUtils.getDateString(activity, cursor);

            // The query state and position let the comic screen work from the same result set, and
            // the screen bounds describe where the transition starts.
            ComicActivity_.intent(activity)
                    .selection(selection)
                    .selectionArguments(selectionArgs)
                    .sortOrder(sortOrder)
                    .comicId(comicId)
                    .comicPosition(cursor.getPosition())
                    .imageUrl(image)
                    .comicAltText(alt)
                    .comicDateText(dateString)
                    .aspectRatio(aspectRatio)
                    .transitionOrientation(orientation)
                    .transitionViewLeft(screenLocation[0])
                    .transitionViewTop(screenLocation[1])
                    .transitionViewWidth(viewWidth)
                    .transitionViewHeight(viewHeight)
                    .start();

            // Zero resources turn off the system's default activity animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onRefresh(boolean userForced) {
        imagesViewModel.hideNothingFound();
        // Sync runs only with a network; without one, the error appears only when the user asked
        // for the refresh.
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            imagesViewModel.showProgress();
            application.runSync();
        } else {
            if (userForced) {
                imagesViewModel.showError(applicationContext.getString(R.string.no_connection));
            }
        }
    }

    @Override
    public void search(String query) {
        imagesViewModel.hideNothingFound();
        imagesViewModel.showProgress();
        Bundle args = new Bundle();
        args.putString(LOADER_SEARCH_QUERY, query);
        // Destroying the list loader resets it through onLoaderReset. The search bundle holds only
        // the query, so any filter is dropped.
        activity.getSupportLoaderManager().destroyLoader(COMICS_LOADER);
        activity.getSupportLoaderManager().restartLoader(SEARCH_LOADER, args, this);
    }

    @Override
    public void onSearchClose() {
        // A fresh empty bundle also drops any filter that was used during the search.
        activity.getSupportLoaderManager().destroyLoader(SEARCH_LOADER);
        activity.getSupportLoaderManager().restartLoader(COMICS_LOADER, new Bundle(), this);
    }

    @Override
    public void onSearchOpen() {
    }

    @Override
    public void onOptionsClicked() {
        SettingsActivity_.intent(activity).start();
    }

    @Override
    public void onFilter(FILTER_MODE mode) {
        // The loader's own bundle is changed in place, so a running search keeps its query when
        // the filter is added.
        if (currentLoader != NO_LOADER && currentLoaderBundle != null) {
            currentLoaderBundle.putString(KEY_FILTER_MODE, mode.name());
            activity.getSupportLoaderManager().restartLoader(currentLoader, currentLoaderBundle, this);
        } else {
            imagesViewModel.showError(activity.getString(R.string.unexpected_error));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Kept so onFilter can add a filter to it; selectionArgs is cleared so a plain list never
        // reuses a search's arguments.
        currentLoaderBundle = args;
        Uri uri = Uri.parse(ComicProvider.COMIC_URI);
        StringBuilder selectionBuilder = new StringBuilder();
        boolean setSearchSelection;
        selectionArgs = null;
        String searchQuery = args != null ? args.getString(LOADER_SEARCH_QUERY) : null;

        // Search applies only to the search loader with a non-empty query; an empty query lists
        // every comic.
        setSearchSelection = id == SEARCH_LOADER && !TextUtils.isEmpty(searchQuery);

        String filterModeString = args != null ? args.getString(KEY_FILTER_MODE) : null;
        // Names come from mode.name() in onFilter; an unknown name would make valueOf throw. ALL
        // adds no clause.
        FILTER_MODE filterMode = filterModeString != null
                                 ? FILTER_MODE.valueOf(filterModeString)
                                 : FILTER_MODE.ALL;

        // A filter combined with a search wraps the search clauses in parentheses
        switch (filterMode) {
            case UNREAD:
                selectionBuilder.append("is_read = 0");
                if (setSearchSelection) {
                    selectionBuilder.append(" and (");
                }
                break;
            case READ:
                selectionBuilder.append("is_read = 1");
                if (setSearchSelection) {
                    selectionBuilder.append(" and (");
                }
                break;
            case FAVOURITES:
                selectionBuilder.append("is_favourite = 1");
                if (setSearchSelection) {
                    selectionBuilder.append(" and (");
                }
                break;
        }

        if (setSearchSelection) {
            // Example: UNREAD with query "42" gives "is_read = 0 and (title like ? or alt like ?
            // or _id == ?)" with arguments "%42%", "%42%", "42".
            selectionBuilder.append("title like ? or alt like ? or _id == ?");
            // A non-numeric query leaves the id term comparing _id with 0.
            int number = 0;
            try {
                number = Integer.parseInt(searchQuery);
            } catch (NumberFormatException ignore) {
            }

            // The query goes in as bound arguments, not SQL text. The surrounding % wildcards give
            // a substring match, and any % or _ typed in the query also acts as a wildcard.
            selectionArgs = new String[] {
                    "%" + searchQuery + "%",
                    "%" + searchQuery + "%",
                    String.valueOf(number)
            };
        }

        // Closes the parenthesis opened in the first switch, so both switches must list the same
        // modes.
        switch (filterMode) {
            case UNREAD:
            case READ:
            case FAVOURITES:
                if (setSearchSelection) {
                    selectionBuilder.append(")");
                }
                break;
        }

        selection = selectionBuilder.toString();
        sortOrder = "_id desc";

        activity.saveState(selection, selectionArgs, sortOrder);

        return new CursorLoader(applicationContext,
                                uri,
                                null,
                                selection,
                                selectionArgs,
                                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Kept for onItemClicked.
        this.cursor = cursor;
        switch (loader.getId()) {
            case COMICS_LOADER:
            case SEARCH_LOADER:
                // The first result creates and attaches the adapter; later results only swap the
                // cursor.
                if (comicAdapter == null) {
                    comicAdapter = new ComicAdapter(activity, cursor);
                    imagesViewModel.attachAdapter(comicAdapter);
                } else {
                    comicAdapter.swapCursor(cursor);
                }
                break;
        }
        imagesViewModel.hideProgress();
        // Every loader started here has id 1 or 2, so the adapter exists by this point.
        if (comicAdapter.getItemCount() > 0) {
            imagesViewModel.hideNothingFound();
        } else {
            imagesViewModel.showNothingFound();
        }
        currentLoader = loader.getId();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops every reference to the reset loader's cursor; until the next load finishes,
        // onFilter reports an error.
        comicAdapter.swapCursor(null);
        cursor = null;
        currentLoader = NO_LOADER;
        currentLoaderBundle = null;
    }

    @Override
    public void onStatusChanged(int which) {
        // Status changes arrive for any sync change, so progress is hidden only once no sync is
        // active.
        if (!application.isSyncActive()) {
            imagesViewModel.hideProgress();
        }
    }
}
