/*
 * Declares two stored preferences and their defaults. Preferences_ reads and edits the same keys
 * with the same defaults.
 */
package com.malinskiy.android.xkcd.preferences;

import com.malinskiy.android.xkcd.util.CONST;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Preferences {
    @DefaultString("v0.9.7")
    String versionName();

    /**
     * This default is shared with Preferences_ through CONST.
     */
    @DefaultInt(CONST.DEFAULT_CACHE_SIZE)
    int maxDiskCache();
}
