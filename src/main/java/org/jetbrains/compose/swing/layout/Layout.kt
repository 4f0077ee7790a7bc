/*
 * Places a holder's child component into its Swing container. A child may name a slot, and a
 * parent declares placements per protocol: when a declaration matches the slot's protocol, the
 * slot attaches the child, and otherwise the parent's own child placement adds it. placeAgain
 * reruns this after a modifier changes a slot or a parent's declarations.
 */
package org.jetbrains.compose.swing.layout

import java.awt.Component
import java.awt.Container
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.layout.checkOnePlacement
import org.jetbrains.compose.swing.modifier.layout.rawParentProtocol
import org.jetbrains.compose.swing.node.SwingNodeHolder
import org.jetbrains.compose.swing.node.attachedSiblingsBefore
import org.jetbrains.compose.swing.node.attachedToHost

/** Names a way of placing children; a child's slot and a parent's declaration meet on the same protocol. */
class ParentProtocol(val name: String) {
    /**
     * Only the name is printed; equality stays by instance, so two protocols with the same name
     * never match.
     */
    override fun toString(): String = name
}

/** Adds [child] to [parent] for a slot. */
fun interface SlotAttachment {
    fun attach(parent: Container, child: Component)
}

/** A modifier element that takes part in placing a component in its parent. */
sealed class ParentLayoutNodeElement : SwingModifier.Element

/** Declared on a child: a parent whose placement takes [protocol] adds it through [attachment]. */
class ParentSlotElement(
    val protocol: ParentProtocol,
    val name: String,
    val attachment: SlotAttachment,
) : ParentLayoutNodeElement() {
    /**
     * An attachment that is a new object on each pass makes the element unequal, and then
     * placeAgain detaches the component and places it again.
     */
    override fun equals(other: Any?): Boolean =
        other is ParentSlotElement && other.protocol == protocol && other.name == name && other.attachment == attachment

    override fun hashCode(): Int = 31 * (31 * protocol.hashCode() + name.hashCode()) + attachment.hashCode()
}

/**
 * Declared for a parent: it takes the children whose slot follows [protocol] through their
 * attachment, and adds the others through [place], at their index among the placed children.
 */
open class ParentElement(
    val protocol: ParentProtocol,
    val place: (parent: Container, child: Component, index: Int) -> Unit = { parent, child, index -> parent.add(child, index) },
) : ParentLayoutNodeElement()

/** A plain container's placement: raw slots attach themselves, other children are added in order. */
val defaultChildPlacement: ParentElement = ParentElement(rawParentProtocol)

private val SwingNodeHolder<*>.layoutElements: List<ParentLayoutNodeElement>
    get() = modifierState?.layoutElements().orEmpty()

/** Adds [child], the child at [index], to this holder's component as its slot and this holder's placement say. */
internal fun SwingNodeHolder<*>.place(child: SwingNodeHolder<*>, index: Int) {
    val slot = child.layoutElements.filterIsInstance<ParentSlotElement>().lastOrNull()
    // Only the child's last slot counts. With no slot, each protocol is compared against null and
    // none is kept, so the child falls to the default branch below.
    val declarations = (listOf(childPlacement) + layoutElements.filterIsInstance<ParentElement>())
        .filter { it.protocol == slot?.protocol }
    checkOnePlacement(slot, declarations)
    val parent = component as Container
    // A slot whose protocol no declaration takes is also ignored here. The fallback is handed
    // attachedSiblingsBefore(index) rather than the raw child index.
    if (slot != null && declarations.isNotEmpty()) slot.attachment.attach(parent, child.component)
    else childPlacement.place(parent, child.component, attachedSiblingsBefore(index))
    parent.revalidate()
    parent.repaint()
}

/**
 * Places this holder's component again when its slot changed from [before] to [after], and its
 * children when its own parent declarations changed.
 */
internal fun SwingNodeHolder<*>.placeAgain(before: List<ParentLayoutNodeElement>, after: List<ParentLayoutNodeElement>) {
    val parent = parent
    // A holder moves itself only when it is on a host and its slot elements differ; it is detached
    // first, then placed at its own index among the parent's children.
    if (parent != null && attachedToHost && before.filterIsInstance<ParentSlotElement>() != after.filterIsInstance<ParentSlotElement>()) {
        detachComponent()
        parent.place(this, parent.children.indexOf(this))
    }
    if (before.filterIsInstance<ParentElement>() == after.filterIsInstance<ParentElement>()) return
    // The parent declarations changed, so every attached child is placed again in child order;
    // children that are not attached are left for their own insertion.
    children.forEachIndexed { index, child ->
        if (child.attachedToHost) {
            child.detachComponent()
            place(child, index)
        }
    }
}
