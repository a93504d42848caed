/*
 * Handles the response to a fragment's page load request. On success it hides the loader and
 * applies the result unless its hash equals ignoreHash; on failure it hands a
 * PageFragmentLoadPageDoRequestFail, which keeps this request for a retry, to onActivityAvailable.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class PageFragmentLoadPageDoRequest(
        val fragment: PageFragment,
        val ignoreHash: String,
        val link: Link,
        val parameters: FormData) : RestClient.ResponseCallback
{
    override fun success(result: JSONObject) {
        val hash = result.getStringWithDefault("hash", "")

        fragment.showLoader(false)

        // An empty ignoreHash turns the check off; with ignoreHash "abc" and a response hash
        // "abc", loadPageHandleSuccess is skipped.
        if (ignoreHash.isNotEmpty() && ignoreHash == hash) {
            AlmaLog.d("Hash clash '$ignoreHash' != '$hash' ")
        } else {
            fragment.loadPageHandleSuccess(result)
        }
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        fragment.onActivityAvailable(PageFragmentLoadPageDoRequestFail(this, error))
    }
}
