package app.dispatch

import android.content.Context
import java.util.concurrent.Executor

/** Atiende un broadcast en [scanExecutor] y no en el hilo de onReceive. */
class ScanExecutorHolder(val scanExecutor: Executor, val onBroadcast: (Context) -> Unit)
