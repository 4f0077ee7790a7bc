@file:JvmMultifileClass
@file:JvmName("AppearanceModifierKt")

package org.jetbrains.compose.swing.modifier.appearance

import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JMenuItem

import org.jetbrains.compose.swing.modifier.PropertyAccessors
import org.jetbrains.compose.swing.modifier.PropertyInterference
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.UnrestoredPropertyElement

fun SwingModifier.opaque(opaque: Boolean) = then(
    UnrestoredPropertyElement(
        JComponent::class.java,
        OpaqueProperty.name,
        opaque,
        getter = OpaqueProperty.read,
        setter = OpaqueProperty.write,
        PropertyInterference.OverwrittenOn("opaque")
    )
)

/**
 * read yields null only for non-menu buttons whose opacity matches isContentAreaFilled, so write
 * treats null as restoring that default; other components always report their actual opacity.
 */
val OpaqueProperty = PropertyAccessors<JComponent, Boolean>(
    name = "opaque",
    read = {
        // Buttons (other than menu items) derive their opacity from isContentAreaFilled; report null when it matches
        val defaultValue = (it as? AbstractButton)?.takeUnless { it is JMenuItem}?.isContentAreaFilled
        if (it.isOpaque == defaultValue) null else it.isOpaque
    },
    write = { cmp, v ->
        cmp.isOpaque = v ?: (cmp as AbstractButton).isContentAreaFilled
    }
)
