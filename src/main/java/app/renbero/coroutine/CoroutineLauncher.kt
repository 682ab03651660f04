package app.renbero.coroutine

/** kotlinx.coroutines' top-level functions under the name the later code uses; only the members it calls. */
object CoroutineLauncher {
    /** kotlinx.coroutines.delay */
    suspend fun delay(timeMillis: Long) = kotlinx.coroutines.delay(timeMillis)

    /** kotlinx.coroutines.withContext */
    suspend fun <T> withContext(context: kotlin.coroutines.CoroutineContext, block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)
}
