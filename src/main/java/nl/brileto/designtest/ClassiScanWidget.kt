/*
 * Scans barcodes with the camera inside a widget and passes each result on through the widget's
 * link. configureView sets the title and icon, then starts continuous decoding. On a hit it pauses
 * the scanner and shows a retry button that resumes it. It also stores the text in last_result,
 * puts it in the link's parameters under submit_name and opens the link. onAttach asks for camera
 * permission through Dexter and resumes the preview once it is granted, while onDetach pauses it.
 * setRecyclerSize fits the scanner into the height left below the earlier widgets, and formData
 * submits last_result.
 */
package nl.brileto.designtest

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiScanWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.onClick
import org.json.JSONObject

class ClassiScanWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_scan_widget }
    internal val data = DataStructureClassiScanWidget(obj)

    /**
     * Holds the most recent decoded text; it is replaced on each scan and read by formData.
     */
    var last_result = ""

    override fun configureView(view: View) {
        // Title
        view.findViewById<TextView>(R.id.title).setText(data.title)
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // Icon
        if (data.icon != null) {
            val iconPack = data.icon.icon
            val color = data.icon.color
            // Draws the icon at size 40, falling back to the theme text colour when the icon has
            // no colour of its own.
            view.findViewById<ImageHolder>(R.id.icon).setIcon(iconPack, 40, color ?: AppColor.textColor(this))
        }

        // Clear the status text
        view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).setStatusText("")

        val barcodeView = view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        barcodeView.cameraSettings.isContinuousFocusEnabled = true
        // The tag marks that the state listener was already added, so repeated configureView calls
        // on the same view do not stack duplicate listeners.
        if (barcodeView.getTag(R.id.zxing_barcode_scanner) == null) barcodeView.addStateListener(object: CameraPreview.StateListener {
            override fun cameraError(error: Exception?) {
                AlmaLog.e(error)
            }
            override fun previewStopped() {
                AlmaLog.d("Camera perview stopped")
            }

            override fun previewStarted() {
                AlmaLog.d("Camera perview started")
            }

            override fun previewSized() {
                AlmaLog.d("Camera perview sized")
            }
        })
        barcodeView.setTag(R.id.zxing_barcode_scanner, true)

        // Continuous decoding reports every code it sees, so the scanner is paused first to stop
        // further results until retry resumes it.
        barcodeView.decodeContinuous(object: BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pause()
                view.findViewById<Button>(R.id.retry).visibility = View.VISIBLE
                // The retry listener is set again on each result, replacing the previous one.
                view.findViewById<Button>(R.id.retry).onClick {
                    view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
                    view.findViewById<Button>(R.id.retry).visibility = View.GONE
                }

                // A null result is stored as an empty string; the value is written into
                // data.link's parameters in place before the link opens.
                last_result = result?.text ?: ""
                data.link.parameters.put(data.submit_name, last_result)
                openLink(data.link)
                AlmaLog.d("RESULT " + result?.text)
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {
                AlmaLog.d("Points " + (resultPoints?.size))
            }
        })
    }

    /**
     * For example, height 1000 with earlier widgets measuring 200 and 150 gives a scan height of
     * 650; widgets whose view is null are skipped.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // Take the height that remains after the widgets before this one
        val missing_height = before.map{ it.view?.height }.filterNotNull().sum()
        val scan_size = height - missing_height

        AlmaLog.d("Height " + height + " - " + missing_height + " ")

        view.layoutParamsSetSize(height = scan_size)
    }

    /**
     * The camera preview is resumed only from the granted callback, so without permission it stays
     * paused.
     */
    override fun onAttach(view: View) {
        // Request the camera permission each time the view is attached
        // Once granted, the listener goes straight to the onGranted path
        val request = object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                // start the preview
                view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
            }

            // Continues the request straight away without showing a rationale.
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                AlmaLog.d("Camera: show rationale permission popup")
                token?.continuePermissionRequest()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                AlmaLog.d("No permission maps")
                // Only a permanent denial shows a toast; an ordinary denial is just logged.
                if (response.isPermanentlyDenied) {
                    Toast.makeText(activity, R.string.app_camera_permission, Toast.LENGTH_LONG).show()
                }
            }
        }

        // Dexter handles one request at a time, so an ongoing request is continued with this
        // listener instead of starting a second one.
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(request)
        } else {
            Dexter.checkPermission(request, Manifest.permission.CAMERA)
        }
    }

    /**
     * Pauses the preview so the camera is not kept running while the view is detached; onAttach
     * resumes it after the permission check.
     */
    override fun onDetach(view: View) {

        // Pause the camera preview
        view.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pause()
    }

    /**
     * Adds the last decoded text under submit_name to the parent's form data.
     */
    override fun formData(): FormData {
        val form = super.formData()
        form.put(data.submit_name, last_result)
        return form
    }
}
