package activity

import android.app.Instrumentation
import android.content.Intent
import app.dispatch.DispatchTask
import resultcontract.ActivityResultHolder

/** Resultados de actividades lanzadas por clave, y los callbacks que los esperan. */
class ComponentResultRegistry {
    val keysByRequestCode = HashMap<Int, String>()
    val callbacksByKey = HashMap<String, Entry>()
    val launchedKeys = HashSet<String>()
    val pendingResults = HashMap<String, Instrumentation.ActivityResult>()
    val storedResults = HashMap<String, Instrumentation.ActivityResult>()

    class Entry(val callback: ResultCallback)

    fun interface ResultCallback {
        fun onActivityResult(result: Instrumentation.ActivityResult)
    }

    /** Entrega el resultado de [requestCode] como lo hace [DispatchTask] 3. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) =
        DispatchTask(this, ActivityResultHolder(Instrumentation.ActivityResult(resultCode, data)), requestCode, 3).run()
}
