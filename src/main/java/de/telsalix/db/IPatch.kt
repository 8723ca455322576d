package de.telsalix.db

import android.content.Context

/**
 * Класс-интерфейс для обновлений структуры хранилища с данными для авторизации
 *
 */
interface IPatch {
    /**
     * Применение изменений для хранилища
     *
     * @param context Контекст приложения
     * @param repo Репозиторий, в котором хранятся данные для авторизации
     */
    fun apply(context: Context, repo: LoginRepository)
}
