package com.malinskiy.android.xkcd.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.adapter.ComicAdapter;
import com.malinskiy.android.xkcd.rating.AppRater;
import com.malinskiy.android.xkcd.ui.model.ImagesViewModel;
import com.malinskiy.android.xkcd.ui.presenter.GridViewPresenter;
import com.malinskiy.android.xkcd.ui.presenter.GridViewPresenter.FILTER_MODE;
import com.malinskiy.android.xkcd.ui.presenter.impl.GridViewPresenterImpl;
import com.malinskiy.android.xkcd.util.RecyclerUtils;
import com.malinskiy.android.xkcd.util.ViewUtils;
import com.nispok.snackbar.Snackbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The comics grid, newest first. A tap on a card opens the comic pager on it.
 */
@EActivity(R.layout.activity_grid)
public class GridActivity extends ActionBarActivity implements ImagesViewModel {
    private static final int COLUMNS = 2;

    /**
     * The tapped card's image, handed to ComicActivity for its enter animation; ComicActivity
     * clears it.
     */
    public static Bitmap sComicCache;

    @Bean(GridViewPresenterImpl.class)
    GridViewPresenter presenter;

    /**
     * Created with the activity; it counts the launch and may ask for a rating.
     */
    @Bean
    AppRater appRater;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.progress_circular)
    ProgressBar progressBar;

    @ViewById(R.id.nothing_found)
    View nothingFoundView;

    /**
     * The query behind the grid, as the presenter last built it.
     */
    @InstanceState
    String selection;
    @InstanceState
    String[] selectionArgs;
    @InstanceState
    String sortOrder;

    @AfterViews
    void setup() {
        setSupportActionBar(toolbar);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMNS, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addOnItemTouchListener(new RecyclerUtils.RecyclerItemClickListener(this,
                new RecyclerUtils.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        openComic(view, position);
                    }
                }));
    }

    void openComic(View card, int position) {
        ImageView imageView = (ImageView) card.findViewById(R.id.image);
        Drawable drawable = imageView.getDrawable();
        // Only a loaded image is handed over; a placeholder leaves the pager to load it.
        sComicCache = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        int[] screenLocation = new int[2];
        imageView.getLocationOnScreen(screenLocation);
        presenter.onItemClicked(position, getResources().getConfiguration().orientation, screenLocation,
                imageView.getWidth(), imageView.getHeight());
    }

    public void saveState(String selection, String[] selectionArgs, String sortOrder) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                presenter.onSearchOpen();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                presenter.onSearchClose();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                presenter.onRefresh(true);
                return true;
            case R.id.action_settings:
                presenter.onOptionsClicked();
                return true;
            case R.id.filter_all:
                return filter(item, FILTER_MODE.ALL);
            case R.id.filter_unread:
                return filter(item, FILTER_MODE.UNREAD);
            case R.id.filter_read:
                return filter(item, FILTER_MODE.READ);
            case R.id.filter_favourites:
                return filter(item, FILTER_MODE.FAVOURITES);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean filter(MenuItem item, FILTER_MODE mode) {
        item.setChecked(true);
        presenter.onFilter(mode);
        return true;
    }

    @Override
    public void cancelPictureDownloads() {
        Glide.with(this).pauseRequests();
    }

    @Override
    public void hideNothingFound() {
        nothingFoundView.setVisibility(View.GONE);
    }

    @Override
    public void showNothingFound() {
        nothingFoundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void attachAdapter(ComicAdapter comicAdapter) {
        recyclerView.setAdapter(comicAdapter);
    }

    @UiThread
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @UiThread
    @Override
    public void showError(String errorString) {
        ViewUtils.showError(this, errorString);
    }

    @UiThread
    @Override
    public void showInfo(String snackbarInfo) {
        Snackbar.with(getApplicationContext())
                .text(snackbarInfo)
                .show(this);
    }
}
