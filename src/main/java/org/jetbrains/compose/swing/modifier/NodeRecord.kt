package org.jetbrains.compose.swing.modifier

import java.awt.Component
import org.jetbrains.compose.swing.core.SwingCompositionDiagnostics
import org.jetbrains.compose.swing.layout.ParentLayoutNodeElement
import org.jetbrains.compose.swing.node.SwingNodeHolder

/**
 * Reconciler-side state for one [SwingModifier.Element] in a chain, tying an element to the node
 * that runs it. Two concrete kinds share the lifecycle: [ElementRecord] for a
 * [SwingModifier.NodeElement], and [LayoutNodeRecord] for a
 * [org.jetbrains.compose.swing.layout.ParentLayoutNodeElement].
 */
internal abstract class NodeRecord<N : SwingModifier.Node, E : SwingModifier.Element>(
  val node: N,
  element: E,
) {
  protected var element: E = element // the current element the node is bound to

  /**
   * Record via [record], then run the node's attach lifecycle. If attaching throws, [unrecord]
   * runs before the throw propagates; [update] runs only on success.
   */
  open fun runAttachLifecycle(
    diagnostics: SwingCompositionDiagnostics?,
    record: () -> Unit,
    unrecord: () -> Unit,
  ) {
    // The record is made before attaching, so unrecord can undo it if the attach lifecycle throws;
    // the exception is then rethrown unchanged.
    record()
    try {
      node.runAttachLifecycle()
    } catch (t: Throwable) {
      unrecord()
      throw t
    }
    // The node receives the element's values only after attaching succeeded, never for a failed
    // attach.
    update(element)
  }

  /** Appends this record to [chain] and removes the last entry again if attaching fails. */
  fun runAttachLifecycle(
    diagnostics: SwingCompositionDiagnostics?,
    chain: ArrayList<NodeRecord<*, *>>,
  ) =
    runAttachLifecycle(
      diagnostics,
      { chain.add(this) },
      { chain.removeAt(chain.lastIndex) },
    )

  /** Runs the node's detach lifecycle. */
  open fun runDetachLifecycle(diagnostics: SwingCompositionDiagnostics?) {
    node.runDetachLifecycle()
  }

  /** Marks the node as detached. */
  open fun markDetached() {
    node.detach()
  }

  /** [runDetachLifecycle] followed by [markDetached]. */
  fun detach(diagnostics: SwingCompositionDiagnostics?) {
    // The detach lifecycle runs while the node is still attached; it is marked detached only
    // afterwards.
    runDetachLifecycle(diagnostics)
    markDetached()
  }

  // Same concrete element class ⇒ rebind.
  fun canRebind(element: SwingModifier.Element): Boolean = element.javaClass == this.element.javaClass

  /** Rebinds to [element] and writes its values onto [target] via [refresh]. */
  fun rebindAndWrite(
    element: SwingModifier.Element,
    target: Component,
    diagnostics: SwingCompositionDiagnostics?,
  ) {
    // The cast throws ClassCastException unless the element has exactly the current element's
    // class, so check canRebind first.
    this.element = this.element.javaClass.cast(element)
    refresh(target, diagnostics)
  }

  /**
   * Adopt [incoming] on reuse. Returns false when it has a different class or [adopts] refuses it.
   */
  fun adopt(incoming: SwingModifier.Element): Boolean {
    // Because of short-circuiting, adopts is only asked about elements of the same concrete class.
    if (!canRebind(incoming) || !adopts(incoming)) return false
    element = element.javaClass.cast(incoming)
    return true
  }

  /** Whether [incoming] can be adopted by this record. */
  protected abstract fun adopts(incoming: SwingModifier.Element): Boolean

  /** Hands the current [element] to [update]. */
  open fun refresh(target: Component, diagnostics: SwingCompositionDiagnostics?) {
    update(element)
  }

  /** Hand the current [element] to [node]. */
  protected abstract fun update(element: E)

  companion object {
    // Node elements get an element record, everything else is a parent layout node element.
    fun mark(
      element: SwingModifier.Element,
      holder: SwingNodeHolder<*>,
    ): NodeRecord<*, *> =
      if (element is SwingModifier.NodeElement<*, *>) {
        ElementRecord.mark(element, holder)
      } else {
        // Any element that is not a NodeElement must be a ParentLayoutNodeElement, otherwise this
        // cast throws ClassCastException.
        LayoutNodeRecord.mark(element as ParentLayoutNodeElement, holder)
      }
  }
}
