/*
 * Shows comics in a swipeable pager with tabs, a toolbar and a favourite menu action, acting as
 * the view for a presenter that loads the cursor and handles user actions. The list query, the
 * starting comic and the thumbnail geometry arrive as intent extras. When opened fresh with a
 * thumbnail handed over through GridActivity.sComicCache, the first page's image is scaled and
 * moved from the thumbnail's screen rectangle to its own place while the background fades in, and
 * the presenter is told when that ends. Page changes update the current comic id, the favourite
 * icon and the presenter.
 */
package com.malinskiy.android.xkcd.ui;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.adapter.ComicDetailsAdapter;
import com.malinskiy.android.xkcd.ui.model.ComicViewModel;
import com.malinskiy.android.xkcd.ui.presenter.ComicViewPresenter;
import com.malinskiy.android.xkcd.ui.presenter.impl.ComicViewPresenterImpl;
import com.malinskiy.android.xkcd.util.ViewUtils;
import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;

@EActivity(R.layout.activity_comic_details)
public class ComicActivity extends ActionBarActivity implements ComicViewModel, ViewPager.OnPageChangeListener {
    @Bean(ComicViewPresenterImpl.class)
    ComicViewPresenter presenter;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Null until the options menu is created; favourite state that arrives earlier waits in
     * isFavourite.
     */
    MenuItem favouriteOptionsItem;

    @ViewById(R.id.container)
    ViewGroup container;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @Extra
    @InstanceState
    int comicId;

    @Extra
    @InstanceState
    int comicPosition;

    @Extra
    @InstanceState
    float aspectRatio;

    @Extra
    String comicAltText;

    @Extra
    String comicDateText;

    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;

    /**
     * The comic the enter transition started from. It is fixed in setup, unlike comicId, which
     * follows the selected page.
     */
    int transitionComicId;

    @Extra
    int transitionOrientation;
    /**
     * Screen position and size of the thumbnail, used to compute the starting transform of the
     * enter animation.
     */
    @Extra
    int transitionViewLeft;
    @Extra
    int transitionViewTop;
    @Extra
    int transitionViewWidth;
    @Extra
    int transitionViewHeight;

    /**
     * Start transform computed in the pre-draw listener and applied by runEnterAnimation.
     */
    float mWidthScale;
    float mHeightScale;
    int mLeftDelta;
    int mTopDelta;

    @IntegerRes(android.R.integer.config_shortAnimTime)
    int transitionDuration;

    ColorDrawable mBackground;
    @ViewById(R.id.progress_circular)
    ProgressBar progressBar;

    @Extra
    @InstanceState
    String selection;
    @Extra
    @InstanceState
    String[] selectionArguments;
    @Extra
    @InstanceState
    String sortOrder;

    @Extra
    @InstanceState
    String imageUrl;


    View transitionImageView;

    ComicDetailsAdapter adapter;
    /**
     * True when the activity is recreated from saved state, in which case no enter transition
     * runs.
     */
    boolean isSavedInstance;
    boolean isFavourite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSavedInstance = savedInstanceState != null;
    }

    @AfterViews
    void setup() {
        adapter = new ComicDetailsAdapter(this, null);
        transitionComicId = comicId;

        // The static cache is the handoff from the grid. It is cleared right after use, so only
        // this launch consumes it.
        boolean isVisibleTransitionView = GridActivity.sComicCache != null;
        mBackground = new ColorDrawable(getResources().getColor(R.color.background_alt));
        ViewUtils.setBackground(container, mBackground);

        if (isVisibleTransitionView) {
            adapter.setInitialView(comicPosition, GridActivity.sComicCache, aspectRatio, comicAltText, comicDateText);
            GridActivity.sComicCache = null;
        }

        viewPager.setAdapter(adapter);

        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(new IconDrawable(this, Iconify.IconValue.md_arrow_back)
                .colorRes(R.color.action_bar_icon)
                .actionBarSize());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1, -1 to the presenter, as back does, before closing.
                presenter.onCurrentComicChanged(-1, -1);
                finish();
            }
        });

        if (!isSavedInstance && isVisibleTransitionView) {
            ViewTreeObserver vto = viewPager.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Remove the listener to prevent being called infinitely
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] screenLocation = new int[2];

                    // The image view found inside the pager, measured as it is laid out on the
                    // current page.
                    transitionImageView = viewPager.findViewById(R.id.image);
                    transitionImageView.getLocationOnScreen(screenLocation);

                    // Offsets and scale factors that map the full image onto the thumbnail. For
                    // example, a 200 px wide thumbnail at left 40 over an 800 px image at left 0
                    // gives a width scale of 0.25 and a left delta of 40.
                    mLeftDelta = transitionViewLeft - screenLocation[0];
                    mTopDelta = transitionViewTop - screenLocation[1];

                    // Scale factors to make the large version the same size as the thumbnail
                    mWidthScale = (float) transitionViewWidth / transitionImageView.getWidth();
                    mHeightScale = (float) transitionViewHeight / transitionImageView.getHeight();

                    runEnterAnimation();

                    // The listener is already removed, so returning true lets this frame draw with
                    // the start transform that runEnterAnimation has just applied.
                    return true;
                }
            });
        }
        // The first argument tells the presenter whether an enter transition is about to run.
        presenter.onSetup(!isSavedInstance && isVisibleTransitionView,
                selection, selectionArguments, sortOrder, comicId, comicPosition);

        tabs.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Relies on the pre-draw listener having set transitionImageView and the deltas and scales
     * first.
     */
    public void runEnterAnimation() {
        // The pivot sits at the top-left corner, so scaling keeps that corner fixed and the
        // translation alone places it over the thumbnail.
        ViewHelper.setPivotX(transitionImageView, 0);
        ViewHelper.setPivotY(transitionImageView, 0);

        ViewHelper.setScaleX(transitionImageView, mWidthScale);
        ViewHelper.setScaleY(transitionImageView, mHeightScale);

        ViewHelper.setTranslationX(transitionImageView, mLeftDelta);
        ViewHelper.setTranslationY(transitionImageView, mTopDelta);

        ViewPropertyAnimator.animate(transitionImageView)
                .setDuration(transitionDuration)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        presenter.onTransitionAnimationFinished();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        presenter.onTransitionAnimationFinished();
                    }
                });

        // Fades the background from transparent to opaque over the same duration as the image.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(transitionDuration);
        bgAnim.start();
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
        getMenuInflater().inflate(R.menu.menu_details, menu);
        favouriteOptionsItem = menu.findItem(R.id.action_favourite);

        // Applies favourite state that arrived before the menu existed.
        updateFavouriteOptionItem(isFavourite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_favourite:
                presenter.onFavouriteClicked();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * AndroidAnnotations posts these calls to the UI thread, so the presenter may call them from
     * any thread.
     */
    @UiThread
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @UiThread
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @UiThread
    @Override
    public void showError(String message) {
        ViewUtils.showError(this, message);
    }

    @Override
    public void setComicCursor(Cursor cursor) {
        adapter.swapCursor(cursor);

        if (cursor != null) {
            viewPager.setCurrentItem(adapter.getIndexFor(comicId, comicPosition), false);
            viewPager.invalidate();
            setFavouriteIcon(adapter.isFavourite(adapter.getIndexFor(comicId, comicPosition)));
        }
    }

    @UiThread
    @Override
    public void setToolbarText(String title, String subtitle) {
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
    }

    @UiThread
    @Override
    public void setFavouriteIcon(boolean isFavourite) {
        // Before the menu exists the state is only stored; onCreateOptionsMenu applies it later.
        if (favouriteOptionsItem != null) {
            updateFavouriteOptionItem(isFavourite);
        } else {
            this.isFavourite = isFavourite;
        }
    }

    /**
     * Shows a filled icon with the remove title for a favourite, and an outline icon with the add
     * title otherwise. The state is kept so that a rebuilt menu shows the same.
     */
    private void updateFavouriteOptionItem(boolean isFavourite) {
        if (isFavourite) {
            favouriteOptionsItem.setIcon(new IconDrawable(this, Iconify.IconValue.md_favorite)
                    .colorRes(R.color.action_bar_icon)
                    .actionBarSize());
            favouriteOptionsItem.setTitle(R.string.action_remove_favourite);
        } else {
            favouriteOptionsItem.setIcon(new IconDrawable(this, Iconify.IconValue.md_favorite_outline)
                    .colorRes(R.color.action_bar_icon)
                    .actionBarSize());
            favouriteOptionsItem.setTitle(R.string.action_favourite);
        }
        this.isFavourite = isFavourite;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        presenter.onCurrentComicChanged(-1, -1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignored until a cursor is set, and for positions that the adapter maps to -1.
        if (adapter.isCursorSet()) {
            int tmpComicId = adapter.getIdFor(position);
            if (tmpComicId != -1) {
                // comicId is saved instance state, so after recreation the pager returns to this
                // comic.
                comicId = tmpComicId;
                setFavouriteIcon(adapter.isFavourite(position));
                presenter.onCurrentComicChanged(comicId, position);

                // Once the pager leaves the comic the transition started from, the adapter is told
                // that its transition drawable was not seen.
                if (comicId != transitionComicId) {
                    adapter.notifyTransitionDrawableNotSeen();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
