// Stand-in for binaryprefs' PreferencesEditor (library not served by any registry): puts encrypted
// values into the SharedPreferences editor; a null string removes the key.
package com.ironz.binaryprefs;

import android.content.SharedPreferences;

public final class PreferencesEditor {

    private final SharedPreferences.Editor mEditor;
    private final Preferences mPreferences;

    PreferencesEditor(SharedPreferences.Editor editor, Preferences preferences) {
        mEditor = editor;
        mPreferences = preferences;
    }

    public PreferencesEditor putString(String key, String value) {
        if (value == null) {
            mEditor.remove(key);
        } else {
            mEditor.putString(key, mPreferences.encrypt(value));
        }
        return this;
    }

    public PreferencesEditor putInt(String key, int value) {
        mEditor.putString(key, mPreferences.encrypt(Integer.toString(value)));
        return this;
    }

    public void apply() {
        mEditor.apply();
    }
}
