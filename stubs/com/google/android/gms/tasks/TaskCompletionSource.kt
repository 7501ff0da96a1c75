// Stand-in for com.google.android.gms.tasks.TaskCompletionSource: settles once with a result or an exception.
package com.google.android.gms.tasks

import java.util.concurrent.CompletableFuture

class TaskCompletionSource<T> {
  val future = CompletableFuture<T>()

  fun setResult(result: T) {
    future.complete(result)
  }

  fun setException(e: Exception) {
    future.completeExceptionally(e)
  }
}
