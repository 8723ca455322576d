package de.telsalix.db

/**
 * Receives login and password reset results. LoginRepository passes a null message when a request
 * ends in an error.
 */
interface ILoginListener {

    /**
     * Event для отправки результатов авторизации
     *
     * @param success Результат операции авторизации
     * @param message Сообщение от сервера
     */
    fun onLoginResult(success: Boolean, message: String?)

    /**
     * Event для отправки результатов сброса пароля
     *
     * @param success Результат операции сброса пароля
     * @param message Сообщение от сервера
     */
    fun onPasswordResetResult(success: Boolean, message: String?)
}
