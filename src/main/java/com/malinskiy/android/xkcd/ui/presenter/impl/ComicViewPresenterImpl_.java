/*
 * Subclass that supplies the injected fields and thread switching for ComicViewPresenterImpl. It
 * is built through getInstance_ with a Context. init_ sets the application, sets the activity when
 * the context is a ComicActivity, and then calls setup. restartLoader is posted to the main
 * looper. flipFavourite and updateReadStatus run on BackgroundExecutor, and updateReadStatus waits
 * 300 ms first.
 */
package com.malinskiy.android.xkcd.ui.presenter.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.malinskiy.android.xkcd.XkcdApplication_;
import com.malinskiy.android.xkcd.ui.ComicActivity;

import org.androidannotations.api.BackgroundExecutor;

public final class ComicViewPresenterImpl_ extends ComicViewPresenterImpl {
    private Context context_;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * restartLoader.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ComicViewPresenterImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static ComicViewPresenterImpl_ getInstance_(Context context) {
        return new ComicViewPresenterImpl_(context);
    }

    private void init_() {
        application = XkcdApplication_.getInstance();
        // Any other Context leaves activity unset; setup then sets viewModel to that unset
        // activity.
        if (context_ instanceof ComicActivity) {
            activity = ((ComicActivity) context_);
        } else {
            Log.w("ComicViewPresenterImpl_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext ComicActivity won't be populated");
        }
        setup();
    }

    /**
     * Swaps the context and runs the whole injection again, including setup.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void restartLoader() {
        // Always posted, even from the UI thread, so the restart runs later rather than inline.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicViewPresenterImpl_.super.restartLoader();
            }
        });
    }

    @Override
    public void flipFavourite() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ComicViewPresenterImpl_.super.flipFavourite();
                } catch (Throwable e) {
                    // Hands any failure to the default handler, as an uncaught exception in the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateReadStatus(final int comicId) {
        // The 300 here is the delay declared on updateReadStatus in the parent class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 300, "") {
            @Override
            public void execute() {
                try {
                    ComicViewPresenterImpl_.super.updateReadStatus(comicId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
