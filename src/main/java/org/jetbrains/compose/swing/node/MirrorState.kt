/*
 * Mirrors a declared value onto a component. redeclare records a new declaration, and
 * settleThrough writes it when the component reads otherwise, stores that settle step and
 * registers the mirror with the owner. The owner's settleNow reruns the step to set user changes
 * back; without an owner, only the immediate settle runs.
 */
package org.jetbrains.compose.swing.node

import java.awt.Component

/**
 * Keeps a component's value in step with the value that composition declares for it: a declared
 * value is written only when the component does not already hold it, and a change that the user
 * makes and reports is set back unless the app takes it into its state.
 */
class MirrorState<V>(initial: V) {
    /** The value last declared; [initial] until the first declaration. */
    var value: V = initial
        private set

    /**
     * Starts as the Undeclared marker rather than initial, so a first declaration equal to initial
     * is compared against the marker.
     */
    private var declared: Any? = Undeclared

    internal var owner: SwingCompositionOwner? = null

    /** The owner that [report] settles: the owner of the node the mirror is applied to. */
    val reportingOwner: SwingCompositionOwner
        get() = owner ?: error("The mirror state is not applied to a composed node")

    private var settlement: (() -> Unit)? = null

    /** Takes [value] as declared; true when it differs from the last declaration, so a settlement is due. */
    fun redeclare(value: V): Boolean {
        if (declared == value) return false
        declared = value
        this.value = value
        return true
    }

    /**
     * Writes [value] on [component] when it reads otherwise, then runs [onSettled]; the owner
     * settles the component in the same way again each time a change is reported.
     */
    fun <C : Component> settleThrough(
        component: C,
        value: V,
        read: C.() -> V,
        write: C.(previous: V, declared: V) -> Unit,
        onSettled: C.(declared: V) -> Unit,
    ) {
        // The closure captures this call's value, so a later settleAgain writes this declaration
        // again, not a newer one.
        val settle = {
            val previous = component.read()
            if (previous != value) component.write(previous, value)
            component.onSettled(value)
        }
        settlement = settle
        settle()
        owner?.settleLater(this)
    }

    internal fun settleAgain() {
        // Does nothing before the first settleThrough.
        settlement?.invoke()
    }
}

/** One settlement of a mirrored component, built while a declaration is due. */
fun interface Settlement {
    fun applyTo(component: Component)
}
