/*
 * Bundles a Handler with an optional name and an invoke-immediately flag.
 */
package app.os.mainthread

import android.os.Handler

internal class HandlerHolder(val handler: Handler, val name: String?, val invokeImmediately: Boolean)
