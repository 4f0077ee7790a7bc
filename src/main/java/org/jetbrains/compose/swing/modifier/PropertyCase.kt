package org.jetbrains.compose.swing.modifier

import java.awt.Component

/**
 * Read/write pair for components of [type], applied to a [Component] after casting it to [type];
 * [handles] tells whether a component qualifies.
 */
internal class PropertyCase<T : Component, V>(
  private val type: Class<T>,
  private val read: T.() -> V,
  private val write: T.(V) -> Unit,
) {
  val typeName: String
    get() = type.name

  /**
   * Subclasses of type also qualify.
   */
  fun handles(component: Component): Boolean = type.isInstance(component)

  /**
   * type.cast throws ClassCastException for a component that handles rejects.
   */
  fun readFrom(component: Component): V = type.cast(component).read()

  fun writeTo(component: Component, value: V) = type.cast(component).write(value)
}
