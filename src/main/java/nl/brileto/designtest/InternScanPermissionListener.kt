/*
 * Handles the result of a camera permission request made before an in-app barcode scan. When
 * permission is granted, it sets up a ZXing scanner bound to the page fragment and starts it. It
 * then stores a normalised copy of the link on the fragment, so the later scan result can be
 * handled, and reports the action as done. A denial is logged, with a toast only when it is
 * permanent; a rationale request just continues without showing anything.
 */
package nl.brileto.designtest

import android.app.Activity
import android.widget.Toast
import com.google.zxing.integration.android.IntentIntegrator
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog

class InternScanPermissionListener(private val pageFragment: PageFragment,
                                   private val isQrcode: Boolean,
                                   private val activity: Activity,
                                   private val link: Link,
                                   private val dep: ActionHandler.DepInjection) : PermissionListener {

    override fun onPermissionGranted(response: PermissionGrantedResponse) {
        // Camera permission granted, start the scanner
        val scanner = IntentIntegrator.forSupportFragment(pageFragment)
        // QR codes only when isQrcode is set, otherwise every format the integrator offers.
        if (this.isQrcode) {
            scanner.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
        } else {
            scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        }
        scanner.setPrompt(activity.getString(R.string.app_qr_code_scan_prompt))
        scanner.setCameraId(0)
        scanner.setBeepEnabled(false)
        scanner.initiateScan()
        // Remember the link used to handle the scan result
        pageFragment.lastScanLink = if(link.url.contains(':', true)) {
            // A colon is taken to mean the url already has a scheme, so "tel:123" is kept as is,
            // while "page42" becomes "intern-link:page42".
            Link.applyString(link.url)
        } else {
            Link.applyString("intern-link:${link.url}")
        }
        // This runs right after the scanner is launched, not when the scan finishes.
        ActionHandler.handleOnDone(dep)
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse) {
        AlmaLog.d("No permission maps")
        if (response.isPermanentlyDenied()) {
            Toast.makeText(activity, R.string.app_camera_permission, Toast.LENGTH_LONG).show()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
        AlmaLog.d("Camera: show rationale permission popup")
        // With a null token the request is left pending and nothing continues it.
        if (token != null) {
            token.continuePermissionRequest()
        }
    }

}
