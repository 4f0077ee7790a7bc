/*
 * Keeps a component's test tag as a client property under TEST_TAG_KEY, reading and writing it
 * with the key's get and set helpers.
 */
package org.jetbrains.compose.swing.modifier.appearance

import javax.swing.JComponent

import org.jetbrains.compose.swing.modifier.PropertyElement
import org.jetbrains.compose.swing.util.get
import org.jetbrains.compose.swing.util.Key
import org.jetbrains.compose.swing.util.set

/**
 * Targets any JComponent, and a null tag goes unchanged to the setter.
 */
internal class TestTagElement(tag: String?) : PropertyElement<JComponent, String?>(
    propertyContainer = JComponent::class.java,
    name = "testTag",
    value = tag,
    getter = { it.get(TEST_TAG_KEY) },
    setter = { cmp, v -> cmp.set(TEST_TAG_KEY, v) },
)

/** The client property under which [TestTagElement] keeps a component's test tag. */
internal val TEST_TAG_KEY = Key<String>("org.jetbrains.compose.swing.testTag")
