/*
 * Gives typed access to the app-private shared-preferences file named "Preferences". Each accessor
 * returns a wrapper for one key with its default, and edit() returns an editor whose setters chain
 * on the same file. Keys and defaults here must stay in step with those declared in Preferences,
 * since both describe the same stored values.
 */
package com.malinskiy.android.xkcd.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.malinskiy.android.xkcd.util.CONST;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_
    extends SharedPreferencesHelper
{

    public Preferences_(Context context_) {
        // With MODE_PRIVATE only this app can use the file, and every instance built from a
        // context opens the same file.
        super(context_.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
    }

    public Preferences_.PreferencesEditor_ edit() {
        return new Preferences_.PreferencesEditor_(getSharedPreferences());
    }

    public IntPrefField maxDiskCache() {
        // Reads CONST.DEFAULT_CACHE_SIZE until a value has been stored under this key.
        return intField("maxDiskCache", CONST.DEFAULT_CACHE_SIZE);
    }

    public StringPrefField versionName() {
        // Reads "v0.9.7" until a value has been stored.
        return stringField("versionName","v0.9.7");
    }

    /**
     * Each field setter returns this editor, so several changes can be chained before they are
     * applied.
     */
    public final static class PreferencesEditor_
        extends EditorHelper<Preferences_.PreferencesEditor_>
    {

        PreferencesEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public IntPrefEditorField<Preferences_.PreferencesEditor_> maxDiskCache() {
            return intField("maxDiskCache");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> versionName() {
            return stringField("versionName");
        }

    }

}
