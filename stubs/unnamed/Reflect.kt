// Reflection helpers' short names: kotlin-reflect descriptors, types, names and scopes, plus own code for its internal parts.
package unnamed

import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.*
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectKotlinClass
import kotlin.reflect.jvm.internal.impl.incremental.components.*
import kotlin.reflect.jvm.internal.impl.load.kotlin.*
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.name.*
import kotlin.reflect.jvm.internal.impl.resolve.*
import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt as I
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.*
import kotlin.reflect.jvm.internal.impl.types.*
import kotlin.reflect.jvm.internal.impl.types.checker.*

typealias al = CallableMemberDescriptor
typealias vr = ConstructorDescriptor
typealias cu1 = PropertyDescriptor
typealias gv2 = VariableDescriptor
typealias i61 = ValueParameterDescriptor
typealias fv2 = ReceiverParameterDescriptor
typealias vh1 = ClassDescriptor
typealias xi1 = MultiFieldValueClassRepresentation<*>
typealias ov = ClassifierDescriptor
typealias vo = ClassifierDescriptorWithTypeParameters
typealias v51 = KotlinType
typealias fg2 = SimpleType
typealias nj1 = Name
typealias zt = KotlinReflectionInternalError
typealias zh1 = ModuleDescriptor
typealias eo = ClassId
typealias uf1 = MemberScope
typealias jl1 = NoLookupLocation
typealias k = NotFoundClasses
typealias o72 = KotlinJvmBinaryClass
typealias nh1 = MetadataVersion
typealias cq2 = TypeCheckerState

fun al.z() = extensionReceiverParameter
fun al.r() = dispatchReceiverParameter
fun al.i() = containingDeclaration
fun al.K(): List<i61> = valueParameters
fun al.e0(): List<fv2> = contextReceiverParameters
fun cu1.b() = getter
fun vh1.l0(): uf1 = unsubstitutedInnerClassesScope
fun vh1.J(): fg2 = defaultType
fun vh1.p0() = valueClassRepresentation
val xi1.a get() = underlyingPropertyNamesToTypes
fun v51.j0() = constructor
fun v51.c0(): uf1 = memberScope
fun TypeConstructor.c(): ov? = declarationDescriptor
fun nj1.c(): String = asString()
fun <T> zh1.U(key: ModuleCapability<T>): T? = getCapability(key)
fun zh1.Q(fqName: FqName) = getPackage(fqName)
val PackageViewDescriptor.n: uf1 get() = memberScope
val eo.a: FqName get() = packageFqName
val eo.b: FqName get() = relativeClassName
val FqName.a: FqNameUnsafe get() = toUnsafe()
val FqNameUnsafe.a: String get() = asString()
fun FqNameUnsafe.c() = isRoot
fun uf1.a(name: nj1, location: LookupLocation) = getContributedClassifier(name, location) as? vo
fun k.p(classId: eo, counts: List<Int>): vh1 = getClass(classId, counts)
val KotlinClassFinder.Result.KotlinClass.i: o72 get() = kotlinJvmBinaryClass

object fz {
	val a = fz
	fun f(classifier: vo): eo? = DescriptorUtilsKt.getClassId(classifier)
}

object gk1 { fun e(type: v51): fg2 = TypeSubstitutionKt.asSimpleType(type) }

object qr2 { fun e(type: v51) = TypeUtils.isNullableType(type) }

object m51 { fun F(type: v51) = KotlinBuiltIns.isPrimitiveType(type) }

object bt0 {
	fun a(descriptor: al) = I.isGetterOfUnderlyingPropertyOfValueClass(descriptor)
	fun b(classifier: ov) = I.isInlineClass(classifier)
	fun d(variable: gv2) = I.isUnderlyingPropertyOfInlineClass(variable)
	fun e(classifier: ov) = I.isValueClass(classifier)
	fun f(type: v51) = I.needsMfvcFlattening(type)
	fun g(type: v51): v51? = I.unsubstitutedUnderlyingType(type)
}

/** kotlin-reflect's toJavaClass is internal: the class a deserialized descriptor was read from, else null. */
object nu2 {
	fun j(descriptor: vh1): Class<*>? =
		((descriptor.source as? KotlinJvmBinarySourceElement)?.binaryClass as? ReflectKotlinClass)?.klass
}

/** Joins message pieces; throws nothing. */
object c12 { fun i(vararg pieces: Any?) = pieces.joinToString("") }

object fo1 { fun <T> I(item: T) = listOf(item) }

object rp { fun <T> j0(list: MutableCollection<in T>, items: Iterable<T>) = list.addAll(items) }

object np { fun g0(items: Iterable<*>) = if (items is Collection<*>) items.size else 10 }

/** A reflection caller (kotlin-reflect's own is internal). */
fun interface fl { fun call(args: Array<*>): Any? }

/** Unboxes value-class arguments (receiver too) before calling [caller], and boxes an inline-class result. */
class vu2(val descriptor: al, val caller: fl, val isDefault: Boolean) : fl {
	override fun call(args: Array<*>): Any? {
		val d = descriptor
		val u = InternalUtils
		val ext = d.z()
		val types = listOfNotNull(d.r()?.type) + d.e0().map { it.type } + listOfNotNull(ext?.type) + d.K().map { it.type }
		val receiver = if (ext != null) types.size - d.K().size - 1 else if (d.r() != null) 0 else -1
		val out = ArrayList<Any?>()
		args.forEachIndexed { i, arg ->
			val type = if (i == receiver) u.getExpectedReceiverType(d) else types.getOrNull(i)
			when {
				type == null || arg == null -> out.add(arg)
				bt0.f(type) -> u.getInlineClassUnboxMethods(gk1.e(type))!!.mapTo(out) { it.invoke(arg) }
				i == receiver -> out.add(u.unboxInlineReceiver(arg, d))
				else -> out.add(u.typeToInlineClass(type)?.let { u.getUnboxMethod(it, d)!!.invoke(arg) } ?: arg)
			}
		}
		val result = caller.call(out.toTypedArray())
		val type = d.returnType ?: return result
		val inline = u.typeToInlineClass(type)
		if (inline == null || result == null && qr2.e(type)) return result
		return inline.getDeclaredMethod("box-impl", u.getUnboxMethod(inline, d)!!.returnType).invoke(null, result)
	}
}

object js2 {
	@Suppress("UNCHECKED_CAST")
	val c = ResolutionAnchorProviderKt::class.java.getDeclaredField("RESOLUTION_ANCHOR_PROVIDER_CAPABILITY")
		.apply { isAccessible = true }.get(null) as ModuleCapability<Any>
}

object xh0 { fun e(name: FqNameUnsafe): List<nj1> = name.pathSegments() }

object me2 {
	fun <T : Any> J(seed: T?, next: (T) -> T?) = generateSequence(seed, next)
	fun <T> L(sequence: Sequence<T>) = sequence.toList()
}

fun <T, R> qp2(sequence: Sequence<T>, f: (T) -> R) = sequence.map(f)

object hf0 { val i: (eo) -> eo? = { it.outerClassId } }

object j6 { val C: (Any?) -> Int = { 0 } }

// Kotlin reads X.Factory as the nested class: get the static field.
private inline fun <reified T> static(owner: Class<*>) = owner.getField(T::class.java.simpleName).get(null) as T

/** Finds a Kotlin binary class by binary name through a class loader. */
class pa2(private val loader: ClassLoader) {
	fun Q(name: String) = runCatching { loader.loadClass(name) }.getOrNull()
		?.let { static<ReflectKotlinClass.Factory>(ReflectKotlinClass::class.java).create(it) }?.let { KotlinClassFinder.Result.KotlinClass(it, null) }
}

object xj2 { fun e0(text: String, old: Char, new: Char) = text.replace(old, new) }

object tf1 { val b: uf1 = MemberScope.Empty.INSTANCE }

fun vm(debugName: String, scopes: Array<uf1>): uf1 = static<ChainedMemberScope.Companion>(ChainedMemberScope::class.java).create(debugName, scopes.asList())

/** An intersection scope keeping the most specific member of each overridable group. */
class l71(private val scope: uf1) : AbstractScopeAdapter() {
	override fun getWorkerScope() = scope
	override fun getContributedFunctions(name: nj1, location: LookupLocation) =
		OverridingUtilsKt.selectMostSpecificInEachOverridableGroup(super.getContributedFunctions(name, location)) { it }

	override fun getContributedVariables(name: nj1, location: LookupLocation) =
		OverridingUtilsKt.selectMostSpecificInEachOverridableGroup(super.getContributedVariables(name, location)) { it }
}

class nl1(val v: ClassicTypeSystemContext) { companion object { val u = nl1(SimpleClassicTypeSystemContext.INSTANCE) } }

class a61(val v: KotlinTypePreparator) { companion object { val a = a61(KotlinTypePreparator.Default.INSTANCE) } }

class b61(val v: KotlinTypeRefiner) { companion object { val a = b61(KotlinTypeRefiner.Default.INSTANCE) } }

/** The classic type checker state of the five values. */
fun cq2(errorEqualsAny: Boolean, stubEqualsAny: Boolean, context: nl1?, preparator: a61?, refiner: b61): cq2 =
	ClassicTypeCheckerStateKt.createClassicTypeCheckerState(errorEqualsAny, stubEqualsAny, context!!.v, preparator!!.v, refiner.v)
