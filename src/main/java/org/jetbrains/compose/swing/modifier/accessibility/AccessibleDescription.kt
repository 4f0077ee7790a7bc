@file:JvmMultifileClass
@file:JvmName("AccessibilityModifierKt")

package org.jetbrains.compose.swing.modifier.accessibility

import java.awt.Component
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.UnrestoredPropertyElement

/**
 * Sets the accessible description of this component.
 */
public fun SwingModifier.accessibleDescription(description: String?): SwingModifier = then(
    UnrestoredPropertyElement(
        Component::class.java,
        "accessibleDescription",
        description,
        { component ->
            component.accessibleContext?.let { context ->
                declaredAccessibleDescription(context)
            }
        },
        { component, value ->
            component.accessibleContext?.accessibleDescription = value
        },
        null,
    )
)
