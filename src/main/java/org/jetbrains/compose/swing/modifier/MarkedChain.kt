/*
 * Marks a modifier partition's elements against a Swing node holder, then runs their attach
 * lifecycles. mark checks every keyed element and every NodeElement in the chain against the
 * holder's component. It then builds element records for the keyed elements and the component
 * elements, and layout-node records for ParentLayoutNodeElements. attachMarked runs the component
 * pass first, which registers keyed records in the state, and then the layout pass.
 */
package org.jetbrains.compose.swing.modifier

import org.jetbrains.compose.swing.core.SwingCompositionDiagnostics
import org.jetbrains.compose.swing.layout.ParentLayoutNodeElement
import org.jetbrains.compose.swing.modifier.SwingModifier.NodeElement
import org.jetbrains.compose.swing.node.SwingNodeHolder

private class MarkedChain(
    private val keyed: List<ElementRecord<*, *>>,
    private val components: List<ElementRecord<*, *>>,
    private val layoutNodes: List<LayoutNodeRecord>,
) {
    fun runLayoutLifecycles(state: ModifierState, diagnostics: SwingCompositionDiagnostics?): Boolean {
        layoutNodes.forEach { record ->
            record.runAttachLifecycle(diagnostics, state.chain)
        }
        // True when any layout-node record was run; the list is empty when the chain was already
        // populated at mark time.
        return layoutNodes.isNotEmpty()
    }

    fun runComponentLifecycles(
        state: ModifierState,
        partition: ModifierPartition,
        diagnostics: SwingCompositionDiagnostics?,
    ): Boolean {
        // Records are picked by index, so these keys must iterate in the same order
        // partition.keyed was mapped in mark. Each record is stored under its key on attach, and
        // the unrecord callback removes it.
        partition.keyed.keys.forEachIndexed { keyIndex, key ->
            val record = keyed[keyIndex]
            record.runAttachLifecycle(
                diagnostics = diagnostics,
                record = { state.records[key] = record },
                unrecord = { state.records.remove(key) },
            )
        }
        // The key order is replaced rather than merged, so it holds exactly this partition's keys
        // in declaration order.
        state.declaredKeyOrder.clear()
        state.declaredKeyOrder.addAll(partition.keyed.keys)
        components.forEach { record ->
            record.runAttachLifecycle(diagnostics, state.chain)
        }
        return components.isNotEmpty()
    }

    companion object {
        fun mark(holder: SwingNodeHolder<*>, state: ModifierState, partition: ModifierPartition): MarkedChain {
            // All target checks run before any record is marked below.
            partition.keyed.forEach { checkedTarget(it.value, holder.component) }
            val components = partition.chain.count { it is NodeElement<*, *> }
            partition.chain.forEach { element ->
                if (element is NodeElement<*, *>) checkedTarget(
                    element = element,
                    target = holder.component
                )
            }
            // Counts the chain elements that are not NodeElements. For example, a chain of 5 with
            // 3 NodeElements gives 2, and 0 skips the layout filter.
            val layoutNodes = partition.chain.size - components
            return MarkedChain(
                keyed = partition.keyed.map { (_, element) -> ElementRecord.mark(element, holder) },
                components = if (components == 0) emptyList()
                else partition.chain.filterIsInstance<NodeElement<*, *>>().map { ElementRecord.mark(it, holder) },
                // Layout nodes are only marked while the state's chain is still empty.
                layoutNodes = if (layoutNodes == 0 || state.chain.isNotEmpty()) emptyList()
                else partition.chain.filterIsInstance<ParentLayoutNodeElement>()
                    .map { LayoutNodeRecord.mark(it, holder) },
            )
        }
    }
}

/** Marks every element of [partition] on [holder], whose state is empty, and runs their attach lifecycles. */
internal fun ModifierState.attachMarked(
    holder: SwingNodeHolder<*>,
    partition: ModifierPartition,
    diagnostics: SwingCompositionDiagnostics?,
) {
    val marked = MarkedChain.mark(holder, this, partition)
    // Keyed and component attachment runs before layout nodes; both Boolean results are ignored
    // here.
    marked.runComponentLifecycles(this, partition, diagnostics)
    marked.runLayoutLifecycles(this, diagnostics)
}
