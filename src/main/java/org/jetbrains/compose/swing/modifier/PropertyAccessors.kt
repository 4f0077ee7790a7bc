package org.jetbrains.compose.swing.modifier

import java.awt.Component

/**
 * A named property's read and write accessors.
 *
 * @param name The property name, see [PropertyInterference.AlsoOverwrites.names].
 * @param read The current property value on the target.
 * @param write Sets the property on the target.
 */
class PropertyAccessors<T : Component, V>(
  val name: String,
  val read: (T) -> V,
  val write: (T, V) -> Unit,
)
