package de.telsalix.db

import androidx.lifecycle.LiveData

/**
 * Keeps the stored credentials and runs login and password reset requests. Results go to the
 * listeners, and request state goes to the progress LiveData.
 */
interface ILoginRepository {

    /**
     * The listener gets every later login and reset result until it is removed.
     */
    fun addListener(listener: ILoginListener)

    fun removeListener(listener: ILoginListener)

    /**
     * authorize user with given credentials
     *
     * @param login to authorize user with
     * @param password corresponding to login, using that pair user will be authorized
     */
    fun login(login: String, password: String)

    /**
     * execute silent login with stored data
     */
    fun silentLogin()

    /**
     * status of executing request
     */
    val loginProgress: LiveData<Boolean>

    /**
     * initiate password reset process
     *
     * @param login username of user to reset password for
     */
    fun resetPassword(login: String)

    /**
     * status of executing request
     */
    val resetPasswordProgress: LiveData<Boolean>

    /**
     * Проверяет наличие в хранилище сохранённого успешно авторизованного пользователя
     *
     * @return `true` если такой логин и пароль существуют в хранище
     */
    val isAuthorised: Boolean

    /**
     * Get|Set логин текущего пользователя для авторизации в базе данных Ärzteblatt
     */
    var login: String?

    /**
     * Get|Set пароль текущего пользователя для авторизации в базе данных Ärzteblatt
     */
    var password: String?


    /**
     * Очистка записей о залогиненом пользователе
     */
    fun clear()
}
