// Stand-ins for the media library's consumer and listener-event interfaces.
package O0

interface g_2 {
    fun accept(value: Any?)
}

interface l : app.dispatch.ListenerEvent
