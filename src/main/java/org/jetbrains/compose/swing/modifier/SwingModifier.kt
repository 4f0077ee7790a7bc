package org.jetbrains.compose.swing.modifier

import androidx.compose.runtime.Stable
import java.awt.Component
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.jetbrains.compose.swing.node.SwingCompositionOwner
import org.jetbrains.compose.swing.node.SwingNodeHolder
import org.jetbrains.compose.swing.node.requireOwner

@Stable
public interface SwingModifier {
  public fun <R> foldIn(initial: R, operation: (R, Element) -> R): R

  /**
   * Appending the empty companion returns this modifier unchanged, so chaining it never adds a
   * combined node.
   */
  public fun then(other: SwingModifier): SwingModifier =
    if (other === Companion) this else CombinedSwingModifier(this, other)

  public interface Element : SwingModifier {
    // A single element folds as a chain of one: the operation runs once with this element.
    override fun <R> foldIn(initial: R, operation: (R, Element) -> R): R = operation(initial, this)
  }

  /**
   * Describes an element for inspection: [name] is its name (its class's simple name by default),
   * [declaredValues] the property values it declares (empty by default).
   */
  public interface InspectableElement {
    public val name: String get() = this::class.java.simpleName
    public val declaredValues: Map<String, Any?> get() = emptyMap()
  }

  public abstract class Node {
    public val isAttached: Boolean get() = holder != null

    /**
     * A scope derived from the owner's coroutine context, created lazily on first access and
     * cancelled when the node is detached.
     */
    public val coroutineScope: CoroutineScope
      get() {
        // Resolving the owner first makes this throw on a detached node, even though no scope
        // survives detach.
        val context = requireOwner().coroutineContext
        val existingScope = scope
        return if (existingScope != null) {
          existingScope
        } else {
          // A child Job of the owner's Job: cancelling the owner cancels this scope, but
          // cancelling this scope leaves the owner running. Without a Job in the context, the new
          // Job has no parent.
          val newScope = CoroutineScope(context + Job(context[Job]))
          scope = newScope
          newScope
        }
      }

    public open fun onAttach() {}
    public open fun onDetach() {}

    /**
     * Called when the node is reset while attached.
     */
    public open fun onReset() {}

    public fun visitDeclaredNodes(block: (Node) -> Unit) {
      holder?.let { visitDeclaredNodes(it, block) }
    }

    /**
     * Resolves the owner through [holder] on every call rather than storing it.
     */
    internal fun requireOwner(): SwingCompositionOwner =
      holder?.owner ?: error("The modifier node is not attached")

    private var scope: CoroutineScope? = null

    internal var holder: SwingNodeHolder<*>? = null
      private set

    internal fun attach(holder: SwingNodeHolder<*>) {
      // A node belongs to one holder at a time. It must be detached before it is attached again.
      check(!isAttached) {
        "A modifier node may not be attached to multiple components simultaneously"
      }
      requireOwner(holder)
      this.holder = holder
    }

    internal fun runAttachLifecycle() {
      // attach(holder) must run first, so onAttach can already reach the component and the owner.
      check(isAttached) { "attach(holder) must run before runAttachLifecycle()" }
      onAttach()
    }

    internal fun runDetachLifecycle() {
      check(isAttached) { "The modifier node is detached multiple times" }
      onDetach()
    }

    internal fun reset() {
      check(isAttached) { "reset() called on a node that is not attached" }
      onReset()
    }

    internal fun detach() {
      check(isAttached) { "Cannot detach a node that is not attached" }
      // drop any snapshot-observer registrations while the owner is still resolvable
      holder?.owner?.snapshotObserver?.clear(this)

      // Coroutines launched from coroutineScope end here. The field is cleared so a later attach
      // gets a fresh scope.
      scope?.cancel(ModifierNodeDetachedCancellationException())
      scope = null
      // The holder is cleared last because the observer clearing above reaches the owner through
      // it.
      this.holder = null
    }
  }

  public open class ComponentNode<T : Component> : Node() {
    @Suppress("UNCHECKED_CAST")
    public val component: T get() = (holder ?: error("Node is not attached")).component as T
  }

  public abstract class NodeElement<T : Component, N : ComponentNode<T>> : Element, InspectableElement {
    public abstract val targetType: Class<T>

    public abstract fun create(): N
    public abstract fun update(node: N)

    /** This element's key. Defaults to this element's class. */
    public open val key: Any get() = this::class.java
    public open val additive: Boolean get() = false

    /**
     * The [RestorePolicy] of this element. Defaults to [RestorePolicy.everythingWritten].
     */
    public open val restores: RestorePolicy get() = RestorePolicy.everythingWritten

    /**
     * The properties this element holds. Defaults to a set containing [name].
     */
    public open val heldProperties: Set<String> get() = setOf(name)

    /**
     * Defaults to the element's class's simple name.
     */
    override val name: String get() = this::class.java.simpleName

    /**
     * The property values this element declares, keyed by property name. Empty by default.
     */
    override val declaredValues: Map<String, Any?> get() = emptyMap()

    /**
     * By default a node is kept for the next element only when that element equals this one.
     */
    internal open fun adopt(node: N, next: NodeElement<*, *>): Boolean = this == next

    final override fun <R> foldIn(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

    /**
     * Subclasses must define equality, since the default adopt and diffing compare elements with
     * ==.
     */
    abstract override fun equals(other: Any?): Boolean
    abstract override fun hashCode(): Int
  }

  public companion object : SwingModifier {
    /**
     * The empty modifier: folding returns the initial value, and then(other) returns other itself.
     */
    override fun <R> foldIn(initial: R, operation: (R, Element) -> R): R = initial
    override fun then(other: SwingModifier): SwingModifier = other
  }
}
