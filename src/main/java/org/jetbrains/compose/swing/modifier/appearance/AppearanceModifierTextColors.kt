@file:JvmMultifileClass
@file:JvmName("AppearanceModifierKt")

package org.jetbrains.compose.swing.modifier.appearance

import java.awt.Color

import javax.swing.text.JTextComponent

import org.jetbrains.compose.swing.modifier.PropertyElement
import org.jetbrains.compose.swing.modifier.SwingModifier

/**
 * Each setter repaints after assigning, so the new color shows at once instead of waiting for the
 * next unrelated paint.
 */
fun SwingModifier.caretColor(color: Color) = then(
    PropertyElement<JTextComponent, Color>(
        JTextComponent::class.java,
        name = "caretColor",
        value = color,
        getter = JTextComponent::getCaretColor,
        setter = { cmp, color ->
            cmp.caretColor = color
            cmp.repaint()
        },
    )
)

/**
 * Selection highlight color; repainted for the same reason as caretColor.
 */
fun SwingModifier.selectionColor(color: Color) = then(
    PropertyElement<JTextComponent, Color>(
        JTextComponent::class.java,
        name = "selectionColor",
        value = color,
        getter = JTextComponent::getSelectionColor,
        setter = { cmp, color ->
            cmp.selectionColor = color
            cmp.repaint()
        },
    )
)

/**
 * Color of text inside the selection; repainted like caretColor.
 */
fun SwingModifier.selectedTextColor(color: Color) = then(
    PropertyElement<JTextComponent, Color>(
        JTextComponent::class.java,
        name = "selectedTextColor",
        value = color,
        getter = JTextComponent::getSelectedTextColor,
        setter = { cmp, color ->
            cmp.selectedTextColor = color
            cmp.repaint()
        },
    )
)

/**
 * Text color used while the component is disabled; repainted like caretColor.
 */
fun SwingModifier.disabledTextColor(color: Color) = then(
    PropertyElement<JTextComponent, Color>(
        JTextComponent::class.java,
        name = "disabledTextColor",
        value = color,
        getter = JTextComponent::getDisabledTextColor,
        setter = { cmp, color ->
            cmp.disabledTextColor = color
            cmp.repaint()
        },
    )
)
