/*
 * Wraps one Instrumentation.ActivityResult, which ComponentResultRegistry.dispatchResult hands to
 * DispatchTask.
 */
package resultcontract

import android.app.Instrumentation

class ActivityResultHolder(val value: Instrumentation.ActivityResult)
