/*
 * Builds modifier elements that write a value to a named property of Swing components of one type.
 * The reified overload passes its type argument's KClass to the explicit-type overload, which
 * converts it to a Java class and appends the element with then.
 */
@file:JvmMultifileClass
@file:JvmName("SwingModifierKt")

package org.jetbrains.compose.swing.modifier

import java.awt.Component
import kotlin.reflect.KClass

public inline fun <reified T : Component, V> SwingModifier.property(
  name: String,
  value: V,
  noinline read: (T) -> V,
  noinline write: (T, V) -> Unit,
  restores: RestorePolicy = RestorePolicy.everythingWritten,
): SwingModifier = property(T::class, name, value, read, write, restores)

/** Adds an element that writes [value] to the [name] property of components of [targetType]. */
public fun <T : Component, V> SwingModifier.property(
  targetType: KClass<T>,
  name: String,
  value: V,
  read: (T) -> V,
  write: (T, V) -> Unit,
  restores: RestorePolicy = RestorePolicy.everythingWritten,
): SwingModifier {
  // The element constructors receive the Java Class, not the KClass.
  val type = targetType.java
  return then(
    when (restores) {
      // Any policy other than these two, including the default everythingWritten, falls through to
      // PropertyElement.
      RestorePolicy.none -> UnrestoredPropertyElement(type, name, value, read, write)
      RestorePolicy.declaredPropertyOnly -> DeclaredOnlyPropertyElement(type, name, value, read, write)
      else -> PropertyElement(type, name, value, read, write)
    }
  )
}
