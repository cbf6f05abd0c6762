package app.result

import app.listener.ValueListener

/** Callbacks que esperan el resultado de cada clave, guardados bajo [lock]. */
object OutcomeRegistry {
    val lock = Any()
    val pending = HashMap<String, ArrayList<ValueListener<Outcome?>>>()
}
