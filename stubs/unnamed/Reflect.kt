// Reflection pieces that kotlin-reflect keeps internal or private: the Java class of a descriptor, the caller and its
// value-class wrapper, the resolution-anchor capability, a class finder by binary name, and the chained and intersection scopes.
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.*
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectKotlinClass
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinClassFinder
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinarySourceElement
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.OverridingUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.ResolutionAnchorProviderKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.AbstractScopeAdapter
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ChainedMemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutionKt
import kotlin.reflect.jvm.internal.impl.types.TypeUtils

/** The class a deserialized descriptor was read from, else null (kotlin-reflect's toJavaClass is internal). */
fun toJavaClass(descriptor: ClassDescriptor): Class<*>? =
	((descriptor.source as? KotlinJvmBinarySourceElement)?.binaryClass as? ReflectKotlinClass)?.klass

/** A reflection caller (kotlin-reflect's own is internal). */
fun interface Caller { fun call(args: Array<*>): Any? }

/** Unboxes value-class arguments (receiver too) before calling [caller], and boxes an inline-class result. */
class ValueClassAwareCaller(val descriptor: CallableMemberDescriptor, val caller: Caller, val isDefault: Boolean) : Caller {
	// The argument types and the receiver's index depend only on the descriptor: worked out once, not on every call.
	private val types: List<KotlinType>
	private val receiver: Int
	private val receiverType = InternalUtils.getExpectedReceiverType(descriptor)

	init {
		val ext = descriptor.extensionReceiverParameter
		val dispatch = descriptor.dispatchReceiverParameter
		types = listOfNotNull(dispatch?.type) + descriptor.contextReceiverParameters.map { it.type } + listOfNotNull(ext?.type) +
			descriptor.valueParameters.map { it.type }
		receiver = if (ext != null) types.size - descriptor.valueParameters.size - 1 else if (dispatch != null) 0 else -1
	}

	override fun call(args: Array<*>): Any? {
		val d = descriptor
		val u = InternalUtils
		val out = ArrayList<Any?>()
		args.forEachIndexed { i, arg ->
			val type = if (i == receiver) receiverType else types.getOrNull(i)
			when {
				type == null || arg == null -> out.add(arg)
				InlineClassesUtilsKt.needsMfvcFlattening(type) -> u.getInlineClassUnboxMethods(TypeSubstitutionKt.asSimpleType(type))!!.mapTo(out) { it.invoke(arg) }
				i == receiver -> out.add(u.unboxInlineReceiver(arg, d))
				else -> out.add(u.typeToInlineClass(type)?.let { u.getUnboxMethod(it, d)!!.invoke(arg) } ?: arg)
			}
		}
		val result = caller.call(out.toTypedArray())
		val type = d.returnType ?: return result
		val inline = u.typeToInlineClass(type)
		if (inline == null || result == null && TypeUtils.isNullableType(type)) return result
		return inline.getDeclaredMethod("box-impl", u.getUnboxMethod(inline, d)!!.returnType).invoke(null, result)
	}
}

/** kotlin-reflect's resolution-anchor capability key, which it keeps private. */
@Suppress("UNCHECKED_CAST")
val resolutionAnchorProviderCapability = ResolutionAnchorProviderKt::class.java.getDeclaredField("RESOLUTION_ANCHOR_PROVIDER_CAPABILITY")
	.apply { isAccessible = true }.get(null) as ModuleCapability<Any>

// Kotlin reads X.Factory as the nested class: get the static field.
private inline fun <reified T> static(owner: Class<*>) = owner.getField(T::class.java.simpleName).get(null) as T

/** Finds a Kotlin binary class by binary name through a class loader. */
class ClassLoaderKotlinClassFinder(private val loader: ClassLoader) {
	fun findKotlinClass(name: String) = runCatching { loader.loadClass(name) }.getOrNull()
		?.let { static<ReflectKotlinClass.Factory>(ReflectKotlinClass::class.java).create(it) }?.let { KotlinClassFinder.Result.KotlinClass(it, null) }
}

fun createChainedMemberScope(debugName: String, scopes: Array<MemberScope>): MemberScope =
	static<ChainedMemberScope.Companion>(ChainedMemberScope::class.java).create(debugName, scopes.asList())

/** An intersection scope keeping the most specific member of each overridable group. */
class IntersectionScope(private val scope: MemberScope) : AbstractScopeAdapter() {
	override fun getWorkerScope() = scope
	override fun getContributedFunctions(name: Name, location: LookupLocation) =
		OverridingUtilsKt.selectMostSpecificInEachOverridableGroup(super.getContributedFunctions(name, location)) { it }

	override fun getContributedVariables(name: Name, location: LookupLocation) =
		OverridingUtilsKt.selectMostSpecificInEachOverridableGroup(super.getContributedVariables(name, location)) { it }
}
