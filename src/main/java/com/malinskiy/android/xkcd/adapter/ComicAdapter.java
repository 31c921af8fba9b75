/*
 * Binds rows of a comic cursor to cards in a RecyclerView. Each card gets the comic's title, its
 * number, read or favourite badges, and an image shaped by the stored width and height.
 * onBindViewHolder reads the current cursor row through ComicCursorUtils. loadImage sets the image
 * view's height ratio before starting the load, so the card has its final shape while loading. One
 * Glide request manager and one placeholder drawable are created on the first bind and reused for
 * every later row.
 */
package com.malinskiy.android.xkcd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.provider.ComicCursorUtils;
import com.malinskiy.android.xkcd.ui.widget.DynamicHeightImageView;
import com.malinskiy.materialicons.widget.IconTextView;

public class ComicAdapter extends CursorAdapter<ComicAdapter.ViewHolder> {
    /**
     * Bound to the application context on first use, so loads are not tied to any single
     * activity's lifecycle.
     */
    private RequestManager glide;
    /**
     * Placeholder shown while an image loads; one instance is shared by all rows.
     */
    private ColorDrawable stubDrawable;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView headTextView;
        public TextView subheadTextView;
        public IconTextView badgeView;
        public IconTextView favouriteView;
        public ViewGroup container;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image);
            headTextView = (TextView) v.findViewById(R.id.head);
            subheadTextView = (TextView) v.findViewById(R.id.subhead);
            badgeView = (IconTextView) v.findViewById(R.id.read_badge);
            favouriteView = (IconTextView) v.findViewById(R.id.favourite_badge);
            container = (ViewGroup) v.findViewById(R.id.card_container);
        }
    }

    /**
     * Every row uses the same layout and the view type argument is ignored. The layout's image
     * view must be a DynamicHeightImageView, because onBindViewHolder casts it to one.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_image, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        TextView head = viewHolder.headTextView;
        TextView subhead = viewHolder.subheadTextView;
        ViewGroup container = viewHolder.container;
        DynamicHeightImageView imageView = (DynamicHeightImageView) viewHolder.imageView;

        loadImage(cursor, imageView, head, subhead, container);
        updateBadges(cursor, viewHolder.badgeView, viewHolder.favouriteView);

        // The subhead shows the comic number as text; for example, number 1500 becomes "1500".
        int num = ComicCursorUtils.getNum(cursor);
        head.setText(ComicCursorUtils.getTitle(cursor));
        subhead.setText(String.valueOf(num));
    }

    /**
     * Shows at most one badge, and favourite takes precedence over read. A row that is read and
     * favourite shows only the favourite badge, one that is only read shows the read badge, and
     * one that is neither hides both. Both visibilities are set on every bind because rows are
     * recycled.
     */
    private void updateBadges(Cursor cursor, IconTextView badgeView, IconTextView favouriteView) {
        boolean read = ComicCursorUtils.isRead(cursor);
        boolean favourite = ComicCursorUtils.isFavourite(cursor);
        badgeView.setVisibility(read && !favourite ? View.VISIBLE : View.GONE);
        favouriteView.setVisibility(favourite ? View.VISIBLE : View.GONE);
    }


    public ComicAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    /**
     * Left empty, so this adapter takes no action of its own when told that the content changed.
     */
    @Override
    protected void onContentChanged() {
    }

    private void loadImage(Cursor cursor, DynamicHeightImageView imageView, TextView head, TextView subhead, ViewGroup container) {
        int height = ComicCursorUtils.getHeight(cursor);
        int width = ComicCursorUtils.getWidth(cursor);
        String url = ComicCursorUtils.getImage(cursor);
        // Height over width: a comic 400 high and 740 wide gives about 0.54, so the view is drawn
        // at roughly half its width in height.
        float ratio = (float) height / width;
        imageView.setHeightRatio(ratio);

        // Created on the first bind from the view's resources and kept for all later rows.
        if (stubDrawable == null) {
            stubDrawable = new ColorDrawable(imageView.getResources().getColor(R.color.comic_stub_background));
        }

        if (glide == null) {
            glide = Glide.with(imageView.getContext().getApplicationContext());
        }

        // Glide takes no size below 1, so a side without a stored size loads at its original size.
        int overrideWidth = width > 0 ? width : Target.SIZE_ORIGINAL;
        int overrideHeight = height > 0 ? height : Target.SIZE_ORIGINAL;

        // Cancels any load still pending on this recycled view, so an earlier row's image cannot
        // land on it.
        Glide.clear(imageView);
        // GIFs are loaded as animated drawables, everything else as a plain bitmap
        if (url.endsWith(".gif")) {
            glide.load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(stubDrawable)
                    .override(overrideWidth, overrideHeight)
                    .animate(android.R.anim.fade_in)
                    .into(imageView);
        } else {
            // asBitmap decodes a single still frame. SOURCE caches the downloaded original rather
            // than resized results, and the placeholder fills the card until the fade-in.
            glide.load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(stubDrawable)
                    .override(overrideWidth, overrideHeight)
                    .animate(android.R.anim.fade_in)
                    .into(imageView);
        }
    }

}
