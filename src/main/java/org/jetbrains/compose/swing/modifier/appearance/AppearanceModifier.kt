package org.jetbrains.compose.swing.modifier.appearance

import java.awt.Color
import java.awt.Component
import java.awt.Insets
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JMenuItem
import javax.swing.JTextField
import javax.swing.border.Border
import javax.swing.text.JTextComponent
import org.jetbrains.compose.swing.annotations.HorizontalAlignment
import org.jetbrains.compose.swing.annotations.InternalSwingUiApi
import org.jetbrains.compose.swing.annotations.VerticalAlignment
import org.jetbrains.compose.swing.modifier.PropertyAccessors
import org.jetbrains.compose.swing.modifier.PropertyElement
import org.jetbrains.compose.swing.modifier.PropertyInterference
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.UnrestoredPropertyElement
import org.jetbrains.compose.swing.text.TextRange
import org.jetbrains.compose.swing.util.get

// Appends a property element that writes the value to components of the given class.
private fun <T : Component, V> SwingModifier.propertyElement(
    componentClass: Class<T>,
    name: String,
    value: V,
    read: (T) -> V,
    write: (T, V) -> Unit,
): SwingModifier = then(UnrestoredPropertyElement(componentClass, name, value, read, write, null))

/**
 * A private object works as a client property key because JComponent compares keys with equals,
 * and an object without an override is equal only to itself. No string or other key can collide
 * with this entry, and only code in this file can reach it. The dynamic toolTip overload stores
 * its (MouseEvent) -> String? function under this key, and
 * ToolTipProviderReader reads it back under this exact object, cast to that function type.
 */
private object ToolTipProviderKey

/** Sets a component's tooltip text from the provider stored under [ToolTipProviderKey], for each mouse position. */
private object ToolTipProviderReader : MouseAdapter() {
    override fun mouseEntered(event: MouseEvent) = show(event)

    override fun mouseMoved(event: MouseEvent) = show(event)

    private fun show(event: MouseEvent) {
        val component = event.component as? JComponent ?: return
        @Suppress("UNCHECKED_CAST")
        val provider = component.getClientProperty(ToolTipProviderKey) as? (MouseEvent) -> String? ?: return
        component.toolTipText = provider(event)
    }
}

/**
 * Sets the horizontal alignment of the content of this component.
 *
 * @param alignment The desired horizontal alignment, as defined in [HorizontalAlignment].
 */
public fun SwingModifier.horizontalAlignment(
    @HorizontalAlignment alignment: Int,
): SwingModifier = propertyElement(
    Component::class.java,
    "horizontalAlignment",
    alignment,
    { component ->
        when (component) {
            is AbstractButton -> component.horizontalAlignment
            is JLabel -> component.horizontalAlignment
            is JTextField -> component.horizontalAlignment
            else -> alignment
        }
    },
    { component, value ->
        when (component) {
            is AbstractButton -> component.horizontalAlignment = value
            is JLabel -> component.horizontalAlignment = value
            is JTextField -> component.horizontalAlignment = value
        }
    },
)

/**
 * Sets the vertical alignment of the content of this component.
 *
 * @param alignment The desired vertical alignment, as defined in [VerticalAlignment].
 */
public fun SwingModifier.verticalAlignment(
    @VerticalAlignment alignment: Int,
): SwingModifier = propertyElement(
    Component::class.java,
    "verticalAlignment",
    alignment,
    { component ->
        when (component) {
            is AbstractButton -> component.verticalAlignment
            is JLabel -> component.verticalAlignment
            else -> alignment
        }
    },
    { component, value ->
        when (component) {
            is AbstractButton -> component.verticalAlignment = value
            is JLabel -> component.verticalAlignment = value
        }
    },
)

/**
 * Sets the background color of this component.
 *
 * This modifier wraps [java.awt.Component.setBackground].
 * Setting a background color is essential for making components visible
 * and providing visual separation between different parts of the UI.
 *
 * Some components require both [background] and [SwingModifier.opaque]`(true)` to render backgrounds.
 *
 * Note: Not all Swing components respect background colors due to look-and-feel implementations.
 *
 * @param color The desired background color, or null to use the default/inherited background.
 */
public fun SwingModifier.background(
    color: Color?,
): SwingModifier = propertyElement(
    Component::class.java,
    "background",
    color,
    { component -> component.background },
    { component, value -> component.background = value },
)

/**
 * Sets a custom border for this component using a [javax.swing.border.Border] instance.
 *
 * This modifier wraps [javax.swing.JComponent.setBorder].
 * Borders are essential for providing visual structure, separation, and framing in Swing UIs.
 *
 * @param border The [javax.swing.border.Border] to use, or null to remove the border.
 */
public fun SwingModifier.border(
    border: Border?,
): SwingModifier = propertyElement(
    JComponent::class.java,
    "border",
    border,
    { component -> component.border },
    { component, value -> component.border = value },
)

/**
 * Sets a line border with the specified color and thickness.
 *
 * @param color The border color.
 * @param thickness The border thickness in pixels.
 */
public fun SwingModifier.lineBorder(
    color: Color,
    thickness: Int = 1,
): SwingModifier = border(BorderFactory.createLineBorder(color, thickness))

/**
 * Sets an empty border with the specified padding on all sides.
 *
 * Creates invisible padding around the component content, which is useful for
 * spacing and layout control without drawing visible border lines.
 * This wraps [javax.swing.BorderFactory.createEmptyBorder] with uniform padding.
 *
 * @param all The padding in pixels for all sides (top, left, bottom, right).
 */
public fun SwingModifier.emptyBorder(
    all: Int,
): SwingModifier = emptyBorder(all, all, all, all)

/**
 * Sets an empty border with the specified padding on each side independently.
 *
 * Creates invisible padding around the component content with individual control
 * over each edge. This is useful when you need different spacing on different sides.
 * This wraps [javax.swing.BorderFactory.createEmptyBorder] with individual side padding.
 *
 * @param top The padding in pixels for the top edge.
 * @param left The padding in pixels for the left edge.
 * @param bottom The padding in pixels for the bottom edge.
 * @param right The padding in pixels for the right edge.
 */
public fun SwingModifier.emptyBorder(
    top: Int,
    left: Int,
    bottom: Int,
    right: Int,
): SwingModifier = border(BorderFactory.createEmptyBorder(top, left, bottom, right))

/**
 * Sets an empty border with the specified [java.awt.Insets].
 *
 * Creates invisible padding around the component content using an [java.awt.Insets] object
 * to define the padding on each edge. This is a convenience method that delegates to
 * the four-parameter version by extracting the individual inset values.
 *
 * @param insets The [java.awt.Insets] specifying the padding for each edge.
 */
public fun SwingModifier.emptyBorder(
    insets: Insets,
): SwingModifier = emptyBorder(insets.top, insets.left, insets.bottom, insets.right)

/**
 * Specifies whether the border of the button is painted.
 * See [javax.swing.AbstractButton.isBorderPainted] for more details.
 */
public fun SwingModifier.borderPainted(painted: Boolean): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "borderPainted",
    painted,
    { button -> button.isBorderPainted },
    { button, value -> button.isBorderPainted = value },
)

/**
 * Specifies whether the content area of the button is filled.
 * See [javax.swing.AbstractButton.isContentAreaFilled] for more details.
 */
public fun SwingModifier.contentAreaFilled(filled: Boolean): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "contentAreaFilled",
    filled,
    { button -> button.isContentAreaFilled },
    { button, value -> button.isContentAreaFilled = value },
)

/**
 * Sets the mouse-over support for the button.
 * See [javax.swing.AbstractButton.isRolloverEnabled] for more details.
 */
public fun SwingModifier.rolloverEnabled(enabled: Boolean): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "rolloverEnabled",
    enabled,
    { button -> button.isRolloverEnabled },
    { button, value -> button.isRolloverEnabled = value },
)

/**
 * Accessors for the mouse-over support of a button.
 */
public val rolloverEnabledProperty: PropertyAccessors<AbstractButton, Boolean> =
    PropertyAccessors(
        "rolloverEnabled",
        { button -> button.isRolloverEnabled },
        { button, value -> button.isRolloverEnabled = value },
    )

/**
 * Sets whether the button shows a focus indicator when it receives focus.
 *
 * Controls whether a visual focus indicator (typically a dotted border) is painted
 * around the button when it has keyboard focus. This helps with accessibility by
 * providing clear visual feedback about which component currently has focus.
 *
 * **Accessibility:** Disabling focus painting can make keyboard navigation more difficult,
 * so use this property judiciously. It's generally recommended to keep focus painting enabled.
 */
public fun SwingModifier.focusPainted(painted: Boolean): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "focusPainted",
    painted,
    { button -> button.isFocusPainted },
    { button, value -> button.isFocusPainted = value },
)

/**
 * Sets the mouse cursor for this component.
 *
 * This modifier wraps [java.awt.Component.setCursor].
 * The cursor is displayed when the mouse pointer is over the component.
 */
public fun SwingModifier.cursor(
    cursor: java.awt.Cursor?,
): SwingModifier = propertyElement(
    Component::class.java,
    "cursor",
    cursor,
    { component -> component.cursor },
    { component, value -> component.cursor = value },
)

/**
 * Sets the font for this component.
 *
 * This modifier delegates to [java.awt.Component.setFont].
 */
public fun SwingModifier.font(
    font: java.awt.Font?,
): SwingModifier = propertyElement(
    Component::class.java,
    "font",
    font,
    { component -> component.font },
    { component, value -> component.font = value },
)

/**
 * Sets the foreground color of this component.
 *
 * This modifier wraps [java.awt.Component.setForeground].
 * The foreground color is typically used for text and content rendering.
 *
 * @param color The desired foreground color, or null to use the default/inherited foreground color.
 */
public fun SwingModifier.foreground(
    color: java.awt.Color?,
): SwingModifier = propertyElement(
    Component::class.java,
    "foreground",
    color,
    { component -> component.foreground },
    { component, value -> component.foreground = value },
)

/**
 * Sets a custom icon for this component.
 *
 * Wraps [javax.swing.AbstractButton.setIcon] for button-like components.
 *
 * Reference:
 * - [javax.swing.AbstractButton.getIcon]
 *
 * `JLabel` does not render icons from this modifier.
 *
 * No scaling/smoothing is applied. Small images remain pixelated.
 *
 * @param icon The icon to display, or null to remove it.
 */
public fun SwingModifier.icon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "icon",
    icon,
    { button -> button.icon },
    { button, value -> button.icon = value },
)

/**
 * Sets the pressed icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setPressedIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getPressedIcon]
 */
public fun SwingModifier.pressedIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "pressedIcon",
    icon,
    { button -> button.pressedIcon },
    { button, value -> button.pressedIcon = value },
)

/**
 * Sets the selected icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setSelectedIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getSelectedIcon]
 */
public fun SwingModifier.selectedIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "selectedIcon",
    icon,
    { button -> button.selectedIcon },
    { button, value -> button.selectedIcon = value },
)

/**
 * Sets the disabled icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setDisabledIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getDisabledIcon]
 */
public fun SwingModifier.disabledIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "disabledIcon",
    icon,
    { button -> button.disabledIcon },
    { button, value -> button.disabledIcon = value },
)

/**
 * Sets the disabled-selected icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setDisabledSelectedIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getDisabledSelectedIcon]
 */
public fun SwingModifier.disabledSelectedIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "disabledSelectedIcon",
    icon,
    { button -> button.disabledSelectedIcon },
    { button, value -> button.disabledSelectedIcon = value },
)

/**
 * Sets the rollover icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setRolloverIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getRolloverIcon]
 */
public fun SwingModifier.rolloverIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "rolloverIcon",
    icon,
    { button -> button.rolloverIcon },
    { button, value -> button.rolloverIcon = value },
)

/**
 * Sets the rollover-selected icon for button-like components.
 *
 * Wraps [javax.swing.AbstractButton.setRolloverSelectedIcon].
 * Reference:
 * - [javax.swing.AbstractButton.getRolloverSelectedIcon]
 */
public fun SwingModifier.rolloverSelectedIcon(
    icon: javax.swing.Icon?,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "rolloverSelectedIcon",
    icon,
    { button -> button.rolloverSelectedIcon },
    { button, value -> button.rolloverSelectedIcon = value },
)

/**
 * Sets the margin for this component.
 *
 * Delegates to [javax.swing.AbstractButton.setMargin].
 *
 * Guidance for use:
 * - Use for buttons and button-like components.
 * - For general components, add spacing via layout properties.
 */
public fun SwingModifier.margin(
    margin: Insets,
): SwingModifier = propertyElement(
    AbstractButton::class.java,
    "margin",
    margin,
    { button -> button.margin },
    { button, value -> button.margin = value },
)

/**
 * Sets the name of this component.
 *
 * Wraps [java.awt.Component.setName]. The name can then be used to find the component
 * in tests.
 */
public fun SwingModifier.name(name: String?): SwingModifier = propertyElement(
    Component::class.java,
    "name",
    name,
    { component -> component.name },
    { component, value -> component.name = value },
)

/**
 * Sets the test tag of this component.
 *
 * The tag can be used to find the component in tests.
 */
public fun SwingModifier.testTag(tag: String): SwingModifier = then(TestTagElement(tag))

/**
 * Returns null when the component is a plain AWT Component, which has no client properties, or
 * when no tag was set. TEST_TAG_KEY is internal and only TestTagElement writes under it, so a
 * non-null result is the tag given to the last applied testTag modifier. A component named
 * through the name modifier is not found here, because that modifier sets Component.name and not
 * this client property.
 */
@InternalSwingUiApi
public fun Component.testTagOrNull(): String? = (this as? JComponent)?.get(TEST_TAG_KEY)

/**
 * Sets a client property on this component.
 *
 * Wraps [javax.swing.JComponent.putClientProperty].
 */
public fun SwingModifier.clientProperty(
    key: Any,
    value: Any?,
): SwingModifier = propertyElement(
    JComponent::class.java,
    "clientProperty($key)",
    value,
    { component -> component.getClientProperty(key) },
    { component, newValue -> component.putClientProperty(key, newValue) },
)

/**
 * Sets whether this component is opaque.
 *
 * Controls how the component's background is rendered during painting.
 * When a component is opaque, it will fill its entire rectangular bounds with
 * its background color before painting its content. When transparent, only
 * the content is painted, and the underlying components or background show through.
 */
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
@get:JvmName("getOpaqueOrButtonDefaultProperty")
val OpaqueProperty = PropertyAccessors<JComponent, Boolean?>(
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

/**
 * Accessors for the opacity of a component.
 */
public val opaqueProperty: PropertyAccessors<JComponent, Boolean> =
    PropertyAccessors(
        "opaque",
        { component -> component.isOpaque },
        { component, value -> component.isOpaque = value },
    )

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

/** The client property key under which [highlights] keeps the tags of the highlights it added. */
private object HighlightTagsKey

/**
 * Adds highlights to the component, in place of those that this modifier added before.
 */
public fun SwingModifier.highlights(
    ranges: List<TextRange>,
    painter: javax.swing.text.Highlighter.HighlightPainter,
): SwingModifier = propertyElement(
    JTextComponent::class.java,
    "highlights",
    ranges,
    { emptyList() },
    { component, value ->
        (component.getClientProperty(HighlightTagsKey) as? List<*>)?.forEach { component.highlighter?.removeHighlight(it) }
        val tags = value.mapNotNull { range -> component.highlighter?.addHighlight(range.start, range.end, painter) }
        component.putClientProperty(HighlightTagsKey, tags)
    },
)

/**
 * Sets the horizontal alignment of the text relative to the icon.
 *
 * This controls where the text is positioned horizontally within the component
 * when an icon is present.
 */
public fun SwingModifier.horizontalTextPosition(
    @HorizontalAlignment position: Int,
): SwingModifier = propertyElement(
    Component::class.java,
    "horizontalTextPosition",
    position,
    { component ->
        when (component) {
            is AbstractButton -> component.horizontalTextPosition
            is JLabel -> component.horizontalTextPosition
            else -> position
        }
    },
    { component, value ->
        when (component) {
            is AbstractButton -> component.horizontalTextPosition = value
            is JLabel -> component.horizontalTextPosition = value
        }
    },
)

/**
 * Sets the vertical alignment of the text relative to the icon.
 *
 * This controls where the text is positioned vertically within the component
 * when an icon is present.
 */
public fun SwingModifier.verticalTextPosition(
    @VerticalAlignment position: Int,
): SwingModifier = propertyElement(
    Component::class.java,
    "verticalTextPosition",
    position,
    { component ->
        when (component) {
            is AbstractButton -> component.verticalTextPosition
            is JLabel -> component.verticalTextPosition
            else -> position
        }
    },
    { component, value ->
        when (component) {
            is AbstractButton -> component.verticalTextPosition = value
            is JLabel -> component.verticalTextPosition = value
        }
    },
)

/**
 * Specifies the amount of space between the text and the icon displayed in this component.
 */
public fun SwingModifier.iconTextGap(gap: Int): SwingModifier = propertyElement(
    Component::class.java,
    "iconTextGap",
    gap,
    { component ->
        when (component) {
            is AbstractButton -> component.iconTextGap
            is JLabel -> component.iconTextGap
            else -> gap
        }
    },
    { component, value ->
        when (component) {
            is AbstractButton -> component.iconTextGap = value
            is JLabel -> component.iconTextGap = value
        }
    },
)

/**
 * Sets a static tooltip for this component.
 *
 * This modifier wraps [javax.swing.JComponent.setToolTipText].
 * The tooltip appears on hover or focus and is used for accessibility announcements.
 */
public fun SwingModifier.toolTip(
    text: String?,
): SwingModifier = propertyElement(
    JComponent::class.java,
    "toolTipText",
    text,
    { component -> component.toolTipText },
    { component, value -> component.toolTipText = value },
)

/**
 * Sets a dynamic tooltip for this component based on the current mouse event.
 *
 * The provider is stored as a client property of the component, and ToolTipProviderReader takes
 * the tooltip text from it as the mouse enters and moves.
 */
public fun SwingModifier.toolTip(
    text: (MouseEvent) -> String?,
): SwingModifier = propertyElement(
    JComponent::class.java,
    "toolTipProvider",
    text,
    { component ->
        @Suppress("UNCHECKED_CAST")
        component.getClientProperty(ToolTipProviderKey) as? (MouseEvent) -> String?
    },
    { component, provider ->
        component.putClientProperty(ToolTipProviderKey, provider)
        if (ToolTipProviderReader !in component.mouseMotionListeners) {
            component.addMouseListener(ToolTipProviderReader)
            component.addMouseMotionListener(ToolTipProviderReader)
        }
    },
)
