/*
 * Typed client-property keys for JComponent, with get and set operators that store and cast values
 * under a Key instance.
 */
package org.jetbrains.compose.swing.util

import javax.swing.JComponent

/** A typed client-property key; each instance is a key of its own, named [name] for reading. */
class Key<T>(val name: String) {
    /**
     * Only names the key for reading; lookups still match by instance, since equals is not
     * overridden.
     */
    override fun toString(): String = name
}

/** The client property stored under [key], or null. */
@Suppress("UNCHECKED_CAST")
operator fun <T> JComponent.get(key: Key<T>): T? = getClientProperty(key) as T?

/** Stores [value] as the client property under [key]; null removes it. */
operator fun <T> JComponent.set(key: Key<T>, value: T?) = putClientProperty(key, value)
