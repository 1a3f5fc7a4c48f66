/*
 * Runs Robolectric tests against InternalUtils' Android helpers: permission-result parsing,
 * background repeat keywords, the foreground-service notification, fingerprint error text,
 * logging, a cached system-feature check, reader draining and hit testing on horizontal scroll
 * views. Each test builds its inputs in the Robolectric application or in a set-up activity, then
 * checks the results with JUnit asserts. Several tests change shared state first: the application
 * icon, ShadowLog's buffer and loggable levels, the cachedHasGoogleFeature field and
 * package-manager features. Each test resets the pieces it relies on before asserting.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import com.facebook.react.bridge.JavaOnlyMap
import expo.modules.location.next.locationForegroundService.BackgroundSessionOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.BufferedReader
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class AndroidTest {
	/**
	 * Shared Robolectric application: buildServiceNotification sets its icon and reads its label,
	 * and isChinaGoogleDevice toggles features on its package manager.
	 */
	private val app = RuntimeEnvironment.getApplication()

	@Test
	fun parseResult() {
		// The two extras mimic a multiple-permission result: names a and b, with grant codes 0
		// (PERMISSION_GRANTED) and -1 (PERMISSION_DENIED).
		val intent = Intent()
			.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", arrayOf("a", "b"))
			.putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", intArrayOf(0, -1))
		// With constructor argument 0 and result code -1 (RESULT_OK), the two arrays pair up by
		// index into a name-to-granted map.
		assertEquals(mapOf("a" to true, "b" to false), InternalUtils(0).parseResult(-1, intent))
		// Result code 0 (RESULT_CANCELED) gives an empty map, even though the extras are present.
		assertEquals(emptyMap<String, Boolean>(), InternalUtils(0).parseResult(0, intent))
		// With constructor argument 1 the same call returns the raw ActivityResult instead of a
		// map, so that argument chooses between the two result shapes.
		assertEquals(ActivityResult(0, intent), InternalUtils(1).parseResult(0, intent))
	}

	@Test
	fun getRepeatMode() {
		// The keys cover an exact lowercase keyword, a wrong-case keyword and a non-string value;
		// key d is absent.
		val map = JavaOnlyMap.of("a", "no-repeat", "b", "Repeat", "c", 1.0)
		// "no-repeat" maps to NoRepeat, so matching uses the hyphenated lowercase form.
		assertEquals(BackgroundRepeatKeyword.NoRepeat, InternalUtils.getRepeatMode(map, "a"))
		// "Repeat" gives null: matching is case-sensitive, so the enum constant's own name does
		// not count.
		assertNull(InternalUtils.getRepeatMode(map, "b"))
		// A number value and a missing key both give null rather than throwing.
		assertNull(InternalUtils.getRepeatMode(map, "c"))
		assertNull(InternalUtils.getRepeatMode(map, "d"))
	}

	@Test
	fun buildServiceNotification() {
		// Icon 0 means the app has no icon, and buildServiceNotification rejects that with
		// MissingNotificationIconException.
		app.applicationInfo.icon = 0
		assertThrows(MissingNotificationIconException::class.java) { InternalUtils.buildServiceNotification(app, BackgroundSessionOptions()) }
		app.applicationInfo.icon = android.R.drawable.ic_dialog_info
		// The color goes in as a Double: 0xFF112233 is first read as a signed Int and then
		// widened, matching the Double field in BackgroundSessionOptions.
		val full = InternalUtils.buildServiceNotification(app, BackgroundSessionOptions("Title", "Body", 0xFF112233.toInt().toDouble()))
		assertEquals("Title", full.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
		// The body is read from EXTRA_BIG_TEXT, so it is set through the big-text style.
		assertEquals("Body", full.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
		// The Double color comes back as the same ARGB Int.
		assertEquals(0xFF112233.toInt(), full.color)
		assertEquals("expo.location.next.notification.channel", full.channelId)
		// FLAG_ONGOING_EVENT must be set, so the notification is ongoing.
		assertTrue(full.flags and Notification.FLAG_ONGOING_EVENT != 0)
		// Building the notification also creates its channel, and this assert requires low
		// importance for it.
		val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(full.channelId)
		assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
		// With no options, the title falls back to the app label, there is no text and the color
		// stays COLOR_DEFAULT.
		val plain = InternalUtils.buildServiceNotification(app, BackgroundSessionOptions())
		assertEquals(app.applicationInfo.loadLabel(app.packageManager).toString(), plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
		assertNull(plain.extras.getCharSequence(Notification.EXTRA_TEXT))
		assertEquals(Notification.COLOR_DEFAULT, plain.color)
	}

	@Test
	fun getFingerprintErrorString() {
		// With a null context, code 7 gives an empty string instead of a resource string.
		assertEquals("", InternalUtils.getFingerprintErrorString(null, 7))
		// Code 9 maps to the fingerprint_error_lockout string from the app's resources.
		assertEquals(app.getString(com.verientry.resident.R.string.fingerprint_error_lockout), InternalUtils.getFingerprintErrorString(app, 9))
		// The log is cleared so that single() below sees only the line written for code 99.
		ShadowLog.clear()
		// An unmapped code such as 99 falls back to default_error_msg and logs the code under the
		// BiometricUtils tag.
		assertEquals(app.getString(com.verientry.resident.R.string.default_error_msg), InternalUtils.getFingerprintErrorString(app, 99))
		assertEquals("Unknown error code: 99", ShadowLog.getLogsForTag("BiometricUtils").single().msg)
	}

	@Test
	fun logging() {
		ShadowLog.clear()
		// The quiet tag logs only ERROR and above, while loud logs everything; SoLoader is set to
		// DEBUG because logDebug writes under that tag.
		ShadowLog.setLoggable("quiet", Log.ERROR)
		ShadowLog.setLoggable("loud", Log.VERBOSE)
		ShadowLog.setLoggable("SoLoader", Log.DEBUG)
		// The VERBOSE message sent to quiet must be dropped, because that tag is only loggable at
		// ERROR.
		InternalUtils.logVerbose("quiet", "hidden")
		InternalUtils.logVerbose("loud", "shown")
		// logDebug takes no tag, and its message lands under SoLoader.
		InternalUtils.logDebug("loaded")
		// Joining both tags' messages lets one assert show that loud got its message and quiet got
		// none.
		assertEquals(listOf("shown"), ShadowLog.getLogsForTag("loud").map { it.msg } + ShadowLog.getLogsForTag("quiet").map { it.msg })
		assertEquals("loaded", ShadowLog.getLogsForTag("SoLoader").single().msg)
	}

	@Test
	fun isChinaGoogleDevice() {
		// The cache is cleared so that the first call reads the package manager.
		InternalUtils.cachedHasGoogleFeature = null
		shadowOf(app.packageManager).setSystemFeature("cn.google", true)
		assertTrue(InternalUtils.isChinaGoogleDevice(app))
		shadowOf(app.packageManager).setSystemFeature("cn.google", false)
		// The result is still true after the feature is turned off, because the first answer is
		// cached in cachedHasGoogleFeature.
		assertTrue(InternalUtils.isChinaGoogleDevice(app))
		InternalUtils.cachedHasGoogleFeature = null
		// Only after the cache is cleared does the turned-off feature show, as false.
		assertEquals(false, InternalUtils.isChinaGoogleDevice(app))
	}

	@Test
	fun readText() {
		// 9000 characters exceed BufferedReader's default 8192-char buffer, so readText must join
		// several reads; the newline checks that line breaks are kept.
		val text = "x".repeat(9000) + "\nend"
		assertEquals(text, InternalUtils.readText(BufferedReader(StringReader(text))))
	}

	@Test
	fun findHorizontalScrollView() {
		// A set-up activity gives the views a window, so they can be laid out.
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val root = FrameLayout(activity)
		val outer = ReactHorizontalScrollView(activity)
		val inner = ReactHorizontalScrollView(activity)
		// The outer view is 300x400 at the root's top-left, and the inner view is 200x300 inside
		// it.
		inner.minimumWidth = 200
		outer.addView(inner, android.view.ViewGroup.LayoutParams(200, 300))
		root.addView(outer, android.view.ViewGroup.LayoutParams(300, 400))
		activity.setContentView(root)
		// Idling the main looper runs the pending layout pass, so the views get real bounds for
		// hit testing.
		shadowOf(android.os.Looper.getMainLooper()).idle()
		// A touch at (5, 150) lies inside both outer and inner.
		val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 150f, 0)
		// Searching from root with false returns outer, the outermost scroll view under the touch.
		assertSame(outer, InternalUtils.findHorizontalScrollView(root, event, false))
		// Searching from outer with true returns inner rather than outer itself.
		assertSame(inner, InternalUtils.findHorizontalScrollView(outer, event, true))
		// With scrolling turned off on outer, the search passes over it and finds inner.
		outer.scrollEnabled = false
		assertSame(inner, InternalUtils.findHorizontalScrollView(root, event, false))
		// A touch at (-5, -5) lies outside every view, so nothing is found.
		assertNull(InternalUtils.findHorizontalScrollView(root, MotionEvent.obtain(0, 0, 0, -5f, -5f, 0), false))
	}
}
