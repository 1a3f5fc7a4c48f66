// Stand-in for expo-location's background-session options, which its served package lacks: the three members InternalUtils reads.
package expo.modules.location.next.locationForegroundService

class BackgroundSessionOptions(
	val notificationTitle: String? = null,
	val notificationBody: String? = null,
	val notificationColor: Double? = null
)
