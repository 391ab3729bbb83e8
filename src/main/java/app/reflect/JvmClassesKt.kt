/*
 * Converts between Kotlin KClass and Java Class objects through the Kotlin runtime's internal
 * reflection classes, and can map primitive types to their boxed wrapper classes.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * 此类的运行时Java类
 */
fun <T : Any> KClass<T>.getJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * 这种Java对象类别。
 * 对于java原语类型，这将返回对应的wrapper类。
 */
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
    // The cast assumes a class-based KClass; any other implementation fails with
    // ClassCastException.
    val kotlinClass = (this as ClassBasedDeclarationContainer).jClass as Class<T>
    if (!kotlinClass.isPrimitive) return kotlinClass

    // Primitives are matched by Java name, so Int::class (Java name int) becomes
    // java.lang.Integer; an unmatched name returns the class unchanged.
    return when (kotlinClass.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> kotlinClass
    } as Class<T>
}

/**
 * java Class对应的Kotlin类实例。
 */
fun <T : Any> Class<T>.toKotlinClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>
