// Android-side pieces of InternalUtils that nothing served holds: the repeat keywords (react-android keeps its own
// internal), the missing-icon error and a stand-in scroll view.
package unnamed

import android.content.Context
import android.widget.HorizontalScrollView

enum class BackgroundRepeatKeyword { Repeat, NoRepeat, Round, Space }

class MissingNotificationIconException : IllegalStateException("No notification icon found")

/** Stand-in for React Native's horizontal scroll view, whose own class needs androidx, which is not served. */
open class ReactHorizontalScrollView(context: Context) : HorizontalScrollView(context) {
	var scrollEnabled = true
}
