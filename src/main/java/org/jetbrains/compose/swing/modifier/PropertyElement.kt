/*
 * Defines modifier elements that write one named property on a component. Each element is keyed by
 * its name, so a later element with the same name replaces an earlier one in a chain, and the
 * element hands itself to its PropertyNode through bind. Subclasses choose what is restored when
 * the element leaves. A multi-target property sends reads and writes to the first case that
 * handles the component, and binding builds an element whose node writes after the component's
 * children settle.
 */
package org.jetbrains.compose.swing.modifier

import java.awt.Component
import java.util.Objects

/** What a property element gives back when it leaves the chain. */
enum class RestorePolicy {
    /** The declared property's value from before the first write, and every property it also overwrites. */
    everythingWritten,

    /** The declared property's value from before the first write, and nothing else. */
    declaredPropertyOnly,

    /** Nothing: the last written value stays. */
    none,
}

/**
 * Writes [value] to the [name] property of components of [propertyContainer] through [setter];
 * [getter] reads it. Elements with the same name replace one another in a chain.
 */
open class PropertyElement<T : Component, V>(
    private val propertyContainer: Class<T>,
    override val name: String,
    val value: V,
    internal val getter: (T) -> V,
    internal val setter: (T, V) -> Unit,
    internal val interference: PropertyInterference<T>? = null,
) : SwingModifier.NodeElement<T, PropertyNode<T, V>>() {
    override val targetType: Class<T> get() = propertyContainer

    override val key: Any get() = name

    /**
     * The node starts empty; the element's value reaches it through update.
     */
    override fun create(): PropertyNode<T, V> = PropertyNode()

    override fun update(node: PropertyNode<T, V>) = node.bind(this)

    /**
     * The runtime class takes part, so an UnrestoredPropertyElement never equals a plain
     * PropertyElement with the same fields. Getter, setter and interference do not take part, so
     * elements that differ only in those compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is PropertyElement<*, *> && other.javaClass == javaClass &&
            other.propertyContainer == propertyContainer && other.name == name && other.value == value

    override fun hashCode(): Int = Objects.hash(javaClass, propertyContainer, name, value)
}

/** A [PropertyElement] that gives nothing back when it leaves. */
open class UnrestoredPropertyElement<T : Component, V>(
    propertyContainer: Class<T>,
    name: String,
    value: V,
    getter: (T) -> V,
    setter: (T, V) -> Unit,
    interference: PropertyInterference<T>? = null,
) : PropertyElement<T, V>(propertyContainer, name, value, getter, setter, interference) {
    override val restores: RestorePolicy get() = RestorePolicy.none
}

/** A [PropertyElement] that gives back its declared property only. */
open class DeclaredOnlyPropertyElement<T : Component, V>(
    propertyContainer: Class<T>,
    name: String,
    value: V,
    getter: (T) -> V,
    setter: (T, V) -> Unit,
    interference: PropertyInterference<T>? = null,
) : PropertyElement<T, V>(propertyContainer, name, value, getter, setter, interference) {
    override val restores: RestorePolicy get() = RestorePolicy.declaredPropertyOnly
}

/** A property that components of several types hold, each read and written through its own [PropertyCase]. */
internal class MultiTargetProperty<V>(val name: String, private vararg val cases: PropertyCase<*, V>) {
    /**
     * The first matching case wins, so when case types overlap, their order decides which case
     * reads and writes.
     */
    private fun caseFor(component: Component): PropertyCase<*, V> =
        cases.firstOrNull { it.handles(component) }
            ?: throw IllegalArgumentException("$name is held by ${cases.joinToString { it.typeName }}, not by ${component.javaClass.name}")

    /**
     * MultiTargetPropertyElement targets Component, so checkedTarget accepts any component; a
     * component no case handles fails here with IllegalArgumentException on its first read or
     * write.
     */
    fun read(component: Component): V = caseFor(component).readFrom(component)

    fun write(component: Component, value: V) = caseFor(component).writeTo(component, value)
}

/** Writes [value] to [property] on any component that one of the property's cases handles. */
internal open class MultiTargetPropertyElement<V>(
    property: MultiTargetProperty<V?>,
    value: V?,
) : PropertyElement<Component, V?>(Component::class.java, property.name, value, property::read, property::write)

/**
 * Binds [value] to the [name] property of components of [type]: [setter] writes it once the
 * component's children have settled, and [getter] reads the component's own value.
 */
fun <T : Component, V> SwingModifier.binding(
    type: Class<T>,
    name: String,
    value: V,
    getter: T.(declared: V) -> V,
    setter: T.(V) -> Unit,
): SwingModifier = then(BindingElement(type, name, value, { it.getter(value) }, { component, bound -> component.setter(bound) }))

/**
 * The getter is handed the declared value; keying and equality are those of PropertyElement.
 */
private class BindingElement<T : Component, V>(
    type: Class<T>,
    name: String,
    value: V,
    getter: (T) -> V,
    setter: (T, V) -> Unit,
) : PropertyElement<T, V>(type, name, value, getter, setter) {
    // afterChildren defers the write: UpdateBatch.settle calls settleAfterChildren on
    // PropertyNodes after the holder's child settle step.
    override fun create(): PropertyNode<T, V> = PropertyNode(afterChildren = true)
}
