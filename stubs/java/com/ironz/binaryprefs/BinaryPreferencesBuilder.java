// Stand-in for binaryprefs' BinaryPreferencesBuilder (library not served by any registry): builds
// Preferences kept in Android's SharedPreferences file of the given name, with encrypted values.
package com.ironz.binaryprefs;

import android.content.Context;

import com.ironz.binaryprefs.encryption.ValueEncryption;
import com.ironz.binaryprefs.event.ExceptionHandler;

public final class BinaryPreferencesBuilder {

    private final Context mContext;
    private String mName;
    private ExceptionHandler mExceptionHandler;
    private ValueEncryption mValueEncryption;

    public BinaryPreferencesBuilder(Context context) {
        mContext = context;
    }

    public BinaryPreferencesBuilder name(String name) {
        mName = name;
        return this;
    }

    public BinaryPreferencesBuilder exceptionHandler(ExceptionHandler exceptionHandler) {
        mExceptionHandler = exceptionHandler;
        return this;
    }

    public BinaryPreferencesBuilder valueEncryption(ValueEncryption valueEncryption) {
        mValueEncryption = valueEncryption;
        return this;
    }

    public Preferences build() {
        return new Preferences(mContext.getSharedPreferences(mName, Context.MODE_PRIVATE),
                mValueEncryption, mExceptionHandler);
    }
}
