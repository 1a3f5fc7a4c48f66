// Coroutine pieces that kotlinx.coroutines and the standard library keep internal: the failure wrapper, the dispatch
// exception, the uncaught-exception fallback, symbols, the thread-context fold and its state, and segments.
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** The failure wrapper: holds the exception of a failed result. */
class Failure(@JvmField val exception: Throwable)

/** Wraps an exception thrown while dispatching. */
class DispatchException(override val cause: Throwable) : RuntimeException(cause)

/** Hands the exception to the current thread's uncaught-exception handler. */
fun handleUncaughtCoroutineException(context: CoroutineContext, exception: Throwable) {
	val thread = Thread.currentThread()
	thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
}

/** A named symbol, compared by identity. */
class Symbol(@JvmField val symbol: String) {
	override fun toString() = "<$symbol>"
}

/** Thread-context state: the elements and the values their updateThreadContext gave. */
class ThreadState(@JvmField val context: CoroutineContext, count: Int) {
	@JvmField
	val elements = arrayOfNulls<ThreadContextElement<*>>(count)
	@JvmField
	val values = arrayOfNulls<Any>(count)
	@JvmField
	var index = 0
}

/** Counts the context's ThreadContextElements. */
val countAll: (Any?, CoroutineContext.Element) -> Any? = { count, element ->
	if (element is ThreadContextElement<*>) count as Int + 1 else count
}

/** Finds the first ThreadContextElement. */
val findOne: (Any?, CoroutineContext.Element) -> Any? = { found, element ->
	found ?: element as? ThreadContextElement<*>
}

/** Has each ThreadContextElement update its thread context into the ThreadState. */
val updateState: (Any?, CoroutineContext.Element) -> Any? = { state, element ->
	(state as ThreadState).apply {
		if (element is ThreadContextElement<*>) {
			values[index] = element.updateThreadContext(context)
			elements[index++] = element
		}
	}
}

/** A numbered segment of a linked chain; nextOrClosed is a segment, closedSentinel or null. */
open class Segment(@JvmField val id: Long, @JvmField var prev: Segment?) {
	@JvmField
	var nextOrClosed: Any? = null
	@JvmField
	var removed = false

	/** Sets the next node only if none is set yet, and says whether it did. */
	fun trySetNext(next: Any?): Boolean {
		if (nextOrClosed != null) return false
		nextOrClosed = next
		return true
	}

	/** Unlinks this segment from the chain. */
	fun remove() {
		prev?.nextOrClosed = nextOrClosed
		(nextOrClosed as? Segment)?.prev = prev
	}
}
