package de.telsalix.db

import android.content.Context
import android.text.TextUtils
import androidx.preference.PreferenceManager

/**
 * Патч изменения структуры хранилища с данными для авторизации
 */
class MigrateToEncryptedPreferencesPatch : IPatch {
    /**
     * Copies the plain-text credentials from the default shared preferences into the encrypted
     * store, then deletes the plain copies.
     */
    override fun apply(context: Context, repo: LoginRepository) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Writes to the repo even when the legacy keys are absent.
        repo.login = nullify(prefs.getString(LEGACY_KEY_USERNAME, null))
        repo.password = nullify(prefs.getString(LEGACY_KEY_PASSWORD, null))
        prefs.edit().remove(LEGACY_KEY_USERNAME).remove(LEGACY_KEY_PASSWORD).apply()
    }

    private fun nullify(value: String?): String? {
        // An empty string becomes null, so a blank legacy value does not count as authorised.
        return if (TextUtils.isEmpty(value)) null else value
    }

    companion object {
        /**
         * Legacy имя переменной для имени пользователя в открытом хранилище
         *
         */
        const val LEGACY_KEY_USERNAME = "username"
        /**
         * Имя переменной для пароля в открытом хранилище
         *
         */
        const val LEGACY_KEY_PASSWORD = "password"
    }
}
