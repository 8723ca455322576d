/*
 * Stores the saved login and password in encrypted binary preferences and sends login and
 * password-reset requests through Server. Outcomes reach registered listeners and two LiveData
 * progress flags. Each request sets its flag to true, and its shared callback object notifies
 * every listener and then sets the flag back to false, whether it gets a result or an error. A
 * successful login writes the server's credentials back to storage, where isAuthorised and
 * silentLogin read them. init builds the instance, applies any pending patches and only then
 * publishes it.
 */
package de.telsalix.db

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ironz.binaryprefs.BinaryPreferencesBuilder
import de.telsalix.server.Server
import de.telsalix.server.response.LoginResult
import de.telsalix.server.response.SimpleResult
import de.telsalix.utils.RequestCallback

class LoginRepository(context: Context) : ILoginRepository {

    /**
     * Every stored value passes through KeyValueEncryptor, so the credentials are never written in
     * plain form; storage exceptions are printed, not thrown.
     */
    private val prefs = BinaryPreferencesBuilder(context)
        .name(PREFS_FILE)
        .exceptionHandler { it.printStackTrace() }
        .valueEncryption(KeyValueEncryptor(context))
        .build()

    /**
     * No duplicate check: a listener added twice is notified twice, and removeListener drops only
     * one of the entries.
     */
    private val listeners: MutableList<ILoginListener> = mutableListOf()

    private val server = Server(context)

    private val loginCallback = object : RequestCallback<LoginResult>() {
        override fun onResult(result: LoginResult) {
            Log.d(LOG_TAG, "login result: ${result.login} / ${result.isSuccess}")
            // Stored credentials come from the server result, not from the arguments given to
            // login; a failed attempt leaves the earlier stored values in place.
            if (result.isSuccess) {
                login = result.login
                password = result.password
            }
            listeners.forEach { it.onLoginResult(result.isSuccess, result.message) }
            // Setting value directly requires the main thread, just as login() does when it sets
            // the flag to true.
            _loginProgress.value = false
        }

        override fun onError() {
            // On the error path listeners get a null message, which lets them tell it apart from a
            // server refusal.
            listeners.forEach { it.onLoginResult(false, null) }
            _loginProgress.value = false
        }
    }

    private val _loginProgress = MutableLiveData<Boolean>().apply {
        value = false
    }
    override val loginProgress: LiveData<Boolean>
        get() = _loginProgress

    private val _resetPasswordProgress = MutableLiveData<Boolean>().apply {
        value = false
    }
    override val resetPasswordProgress: LiveData<Boolean>
        get() = _resetPasswordProgress


    private val resetPasswordCallback = object : RequestCallback<SimpleResult>() {
        override fun onResult(result: SimpleResult) {
            listeners.forEach {
                it.onPasswordResetResult(
                    result.isSuccess,
                    result.message
                )
            }
            _resetPasswordProgress.value = false
        }

        override fun onError() {
            listeners.forEach {
                it.onPasswordResetResult(false, null)
            }
            _resetPasswordProgress.value = false
        }
    }

    /**
     * Number of patches already applied; reads as 0 when nothing has been stored yet.
     */
    private var version
        get() = prefs.getInt(KEY_VERSION, DEFAULT_VERSION)
        set(value) {
            prefs.edit().putInt(KEY_VERSION, value).apply()
        }

    /**
     * True only when both values are stored; clear() makes it false.
     */
    override val isAuthorised: Boolean
        get() = login != null && password != null

    override var login: String?
        get() = prefs.getString(KEY_LOGIN, DEFAULT_LOGIN)
        set(value) {
            prefs.edit().putString(KEY_LOGIN, value).apply()
        }

    override var password: String?
        get() = prefs.getString(KEY_PASSWORD, DEFAULT_PASSWORD)
        set(value) {
            prefs.edit().putString(KEY_PASSWORD, value).apply()
        }

    override fun clear() {
        Log.d(LOG_TAG, "clearing login")
        login = null
        password = null
    }

    override fun addListener(listener: ILoginListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: ILoginListener) {
        listeners.remove(listener)
    }

    override fun login(login: String, password: String) {
        Log.d(LOG_TAG, "login attempt: $login")
        // The flag is raised before the request, so observers see true until one of the callback's
        // branches resets it.
        _loginProgress.value = true
        server.login(null, login, password, loginCallback)
    }

    override fun silentLogin() {
        Log.d(LOG_TAG, "performing silent login @ app startup")
        // Does nothing, with no flag change and no listener call, unless both credentials are
        // stored. The inner names shadow the properties, so the call goes to the login method.
        login?.let { login ->
            password?.let { password ->
                login(login, password)
            }
        }
    }

    override fun resetPassword(login: String) {
        _resetPasswordProgress.value = true
        server.resetPassword(null, login, resetPasswordCallback)
    }

    companion object {
        private const val LOG_TAG = "LoginRepo"
        const val PREFS_FILE = "login_prefs"
        const val KEY_VERSION = "KEY_VERSION"
        const val KEY_LOGIN = "KEY_LOGIN"
        const val KEY_PASSWORD = "KEY_PASSWORD"
        private const val DEFAULT_VERSION = 0
        private val DEFAULT_LOGIN: String? = null
        private val DEFAULT_PASSWORD: String? = null

        /**
         * lateinit: reading it before init() throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: ILoginRepository
            private set

        /**
         * Order matters: PATCHES[i] takes stored version i to i + 1, so new patches must only be
         * appended.
         */
        val PATCHES = arrayOf(
            MigrateToEncryptedPreferencesPatch()
        )

        @JvmStatic
        fun init(context: Context) {
            val repository = LoginRepository(context)
            // The upgrade runs before the instance is published, so no caller ever sees unmigrated
            // storage.
            repository.upgrade(context)
            instance = repository
        }
    }

    /**
     * Not yet applied patches bring prefs into proper state.
     */
    private fun upgrade(context: Context) {
        Log.d(LOG_TAG, "Repo upgrade. Curr. lvl. - $version, patches - ${PATCHES.size}")
        // Example: with one patch, stored version 0 runs PATCHES[0] and stored version 1 runs
        // nothing; a stored version above the array size gives an empty range.
        for (i in version until PATCHES.size) {
            PATCHES[i].apply(context, this)
        }
        version = PATCHES.size
    }
}
