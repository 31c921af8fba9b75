/*
 * Downloads one comic's metadata from the web service, measures its image, and stores it in the
 * comic content provider if no row with that number exists yet. fetchSync runs the steps in order
 * and returns false at the first failure: first the service call, then preloadImageDimensionsSync,
 * which fills the comic's width and height, then the provider query and insert. Every step blocks,
 * so this belongs on a background thread.
 */
package com.malinskiy.android.xkcd.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.malinskiy.android.xkcd.XkcdApplication;
import com.malinskiy.android.xkcd.model.Comic;
import com.malinskiy.android.xkcd.provider.ComicProvider;

import java.io.File;
import java.util.concurrent.ExecutionException;

import retrofit.RetrofitError;

public class FetchComicTask {
    @SuppressWarnings("unused")
    public static final String TAG = FetchComicTask.class.getSimpleName();

    public static boolean fetchSync(Context context, int num) {
        XkcdApplication application = (XkcdApplication) context.getApplicationContext();

        Comic comic;
        try {
            // A num of 0 asks for the latest comic instead of a numbered one.
            if (num == 0) {
                comic = application.getService().getLastComic();
            } else {
                comic = application.getService().getComic(num);
            }
        } catch (RetrofitError e) {
            return false;
        }

        if (!preloadImageDimensionsSync(context, comic)) {
            return false;
        }

        Uri uri = Uri.parse(ComicProvider.COMIC_URI);

        ContentResolver cr = application.getContentResolver();
        // An existing row is left as it is; only a missing one is inserted, with the measured
        // size.
        Cursor cursor = cr.query(uri, null, "_id == " + comic.num, null, null);
        int count = cursor.getCount();

        if (count == 0) {
            cr.insert(uri, comic.toContentValues());
        }

        cursor.close();

        return true;
    }

    private static boolean preloadImageDimensionsSync(Context context, Comic comic) {
        FutureTarget<File> future = Glide.with(context).load(comic.img).downloadOnly(Integer.MAX_VALUE, Integer.MAX_VALUE);
        try {
            // Blocks until Glide has downloaded the image to a local file.
            File file = future.get();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read for the size, so no pixel memory is allocated for the
            // bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            comic.width = options.outWidth;
            comic.height = options.outHeight;
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return false;
    }
}
