package com.malinskiy.android.xkcd.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a cursor that has an _id column. As in
 * android.widget.CursorAdapter, FLAG_REGISTER_CONTENT_OBSERVER makes it call onContentChanged
 * when the cursor's content changes.
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

    private final ContentObserver changeObserver;
    private Cursor cursor;

    public CursorAdapter(Context context, Cursor cursor, int flags) {
        changeObserver = (flags & FLAG_REGISTER_CONTENT_OBSERVER) == 0 ? null
                : new ContentObserver(new Handler(context.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onContentChanged();
            }
        };
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    protected abstract void onContentChanged();

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("No row at position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    @Override
    public long getItemId(int position) {
        return cursor != null && cursor.moveToPosition(position)
               ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Shows the new cursor's rows; the old cursor is not closed.
     */
    public void swapCursor(Cursor newCursor) {
        if (changeObserver != null) {
            if (cursor != null) {
                cursor.unregisterContentObserver(changeObserver);
            }
            if (newCursor != null) {
                newCursor.registerContentObserver(changeObserver);
            }
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }
}
