/*
 * Single-method callback that is handed an Outcome to deliver.
 */
package app.delivery

import app.result.Outcome

fun interface ResultDelivery {
    fun deliver(outcome: Outcome)
}
