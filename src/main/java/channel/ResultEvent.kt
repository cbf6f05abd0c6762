/*
 * Pairs an activity result code with its optional Intent data.
 */
package channel

import android.content.Intent

class ResultEvent(val resultCode: Int, val data: Intent?)
