/*
 * Subclass of the presenter that fills its annotated fields by hand. The constructor and rebind
 * store a context, then init_ builds the preferences, takes the application instance, casts the
 * context to GridActivity when it is one, and calls setup last. getInstance_ returns a new
 * instance on every call.
 */
package com.malinskiy.android.xkcd.ui.presenter.impl;

import android.content.Context;
import android.util.Log;

import com.malinskiy.android.xkcd.XkcdApplication_;
import com.malinskiy.android.xkcd.preferences.Preferences_;
import com.malinskiy.android.xkcd.ui.GridActivity;

public final class GridViewPresenterImpl_
    extends GridViewPresenterImpl
{

    private Context context_;

    private GridViewPresenterImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static GridViewPresenterImpl_ getInstance_(Context context) {
        return new GridViewPresenterImpl_(context);
    }

    private void init_() {
        preferences = new Preferences_(context_);
        application = XkcdApplication_.getInstance();
        if (context_ instanceof GridActivity) {
            activity = ((GridActivity) context_);
        } else {
            Log.w("GridViewPresenterImpl_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext GridActivity won't be populated");
        }
        setup();
    }

    /**
     * Reruns the whole init_, so every field is replaced and setup runs again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
