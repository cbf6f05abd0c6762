package app.semaphore

// One segment of a semaphore's waiter queue; pointers counts the references to it.
class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
