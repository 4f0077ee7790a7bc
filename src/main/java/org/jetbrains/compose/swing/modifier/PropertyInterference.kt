package org.jetbrains.compose.swing.modifier

import java.awt.Component

/**
 * How a [PropertyNode]'s property interacts with other properties of the component.
 */
sealed interface PropertyInterference<T : Component> {
  /**
   * The property is overwritten, as announced by [announcedBy].
   */
  class OverwrittenOn<T : Component>(val announcedBy: String) : PropertyInterference<T>

  /**
   * Writing this node's property also overwrites the given component [properties].
   */
  class AlsoOverwrites<T : Component, S : Any>(
    vararg properties: PropertyAccessors<in T, S>,
  ) : PropertyInterference<T> {
    /**
     * hold returns one Hold per accessor in declaration order, passing the write lambda's class
     * first; names collapses duplicate names.
     */
    private val properties = properties

    /** Hold this node's declared targets for [component]. */
    fun hold(captures: PropertyCaptures, component: T): List<PropertyCaptures.Hold> =
      properties.map { captures.hold(it.write::class.java, component, it.read, it.write) }

    /** The declared property names. */
    fun names(): Set<String> = properties.mapTo(mutableSetOf()) { it.name }
  }
}
