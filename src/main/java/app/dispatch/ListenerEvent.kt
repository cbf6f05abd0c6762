package app.dispatch

/** Un evento que se entrega a cada listener. */
fun interface ListenerEvent {
    fun invoke(value: Any?)
}
