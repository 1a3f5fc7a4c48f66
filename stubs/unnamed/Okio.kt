// Short names of the okio/okhttp helpers: served okio, okhttp and stdlib under other names, and a small buffer pool.
package unnamed

import java.nio.ByteBuffer
import java.security.MessageDigest
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ByteString.Companion.toByteString

typealias p52 = okio.BufferedSource

val p52.i: Buffer get() = buffer
fun p52.B(n: Long) = require(n)
fun p52.l(n: Long) = request(n)
fun p52.v(limit: Long) = readUtf8LineStrict(limit)
fun Buffer.n(index: Long) = this[index]
fun Buffer.E() = readDecimalLong()

typealias xn0 = okhttp3.Headers

fun xn0.h(index: Int) = name(index)
fun xn0.m(index: Int) = value(index)

object pj2 {
	fun A0(text: CharSequence, chars: CharArray) = text.split(*chars)
	fun H0(text: CharSequence) = text.trim()
}

object l70 {
	val h = emptySet<Nothing>()
}

typealias rp0 = okhttp3.HttpUrl

val rp0.i get() = toString()

typealias kl1 = ByteString.Companion

fun kl1.l(text: String) = text.encodeUtf8()
fun ByteString.b(algorithm: String) = MessageDigest.getInstance(algorithm).digest(toByteArray()).toByteString()
fun ByteString.d() = hex()

object xu0 {
	fun r(a: Int, b: Int) = a.compareTo(b)
}

/** Touched first by cacheKey; nothing more. */
object fk {
	val k = this
}

/** Touched first by createBuffers for each buffer; nothing more. */
object vv {
	val a = this
}

/** createBuffers' settings: a.c.b is the number of buffers. */
class pr1(@JvmField val a: A) {
	class A(@JvmField val c: C)
	class C(@JvmField val b: Int)
}

/** The buffer pool as createBuffers returns it; size is how many buffers it holds. */
interface vr1 {
	val size: Int
}

/** A pool of up to count buffers; a(buffer) adds one while there is room. */
class wr1(private val count: Int) : vr1 {
	private val buffers = ArrayList<ByteBuffer>()
	override val size get() = buffers.size
	fun a(buffer: ByteBuffer) = buffers.size < count && buffers.add(buffer)
}
