/*
 * Extends AppRater to bind it to a context and move its work onto threads. The base init runs on a
 * background executor, and the base rate dialog is posted to the main thread. The constructor and
 * rebind both set activity when the context is a GridActivity, then start init again.
 */
package com.malinskiy.android.xkcd.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.malinskiy.android.xkcd.ui.GridActivity;

import org.androidannotations.api.BackgroundExecutor;

public final class AppRater_
    extends AppRater
{

    /**
     * Bound to the main looper, so the dialog is shown on the UI thread whichever thread calls
     * showRateDialog.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private AppRater_(Context context_) {
        this.context_ = context_;
        init_();
    }

    public static AppRater_ getInstance_(Context context_) {
        return new AppRater_(context_);
    }

    private void init_() {
        if (context_ instanceof GridActivity) {
            this.activity = ((GridActivity) context_);
        } else {
            // Any other context leaves activity unchanged, but init still runs.
            Log.w("AppRater_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext GridActivity won't be populated");
        }
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                AppRater_.super.showRateDialog(context, editor);
            }
        });
    }

    @Override
    public void init() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Anything thrown in the background run goes to the default uncaught-exception
                    // handler rather than being dropped on the executor thread.
                    AppRater_.super.init();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
