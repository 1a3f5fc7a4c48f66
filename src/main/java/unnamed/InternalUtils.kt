/*
 * Static helpers for several subsystems: parsing permission activity results, reading repeat
 * keywords from React Native maps, decimal int parsing, HTTP Vary collection and quoting, building
 * the location foreground-service notification, reflective unboxing of inline and multi-field
 * value classes, class lookup by id, segment-chain traversal, coroutine exception dispatch and
 * log-level checks. Only `kind`, which selects the branch in parseResult, is instance state;
 * everything else lives in the companion. The nullable Boolean fields in the companion cache
 * package-manager feature queries, with null meaning not yet asked, and nothing synchronizes them.
 * The reflection helpers chain together: unboxInlineReceiver goes from getExpectedReceiverType to
 * typeToInlineClass, then classifierToInlineClass, then getUnboxMethod. getInlineClassUnboxMethods
 * builds its method names from getMfvcUnboxMethodNames.
 */
package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationCompat
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.verientry.resident.R
import expo.modules.location.next.locationForegroundService.BackgroundSessionOptions
import java.io.BufferedReader
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.TreeSet
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.MultiFieldValueClassRepresentation
import kotlin.reflect.jvm.internal.impl.descriptors.NotFoundClasses
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.TypeCheckerState
import kotlin.reflect.jvm.internal.impl.types.TypeUtils
import kotlin.reflect.jvm.internal.impl.types.checker.ClassicTypeCheckerStateKt
import kotlin.reflect.jvm.internal.impl.types.checker.ClassicTypeSystemContext
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypePreparator
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeRefiner
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext
import kotlin.reflect.jvm.internal.impl.utils.CollectionsKt
import kotlinx.coroutines.CoroutineExceptionHandler
import okhttp3.Headers
import okhttp3.HttpUrl
import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8

/**
 * Each instance is fixed to one parse strategy by kind: 0 decodes a permission-request result, and
 * every other value gives the ActivityResult itself.
 */
class InternalUtils(@JvmField val kind: Int) {

	fun parseResult(resultCode: Int, intent: Intent?): Any? {
		when (kind) {
			0 -> {
				// A cancelled result or one without data skips straight to the empty map.
				if (resultCode == Activity.RESULT_OK && intent != null) {
					val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
					val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
					// Both extras must be present, otherwise the empty map is returned even
					// though the result was OK.
					if (grantResults != null && permissions != null) {
						val granted = ArrayList<Boolean>(grantResults.size)
						for (result in grantResults) {
							// Grant codes [PERMISSION_GRANTED, PERMISSION_DENIED] become [true, false]
							// and stay index-aligned with the permission names.
							granted.add(result == PackageManager.PERMISSION_GRANTED)
						}
						return permissions.asList().zip(granted).toMap()
					}
				}
				return emptyMap<String, Boolean>()
			}
			// Kind 1 and any unknown kind take the same ActivityResult path.
			1 -> return ActivityResult(resultCode, intent)
			else -> return ActivityResult(resultCode, intent)
		}
	}

	companion object {
		@JvmField
		var appContext: Context? = null
		@JvmField
		var cachedFlagC: Boolean? = null
		/**
		 * Filled on first call to isChinaGoogleDevice and reused afterwards, so the feature query
		 * runs at most once per process unless the field is reset.
		 */
		@JvmField
		var cachedIsWatch: Boolean? = null
		@JvmField
		var cachedHasGoogleFeature: Boolean? = null
		@JvmField
		var cachedFlagL: Boolean? = null
		@JvmField
		var cachedFlagM: Boolean? = null
		/**
		 * Returned by findSegment when the chain is closed; callers must compare against it by
		 * identity.
		 */
		@JvmField
		val closedSentinel = Symbol("CLOSED")
		@JvmField
		val lock = Any()
		/**
		 * Returned by unboxOrSentinel when the context contributed nothing; restoreThreadContext
		 * then does nothing for this value.
		 */
		@JvmField
		val noThreadElements = Symbol("NO_THREAD_ELEMENTS")
		/**
		 * These three values are the fold operations passed to context.fold by unboxOrSentinel and
		 * restoreThreadContext.
		 */
		@JvmField
		val elementKeyA = countAll
		@JvmField
		val elementKeyB = findOne
		@JvmField
		val elementKeyC = updateState

		@JvmStatic
		fun getRepeatMode(map: ReadableMap, key: String): BackgroundRepeatKeyword? {
			// Null comes back when the key is absent, holds a non-string, or holds an unknown
			// keyword; matching is case-sensitive, so "Repeat" yields null.
			if (map.hasKey(key) && map.getType(key) == ReadableType.String) {
				val string = map.getString(key)
				if (string != null) {
					when (string) {
						"repeat" -> return BackgroundRepeatKeyword.Repeat
						"no-repeat" -> return BackgroundRepeatKeyword.NoRepeat
						"round" -> return BackgroundRepeatKeyword.Round
						"space" -> return BackgroundRepeatKeyword.Space
					}
				}
			}
			return null
		}

		// Reads a decimal number from the source and requires it to fit into a non-negative int.
		@JvmStatic
		fun invokeResumed(source: BufferedSource): Int {
			try {
				val buffer = source.buffer
				source.require(1L)
				var index = 0L
				while (true) {
					val next = index + 1L
					if (!source.request(next)) {
						break
					}
					val b = buffer[index]
					// Accepts '0'–'9', and '-' only at position 0; for "-12x" the scan stops at 'x'
					// with index 3.
					if (b >= '0'.code && b <= '9'.code || index == 0L && b.toInt() == '-'.code) {
						index = next
						continue
					}
					// A bad first byte is an error, but a bad later byte just ends the digit run
					// and is left for the remainder check.
					if (index == 0L) {
						throw NumberFormatException("Expected a digit or '-' but was 0x" + b.toString(16))
					}
					break
				}
				val value = buffer.readDecimalLong()
				val rest = source.readUtf8LineStrict()
				// Values below 0 or above Int.MAX_VALUE are rejected, so "-5" fails here even though
				// '-' passed the scan; any leftover text, as in "12abc", fails too.
				if (value < 0L || value > Int.MAX_VALUE || rest.length > 0) {
					throw IOException("expected an int but was \"" + value + rest + "\"")
				}
				return value.toInt()
			} catch (e: NumberFormatException) {
				throw IOException(e.message)
			}
		}

		@JvmStatic
		fun readText(reader: BufferedReader): String {
			val writer = StringWriter()
			val chars = CharArray(DEFAULT_BUFFER_SIZE)
			// Copies in DEFAULT_BUFFER_SIZE-char chunks until read returns -1; the reader is left
			// open for the caller.
			var read = reader.read(chars)
			while (read >= 0) {
				writer.write(chars, 0, read)
				read = reader.read(chars)
			}
			return writer.toString()
		}

		@JvmStatic
		fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
			// The sentinel means there is nothing to restore; a state that is not a ThreadState is
			// folded back with elementKeyB.
			if (oldState !== noThreadElements) {
				if (oldState !is ThreadState) {
					context.fold<Any?>(null, elementKeyB)
					return
				}
				val elements = oldState.elements
				val last = elements.size - 1
				if (last >= 0) {
					elements[last]
					throw NullPointerException()
				}
			}
		}

		@JvmStatic
		fun rethrowIfFailure(value: Any?) {
			// Failures are carried as Failure wrappers, as built by wrapFailure; any other value
			// passes through untouched.
			if (value is Failure) {
				throw value.exception
			}
		}

		@JvmStatic
		fun classifierToInlineClass(classifier: ClassifierDescriptor?): Class<*>? {
			// Only inline classes are mapped; if no Java class exists for one,
			// KotlinReflectionInternalError is thrown with its name and class id rather than
			// returning null.
			if (classifier is ClassDescriptor && InlineClassesUtilsKt.isInlineClass(classifier)) {
				val inlineClass = toJavaClass(classifier)
				if (inlineClass == null) {
					throw KotlinReflectionInternalError("Class object for the class " + classifier.name + " cannot be found (classId="
							+ DescriptorUtilsKt.getClassId(classifier) + ")")
				}
				return inlineClass
			}
			return null
		}

		@JvmStatic
		fun typeToInlineClass(type: KotlinType): Class<*>? {
			val inlineClass = classifierToInlineClass(type.constructor.declarationDescriptor)
			if (inlineClass != null) {
				// A nullable type is accepted only when its unsubstituted underlying type is
				// neither nullable nor primitive.
				if (TypeUtils.isNullableType(type)) {
					val underlying = InlineClassesUtilsKt.unsubstitutedUnderlyingType(type)
					if (underlying == null || TypeUtils.isNullableType(underlying) || KotlinBuiltIns.isPrimitiveType(underlying)) {
						return null
					}
				}
				return inlineClass
			}
			return null
		}

		@JvmStatic
		fun unboxOrSentinel(context: CoroutineContext, state: Any?): Any? {
			// The boxed zero is the fold's starting value; if folding returns that very object,
			// the context added nothing and the sentinel is returned.
			val zero: Any = 0
			var current = state
			if (current == null) {
				current = context.fold(zero, elementKeyA)
			}
			if (current === zero) {
				return noThreadElements
			}
			// An Int state seeds a ThreadState built from the context and that count, which
			// elementKeyC then folds over.
			if (current is Int) {
				return context.fold(ThreadState(context, current), elementKeyC)
			}
			return null
		}

		@JvmStatic
		fun logVerbose(tag: String, message: String) {
			if (isLoggable(Log.VERBOSE, tag)) {
				Log.v(tag, message)
			}
		}

		@JvmStatic
		fun varyFields(headers: Headers): Set<*> {
			val size = headers.size
			var result: TreeSet<String>? = null
			for (i in 0 until size) {
				// Header names match case-insensitively, and every Vary header is merged, not just
				// the first.
				if ("Vary".equals(headers.name(i), ignoreCase = true)) {
					val value = headers.value(i)
					if (result == null) {
						// Case-insensitive ordering makes "Accept" and "accept" from separate
						// headers one entry.
						result = TreeSet(String.CASE_INSENSITIVE_ORDER)
					}
					for (field in value.split(',')) {
						result.add(field.trim())
					}
				}
			}
			// With no Vary header, an empty set is returned instead of an empty TreeSet.
			return result ?: emptySet<String>()
		}

		@JvmStatic
		fun hasNonAsciiOrLetter(s: String): Boolean {
			for (i in 0 until s.length) {
				val ch = s[i]
				// Character.isLetter is also true for ASCII letters, so "abc" returns true; an
				// empty string returns false.
				if (ch.code >= 128 || Character.isLetter(ch)) {
					return true
				}
			}
			return false
		}

		@JvmStatic
		fun appendQuotedString(builder: StringBuilder, s: String) {
			builder.append('"')
			val length = s.length
			for (i in 0 until length) {
				val ch = s[i]
				// Only LF, CR and the double quote are escaped, as %0A, %0D and %22; backslashes
				// pass through, so a"b becomes "a%22b".
				if (ch != '\n') {
					if (ch != '\r') {
						if (ch != '"') {
							builder.append(ch)
						} else {
							builder.append("%22")
						}
					} else {
						builder.append("%0D")
					}
				} else {
					builder.append("%0A")
				}
			}
			builder.append('"')
		}

		@JvmStatic
		fun buildServiceNotification(context: ContextWrapper, options: BackgroundSessionOptions): Notification {
			val packageManager = context.packageManager
			val packageName = context.packageName
			val appName = context.applicationInfo.loadLabel(packageManager).toString()
			val soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
			val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT
			val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			val sdk = Build.VERSION.SDK_INT
			val channel: NotificationChannel?
			if (sdk < Build.VERSION_CODES.O) {
				channel = null
			} else {
				channel = NotificationChannel("expo.location.next.notification.channel", appName, NotificationManager.IMPORTANCE_LOW)
				channel.description = null
				channel.group = null
				channel.setShowBadge(false)
				channel.setSound(soundUri, audioAttributes)
				channel.enableLights(false)
				channel.lightColor = 0
				channel.vibrationPattern = null
				channel.enableVibration(false)
			}
			if (sdk >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(channel!!)
			}
			// This channel id must equal the one the channel was created with above, or the
			// notification has no matching channel on API 26+.
			val builder = NotificationCompat.Builder(context, "expo.location.next.notification.channel")
			builder.mFgsDeferBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE
			// Any failure to read the meta-data makes the bundle null.
			val bundle: Bundle? = runCatching {
				context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
			}.getOrNull()
			// A null bundle just moves the icon choice on to the fallbacks; only when every source
			// yields 0 is MissingNotificationIconException thrown.
			// Configured icon first, then the drawable named notification_icon, then the app icon.
			val iconId: Int = bundle?.getInt("expo.modules.location.foreground_service_icon", 0)?.takeIf { it != 0 }
				?: context.resources.getIdentifier("notification_icon", "drawable", packageName).takeIf { it != 0 }
				?: context.applicationInfo.icon.takeIf { it != 0 }
				?: throw MissingNotificationIconException()
			val template = builder.mNotification
			template.icon = iconId
			builder.mVisibility = Notification.VISIBILITY_PUBLIC
			val notificationTitle = options.notificationTitle
			// Without a configured title, the app label loaded above is used.
			builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(notificationTitle ?: appName)
			template.flags = template.flags or Notification.FLAG_ONGOING_EVENT
			builder.mCategory = Notification.CATEGORY_SERVICE
			val notificationBody = options.notificationBody
			// The body is set both as the content text and as the big text of the style passed to
			// builder.setStyle.
			if (notificationBody != null) {
				builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(notificationBody)
				val style = NotificationCompat.BigTextStyle()
				style.mBigText = NotificationCompat.Builder.limitCharSequenceLength(notificationBody)
				builder.setStyle(style)
			}
			val notificationColor = options.notificationColor
			if (notificationColor != null) {
				val color = notificationColor.toInt()
				builder.mColorized = true
				builder.mColorizedSet = true
				builder.mColor = color
			}
			// Apps without a launcher activity get null here, and the notification then has no tap
			// intent.
			val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
			if (launchIntent != null) {
				launchIntent.flags = launchIntent.flags or Intent.FLAG_ACTIVITY_SINGLE_TOP
				builder.mContentIntent = PendingIntent.getActivity(context, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
			}
			return builder.build()
		}

		@JvmStatic
		fun unboxInlineReceiver(receiver: Any?, descriptor: CallableMemberDescriptor): Any? {
			var result = receiver
			// Receivers are left as-is for the underlying property of an inline class; otherwise a
			// missing unbox-impl method ends in a NullPointerException from !!.
			if (descriptor !is PropertyDescriptor || !InlineClassesUtilsKt.isUnderlyingPropertyOfInlineClass(descriptor)) {
				val type = getExpectedReceiverType(descriptor)
				if (type != null) {
					val inlineClass = typeToInlineClass(type)
					if (inlineClass != null) {
						result = getUnboxMethod(inlineClass, descriptor)!!.invoke(result)
					}
				}
			}
			return result
		}

		@JvmStatic
		fun createIntersectionScope(debugName: String, types: Collection<KotlinType>): MemberScope {
			val scopes = ArrayList<MemberScope>(types.size)
			for (type in types) {
				scopes.add(type.memberScope)
			}
			val smallList = CollectionsKt.compact(scopes)
			val count = smallList.size
			val scope: MemberScope
			// Zero scopes give the empty scope, one gives that scope itself, and several are
			// chained under debugName.
			if (count != 0) {
				if (count != 1) {
					scope = createChainedMemberScope(debugName, smallList.toTypedArray())
				} else {
					scope = smallList[0]
				}
			} else {
				scope = MemberScope.Empty.INSTANCE
			}
			// Only a chained scope (more than one) is wrapped in an IntersectionScope.
			if (smallList.size <= 1) {
				return scope
			}
			return IntersectionScope(scope)
		}

		// Bits 4 and 8 of the mask select the defaults for the second and third argument.
		@JvmStatic
		fun createTypeAttributes(flag: Boolean, typeSystemContext: ClassicTypeSystemContext?, typePreparator: KotlinTypePreparator?,
				mask: Int): TypeCheckerState {
			// Mask bit 4 replaces the type system context with SimpleClassicTypeSystemContext and
			// bit 8 replaces the preparator with KotlinTypePreparator.Default; mask 12 replaces
			// both, and the second argument is always true.
			val actualContext = if ((mask and 4) != 0) SimpleClassicTypeSystemContext.INSTANCE else typeSystemContext
			val actualPreparator = if ((mask and 8) != 0) KotlinTypePreparator.Default.INSTANCE else typePreparator
			return ClassicTypeCheckerStateKt.createClassicTypeCheckerState(flag, true, actualContext!!, actualPreparator!!,
				KotlinTypeRefiner.Default.INSTANCE)
		}

		@JvmStatic
		fun wrapFailure(exception: Throwable): Failure {
			return Failure(exception)
		}

		@JvmStatic
		fun createBuffers(source: BufferPoolSpec): BufferPool {
			val count = source.config.limits.bufferCount
			// The pool holds one 16384-byte heap buffer per count taken from source; a count of 0
			// gives an empty pool.
			val pool = FixedBufferPool(count)
			for (i in 0 until count) {
				val buffer = ByteBuffer.allocate(16384)
				pool.add(buffer)
			}
			return pool
		}

		@JvmStatic
		fun wrapInlineClassCaller(descriptor: CallableMemberDescriptor, caller: Caller, isDefault: Boolean): Caller {
			// A wrapper is needed if the descriptor is the getter of a value class's underlying
			// property, or a value class is the type of any value parameter, any context receiver
			// or the expected receiver, or an inline class is the return type.
			val needsWrapper = InlineClassesUtilsKt.isGetterOfUnderlyingPropertyOfValueClass(descriptor) ||
				descriptor.valueParameters.any { parameter ->
					val classifier = parameter.type.constructor.declarationDescriptor
					classifier != null && InlineClassesUtilsKt.isValueClass(classifier)
				} ||
				descriptor.contextReceiverParameters.any { parameter ->
					val classifier = parameter.type.constructor.declarationDescriptor
					classifier != null && InlineClassesUtilsKt.isValueClass(classifier)
				} ||
				descriptor.returnType?.constructor?.declarationDescriptor?.let { InlineClassesUtilsKt.isInlineClass(it) } == true ||
				getExpectedReceiverType(descriptor)?.constructor?.declarationDescriptor?.let { InlineClassesUtilsKt.isValueClass(it) } == true
			if (!needsWrapper) {
				return caller
			}
			return ValueClassAwareCaller(descriptor, caller, isDefault)
		}

		@JvmStatic
		fun logDebug(message: String) {
			// Checked under the fixed SoLoader tag.
			if (isLoggable(Log.DEBUG, "SoLoader")) {
				Log.d("SoLoader", message)
			}
		}

		@JvmStatic
		fun findClassOrNull(module: ModuleDescriptor, classId: ClassId): ClassDescriptor? {
			return resolveClassLikeDescriptor(module, classId) as? ClassDescriptor
		}

		@JvmStatic
		fun resolveClassLikeDescriptor(module: ModuleDescriptor, classId: ClassId): ClassifierDescriptorWithTypeParameters? {
			// Resolution runs only when the module has no resolution anchor provider; otherwise
			// null is returned.
			if (module.getCapability(resolutionAnchorProviderCapability) == null) {
				val packageView = module.getPackage(classId.packageFqName)
				val segments: List<Name> = classId.relativeClassName.pathSegments()
				val scope = packageView.memberScope
				val location = NoLookupLocation.FROM_DESERIALIZATION
				// The first name segment is looked up in the package scope, then each later
				// segment in the previous class's inner-classes scope; for Outer.Inner, Inner is
				// found inside Outer.
				var classifier = scope.getContributedClassifier(segments.first(), location) as? ClassifierDescriptorWithTypeParameters
				if (classifier != null) {
					for (name in segments.subList(1, segments.size)) {
						// Any step that is not a class aborts the walk with null instead of
						// returning a partial match.
						if (classifier !is ClassDescriptor) {
							return null
						}
						val nested = classifier.unsubstitutedInnerClassesScope.getContributedClassifier(name, location)
						classifier = if (nested is ClassDescriptor) nested else null
						if (classifier != null) {
							continue
						}
						return null
					}
					return classifier
				}
				return null
			}
			return null
		}

		@JvmStatic
		fun findHorizontalScrollView(view: View?, event: MotionEvent, skipSelf: Boolean): HorizontalScrollView? {
			if (view != null) {
				val rect = Rect()
				view.getGlobalVisibleRect(rect)
				// Hit-testing compares screen-relative raw coordinates against the global visible
				// rect, so both sides use screen coordinates.
				if (rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
					// skipSelf only excludes the root; each recursive call passes false, so
					// descendants are always eligible.
					if (!skipSelf && view is HorizontalScrollView) {
						// A match must be attached to a window, shown, and a ReactHorizontalScrollView
						// with scrollEnabled set; otherwise its children are still searched.
						if (view.isAttachedToWindow && view.isShown && view is ReactHorizontalScrollView && view.scrollEnabled) {
							return view
						}
					}
					if (view is ViewGroup) {
						val childCount = view.childCount
						// Children are tried in index order and the first match wins, making the
						// search depth-first.
						for (i in 0 until childCount) {
							val found = findHorizontalScrollView(view.getChildAt(i), event, false)
							if (found != null) {
								return found
							}
						}
					}
				}
			}
			return null
		}

		@JvmStatic
		fun findKotlinClass(finder: ClassLoaderKotlinClassFinder, classId: ClassId, version: MetadataVersion): KotlinJvmBinaryClass? {
			val relativeName = classId.relativeClassName.asString().replace('.', '$')
			val packageName = classId.packageFqName
			// The package prefix is added only outside the root package.
			val result = finder.findKotlinClass(if (!packageName.isRoot) "$packageName.$relativeName" else relativeName)
			if (result != null) {
				return result.kotlinJvmBinaryClass
			}
			return null
		}

		@JvmStatic
		fun findOrCreateClass(module: ModuleDescriptor, classId: ClassId, notFoundClasses: NotFoundClasses): ClassDescriptor {
			val found = findClassOrNull(module, classId)
			if (found != null) {
				return found
			}
			val outerClasses = generateSequence(classId) { it.outerClassId }
			// When lookup fails, notFoundClasses.getClass receives the class id and a 0 for each
			// class of the outer-class chain.
			return notFoundClasses.getClass(classId, outerClasses.map { 0 }.toList())
		}

		// Walks forward from the start segment until one with an id of at least the given one, creating missing segments.
		@JvmStatic
		fun findSegment(start: Segment, id: Long, createNewSegment: (Long, Segment) -> Any?): Any {
			var current: Segment = start
			// Removed segments are passed over even if their id already reaches the target.
			while (current.id < id || current.removed) {
				val next = current.nextOrClosed
				if (next === closedSentinel) {
					return closedSentinel
				}
				var nextSegment = next as Segment?
				if (nextSegment == null) {
					nextSegment = createNewSegment(current.id + 1L, current) as Segment
					// If current.trySetNext rejects the new segment, the loop rereads
					// current.nextOrClosed without advancing; e.g. from id 3 to target 5 with no
					// successors, segments 4 and 5 are created and 5 is returned.
					if (!current.trySetNext(nextSegment)) {
						continue
					}
					// After linking the new segment, a removed current segment is unlinked.
					if (current.removed) {
						current.remove()
					}
				}
				current = nextSegment
			}
			return current
		}

		@JvmStatic
		fun getExpectedReceiverType(descriptor: CallableMemberDescriptor): KotlinType? {
			val extensionReceiver = descriptor.extensionReceiverParameter
			val dispatchReceiver = descriptor.dispatchReceiverParameter
			// The extension receiver wins over the dispatch receiver; with neither, null is
			// returned.
			if (extensionReceiver != null) {
				return extensionReceiver.type
			}
			if (dispatchReceiver != null) {
				// For constructors the dispatch receiver's own type is used; for others, the
				// containing class's default type, if the container is a class.
				if (descriptor is ConstructorDescriptor) {
					return dispatchReceiver.type
				}
				val container = descriptor.containingDeclaration
				val classDescriptor = if (container is ClassDescriptor) container else null
				if (classDescriptor != null) {
					return classDescriptor.defaultType
				}
			}
			return null
		}

		@JvmStatic
		fun getFingerprintErrorString(context: Context?, code: Int): String {
			// A null context returns an empty string; both lockouts share the lockout message, and
			// unknown codes are logged before falling back to the default message.
			if (context == null) {
				return ""
			}
			return when (code) {
				BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE -> context.getString(R.string.fingerprint_error_hw_not_available)
				BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT -> context.getString(R.string.fingerprint_error_lockout)
				BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED -> context.getString(R.string.fingerprint_error_user_canceled)
				BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS -> context.getString(R.string.fingerprint_error_no_fingerprints)
				BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT -> context.getString(R.string.fingerprint_error_hw_not_present)
				else -> {
					Log.e("BiometricUtils", "Unknown error code: " + code)
					context.getString(R.string.default_error_msg)
				}
			}
		}

		@JvmStatic
		fun getUnboxMethod(inlineClass: Class<*>, descriptor: CallableMemberDescriptor): Method? {
			try {
				// Looks up a declared no-argument method by this exact name; when it is absent,
				// null is returned.
				return inlineClass.getDeclaredMethod("unbox-impl")
			} catch (e: NoSuchMethodException) {
				return null
			}
		}

		@JvmStatic
		fun getInlineClassUnboxMethods(type: SimpleType): ArrayList<Method>? {
			val names = getMfvcUnboxMethodNames(type)
			if (names != null) {
				val methodNames = ArrayList<String>(names.size)
				for (name in names) {
					// Each name gets the "unbox-impl-" prefix, so ["x", "y"] becomes unbox-impl-x
					// and unbox-impl-y; a missing method throws NoSuchMethodException.
					methodNames.add("unbox-impl-" + name)
				}
				val classifier = type.constructor.declarationDescriptor
				val inlineClass = toJavaClass(classifier as ClassDescriptor)!!
				val methods = ArrayList<Method>(methodNames.size)
				for (name in methodNames) {
					methods.add(inlineClass.getDeclaredMethod(name))
				}
				return methods
			}
			return null
		}

		@JvmStatic
		fun getMfvcUnboxMethodNames(type: SimpleType): ArrayList<String>? {
			// Only types that need multi-field flattening are expanded; others return null, which
			// the recursion below treats as a plain field.
			if (InlineClassesUtilsKt.needsMfvcFlattening(type)) {
				val classDescriptor = type.constructor.declarationDescriptor as ClassDescriptor
				val representation = classDescriptor.valueClassRepresentation as? MultiFieldValueClassRepresentation<*>
				val fields = representation!!.underlyingPropertyNamesToTypes
				val names = ArrayList<String>()
				for (pair in fields) {
					val fieldName = pair.first
					val nested = getMfvcUnboxMethodNames(pair.second as SimpleType)
					val fieldNames: List<String>
					if (nested != null) {
						val prefixed = ArrayList<String>(nested.size)
						fieldNames = prefixed
						for (name in nested) {
							// Nested field names are prefixed with the parent field's name, so
							// field p whose type has fields a and b yields "p-a" and "p-b".
							prefixed.add(fieldName.asString() + "-" + name)
						}
					} else {
						fieldNames = listOf(fieldName.asString())
					}
					names.addAll(fieldNames)
				}
				return names
			}
			return null
		}

		@JvmStatic
		fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
			var error = exception
			// Dispatch exceptions are unwrapped to their cause before the handler sees the
			// exception.
			if (error is DispatchException) {
				error = error.cause
			}
			try {
				val handler = context[CoroutineExceptionHandler]
				if (handler != null) {
					handler.handleException(context, error)
					return
				}
			} catch (handlerError: Throwable) {
				// If the handler throws something other than the original, it is wrapped with the
				// original as suppressed, and the wrapper goes to the uncaught-exception handler; if
				// it rethrows the same object, that object is passed on unchanged.
				if (error !== handlerError) {
					val wrapped = RuntimeException("Exception while trying to handle coroutine exception", handlerError)
					wrapped.addSuppressed(error)
					error = wrapped
				}
				handleUncaughtCoroutineException(context, error)
				return
			}
			handleUncaughtCoroutineException(context, error)
		}

		@JvmStatic
		fun isUnset(holder: PropertyDescriptor): Boolean {
			return holder.getter == null
		}

		// Tags longer than 23 characters are cut before API 26.
		@JvmStatic
		fun isLoggable(level: Int, tag: String): Boolean {
			// Before API 26 only the first 23 characters of the tag are checked; from 26 on the
			// full tag is used.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && tag.length > 23) {
				return Log.isLoggable(tag.substring(0, 23), level)
			}
			return Log.isLoggable(tag, level)
		}

		@JvmStatic
		fun isChinaGoogleDevice(context: Context): Boolean {
			val packageManager = context.packageManager
			if (cachedIsWatch == null) {
				cachedIsWatch = packageManager.hasSystemFeature("android.hardware.type.watch")
			}
			if (cachedHasGoogleFeature == null) {
				cachedHasGoogleFeature = context.packageManager.hasSystemFeature("cn.google")
			}
			// True only with the "cn.google" feature and an SDK below 26 or at least 30; on SDK 28
			// the result is false.
			if (cachedHasGoogleFeature == true) {
				val sdk = Build.VERSION.SDK_INT
				if (sdk < Build.VERSION_CODES.O || sdk >= Build.VERSION_CODES.R) {
					return true
				}
			}
			return false
		}

		@JvmStatic
		fun cacheKey(url: HttpUrl): String {
			// The key is the lower-case MD5 hex of the URL text.
			return url.toString().encodeUtf8().md5().hex()
		}
	}
}
