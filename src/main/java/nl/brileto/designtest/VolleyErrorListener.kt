package nl.brileto.designtest

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Adapts a Kotlin function to Volley's error listener.
 */
internal class VolleyErrorListener(private val function: (error: VolleyError) -> Unit) : Response.ErrorListener {
    /**
     * Forwards every Volley error unchanged to the wrapped function.
     */
    override fun onErrorResponse(error: VolleyError) {
        function(error)
    }
}
