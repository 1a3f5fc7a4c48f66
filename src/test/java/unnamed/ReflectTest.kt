/*
 * Tests InternalUtils' kotlin-reflect helpers against real descriptors read from this file's own
 * classes: RtCents (inline), RtPt and RtSeg (multi-field value classes), and RtBox, which has an
 * inner class and an extension on RtCents. A RuntimeModuleData built from the test class loader
 * supplies the module. The helpers cls, fn and prop look up class, function and property
 * descriptors. fake builds interface proxies that answer chosen methods by name. The tests cover
 * receiver unboxing, caller wrapping, MFVC unbox names, class lookup and creation, binary-class
 * finding, scope intersection and type-attribute creation.
 */
package unnamed

import java.lang.reflect.Proxy
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.InlineClassRepresentation
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.RuntimeModuleData
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.MetadataVersion
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypePreparator
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext
import org.junit.Assert.*
import org.junit.Test

@JvmInline
value class RtCents(val v: Int) {
	/**
	 * plus takes an inline-class parameter, so it compiles to a static method with a mangled name
	 * starting with plus-, which a later test finds.
	 */
	fun plus(o: RtCents) = RtCents(v + o.v)
}

@JvmInline
value class RtPt(val x: Int, val y: Int)

/**
 * A value class holding another multi-field one, so flattening it yields p-x, p-y and w.
 */
@JvmInline
value class RtSeg(val p: RtPt, val w: Int)

class RtBox {
	fun plain(x: Int) = x
	fun dist(p: RtPt) = p.x + p.y
	/**
	 * A member extension whose extension receiver is the inline class RtCents.
	 */
	fun RtCents.twice() = v * 2

	/**
	 * An inner class, so its constructor has RtBox as its dispatch receiver.
	 */
	inner class In {
		fun fb() = 0
	}
}

class ReflectTest {
	private val U = InternalUtils
	// Kotlin reads .Companion as the nested class: get the field.
	private val data = (RuntimeModuleData::class.java.getField("Companion").get(null) as RuntimeModuleData.Companion)
		.create(ReflectTest::class.java.classLoader)
	private val module = data.module

	/**
	 * A dotted name such as RtBox.In becomes the relative name of a nested class; false marks the
	 * ClassId as not local.
	 */
	private fun id(name: String, pkg: FqName = FqName("unnamed")) = ClassId(pkg, FqName(name), false)
	/**
	 * !! makes a missing class fail the test at this point.
	 */
	private fun cls(name: String) = U.findClassOrNull(module, id(name))!!
	/**
	 * single() fails if the name is missing or overloaded.
	 */
	private fun fn(c: ClassDescriptor, name: String) = c.unsubstitutedMemberScope.getContributedFunctions(Name.identifier(name), NoLookupLocation.FROM_TEST).single()
	private fun prop(c: ClassDescriptor, name: String) = c.unsubstitutedMemberScope.getContributedVariables(Name.identifier(name), NoLookupLocation.FROM_TEST).single()

	/**
	 * An unlisted method returns false when it returns primitive boolean, since a null there could
	 * not be unboxed, and returns null otherwise.
	 */
	private inline fun <reified T> fake(vararg answers: Pair<String, Any>) =
		Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
			mapOf(*answers)[m.name] ?: if (m.returnType == java.lang.Boolean.TYPE) false else null
		} as T

	@Test
	fun unboxesReceiverOfInlineClassMembers() {
		val cents = cls("RtCents")
		// For a member of the inline class, the boxed receiver is unboxed to its Int, 7.
		assertEquals(7, U.unboxInlineReceiver(RtCents(7), fn(cents, "plus")))
		// An extension receiver of inline type is unboxed too.
		assertEquals(7, U.unboxInlineReceiver(RtCents(7), fn(cls("RtBox"), "twice")))
		// For the property v, the receiver comes back still boxed.
		assertEquals(RtCents(7), U.unboxInlineReceiver(RtCents(7), prop(cents, "v")))
		val inner = cls("RtBox.In").constructors.single()
		// The inner constructor's expected receiver is its dispatch receiver type; the inline
		// class's constructor has no receiver, so the result is null.
		assertEquals(inner.dispatchReceiverParameter!!.type, U.getExpectedReceiverType(inner))
		assertNull(U.getExpectedReceiverType(cents.constructors.single()))
		// RtBox is not an inline class, so it has no unbox method to find.
		assertNull(U.getUnboxMethod(RtBox::class.java, fn(cents, "plus")))
		// The fake poses as an inline class named Ghost that has no source element, so
		// classifierToInlineClass finds no Java class and throws.
		val ghost = fake<ClassDescriptor>("getName" to Name.identifier("Ghost"),
			"getValueClassRepresentation" to InlineClassRepresentation(Name.identifier("v"), cents.defaultType))
		assertThrows(KotlinReflectionInternalError::class.java) { U.classifierToInlineClass(ghost) }
	}

	@Test
	fun wrapsCallerOnlyWhenValueClassesTakePart() {
		val box = cls("RtBox")
		val plain = Caller { it[1] }
		// No value class takes part, so the caller comes back unchanged.
		assertSame(plain, U.wrapInlineClassCaller(fn(box, "plain"), plain, false))
		val plus = RtCents::class.java.declaredMethods.first { it.name.startsWith("plus-") }
		// The static plus takes unboxed Ints. The wrapper unboxes both RtCents and boxes the Int
		// result, so 2 + 3 gives RtCents(5).
		val wrapped = U.wrapInlineClassCaller(fn(cls("RtCents"), "plus"), Caller { plus.invoke(null, *it) }, false)
		assertTrue(wrapped is ValueClassAwareCaller)
		assertEquals(RtCents(5), wrapped.call(arrayOf(RtCents(2), RtCents(3))))
		val dist = RtBox::class.java.declaredMethods.first { it.name.startsWith("dist-") }
		// RtPt needs MFVC flattening, so the wrapper splits RtPt(1, 2) into 1 and 2, and the
		// flattened dist returns 3.
		val flat = U.wrapInlineClassCaller(fn(box, "dist"), Caller { dist.invoke(it[0], *it.copyOfRange(1, it.size)) }, false)
		assertEquals(3, flat.call(arrayOf(RtBox(), RtPt(1, 2))))
	}

	@Test
	fun listsMfvcUnboxMethods() {
		val seg = cls("RtSeg").defaultType
		// The nested p is flattened into p-x and p-y, followed by w.
		assertEquals(listOf("p-x", "p-y", "w"), U.getMfvcUnboxMethodNames(seg))
		// Each flattened name becomes an unbox-impl- method.
		assertEquals(listOf("unbox-impl-p-x", "unbox-impl-p-y", "unbox-impl-w"), U.getInlineClassUnboxMethods(seg)!!.map { it.name })
		// An ordinary inline class is not multi-field, and a plain class has no unbox methods, so
		// both calls give null.
		assertNull(U.getMfvcUnboxMethodNames(cls("RtCents").defaultType))
		assertNull(U.getInlineClassUnboxMethods(cls("RtBox").defaultType))
	}

	@Test
	fun findsNestedOrCreatesMissingClasses() {
		assertEquals(id("RtBox.In"), DescriptorUtilsKt.getClassId(cls("RtBox.In")))
		assertNull(U.findClassOrNull(module, id("RtBox.Gone")))
		// A fake module that answers every getCapability with a plain object gives null instead of
		// a descriptor.
		assertNull(U.resolveClassLikeDescriptor(fake<ModuleDescriptor>("getCapability" to Any()), id("RtBox")))
		val notFound = data.deserialization.notFoundClasses
		// An existing class comes back as the same descriptor instance.
		assertSame(cls("RtBox"), U.findOrCreateClass(module, id("RtBox"), notFound))
		// A missing nested class is created through notFoundClasses, with the requested ClassId.
		assertEquals(id("Gone.Inner"), DescriptorUtilsKt.getClassId(U.findOrCreateClass(module, id("Gone.Inner"), notFound)))
	}

	@Test
	fun findsKotlinBinaryClassInPackageAndRoot() {
		val loader = ReflectTest::class.java.classLoader
		// The nested class is found, and its ClassId is kept.
		assertEquals(id("RtBox.In"), U.findKotlinClass(ClassLoaderKotlinClassFinder(loader), id("RtBox.In"), MetadataVersion.INSTANCE)!!.classId)
		// Serves root-package names from package unnamed.
		val root = ClassLoaderKotlinClassFinder(object : ClassLoader(loader) {
			override fun loadClass(name: String) = super.loadClass("unnamed.$name")
		})
		// A root-package ClassId loads through the redirecting loader, and a class missing there
		// gives null rather than throwing.
		assertEquals(id("RtBox"), U.findKotlinClass(root, id("RtBox", FqName.ROOT), MetadataVersion.INSTANCE)!!.classId)
		assertNull(U.findKotlinClass(root, id("Gone", FqName.ROOT), MetadataVersion.INSTANCE))
	}

	@Test
	fun intersectsMemberScopes() {
		val box = cls("RtBox").defaultType
		val inner = cls("RtBox.In").defaultType
		// With no types, the result is the empty scope singleton.
		assertSame(MemberScope.Empty.INSTANCE, U.createIntersectionScope("s", emptyList()))
		// With one type, the result is that type's own member scope, not wrapped.
		assertSame(box.memberScope, U.createIntersectionScope("s", listOf(box)))
		// With two types, the result is an IntersectionScope that sees the functions of both:
		// plain from RtBox and fb from In.
		val both = U.createIntersectionScope("s", listOf(box, inner))
		assertTrue(both is IntersectionScope)
		assertTrue(both.functionNames.containsAll(listOf(Name.identifier("plain"), Name.identifier("fb"))))
	}

	@Test
	fun createsTypeAttributesAndSeesUnsetGetter() {
		// A null context and a null preparator fall back to SimpleClassicTypeSystemContext, and
		// the first flag sets both equality switches for error and stub types.
		val defaults = U.createTypeAttributes(true, null, null, 12)
		assertTrue(defaults.isErrorTypeEqualsToAnything && defaults.isStubTypeEqualsToAnything)
		assertSame(SimpleClassicTypeSystemContext.INSTANCE, defaults.typeSystemContext)
		assertFalse(U.createTypeAttributes(false, SimpleClassicTypeSystemContext.INSTANCE, KotlinTypePreparator.Default.INSTANCE, 0).isErrorTypeEqualsToAnything)
		// A fake property descriptor whose getter is null counts as unset, while the real property
		// v does not.
		assertTrue(U.isUnset(fake<PropertyDescriptor>()))
		assertFalse(U.isUnset(prop(cls("RtCents"), "v")))
	}
}
