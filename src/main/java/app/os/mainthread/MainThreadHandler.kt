/*
 * Builds Android Handlers, optionally asynchronous, and keeps one for the main looper. The held
 * main-looper handler is created once when the object is first touched; it stays null if creation
 * throws.
 */
package app.os.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper

internal object MainThreadHandler {
    /**
     * runCatching absorbs any reflection failure from createHandler, such as an
     * IllegalAccessException or an InvocationTargetException, and leaves null instead of failing
     * object initialisation.
     */
    private val mainThreadHandler: HandlerHolder? = runCatching {
        HandlerHolder(createHandler(Looper.getMainLooper(), async = true), null, false)
    }.getOrNull()

    /**
     * When async is true, API 28+ calls Handler.createAsync through reflection. Older versions
     * reflect the hidden (Looper, Callback, boolean) constructor with true. Only
     * NoSuchMethodException falls back to a plain, synchronous Handler.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler = if (async) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            }
            else -> {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType,
                    )
                        .newInstance(
                            looper,
                            null,
                            true,
                        )
                } catch (e: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    Handler(looper)
                }
            }
        }
    } else Handler(looper)
}
