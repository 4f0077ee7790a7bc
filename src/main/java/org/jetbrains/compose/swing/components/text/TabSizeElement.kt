package org.jetbrains.compose.swing.components.text

import javax.swing.JTextArea
import org.jetbrains.compose.swing.modifier.PropertyElement

/**
 * Writes the `tabSize` bound property of the underlying Swing [JTextArea],
 * changing how tabs in the document's text are rendered.
 */
private class TabSizeElement(
    private val state: DocumentState,
    size: Int
) : PropertyElement<JTextArea, Int>(
    propertyContainer = JTextArea::class.java,
    name = "tabSize",
    value = size,
    getter = READ_TAB_SIZE,
    setter = WRITE_TAB_SIZE
) {
    override fun equals(other: Any?): Boolean {
        // Elements also match only when bound to the same DocumentState instance, compared by
        // identity; hashCode mixes in that identity hash to stay consistent with this.
        return super.equals(other) && state === (other as TabSizeElement).state
    }

    override fun hashCode(): Int = 31 * super.hashCode() + System.identityHashCode(state)
}
