@file:JvmMultifileClass
@file:JvmName("AccessibilityModifierKt")

package org.jetbrains.compose.swing.modifier.accessibility

import java.awt.Component
import javax.accessibility.AccessibleContext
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

/**
 * The accessible name of [context]. The field that holds only a declared name is protected, and
 * javax.accessibility is closed to reflection, so this is the name that the context reports.
 */
internal fun declaredAccessibleName(context: AccessibleContext): String? = context.accessibleName
