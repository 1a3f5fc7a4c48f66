// Android-side short names of InternalUtils: activity results, repeat keywords, the notification
// channel and builder on the platform's classes (androidx is not served), and the scroll-view lookup.
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.HorizontalScrollView

/** The activity result: its code and its intent. */
data class l3(val resultCode: Int, val data: Intent?)

enum class pe { Repeat, NoRepeat, Round, Space }

object fc {
	fun <T> k0(array: Array<T>): List<T> = array.toList()
}

object cf1 {
	fun <K, V> b0(pairs: Iterable<Pair<K, V>>): Map<K, V> = pairs.toMap()
}

object i70 {
	@JvmField
	val h: Map<Any?, Any?> = emptyMap()
}

class im1(context: Context) {
	@JvmField
	val b: NotificationManager = context.getSystemService(NotificationManager::class.java)!!
}

/** Channel helpers, in the order a channel builder applies them. */
object hs {
	fun b(id: String, name: CharSequence): NotificationChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
	fun l(channel: NotificationChannel) = channel.setDescription(null)
	fun m(channel: NotificationChannel) = channel.setGroup(null)
	fun u(channel: NotificationChannel, show: Boolean) = channel.setShowBadge(show)
	fun v(channel: NotificationChannel) = channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
	fun e(channel: NotificationChannel) = channel.enableLights(false)
	fun q(channel: NotificationChannel) = channel.setLightColor(0)
	fun y(channel: NotificationChannel) = channel.setVibrationPattern(null)
	fun f(channel: NotificationChannel) = channel.enableVibration(false)
	fun c(manager: NotificationManager, channel: NotificationChannel?) = manager.createNotificationChannel(channel!!)
}

/** The big-text style; the constructor's two values are its default-argument mask and marker. */
class lt0(mask: Int, marker: Boolean) {
	@JvmField
	var j: CharSequence? = null
}

class fv0(code: Int) : IllegalStateException("No notification icon found (code $code)")

/** The notification builder: its settings are fields, and a() builds the platform Notification. */
class dm1(private val context: Context, private val channelId: String) {
	@JvmField val u = Notification()
	@JvmField var e: CharSequence? = null
	@JvmField var f: CharSequence? = null
	@JvmField var g: PendingIntent? = null
	@JvmField var n: String? = null
	@JvmField var l = false
	@JvmField var m = false
	@JvmField var p = 0
	@JvmField var s = 0
	@JvmField var q = 0
	private var style: lt0? = null

	fun c(style: lt0) {
		this.style = style
	}

	fun a(): Notification {
		val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(context, channelId) else Notification.Builder(context)
		builder.setSmallIcon(u.icon).setContentTitle(e).setContentText(f).setContentIntent(g)
			.setCategory(n).setColor(p).setVisibility(q)
		if (m) {
			builder.setColorized(l)
		}
		if (Build.VERSION.SDK_INT >= 31) {
			builder.setForegroundServiceBehavior(s)
		}
		style?.let { builder.setStyle(Notification.BigTextStyle().bigText(it.j)) }
		val notification = builder.build()
		notification.flags = notification.flags or u.flags
		return notification
	}

	companion object {
		fun b(text: CharSequence?): CharSequence? = if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
	}
}

/** React Native's horizontal scroll view, as far as InternalUtils reads it. */
open class yz1(context: Context) : HorizontalScrollView(context) {
	var scrollEnabled = true
}

object aw2 {
	/** Whether the view can take the gesture: attached to a window and shown. */
	fun f(view: View): Boolean = view.isAttachedToWindow && view.isShown
}

object hw2 {
	@JvmField
	val a: hw2 = this
}
