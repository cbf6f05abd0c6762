/*
 * Callback given an integer scroll percentage and a Bundle of extras.
 */
package browser

import android.os.Bundle

fun interface ScrollListener {
    fun onGreatestScrollPercentageIncreased(percentage: Int, extras: Bundle)
}
