/*
 * Builds SwingModifier extension functions that each add one element to a modifier chain. Most
 * elements pair a target value with a reader lambda and a writer lambda for an AWT or Swing
 * component property. Writers that change geometry, orientation or visibility call revalidate and
 * repaint after assigning, so the parent lays the component out again and redraws it. The
 * alignment modifiers use UnrestoredPropertyElement and take their default from the component's
 * layout manager. Placement modifiers add a ParentSlotElement instead, and checkOnePlacement
 * enforces that a slotted component is declared by at most one parent.
 */
package org.jetbrains.compose.swing.modifier.layout

import java.awt.Component
import java.awt.ComponentOrientation
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager2
import java.awt.Point
import java.awt.Rectangle
import javax.swing.JComponent
import org.jetbrains.compose.swing.layout.ParentElement
import org.jetbrains.compose.swing.layout.ParentProtocol
import org.jetbrains.compose.swing.layout.ParentSlotElement
import org.jetbrains.compose.swing.layout.SlotAttachment
import org.jetbrains.compose.swing.modifier.PropertyAccessors
import org.jetbrains.compose.swing.modifier.PropertyElement
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.UnrestoredPropertyElement

// ----  basics  ----

// The read side reports null while the alignment still matches the layout manager's own alignment.
public fun SwingModifier.alignmentX(value: Float): SwingModifier =
    then(UnrestoredPropertyElement(JComponent::class.java, "alignmentX", value,
        { jc -> if (jc.alignmentX == layoutAlignmentX(jc)) null else jc.alignmentX },
        { jc, v -> jc.alignmentX = v ?: layoutAlignmentX(jc); jc.revalidate() },
        null))

/**
 * Mirrors alignmentX. A null write resets the component to its layout manager's Y alignment, which
 * is 0.5f when the layout is not a LayoutManager2.
 */
public fun SwingModifier.alignmentY(value: Float): SwingModifier =
    then(UnrestoredPropertyElement(JComponent::class.java, "alignmentY", value,
        { jc -> if (jc.alignmentY == layoutAlignmentY(jc)) null else jc.alignmentY },
        { jc, v -> jc.alignmentY = v ?: layoutAlignmentY(jc); jc.revalidate() },
        null))

// Falls back to centered alignment when the layout is not a LayoutManager2.
private fun layoutAlignmentX(jc: JComponent): Float =
    (jc.layout as? LayoutManager2)?.getLayoutAlignmentX(jc) ?: 0.5f
/**
 * The fallback is looked up again on every call, so swapping the component's layout manager
 * changes which value the reader treats as the default.
 */
private fun layoutAlignmentY(jc: JComponent): Float =
    (jc.layout as? LayoutManager2)?.getLayoutAlignmentY(jc) ?: 0.5f


// ----  layout  ----

public fun SwingModifier.componentOrientation(orientation: ComponentOrientation): SwingModifier =
    then(PropertyElement(Component::class.java, "componentOrientation", orientation,
        { it.componentOrientation },
        { component, value -> component.componentOrientation = value; component.revalidate(); component.repaint() },
        null))


// ----  geometry  ----

public fun SwingModifier.bounds(x: Int, y: Int, width: Int, height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "bounds", Rectangle(x, y, width, height),
        { it.bounds },
        { c, v -> c.bounds = v; c.revalidate(); c.repaint() },
        null))

/**
 * Builds a fresh Point from x and y. The writer revalidates because moving a component may change
 * how its parent arranges it.
 */
public fun SwingModifier.location(x: Int, y: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "location", Point(x, y),
        { it.location },
        { c, v -> c.location = v; c.revalidate(); c.repaint() },
        null))

/**
 * Uses the same property name and the same reader and writer as the (x, y) overload. It stores the
 * given Point instance instead of building a new one.
 */
public fun SwingModifier.location(point: Point): SwingModifier =
    then(PropertyElement(Component::class.java, "location", point,
        { it.location },
        { c, v -> c.location = v; c.revalidate(); c.repaint() },
        null))

/**
 * Uses the shared getX and setX lambdas, so this element behaves exactly like the internal
 * xProperty accessors.
 */
public fun SwingModifier.x(value: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "x", value, getX, setX, null))

public fun SwingModifier.y(value: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "y", value, getY, setY, null))

/**
 * Component.x and Component.y are read-only, so each setter goes through setLocation and keeps the
 * other coordinate. For example, setX(5) on a component at (10, 20) moves it to (5, 20).
 */
private val getX: (Component) -> Int = { it.x }
private val getY: (Component) -> Int = { it.y }
private val setX: (Component, Int) -> Unit = { c, v -> c.setLocation(v, c.y); c.revalidate(); c.repaint() }
private val setY: (Component, Int) -> Unit = { c, v -> c.setLocation(c.x, v); c.revalidate(); c.repaint() }

/**
 * Internal accessors that wrap the same lambdas as the x and y modifiers, so other code in the
 * module reads and writes these coordinates the same way.
 */
internal val xProperty: PropertyAccessors<Component, Int> = PropertyAccessors("x", getX, setX)
internal val yProperty: PropertyAccessors<Component, Int> = PropertyAccessors("y", getY, setY)

/**
 * Takes a nullable Dimension. Setting null on Component.preferredSize clears the explicit size,
 * and the component then reports its computed preferred size again.
 */
public fun SwingModifier.preferredSize(size: Dimension?): SwingModifier =
    then(PropertyElement(Component::class.java, "preferredSize", size,
        { it.preferredSize },
        { c, v -> c.preferredSize = v; c.revalidate(); c.repaint() },
        null))

public fun SwingModifier.preferredSize(width: Int, height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "preferredSize", Dimension(width, height),
        { it.preferredSize },
        { c, v -> c.preferredSize = v; c.revalidate(); c.repaint() },
        null))

public fun SwingModifier.minimumSize(size: Dimension?): SwingModifier =
    then(PropertyElement(Component::class.java, "minimumSize", size,
        { it.minimumSize },
        { c, v -> c.minimumSize = v; c.revalidate(); c.repaint() },
        null))

public fun SwingModifier.minimumSize(width: Int, height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "minimumSize", Dimension(width, height),
        { it.minimumSize },
        { c, v -> c.minimumSize = v; c.revalidate(); c.repaint() },
        null))

public fun SwingModifier.maximumSize(size: Dimension?): SwingModifier =
    then(PropertyElement(Component::class.java, "maximumSize", size,
        { it.maximumSize },
        { c, v -> c.maximumSize = v; c.revalidate(); c.repaint() },
        null))

public fun SwingModifier.maximumSize(width: Int, height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "maximumSize", Dimension(width, height),
        { it.maximumSize },
        { c, v -> c.maximumSize = v; c.revalidate(); c.repaint() },
        null))


/**
 * Sets only width and height through Component.size and leaves the location unchanged, unlike
 * bounds.
 */
public fun SwingModifier.size(width: Int, height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "size", Dimension(width, height),
        { it.size },
        { c, v -> c.size = v; c.revalidate(); c.repaint() },
        null))

/**
 * Copies width and height out of the Dimension when called, so mutating that Dimension afterwards
 * does not change the element.
 */
public fun SwingModifier.size(size: Dimension): SwingModifier =
    this.size(size.width, size.height)

public fun SwingModifier.width(width: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "width", width, getWidth, setWidth, null))

public fun SwingModifier.height(height: Int): SwingModifier =
    then(PropertyElement(Component::class.java, "height", height, getHeight, setHeight, null))

private val getWidth: (Component) -> Int = { it.width }
private val getHeight: (Component) -> Int = { it.height }
/**
 * Each setter rebuilds the full Dimension and keeps the other side. For example, a 100x30
 * component given width 80 becomes 80x30.
 */
private val setWidth: (Component, Int) -> Unit = { c, s -> c.size = Dimension(s, c.height); c.revalidate(); c.repaint() }
private val setHeight: (Component, Int) -> Unit = { c, s -> c.size = Dimension(c.width, s); c.revalidate(); c.repaint() }

/**
 * Internal accessors that share the width lambdas with the width modifier.
 */
internal val widthProperty: PropertyAccessors<Component, Int> = PropertyAccessors("width", getWidth, setWidth)

/**
 * Internal accessors that share the height lambdas with the height modifier.
 */
internal val heightProperty: PropertyAccessors<Component, Int> = PropertyAccessors("height", getHeight, setHeight)

// ----  visibility  ----

public fun SwingModifier.visible(visible: Boolean): SwingModifier =
    then(PropertyElement(Component::class.java, Component::isVisible.name, visible,
        { it.isVisible },
        { c, v -> c.isVisible = v; c.revalidate(); c.repaint() },
        null))


// ----  placement  ----

// Protocol for parents that take plain AWT layout constraints.
public val rawParentProtocol: ParentProtocol = ParentProtocol("raw")

/**
 * Wraps any constraint object so it can be passed to the parent's layout manager, in a slot named
 * "constraint" under rawParentProtocol.
 */
public fun SwingModifier.layoutConstraint(constraint: Any): SwingModifier =
    slot(rawParentProtocol, "constraint", ConstraintAttachment(constraint))

/** Adds the child with [constraint]; equal constraints give equal attachments, so the child stays where it is. */
private data class ConstraintAttachment(private val constraint: Any) : SlotAttachment {
    // Container.add(child, constraint) passes the constraint on to the parent's layout manager
    // when the child is added.
    override fun attach(parent: Container, child: Component) = parent.add(child, constraint)
}

/**
 * Generic entry point that tags the component for a parent speaking parentProtocol. The attachment
 * decides how the child is inserted.
 */
public fun SwingModifier.slot(parentProtocol: ParentProtocol, name: String, attachment: SlotAttachment): SwingModifier =
    then(ParentSlotElement(parentProtocol, name, attachment))

/**
 * Throws IllegalStateException only when a slot is present and more than one parent declaration
 * exists. A null slot passes for any list, and zero or one declaration always passes.
 */
internal fun checkOnePlacement(slot: ParentSlotElement?, parentDeclarations: List<ParentElement>) {
    check(slot == null || parentDeclarations.size <= 1) { "A component can only be placed by one parent" }
}
