/*
 * Feeds a pager with one full-screen comic page per cursor row, showing the image, alt text and
 * date. setInitialView can seed a shared-element transition. Until notifyTransitionDrawableNotSeen
 * clears the bitmap, the page at that position shows the handed-over bitmap and texts instead of
 * loading from the cursor. While there is no cursor, the pager reports exactly one page.
 * swapCursor replaces the data and forces every page to be rebuilt. getView, getPageTitle and the
 * lookup methods all move the shared cursor, so no caller should rely on its position afterwards.
 */
package com.malinskiy.android.xkcd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.provider.ComicCursorUtils;
import com.malinskiy.android.xkcd.ui.widget.DynamicHeightPhotoView;
import com.malinskiy.android.xkcd.util.DateUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ComicDetailsAdapter  extends RecyclingPagerAdapter {

    public static final String TAG = ComicDetailsAdapter.class.getSimpleName();
    private final Context context;
    private final LayoutInflater inflater;
    private Cursor cursor;

    private static class ViewHolder {
        final DynamicHeightPhotoView imageView;
        final TextView altView;
        final TextView dateView;
        final ProgressBar progressBar;

        public ViewHolder(View view) {
            imageView = (DynamicHeightPhotoView) view.findViewById(R.id.image);
            altView = (TextView) view.findViewById(R.id.alt);
            dateView = (TextView) view.findViewById(R.id.date);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_circular);
        }
    }

    /**
     * Set together by setInitialView. A non-null transitionBitmap is what switches getView and
     * getCount into transition mode.
     */
    private Bitmap transitionBitmap;
    private float aspectRatio;
    private int transitionPosition;
    private String altText;
    private String dateText;

    public ComicDetailsAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
    }

    /**
     * Lets a page appear at once, before any cursor exists. For example, passing position 12 with
     * an already decoded bitmap makes page 12 show that bitmap with the given ratio, alt text and
     * date.
     */
    public void setInitialView(int position, Bitmap bitmap, float aspectRatio, String alt, String date) {
        transitionBitmap = bitmap;
        this.aspectRatio = aspectRatio;
        transitionPosition = position;
        altText = alt;
        dateText = date;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager recreate every page when the data set changes
        return POSITION_NONE;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        final ViewHolder holder;
        // Reuses the holder stored as the view's tag when the pager hands back a recycled page.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_comic, container, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Loads from the cursor for every position except the transition one, and for that one too
        // once the bitmap is cleared; otherwise the handed-over data is shown. With no cursor but
        // a bitmap set, the else branch is taken.
        if ((cursor != null && position != transitionPosition) || transitionBitmap == null) {
            // A closed cursor, or a position the cursor cannot reach, leaves the page's views as
            // they were.
            if (!cursor.isClosed()) {
                if (cursor.moveToPosition(position)) {
                    final String image = ComicCursorUtils.getImage(cursor);
                    String date = DateUtils.getDateString(context, cursor);
                    String alt = ComicCursorUtils.getAlt(cursor);
                    int width = ComicCursorUtils.getWidth(cursor);
                    int height = ComicCursorUtils.getHeight(cursor);

                    // Shapes the view from the stored size before the image arrives; for example,
                    // 600 high by 400 wide gives a ratio of 1.5.
                    holder.imageView.setHeightRatio((float) height / width);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The gradient drawable fills the page until the image is ready, and
                    // dontAnimate swaps the image in without a fade.
                    Glide.with(context)
                            .load(image)
                            .placeholder(R.drawable.gradient)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                // Hides the progress bar once the image is ready. Both callbacks
                                // return false, so Glide still applies the result or the error to
                                // the view itself.
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(holder.imageView);

                    holder.altView.setText(alt);
                    holder.dateView.setText(date);
                }
            }
        } else {
            holder.imageView.setHeightRatio(aspectRatio);
            holder.imageView.setImageBitmap(transitionBitmap);
            holder.altView.setText(altText);
            holder.dateView.setText(dateText);
        }
        // Applied on both paths so every page starts fitted to the screen.
        holder.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        return view;
    }

    @Override
    public int getCount() {
        // Without a cursor, the pager shows one page while a transition bitmap is held and none
        // otherwise.
        return cursor == null ? transitionBitmap != null ? 1 : 0 : cursor.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when there is no cursor or the position is out of range.
        return (cursor != null && cursor.moveToPosition(position)) ? ComicCursorUtils.getTitle(cursor) : "";
    }

    /**
     * The previous cursor is not closed here, so closing it remains the caller's job.
     * notifyDataSetChanged, combined with POSITION_NONE, rebuilds every page from the new cursor.
     */
    public void swapCursor(Cursor comicCursor) {
        this.cursor = comicCursor;
        // notify the observers about the new cursor
        notifyDataSetChanged();
    }

    /**
     * Drops the handed-over bitmap so that later getView calls load the transition position from
     * the cursor as well.
     */
    public void notifyTransitionDrawableNotSeen() {
        if (transitionBitmap != null) {
            transitionBitmap = null;
        }
    }

    /**
     * Finds the position of comic number id. It checks positionHint first, then alternately hint+1
     * and hint-1 out to four steps on each side, and finally scans every row. For example, id 1500
     * at position 7 with hint 10 checks 10, 11, 9, 12, 8, 13, 7 and returns 7. Returns -1 when the
     * id is absent or there is no cursor.
     */
    public int getIndexFor(int id, int positionHint) {
        if (cursor != null && cursor.moveToPosition(positionHint)) {
            if (ComicCursorUtils.getNum(cursor) == id) {
                return cursor.getPosition();
            }

            for (int i = 1; i < 5; i++) {
                if (cursor.moveToPosition(positionHint + i) && ComicCursorUtils.getNum(cursor) == id) {
                    return cursor.getPosition();
                }
                if (cursor.moveToPosition(positionHint - i) && ComicCursorUtils.getNum(cursor) == id) {
                    return cursor.getPosition();
                }
            }
        }
        // Reached when the window around the hint misses; the scan below costs one step per row.
        Log.d(TAG, "Worst case for getIndexFor" + id +":"+positionHint);
        if (cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                if(ComicCursorUtils.getNum(cursor) == id) {
                    return cursor.getPosition();
                } else {
                    cursor.moveToNext();
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 when there is no cursor or the position lies outside it.
     */
    public int getIdFor(int position) {
        return cursor!= null && cursor.moveToPosition(position)? ComicCursorUtils.getNum(cursor):-1;
    }

    /**
     * Returns false when there is no cursor or the position lies outside it.
     */
    public boolean isFavourite(int position) {
        return cursor!= null && cursor.moveToPosition(position)? ComicCursorUtils.isFavourite(cursor):false;
    }

    public boolean isCursorSet() {
        return cursor!=null;
    }
}
