// Stand-in for binaryprefs' Preferences (library not served by any registry): each value is stored as
// Base64 of the ValueEncryption's encryption of its UTF-8 text; a failed read goes to the exception
// handler and gives the default.
package com.ironz.binaryprefs;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ironz.binaryprefs.encryption.ValueEncryption;
import com.ironz.binaryprefs.event.ExceptionHandler;

import java.nio.charset.StandardCharsets;

public final class Preferences {

    private final SharedPreferences mStorage;
    private final ValueEncryption mValueEncryption;
    private final ExceptionHandler mExceptionHandler;

    Preferences(SharedPreferences storage, ValueEncryption valueEncryption, ExceptionHandler exceptionHandler) {
        mStorage = storage;
        mValueEncryption = valueEncryption;
        mExceptionHandler = exceptionHandler;
    }

    public String getString(String key, String defValue) {
        try {
            String stored = mStorage.getString(key, null);
            return stored == null ? defValue : decrypt(stored);
        } catch (Exception e) {
            mExceptionHandler.handle(e);
            return defValue;
        }
    }

    public int getInt(String key, int defValue) {
        try {
            String stored = mStorage.getString(key, null);
            // Ints are stored here as encrypted decimal text, the same form as strings, so this
            // stub cannot tell the two types apart. Binaryprefs records each value's type.
            return stored == null ? defValue : Integer.parseInt(decrypt(stored));
        } catch (Exception e) {
            mExceptionHandler.handle(e);
            return defValue;
        }
    }

    public PreferencesEditor edit() {
        return new PreferencesEditor(mStorage.edit(), this);
    }

    String encrypt(String value) {
        byte[] bytes = mValueEncryption.encrypt(value.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private String decrypt(String stored) {
        byte[] bytes = mValueEncryption.decrypt(Base64.decode(stored, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
