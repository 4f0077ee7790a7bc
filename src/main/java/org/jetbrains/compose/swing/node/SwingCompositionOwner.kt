/*
 * Hosts a composition in a Swing container and drives it on the event thread. setContent builds an
 * owner whose root holder wraps the container and provides a lifecycle owner to the content. The
 * owner gathers global snapshot writes into one posted apply notification, posts frames only when
 * the recomposer awaits one, and runs the recomposer on the Swing dispatcher. Mirrors register so
 * that settleNow can set them back, and dispose ends the composition before stopping the
 * recomposer and observers.
 */
package org.jetbrains.compose.swing.node

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.awt.Container
import java.util.Collections
import java.util.WeakHashMap
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import org.jetbrains.compose.swing.core.rememberLifecycleOwner
import org.jetbrains.compose.swing.modifier.PropertyNode
import org.jetbrains.compose.swing.modifier.visitDeclaredNodes

/** Watches snapshot reads for the components and modifier nodes of one owner. */
typealias Observer = SnapshotStateObserver

/**
 * Hosts [content] in this container: its `SwingNode`s become the container's children. The content
 * recomposes on the Swing event thread whenever the snapshot state it read changes, and finds its
 * `LocalLifecycleOwner` following this container. Call it on the Swing event thread; the returned
 * owner's [SwingCompositionOwner.dispose] ends the composition and removes what it added.
 */
fun Container.setContent(content: @Composable () -> Unit): SwingCompositionOwner =
    SwingCompositionOwner(this).also { owner ->
        owner.composition.setContent {
            CompositionLocalProvider(LocalLifecycleOwner provides rememberLifecycleOwner(this)) { content() }
        }
    }

/**
 * Runs one composition into a Swing container: its recomposer, frame clock, snapshot observer and
 * the batch of steps that wait for a round of changes to be applied.
 */
class SwingCompositionOwner internal constructor(root: Container) {
    /**
     * When a frame is awaited, sendFrame is posted to the event thread rather than run inline.
     */
    private val frameClock = BroadcastFrameClock { SwingUtilities.invokeLater(::sendFrame) }

    /** Runs on the Swing event thread, at once when already there; cancelled on [dispose]. */
    val coroutineContext: CoroutineContext = Dispatchers.Swing.immediate + frameClock + SupervisorJob()

    private val recomposer = Recomposer(coroutineContext)

    /**
     * Change callbacks are posted to the event thread.
     */
    internal val snapshotObserver = OwnerSnapshotObserver(Observer { SwingUtilities.invokeLater(it) })

    internal val updateBatch = UpdateBatch()

    /** Mirrors whose component settled; [settleNow] settles them again. */
    private val mirrors: MutableSet<MirrorState<*>> = Collections.newSetFromMap(WeakHashMap())

    /**
     * The root holder gets its owner first, so insertTopDown hands that owner down to every child.
     */
    internal val composition = Composition(SwingApplier(SwingNodeHolder(root).also { it.owner = this }), recomposer)

    private var applyScheduled = false
    private val globalWrites = Snapshot.registerGlobalWriteObserver {
        // Many writes made before the posted task runs schedule one apply. The flag drops before
        // sending, so a write made after that point schedules another.
        if (!applyScheduled) {
            applyScheduled = true
            SwingUtilities.invokeLater {
                applyScheduled = false
                Snapshot.sendApplyNotifications()
            }
        }
    }

    init {
        snapshotObserver.observer.start()
        // UNDISPATCHED starts the recompose loop on the calling thread at once instead of waiting
        // for a dispatch.
        CoroutineScope(coroutineContext).launch(start = CoroutineStart.UNDISPATCHED) {
            recomposer.runRecomposeAndApplyChanges()
        }
    }

    private fun sendFrame() {
        // A posted frame with no awaiters sends nothing.
        if (frameClock.hasAwaiters) frameClock.sendFrame(System.nanoTime())
    }

    internal fun settleLater(mirror: MirrorState<*>) {
        mirrors += mirror
    }

    /**
     * Applies the state changes made so far and recomposes at once, then sets every mirrored
     * component back to its declared value. Call it on the Swing event thread.
     */
    fun settleNow() {
        // The order matters: applied changes invalidate the composition, the frame lets the
        // recomposer run, and only then are the mirrors set back.
        Snapshot.sendApplyNotifications()
        sendFrame()
        // The set is weak, so mirrors no longer referenced drop out; it is copied before settling.
        mirrors.toList().forEach { it.settleAgain() }
    }

    /** Ends the composition: its components leave the container and its coroutines are cancelled. */
    fun dispose() {
        composition.dispose()
        recomposer.cancel()
        globalWrites.dispose()
        snapshotObserver.observer.stop()
        coroutineContext.cancel()
    }
}

/** The snapshot [observer] of an owner, shared by the components and modifier nodes it holds. */
internal class OwnerSnapshotObserver(val observer: Observer) {
    /** Drops what [scope] observes. */
    fun clear(scope: Any) = observer.clear(scope)
}

/** The holders whose child settle step runs after the current round of changes. */
internal class UpdateBatch {
    /**
     * Keeps insertion order; a holder held twice before settling runs once.
     */
    private val held = LinkedHashSet<SwingNodeHolder<*>>()

    fun holdForChildSettle(holder: SwingNodeHolder<*>) {
        held += holder
    }

    /** Runs the child settle step of each held holder once, then writes what its modifier nodes held back. */
    fun settle() {
        // Loops until the set is empty instead of iterating it, and removes each holder before its
        // step, so holders held during a step are settled in the same call.
        while (held.isNotEmpty()) {
            val holder = held.first()
            held.remove(holder)
            holder.childSettle?.invoke()
            visitDeclaredNodes(holder) { (it as? PropertyNode<*, *>)?.settleAfterChildren() }
        }
    }
}

/** The owner of [holder]; throws while the holder belongs to no composition. */
fun requireOwner(holder: SwingNodeHolder<*>): SwingCompositionOwner = holder.requireOwner()
