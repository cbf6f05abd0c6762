package app.dispatch

import app.listener.ValueListener

/** Un listener registrado: [handler] recibe el id de cada evento que [value] atiende. */
class CallbackEntry<T>(val value: T, val handler: ValueListener<Int>) {
    @Volatile var removed = false
    var handled = false
}
