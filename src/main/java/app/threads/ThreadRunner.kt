package app.threads

/** Arranca tareas de fondo en hilos con nombre. */
object ThreadRunner {
    fun start(name: String, block: () -> Unit): Thread = Thread(block, name).apply { start() }
}
