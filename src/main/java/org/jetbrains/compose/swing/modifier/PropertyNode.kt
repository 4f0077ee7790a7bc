package org.jetbrains.compose.swing.modifier

import java.awt.Component
import java.beans.PropertyChangeListener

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

/**
 * The node of a [PropertyElement]: writes the element's value to the component, keeps it there
 * against the overwrites its interference announces, and gives back what the element's
 * [RestorePolicy] says when it detaches. With [afterChildren], each write waits until the
 * component's children have settled.
 */
class PropertyNode<T : Component, V> internal constructor(
    private val afterChildren: Boolean = false,
) : SwingModifier.ComponentNode<T>() {
    private var element: PropertyElement<T, V>? = null
    private var restore: (() -> Unit)? = null
    private var holds: List<PropertyCaptures.Hold> = emptyList()
    private var stopListening: (() -> Unit)? = null
    private var writing = false
    private var waitsForChildren = false

    internal fun bind(element: PropertyElement<T, V>) {
        if (this.element == null) capture(element)
        this.element = element
        if (!afterChildren) return write()
        waitsForChildren = true
        requireOwner().updateBatch.holdForChildSettle(holder!!)
    }

    /** Writes the value that waited for the component's children to settle. */
    internal fun settleAfterChildren() {
        if (!waitsForChildren) return
        waitsForChildren = false
        write()
    }

    private fun capture(element: PropertyElement<T, V>) {
        val component = component
        val restores = element.restores
        if (restores != RestorePolicy.none) {
            if (restores == RestorePolicy.everythingWritten) {
                holds = (element.interference as? PropertyInterference.AlsoOverwrites<T, *>)
                    ?.hold(holder!!.modifierState!!.captures, component).orEmpty()
            }
            val original = element.getter(component)
            restore = { element.setter(component, original) }
        }
        val overwrittenOn = element.interference as? PropertyInterference.OverwrittenOn<T> ?: return
        val listener = PropertyChangeListener { if (!writing) write() }
        component.addPropertyChangeListener(overwrittenOn.announcedBy, listener)
        stopListening = { component.removePropertyChangeListener(overwrittenOn.announcedBy, listener) }
    }

    private fun write() {
        val element = element ?: return
        writing = true
        try {
            element.setter(component, element.value)
        } finally {
            writing = false
        }
    }

    override fun onDetach() {
        stopListening?.invoke()
        stopListening = null
        restore?.invoke()
        restore = null
        holds.forEach { it.release() }
        holds = emptyList()
        element = null
        waitsForChildren = false
    }
}

/**
 * Holds the values of properties that several nodes overwrite: the first hold of a property on a
 * component captures its value, and the end of the last hold writes that value back.
 */
class PropertyCaptures {
    /** One node's hold of a captured property. */
    fun interface Hold {
        fun release()
    }

    private class Capture(val giveBack: () -> Unit) {
        var holds = 0
    }

    private val captures = HashMap<Pair<Class<*>, Component>, Capture>()

    /** Holds the property that [key] names on [component], capturing it through [read] if no one holds it yet. */
    fun <T : Component, V> hold(key: Class<*>, component: T, read: (T) -> V, write: (T, V) -> Unit): Hold {
        val id = key to component
        val capture = captures.getOrPut(id) {
            val captured = read(component)
            Capture { write(component, captured) }
        }
        capture.holds++
        var released = false
        return Hold {
            if (!released) {
                released = true
                if (--capture.holds == 0) {
                    captures.remove(id)
                    capture.giveBack()
                }
            }
        }
    }
}
