/*
 * A ValueListener whose behaviour depends on kind. Kind 0 forwards to the listener held in target.
 * Kind 1 delivers to a ResultDelivery and replaces null with Outcome(-3). Other kinds take the
 * pending callback list for key target out of OutcomeRegistry and call each callback.
 */
package callbacks

import app.delivery.ResultDelivery
import app.listener.ValueListener
import app.result.Outcome
import app.result.OutcomeRegistry
import java.util.ArrayList

/**
 * Receptor de valores discriminado por [kind]: reenvía al listener guardado en
 * [target], entrega el resultado a [target] o despacha los callbacks pendientes
 * de la clave [target].
 */
class CallbackDispatcher(var target: Any?, val kind: Int) : ValueListener<Any?> {
    /**
     * The no-arg form is kind 0 with no listener, so accept throws until target is set.
     */
    constructor() : this(null, 0)
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = target as ValueListener<Any?>?
                (listener ?: throw NullPointerException("Listener is not set.")).accept(value)
            }
            1 -> {
                val outcome = value as Outcome?
                val safe = outcome ?: Outcome(-3)
                (target as ResultDelivery).deliver(safe)
            }
            else -> {
                val safe = value as Outcome?
                val key = target as String
                val callbacks: ArrayList<ValueListener<Outcome?>>
                // Lookup and removal share the lock, so only one caller claims a key's list; the
                // callbacks run after the lock is released.
                synchronized(OutcomeRegistry.lock) {
                    val pending = OutcomeRegistry.pending
                    @Suppress("UNCHECKED_CAST")
                    callbacks =
                        pending[key] as ArrayList<ValueListener<Outcome?>>?
                            ?: return
                    pending.remove(key)
                }
                // A null value is passed as is here, with no Outcome(-3) substitute.
                for (i in 0 until callbacks.size) {
                    callbacks[i].accept(safe)
                }
            }
        }
    }
}
