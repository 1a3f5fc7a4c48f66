// Coroutine short names: context, exception handler, thread-context fold and state, sentinels, segments.
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ThreadContextElement

typealias nt = CoroutineContext
typealias s4 = CoroutineExceptionHandler

/** Hands the exception to the handler, with the handler as its context. */
fun s4.E(e: Throwable) = handleException(this, e)

object ol1 {
	@JvmField
	val k: CoroutineContext.Key<s4> = CoroutineExceptionHandler.Key
}

/** Wraps an exception thrown while dispatching. */
class z20(@JvmField val h: Throwable) : RuntimeException(h)

object fa1 {
	fun a(wrapper: Throwable, original: Throwable) = wrapper.addSuppressed(original)
}

object oj0 {
	/** Hands the exception to the current thread's uncaught-exception handler. */
	fun q(context: nt, e: Throwable) {
		val t = Thread.currentThread()
		t.uncaughtExceptionHandler.uncaughtException(t, e)
	}
}

/** A named symbol, compared by identity. */
class ao0(@JvmField val a: String, @JvmField val n: Int) {
	override fun toString() = "<$a>"
}

/** Thread-context state: the elements (b) and the values their updateThreadContext gave (v). */
class qn2(@JvmField val a: nt, n: Int) {
	@JvmField
	val b = arrayOfNulls<ThreadContextElement<*>>(n)
	@JvmField
	val v = arrayOfNulls<Any>(n)
	@JvmField
	var i = 0
}

/** Fold over context elements: 16 counts ThreadContextElements, 17 finds the first, 18 updates each into a qn2. */
class cq(@JvmField val n: Int) : (Any?, CoroutineContext.Element) -> Any? {
	override fun invoke(acc: Any?, el: CoroutineContext.Element): Any? {
		if (el !is ThreadContextElement<*>) return acc
		return when (n) {
			16 -> acc as Int + 1
			17 -> acc ?: el
			else -> (acc as qn2).apply { v[i] = el.updateThreadContext(a); b[i++] = el }
		}
	}
}

/** A chain node; next is a node, closedSentinel or null. */
open class cr {
	@JvmField
	var next: Any? = null
}

/** A numbered segment: e its id, e() removed, c() next, g(next) links once, f() unlinks. */
open class ud2(@JvmField val e: Long, @JvmField var prev: ud2?) : cr() {
	@JvmField
	var removed = false

	fun e() = removed

	fun c() = next

	fun g(n: Any?): Boolean {
		if (next != null) return false
		next = n
		return true
	}

	fun f() {
		prev?.next = next
		(next as? ud2)?.prev = prev
	}
}

/** The segment a chain starts from. */
class ee2(e: Long) : ud2(e, null)
