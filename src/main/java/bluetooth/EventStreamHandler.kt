package bluetooth

import io.flutter.plugin.common.EventChannel

/** Conecta el canal de eventos de Flutter con [ScaleManager.eventSink]. */
class EventStreamHandler(val manager: ScaleManager) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        manager.eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        manager.eventSink = null
    }
}
