// Stand-in for androidx.core's NotificationCompat, which is not served: the builder fields InternalUtils sets,
// built on the platform's Notification.Builder, and the big-text style.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build

class NotificationCompat {
	/**
	 * This stub has no setters such as setContentTitle, which androidx's Builder offers; callers
	 * set its m-fields directly.
	 */
	class Builder(private val context: Context, private val channelId: String) {
		@JvmField val mNotification = Notification()
		@JvmField var mContentTitle: CharSequence? = null
		@JvmField var mContentText: CharSequence? = null
		@JvmField var mContentIntent: PendingIntent? = null
		@JvmField var mCategory: String? = null
		@JvmField var mColorized = false
		@JvmField var mColorizedSet = false
		@JvmField var mColor = 0
		@JvmField var mFgsDeferBehavior = 0
		@JvmField var mVisibility = 0
		private var style: BigTextStyle? = null

		/**
		 * This stub returns nothing, unlike androidx's setStyle, which returns the Builder for
		 * chaining.
		 */
		fun setStyle(style: BigTextStyle) {
			this.style = style
		}

		fun build(): Notification {
			val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else Notification.Builder(context)
			builder.setSmallIcon(mNotification.icon).setContentTitle(mContentTitle).setContentText(mContentText)
				.setContentIntent(mContentIntent).setCategory(mCategory).setColor(mColor).setVisibility(mVisibility)
			if (mColorizedSet) {
				builder.setColorized(mColorized)
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				builder.setForegroundServiceBehavior(mFgsDeferBehavior)
			}
			style?.let { builder.setStyle(Notification.BigTextStyle().bigText(it.mBigText)) }
			val notification = builder.build()
			notification.flags = notification.flags or mNotification.flags
			return notification
		}

		companion object {
			private const val MAX_CHARSEQUENCE_LENGTH = 5 * 1024

			fun limitCharSequenceLength(text: CharSequence?): CharSequence? =
				if (text != null && text.length > MAX_CHARSEQUENCE_LENGTH) text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) else text
		}
	}

	/**
	 * Here only the mBigText field, without androidx's bigText() setter.
	 */
	class BigTextStyle {
		@JvmField
		var mBigText: CharSequence? = null
	}
}
