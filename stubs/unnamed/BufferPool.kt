// The buffer pool that createBuffers fills, and the settings it takes the buffer count from.
package unnamed

import java.nio.ByteBuffer

/** createBuffers' settings: config.limits.bufferCount is the number of buffers. */
class BufferPoolSpec(@JvmField val config: Config) {
	class Config(@JvmField val limits: Limits)
	class Limits(@JvmField val bufferCount: Int)
}

/** The buffer pool as createBuffers returns it; size is how many buffers it holds. */
interface BufferPool {
	val size: Int
}

/** A pool of up to count buffers; add(buffer) adds one while there is room. */
class FixedBufferPool(private val count: Int) : BufferPool {
	private val buffers = ArrayList<ByteBuffer>()
	override val size get() = buffers.size
	fun add(buffer: ByteBuffer) = buffers.size < count && buffers.add(buffer)
}
