/*
 * Preloads link content in the background. addItem filters links and queues eligible ones,
 * starting a fixed pool of worker threads on first use. Each worker repeatedly takes a link and
 * fetches it through doNext, which stores the JSON response on link.content. The queue and thread
 * list live in this object and are shared by every worker.
 */
package nl.brileto.designtest.utilities

import android.os.Looper
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

object Async {

    /**
     * Unbounded queue; take blocks an idle worker until addItem offers a link.
     */
    var queue = LinkedBlockingQueue<Link>()
    var queue_list = emptyList<Thread>()

    /**
     * If ten or more links are still queued after a worker takes one, that link is dropped without
     * a fetch.
     */
    val max = 10
    val thread_count = 5

    /**
     * Both the fail callback and a thrown exception reach done, so done receives either null on
     * success or the exception.
     */
    fun doNext(link: Link, done: (Exception?) -> Unit) {

        try {
            val arguments = FormData()
            arguments.put("no_logging", "true")
            arguments.put("verbose", "false")

            RestClient.getBackgroundConnection().get(link, arguments, object: RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    link.content = response
                    done(null)
                }

                override fun fail(error: java.lang.Exception) {
                    AlmaLog.d("RX Fail " + link + " ->  " + Thread.currentThread() + " == " + Looper.getMainLooper() )
                    done(error)
                }
            })
        } catch (e: Exception) {
            done(e)
        }
    }

    fun addItem(l: Link) {

        // Queues only intern links whose URL lacks "like" in any case, that are marked preloading
        // and that have no content yet.
        if (l.equalsType(Link.Types.InternLink)) {
            val is_like = l.url.contains("like", ignoreCase = true)

            if (!is_like) {

                if (l.preloading) {
                    if (l.content == null) {
                        queue.offer(l)


                        // The pool of thread_count threads is built once; later calls reuse it and
                        // start only threads that are not alive.
                        if (queue_list.isEmpty()) {
                            queue_list = List(thread_count) {Thread(runnable)}
                        }


                        for (thread in queue_list) {
                            if (!thread.isAlive) {
                                thread.start()
                            }
                        }
                    }
                }
            }
        }
    }

    var runnable  = Runnable {

        // Each thread gets its own countdown because lock is created inside the runnable. After
        // starting a fetch, the worker sleeps in 10 ms steps for up to 3000 ms, or until done
        // resets the countdown to 0, before it takes the next link.
        val lock = AtomicInteger(0)
        while (true) {
            if (lock.get() > 0) {
                lock.addAndGet(-10)
                Thread.sleep(10)
            } else {
                val l = queue.take()
                if (queue.size < max) {
                    AlmaLog.d("PRELOAD $l")
                    lock.set(3000)
                    doNext(l) {
                        lock.set(0)
                    }
                }
            }
        }
    }
}
