@file:JvmMultifileClass
@file:JvmName("AccessibilityModifierKt")

package org.jetbrains.compose.swing.modifier.accessibility

import java.awt.Component
import javax.accessibility.AccessibleContext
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

/**
 * The accessible description of [context]. The field that holds only a declared description is protected, and
 * javax.accessibility is closed to reflection, so this is the description that the context reports.
 */
internal fun declaredAccessibleDescription(context: AccessibleContext): String? = context.accessibleDescription
