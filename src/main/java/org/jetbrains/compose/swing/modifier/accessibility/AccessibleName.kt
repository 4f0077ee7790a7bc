@file:JvmMultifileClass
@file:JvmName("AccessibilityModifierKt")

package org.jetbrains.compose.swing.modifier.accessibility

import java.awt.Component
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.UnrestoredPropertyElement

/**
 * Sets the accessible name of this component.
 */
public fun SwingModifier.accessibleName(name: String?): SwingModifier = then(
    UnrestoredPropertyElement(
        Component::class.java,
        "accessibleName",
        name,
        { component ->
            component.accessibleContext?.let { context ->
                declaredAccessibleName(context)
            }
        },
        { component, value ->
            component.accessibleContext?.accessibleName = value
        },
        null,
    )
)
