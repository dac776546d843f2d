/*
 * Reaches Firebase Analytics only through reflection, so this code does not need that library at
 * build time. isLibExist checks for the analytics class once, lazily. appInstanceId calls
 * getInstance, then getAppInstanceId, then blocks on Tasks.await, and caches a non-null id. Any
 * failure is logged and switches lookups off for the rest of the process, so later reads return
 * null at once without retrying.
 */
package games.my.mrgs.internal.utils

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSReflection
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
object FirebaseUtils {
    private const val CLASS_FIREBASE_TASKS: String = "com.google.android.gms.tasks.Tasks"
    private const val CLASS_FIREBASE: String = "com.google.firebase.analytics.FirebaseAnalytics"
    /**
     * Thirty seconds in milliseconds, the longest await blocks.
     */
    private const val TIMEOUT = 30L * 1000L

    private val isLibExistDelegate = lazy { Classes.isExist(CLASS_FIREBASE) }
    /**
     * Once set it is never cleared, so one failed lookup disables all later ones.
     */
    private var disableFirebaseInstanceIdCheck = false

    @JvmStatic
    val isLibExist: Boolean
        get() = isLibExistDelegate.value

    /**
     * The first successful read blocks the calling thread for up to TIMEOUT, so it must not run on
     * the main thread.
     */
    @JvmStatic
    @get:WorkerThread
    var appInstanceId: String? = null
        get() {
            if (field != null) {
                return field
            } else if (disableFirebaseInstanceIdCheck) {
                return null
            } else {
                return try {
                    val firebaseAnalytics: Any? = MRGSReflection.invokeStaticMethodWithResult(
                        CLASS_FIREBASE,
                        "getInstance",
                        arrayOf<Class<*>>(Context::class.java),
                        MRGService.getAppContext()
                    )
                    val task: Any = MRGSReflection.invokeDynamicMethod(firebaseAnalytics, "getAppInstanceId")
                    // The await overload is looked up by the direct superclass of the returned
                    // task's runtime class, plus long and TimeUnit.
                    val id: String? = MRGSReflection.invokeStaticMethodWithResult(
                        CLASS_FIREBASE_TASKS,
                        "await",
                        arrayOf<Class<*>>(task.javaClass.superclass,
                            Long::class.javaPrimitiveType!!, TimeUnit::class.java),
                        task, TIMEOUT, TimeUnit.MILLISECONDS)?.toString()

                    // A null id leaves the field null, so the next read queries Firebase again.
                    field = id

                    id
                } catch (th: Throwable) {
                    MRGSLog.error("MRGService#appInstanceId failed, cause: ${th.message}", th)
                    disableFirebaseInstanceIdCheck = true
                    return null
                }
            }
        }
        private set
}
