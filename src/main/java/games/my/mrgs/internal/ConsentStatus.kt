package games.my.mrgs.internal

import androidx.annotation.RestrictTo

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class ConsentStatus {

    /**
     * Обновление завершено успешно
     */
    FINISHED,

    /**
     * Пользователь находится не в стране TCF.
     */
    NOT_TCF_COUNTRY,

    /**
     * TCF Timeout
     */
    TIMEOUT
}
