/*
 * Runs a screenshot pass over one page. It fetches the page JSON from the injected link, builds
 * one Page per widget group, shows each in the fragment in turn and saves a JPEG of the fragment
 * view to external storage. A Handler chains the steps: each step is posted 1 s after the previous
 * one, and do_shot waits another 1 s before capturing and scheduling the next index. The chain
 * ends when steps[id] runs past the list and throws; the exception is caught and printed, and
 * nothing further is posted.
 */
package nl.brileto.designtest.utilities

import android.graphics.Bitmap
import android.os.Environment
import android.os.Handler
import android.view.View
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetGroup
import nl.brileto.designtest.support.FormData
import nl.brileto.landbouwkring.R
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.Date

object TestHelperClass {

    fun openTestLoop(dep: ActionHandler.DepInjection) {
        val link = dep.link
        val page_fragment = dep.page_fragment

        // Handler() binds to the calling thread's Looper, so openTestLoop must run on a thread
        // with one, normally the main thread. All view work below then runs on that thread.
        val h = Handler()


        // The 1 s delay gives the newly applied page time to draw before capture. If the fragment
        // has no view, the shot is skipped but the callback still runs, so the chain continues.
        fun do_shot(name: String, callback: () -> Unit) {
            h.postDelayed({
                AlmaLog.d("TESTING Taking screenshot ${name} ")
                page_fragment.view?.let { the_view ->
                    takeScreenshot(the_view, "widget_${name}")
                }
                callback()
            }, 1000)
        }


        // Create infinite loop steps
        fun step_runnable(id: Int, steps: List<Page?>): Runnable {
            return object : Runnable {
                override fun run() {
                    try {
                        // Once id reaches steps.size, this throws IndexOutOfBoundsException. The
                        // catch below prints it, and the loop stops there.
                        val step: Page? = steps[id]
                        step?.let {
                            AlmaLog.d("TESTING Applying ${id} ")

                            // Background and darkening layers are hidden so the screenshot shows
                            // only the widgets.
                            page_fragment.view?.findViewById<View>(R.id.backgroundView)?.let { bg_view ->
                                bg_view.visibility = View.GONE
                            }
                            page_fragment.view?.findViewById<View>(R.id.darken_layer)?.let {
                                it.visibility = View.GONE
                            }

                            // Used only for logging. It lists every widget type of the step, for
                            // example "text,image" for a group with those two widgets.
                            val widget_name = step
                                    .groups
                                    .map(WidgetGroup::widgets)
                                    .flatten()
                                    .map(Widget::widgetType)
                                    .joinToString(",")

                            AlmaLog.d("TESTING widgets: ${widget_name}")

                            page_fragment.applyPage(step)

                            page_fragment.view?.invalidate()


                            // The file is named after the first widget type of the first group,
                            // for example "widget_text.jpg". If the step has no groups or no
                            // widgets, first() throws, and the catch ends the chain.
                            do_shot(step.groups.first().widgets.first().widgetType, {
                                h.postDelayed(step_runnable(id + 1, steps), 1000)
                            })
                        }

                        // A null step is a group whose Page failed to build. It is skipped after
                        // the usual 1 s delay, so later indices still run.
                        if (step == null) {
                            AlmaLog.d("TESTING Unknown thing on ${id} ")
                            h.postDelayed(step_runnable(id + 1, steps), 1000)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }


        RestClient.getDefaultConnection().get(link, FormData(), object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // For each group, "groups" in the page object is replaced by a one-element array
                // holding only that group before a Page is built. Step n therefore shows group n
                // alone, and a Page that fails to build becomes null.
                val steps: List<Page?> =
                        response.getJSONObject("page")
                                .getJSONObjectArray("groups")
                                .map { group_object ->
                                    val json = response.getJSONObject("page")
                                    val items = JSONArray().also { it.put(group_object) }
                                    json.put("groups", items)

                                    try {
                                        return@map Page(json, page_fragment.option_page)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        return@map null
                                    }
                                }


                try {
                    // Starts the chain at index 0 after 1 s. Later steps are posted from within
                    // each step.
                    h.postDelayed(step_runnable(0, steps), 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            // On failure only "Fail" is logged, and no steps run.
            override fun fail(error: Exception) {
                AlmaLog.d("Fail")
            }
        })


    }


    /**
     * Screenshot
     */
    fun takeScreenshot(v1: View, filename: String) {
        val now = Date()
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now)

        try {
            // Files go to a "tests" directory under external storage root. mkdirs creates it if
            // missing and does nothing if it exists.
            val dir_str = "${Environment.getExternalStorageDirectory()}/tests/"
            val mPath = "${dir_str}${filename}.jpg"

            val dir = File(dir_str)
            dir.mkdirs()

            // Enabling the drawing cache lets drawingCache return a bitmap of the view's current
            // rendering.
            v1.isDrawingCacheEnabled = true


            val bitmap = Bitmap.createBitmap(v1.drawingCache)


            v1.isDrawingCacheEnabled = false
            val imageFile = File(mPath)


            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            // Quality 100 is the highest JPEG quality setting. Errors here, including
            // out-of-memory, are caught by the Throwable handler below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: Throwable) {
            // Several error may come out with file handling or OOM
            e.printStackTrace()
        }

    }
}
