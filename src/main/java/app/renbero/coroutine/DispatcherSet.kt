package app.renbero.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** kotlinx.coroutines' Dispatchers under the name the later code uses; only the members it calls. */
object DispatcherSet {
    /** Dispatchers.IO */
    val IO: CoroutineDispatcher get() = Dispatchers.IO
}
