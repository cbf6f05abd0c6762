package app.result

/** Resultado de una operación; [code] negativo indica un error. */
class Outcome(val code: Int)
