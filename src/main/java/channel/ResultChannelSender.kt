/*
 * Sends a permission result or a result event, keyed by an int id.
 */
package channel

import app.device.PermissionResult

interface ResultChannelSender {
    fun sendPermissionResult(id: Int, result: PermissionResult)
    fun sendResultEvent(id: Int, result: ResultEvent)
}
