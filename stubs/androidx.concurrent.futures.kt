// Stand-in for the library's obfuscated completer k_2: it fails a CallbackToFutureAdapter future.
package androidx.concurrent.futures

class k_2(val completer: CallbackToFutureAdapter.Completer<Any?>) {
    fun b(error: Throwable) = completer.setException(error)
}
