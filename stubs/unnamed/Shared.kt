// Short names that several parts of InternalUtils share.
package unnamed

import java.io.IOException

/** The failure wrapper: holds the throwable of a failed result. */
class x92(@JvmField val h: Throwable)

object ra {
	/** Marks a branch that is never taken; the caller goes on after it. */
	fun a() {}

	fun u(message: String?): Nothing = throw IOException(message)
}

object di {
	fun f(radix: Int): Int {
		if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
			throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
		}
		return radix
	}

	/** A compact copy of the list. */
	fun <T> E(list: List<T>): List<T> = list.toList()
}

/** The size of a list from di.E. */
val List<*>.h: Int get() = size

object lp {
	fun <A, B> T0(a: Iterable<A>, b: Iterable<B>): List<Pair<A, B>> = a.zip(b)

	fun <T> s0(list: List<T>): T = list.first()
}
