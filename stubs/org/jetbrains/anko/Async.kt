// Stand-in for Anko's async helpers (org.jetbrains.anko), not served by any registry here:
// doAsync runs the task on a background executor; uiThread/onComplete post to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
    Thread(r, "anko-async").apply { isDaemon = true }
}

/** Runs task off the main thread; an exception in it is logged, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit(Callable {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("Anko", "doAsync task failed", t)
            t.printStackTrace()
        }
    })
}

/** Posts f to the main thread with the receiver; skipped when the receiver is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    // Always posted, even from the main thread, and skipped if the receiver is gone by then; Anko
    // runs f at once on the main thread.
    Handler(Looper.getMainLooper()).post { weakRef.get()?.let(f) }
    return true
}

/** Posts f to the main thread with the receiver, or null when it is gone. */
fun <T> AnkoAsyncContext<T>.onComplete(f: (T?) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(weakRef.get()) }
}
