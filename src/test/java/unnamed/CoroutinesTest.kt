/*
 * Tests InternalUtils' coroutine helpers through the Companion alias U. They cover routing an
 * exception to a context handler or to the thread's uncaught handler, saving and restoring thread
 * context, wrapping failures, and finding a segment along a linked chain. The tests build the stub
 * types (DispatchException, ThreadState, Segment, closedSentinel) directly and inspect their
 * fields.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.asContextElement
import org.junit.Assert.*
import org.junit.Test
import unnamed.InternalUtils.Companion as U

class CoroutinesTest {
	@Test
	fun handleCoroutineException() {
		val ex = IOException("x")
		val other = IllegalStateException()
		val seen = ArrayList<Throwable>()
		val thread = Thread.currentThread()
		val old = thread.uncaughtExceptionHandler
		// The handler is swapped so that fallback exceptions land in seen; it is restored in
		// finally so later tests keep the real handler.
		thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
		try {
			// A DispatchException is unwrapped, so the context handler sees its cause.
			U.handleCoroutineException(CoroutineExceptionHandler { _, e -> seen += e }, DispatchException(ex))
			// With no handler in the context, the exception goes to the thread's uncaught handler.
			U.handleCoroutineException(EmptyCoroutineContext, ex)
			// When the handler throws a different exception, the fallback gets a wrapper whose
			// cause is that exception and which holds the original as suppressed.
			U.handleCoroutineException(CoroutineExceptionHandler { _, _ -> throw other }, ex)
			// When the handler rethrows the same exception, that exception reaches the fallback
			// unwrapped.
			U.handleCoroutineException(CoroutineExceptionHandler { _, e -> throw e }, ex)
		} finally {
			thread.uncaughtExceptionHandler = old
		}
		assertEquals(4, seen.size)
		assertSame(ex, seen[0])
		assertSame(ex, seen[1])
		assertSame(other, seen[2].cause)
		assertSame(ex, seen[2].suppressed.single())
		assertSame(ex, seen[3])
	}

	@Test
	fun threadContext() {
		// A context with no thread elements yields the shared noThreadElements sentinel, and
		// restoring that sentinel does not throw.
		assertSame(U.noThreadElements, U.unboxOrSentinel(EmptyCoroutineContext, null))
		U.restoreThreadContext(EmptyCoroutineContext, U.noThreadElements)
		val local = ThreadLocal<String>()
		val element = local.asContextElement("v")
		try {
			// unboxOrSentinel runs updateThreadContext, which sets the thread-local to v, and
			// records the element in a ThreadState.
			val state = U.unboxOrSentinel(element, null) as ThreadState
			assertEquals("v", local.get())
			assertSame(element, state.elements.single())
			U.restoreThreadContext(element, "other")
			assertThrows(NullPointerException::class.java) { U.restoreThreadContext(element, state) }
		} finally {
			// The thread-local is cleared so its value does not stay on this thread for later
			// tests.
			local.remove()
		}
	}

	@Test
	fun failures() {
		val ex = IOException()
		U.rethrowIfFailure("ok")
		// A wrapped failure is rethrown as the same exception instance, while the plain "ok" value
		// above passes through.
		assertSame(ex, assertThrows(IOException::class.java) { U.rethrowIfFailure(U.wrapFailure(ex)) })
	}

	@Test
	fun findSegment() {
		val create = { id: Long, prev: Segment -> Segment(id, prev) }
		val start = Segment(3, null)
		// Starting from segment 3, segments 4 and 5 are created through create and linked, so
		// start.next.next is the returned segment.
		val five = U.findSegment(start, 5, create) as Segment
		assertEquals(5, five.id)
		assertSame(five, (start.nextOrClosed as Segment).nextOrClosed)
		val closed = Segment(1, null)
		closed.trySetNext(U.closedSentinel)
		// A chain closed by the sentinel gives the sentinel back instead of a new segment.
		assertSame(U.closedSentinel, U.findSegment(closed, 2, create))
		val one = Segment(1, null)
		val two = Segment(2, one)
		one.trySetNext(two)
		two.removed = true
		// Segment 2 is removed, so asking for id 2 creates segment 3 and links it straight after
		// segment 1.
		val three = U.findSegment(one, 2, create)
		assertEquals(3, (three as Segment).id)
		assertSame(three, one.nextOrClosed)
	}
}
