/*
 * Runs a sync pass. It first calls FetchComicTask.fetchSync with 0, then fills gaps in the local
 * comic table. Once that first call succeeds, it queries the stored rows in ascending number order
 * and walks them from the highest down. Along the way it fetches each number missing between
 * neighbouring rows, then every number below the lowest row. A failed first call sets a delay
 * before retry, and an empty table is reported as a database error.
 */
package com.malinskiy.android.xkcd.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.malinskiy.android.xkcd.provider.ComicCursorUtils;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.malinskiy.android.xkcd.task.FetchComicTask;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Kept so each fetchSync call can be given the adapter's context.
     */
    private Context context;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // A different authority is only flagged as a database error, and the sync still goes on.
        if(!authority.equals(ComicProvider.AUTHORITY)) {
            syncResult.databaseError = true;
        }

        try {
            boolean isSuccess = FetchComicTask.fetchSync(context, 0);

            if(!isSuccess) {
                // delayUntil is a time in seconds since the epoch; the sync manager waits 30
                // seconds before retrying.
                syncResult.delayUntil = System.currentTimeMillis() / 1000 + 30;
            } else {
                // Queried only after the first fetch succeeds, so the rows reflect the table after
                // that fetch.
                Cursor cursor = refreshCursor(provider);
                int last;
                if (cursor.moveToLast()) {
                    last = ComicCursorUtils.getNum(cursor);
                } else {
                    syncResult.databaseError = true;
                    // Closed here because the early return skips the close at the end of the other
                    // branch.
                    cursor.close();
                    return;
                }

                // Fetch every comic missing between the stored ones, then everything below the lowest
                while (cursor.moveToPrevious()) {
                    // Example with stored numbers 3, 7 and 10: last starts at 10, row 7 fetches 9
                    // and 8, and row 3 fetches 6, 5 and 4. That leaves last at 3.
                    last--;
                    int existing = ComicCursorUtils.getNum(cursor);
                    for(int i = last; i>existing; i--) FetchComicTask.fetchSync(context, i);
                    last = existing;
                }

                // Continuing the example, this fetches 2 and 1. Nothing runs when the lowest
                // stored number is 1.
                for(int i = last - 1; i>0; i--) FetchComicTask.fetchSync(context, i);

                cursor.close();
            }
        } catch (RemoteException e) {
            syncResult.delayUntil = 30;
        }
    }

    /**
     * Returns every column of every comic row in ascending number order. The walk from the last
     * row relies on that order, and the caller must close the cursor.
     */
    private Cursor refreshCursor(ContentProviderClient contentProvider) throws RemoteException {
        Uri comicUri = Uri.parse(ComicProvider.COMIC_URI);
        String sortOrderAsc = ComicProvider.Comic.KEY_ID + " asc";

        return contentProvider.query(
                comicUri,
                null,
                null,
                null,
                sortOrderAsc);
    }
}
