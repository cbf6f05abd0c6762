package app.semaphore

// Creates the segment that follows prev in a semaphore's waiter queue.
object SemaphoreSegmentFactory : (Long, SemaphoreSegment?) -> SemaphoreSegment {
  /**
   * Each call returns a new segment from id and prev, with 0 as its third argument.
   */
  override fun invoke(id: Long, prev: SemaphoreSegment?) = SemaphoreSegment(id, prev, 0)
}
