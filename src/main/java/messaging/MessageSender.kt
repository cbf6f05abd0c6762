/*
 * Sends a Serializable payload tagged with an int id; ChannelHolder keeps one.
 */
package messaging

import java.io.Serializable

fun interface MessageSender {
    fun send(id: Int, payload: Serializable)
}
