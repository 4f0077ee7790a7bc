/*
 * Keeps a record per applied modifier element for each holder and diffs every new chain against
 * the last. Non-additive node elements match by key, and additive and layout elements match by
 * position. An equal element leaves its record alone, a rebindable record takes the new element,
 * and any other record is detached and replaced. A change in layout elements then makes the holder
 * place itself or its children again.
 */
package org.jetbrains.compose.swing.modifier

import androidx.compose.runtime.Composer
import java.awt.Component
import org.jetbrains.compose.swing.layout.ParentLayoutNodeElement
import org.jetbrains.compose.swing.layout.placeAgain
import org.jetbrains.compose.swing.modifier.SwingModifier.NodeElement
import org.jetbrains.compose.swing.node.SwingNodeHolder

/** [outer] followed by [inner]. */
class CombinedSwingModifier(private val outer: SwingModifier, private val inner: SwingModifier) : SwingModifier {
    /**
     * Folds outer's elements before inner's, so a.then(b) yields a's elements and then b's, which
     * is the declared order.
     */
    override fun <R> foldIn(initial: R, operation: (R, SwingModifier.Element) -> R): R =
        inner.foldIn(outer.foldIn(initial, operation), operation)

    override fun equals(other: Any?): Boolean =
        other is CombinedSwingModifier && other.outer == outer && other.inner == inner

    override fun hashCode(): Int = 31 * outer.hashCode() + inner.hashCode()
}

/** The chain to apply for [modifier]; every element kind is applied as it is declared. */
fun Composer.materialize(modifier: SwingModifier): SwingModifier = modifier

/**
 * A chain split for applying: [keyed] holds the non-additive node elements by key, where a later
 * element replaces an earlier one; [chain] holds the additive node elements and then the layout
 * elements, each in declared order.
 */
internal class ModifierPartition(modifier: SwingModifier) {
    /**
     * A repeated key keeps its first position but takes the later element: A(k1), B(k2), C(k1)
     * gives k1 to C and k2 to B.
     */
    val keyed = LinkedHashMap<Any, NodeElement<*, *>>()
    val chain = ArrayList<SwingModifier.Element>()

    init {
        val layout = ArrayList<SwingModifier.Element>()
        modifier.foldIn(Unit) { _, element ->
            when {
                element !is NodeElement<*, *> -> layout += element
                element.additive -> chain += element
                else -> keyed[element.key] = element
            }
        }
        // Layout elements go after every additive node element, whatever their declared place.
        chain += layout
    }
}

/** Throws, naming both types, unless [target] is of [element]'s target type. */
internal fun checkedTarget(element: NodeElement<*, *>, target: Component): Component {
    require(element.targetType.isInstance(target)) {
        "${element.name} applies to ${element.targetType.name}, not to ${target.javaClass.name}"
    }
    return target
}

/** The record of a [NodeElement] and the node it created. */
internal class ElementRecord<T : Component, N : SwingModifier.ComponentNode<T>>(
    node: N,
    element: NodeElement<T, N>,
) : NodeRecord<N, NodeElement<T, N>>(node, element) {
    /**
     * The cast requires incoming to be a NodeElement; the element itself decides whether its node
     * can take the other.
     */
    override fun adopts(incoming: SwingModifier.Element): Boolean = element.adopt(node, incoming as NodeElement<*, *>)

    override fun update(element: NodeElement<T, N>) = element.update(node)

    companion object {
        /** Creates [element]'s node and attaches it to [holder]; its lifecycle has not run yet. */
        fun mark(element: NodeElement<*, *>, holder: SwingNodeHolder<*>): ElementRecord<*, *> {
            // Element types are erased at run time, so the cast only lets create and attach
            // compile; checkedTarget checks the component type separately.
            @Suppress("UNCHECKED_CAST")
            val typed = element as NodeElement<Component, SwingModifier.ComponentNode<Component>>
            return ElementRecord(typed.create().also { it.attach(holder) }, typed)
        }
    }
}

/** The record of a [ParentLayoutNodeElement]; placement reads its [current] element. */
internal class LayoutNodeRecord(node: SwingModifier.Node, element: ParentLayoutNodeElement) :
    NodeRecord<SwingModifier.Node, ParentLayoutNodeElement>(node, element) {
    val current: ParentLayoutNodeElement get() = element

    /**
     * Only an equal element is adopted. A layout element carries no node state, so update does
     * nothing and placement reads current.
     */
    override fun adopts(incoming: SwingModifier.Element): Boolean = incoming == element

    override fun update(element: ParentLayoutNodeElement) {}

    companion object {
        fun mark(element: ParentLayoutNodeElement, holder: SwingNodeHolder<*>): LayoutNodeRecord =
            LayoutNodeRecord(object : SwingModifier.Node() {}.also { it.attach(holder) }, element)
    }
}

/** The modifier applied to one holder: its records, diffed against each newly applied chain. */
internal class ModifierState {
    val records = LinkedHashMap<Any, ElementRecord<*, *>>()
    val chain = ArrayList<NodeRecord<*, *>>()
    val declaredKeyOrder = ArrayList<Any>()
    val captures = PropertyCaptures()
    /**
     * Null until the first apply and after a full reset; the next apply then attaches every
     * element fresh.
     */
    private var applied: ModifierPartition? = null
    /**
     * A reset for reuse sets this flag and the next apply clears it, so only that apply takes the
     * reuse path in applySlot.
     */
    private var reused = false

    fun applyModifier(holder: SwingNodeHolder<*>, modifier: SwingModifier) {
        val partition = ModifierPartition(modifier)
        val previous = applied
        val layoutBefore = layoutElements()
        if (previous == null) {
            attachMarked(holder, partition, null)
        } else {
            // Every element is checked against the component before any record changes, so a
            // mismatch throws with the state untouched.
            val target = holder.component
            partition.keyed.values.forEach { checkedTarget(it, target) }
            partition.chain.forEach { if (it is NodeElement<*, *>) checkedTarget(it, target) }
            (previous.keyed.keys - partition.keyed.keys).forEach { records.remove(it)?.detach(null) }
            partition.keyed.forEach { (key, element) ->
                applySlot(records[key], previous.keyed[key], element, holder) { records[key] = it as ElementRecord<*, *> }
            }
            declaredKeyOrder.clear()
            declaredKeyOrder.addAll(partition.keyed.keys)
            // Extra positional records are dropped from the end: going from 4 records to 2
            // detaches index 3 and then index 2.
            while (chain.size > partition.chain.size) chain.removeAt(chain.lastIndex).detach(null)
            partition.chain.forEachIndexed { index, element ->
                applySlot(chain.getOrNull(index), previous.chain.getOrNull(index), element, holder) {
                    // Indexes are visited in order after trimming, so a new record either replaces
                    // the one at its index or is appended when index equals size.
                    if (index < chain.size) chain[index] = it else chain += it
                }
            }
        }
        applied = partition
        reused = false
        val layoutAfter = layoutElements()
        // The lists are compared element by element, so placement reruns only when a layout
        // element or its order changed.
        if (layoutAfter != layoutBefore) holder.placeAgain(layoutBefore, layoutAfter)
    }

    /** The layout elements of the chain, in declared order. */
    fun layoutElements(): List<ParentLayoutNodeElement> = chain.mapNotNull { (it as? LayoutNodeRecord)?.current }

    /** Brings one slot from [record], bound to [last], to [element]; [put] stores a new record. */
    private fun applySlot(
        record: NodeRecord<*, *>?,
        last: SwingModifier.Element?,
        element: SwingModifier.Element,
        holder: SwingNodeHolder<*>,
        put: (NodeRecord<*, *>) -> Unit,
    ): SlotChange {
        if (record != null) {
            // After a reset every node was reset, so even an equal element is written again when
            // the record adopts it; a record that does not adopt falls through and is replaced.
            if (reused) {
                if (record.adopt(element)) {
                    record.refresh(holder.component, null)
                    return SlotChange.Written
                }
            } else if (last == element) {
                return SlotChange.Unchanged
            } else if (record.canRebind(element)) {
                record.rebindAndWrite(element, holder.component, null)
                return SlotChange.Written
            }
            // The old record is detached before its replacement is marked and run through its
            // attach lifecycle, which stores it through put.
            record.detach(null)
        }
        val fresh = NodeRecord.mark(element, holder)
        fresh.runAttachLifecycle(null, { put(fresh) }, {})
        return SlotChange.JoinedOrLeft
    }

    /** With [reset], resets every node for reuse; otherwise detaches them all and forgets the chain. */
    fun resetModifierState(reset: Boolean) {
        if (reset) {
            // Records stay, and the reused flag makes the next apply rewrite them rather than skip
            // equal elements.
            forEachNode { it.reset() }
            reused = true
            return
        }
        // Keyed nodes detach in declared order and then the chain's nodes; clearing applied makes
        // the next apply start fresh.
        declaredKeyOrder.mapNotNull { records[it] }.forEach { it.detach(null) }
        chain.forEach { it.detach(null) }
        records.clear()
        chain.clear()
        declaredKeyOrder.clear()
        applied = null
    }

    /** The attached nodes: the keyed ones in declared order, then the chain's. */
    fun forEachNode(block: (SwingModifier.Node) -> Unit) {
        declaredKeyOrder.forEach { key -> records[key]?.let { block(it.node) } }
        chain.forEach { block(it.node) }
    }
}

/** Visits the modifier nodes attached to [holder], in declared order. */
internal fun visitDeclaredNodes(holder: SwingNodeHolder<*>, block: (SwingModifier.Node) -> Unit) {
    holder.modifierState?.forEachNode(block)
}
