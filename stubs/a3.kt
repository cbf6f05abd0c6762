// Stand-in for the camera library's future type: a ListenableFuture.
package a3

typealias b_2 = com.google.common.util.concurrent.ListenableFuture<Any?>
