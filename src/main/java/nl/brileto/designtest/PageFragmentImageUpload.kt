/*
 * Uploads the file at resultUri's path to url when invoked, passing itself to the callback and
 * progress classes so their broadcasts reach the same fragment.
 */
package nl.brileto.designtest

import android.app.Activity
import android.net.Uri
import android.view.View
import java.io.File
import nl.brileto.designtest.utilities.AlmaLog

class PageFragmentImageUpload(val fragment: PageFragment, val url: String, val resultUri: Uri): Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, v: View) {
        // Logs the target URL only when the app runs as the test app.
        if (AppController.is_test_app) {
            AlmaLog.d("Upload after Crop: " + url)
        }
        // We have crop done, now to store
        RestClient.getDefaultConnection().doFileUploadRequest(
                url,
                "ss",
                File(resultUri.path),
                PageFragmentImageUploadCallback(this),
                PageFragmentImageUploadProgress(this)
        )
    }
}
