package V6

import kotlinx.coroutines.channels.Channel

/** kotlinx.coroutines' Channel under the name the decompiled code uses; only the members it calls. */
class e_2<E>(private val channel: Channel<E>) : Channel<E> by channel {
    /** trySend(element) */
    fun k(element: E): Any = channel.trySend(element)

    /** close(cause) */
    fun f(cause: Throwable?): Boolean = channel.close(cause)

    /** trySend under the name the link manager calls on its registry's reset requests (a flow's tryEmit) */
    fun tryEmit(element: E): Boolean = channel.trySend(element).isSuccess
}
