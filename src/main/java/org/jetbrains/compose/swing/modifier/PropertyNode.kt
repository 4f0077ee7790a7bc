package org.jetbrains.compose.swing.modifier

import java.awt.Component

/** Creates a [PropertyElement] for components of type [T]. */
inline fun <reified T : Component, V> propertyElement(
  name: String,
  value: V,
  noinline read: T.() -> V,
  noinline write: T.(V) -> Unit,
  interference: PropertyInterference<T>? = null,
): SwingModifier.NodeElement<T, PropertyNode<T, V>> =
  PropertyElement(T::class.java, name, value, read, write, interference)

/** Like [propertyElement], but creates an [UnrestoredPropertyElement]. */
inline fun <reified T : Component, V> derivedPropertyElement(
  name: String,
  value: V,
  noinline read: T.() -> V,
  noinline write: T.(V) -> Unit,
  interference: PropertyInterference<T>? = null,
): SwingModifier.NodeElement<T, PropertyNode<T, V>> =
  UnrestoredPropertyElement(T::class.java, name, value, read, write, interference)
