package com.syncronize.app

import android.content.Intent
import android.os.Bundle
import bluetooth.PlatformMethodHandler
import bluetooth.ScaleManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/** Pantalla principal: aloja la UI de Flutter y registra los canales de plataforma. */
class MainActivity : FlutterActivity() {
    /** Texto recibido con ACTION_SEND; [PlatformMethodHandler] lo entrega una sola vez. */
    var initialSharedText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            initialSharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
        }
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        ScaleManager(messenger, this)
        MethodChannel(messenger, "com.syncronize.app/share").setMethodCallHandler(PlatformMethodHandler(this, 0))
        MethodChannel(messenger, "com.syncronize.app/device").setMethodCallHandler(PlatformMethodHandler(this, 1))
    }
}
