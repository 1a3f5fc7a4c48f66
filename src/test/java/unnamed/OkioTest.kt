/*
 * Tests InternalUtils' helpers built on okio and okhttp. They cover reading a decimal int line
 * from a Buffer, merging Vary header fields, the URL cache key, a character check, quoted-string
 * escaping and filling a buffer pool. Each test feeds small literal inputs and compares exact
 * results.
 */
package unnamed

import java.io.IOException
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class OkioTest {
	/**
	 * The text is wrapped in a Buffer so that each case reads one line.
	 */
	private fun readInt(text: String) = InternalUtils.invokeResumed(Buffer().writeUtf8(text))

	@Test
	fun invokeResumedReadsNonNegativeInt() {
		assertEquals(12, readInt("12\n"))
		// A negative number, trailing letters, a non-digit start and a value beyond Int range must
		// each throw IOException.
		for (bad in listOf("-5\n", "12abc\n", "x1\n", "99999999999\n")) {
			assertThrows(bad, IOException::class.java) { readInt(bad) }
		}
		assertEquals("expected an int but was \"12abc\"", assertThrows(IOException::class.java) { readInt("12abc\n") }.message)
	}

	@Test
	fun varyFieldsMergesHeadersCaseInsensitively() {
		assertEquals(emptySet<String>(), InternalUtils.varyFields(headersOf("Age", "1")))
		val fields = InternalUtils.varyFields(headersOf("Vary", "Accept, Cookie", "vary", "accept,Origin"))
		// Names are merged across both Vary headers, ignoring case. Each keeps its first spelling
		// and first-seen order, and spaces after commas are trimmed.
		assertEquals(listOf("Accept", "Cookie", "Origin"), fields.toList())
	}

	@Test
	fun cacheKeyIsMd5HexOfUrl() {
		// The expected key is the MD5 hex of the URL string.
		assertEquals("eee8d34a0e190443cdd0a5a5528a2f38", InternalUtils.cacheKey("https://example.com/a?b=1".toHttpUrl()))
	}

	@Test
	fun hasNonAsciiOrLetter() {
		assertTrue(InternalUtils.hasNonAsciiOrLetter("1a"))
		assertTrue(InternalUtils.hasNonAsciiOrLetter("1\u00A7"))
		assertFalse(InternalUtils.hasNonAsciiOrLetter("12-"))
		assertFalse(InternalUtils.hasNonAsciiOrLetter(""))
	}

	@Test
	fun appendQuotedStringEscapesLineBreaksAndQuote() {
		val builder = StringBuilder()
		InternalUtils.appendQuotedString(builder, "a\"b\n\r\\")
		// A quote, LF and CR become %22, %0A and %0D, the backslash is kept as is, and the whole
		// value is wrapped in quotes.
		assertEquals("\"a%22b%0A%0D\\\"", builder.toString())
	}

	@Test
	fun createBuffersFillsPoolWithCount() {
		assertEquals(0, InternalUtils.createBuffers(BufferPoolSpec(BufferPoolSpec.Config(BufferPoolSpec.Limits(0)))).size)
		assertEquals(2, InternalUtils.createBuffers(BufferPoolSpec(BufferPoolSpec.Config(BufferPoolSpec.Limits(2)))).size)
	}
}
