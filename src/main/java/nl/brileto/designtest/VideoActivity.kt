/*
 * Plays the video at the "url" intent extra in a VideoView with a MediaController, showing a
 * non-cancelable progress dialog until the player is prepared. The prepared listener closes the
 * dialog and starts playback. The error listener logs the codes, shows an alert with a message for
 * the error, closes the dialog and reports the error as handled. onDestroy dismisses the dialog,
 * which is kept in a field, before stopping any playback still running. Any exception during setup
 * is passed to AlmaLog.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.MediaController
import android.widget.VideoView

import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.LocaleOverrule

class VideoActivity : Activity() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleOverrule.setLocale(this)

        try {
            val mediacontroller = MediaController(this)

            super.onCreate(savedInstanceState)
            setContentView(R.layout.video_view)

            val pDialog = ProgressDialog(this)
            // Kept in a field so that onDestroy can dismiss a dialog still showing when the
            // activity closes.
            progressDialog = pDialog
            pDialog.setTitle("Video is loading")
            pDialog.setMessage("Buffering...")
            pDialog.isIndeterminate = false
            pDialog.setCancelable(false)
            pDialog.show()

            mediacontroller.setAnchorView(findViewById<VideoView>(R.id.VideoView))

            // A missing extra gives null, on which Uri.parse throws; the catch below then logs it.
            val videourl = Uri.parse(intent.getStringExtra("url"))

            findViewById<VideoView>(R.id.VideoView).setMediaController(mediacontroller)
            findViewById<VideoView>(R.id.VideoView).setVideoURI(videourl)
            findViewById<VideoView>(R.id.VideoView).requestFocus()

            // Inside the listener object, this refers to the listener, so the activity is captured
            // for the dialog builder.
            val that = this
            findViewById<VideoView>(R.id.VideoView).setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
                    AlmaLog.e(Exception("Video Load ERROR " + what + " -- " + extra))
                    Log.e("Brileto", "ERRRROROR " + what + " -- " + extra + " -- " + intent.getStringExtra("url"))

                    val failure = AlertDialog.Builder(that)
                    failure.setTitle("Fout")

                    // On SDK levels above 17 the extra code picks a message; for example,
                    // MEDIA_ERROR_TIMED_OUT gives the slow-connection text. Other levels show only
                    // the number.
                    if (Build.VERSION.SDK_INT > 17) {
                        failure.setMessage(
                                when (extra) {
                                    MediaPlayer.MEDIA_ERROR_IO -> "Fout bij het laden van de video"
                                    MediaPlayer.MEDIA_ERROR_MALFORMED-> "De data die terug kwam is niet correct"
                                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Het laden van de video duurde te lang (mogelijk slechte verbinding)"
                                    MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "Video type word helaas niet ondersteund door uw mobiel"
                                    else -> "Onbekende fout " + extra
                                }
                        )
                    } else {
                        failure.setMessage("Onbekende fout " + extra)
                    }
                    failure.setPositiveButton("Ok", null)
                    failure.setIcon(android.R.drawable.ic_dialog_alert)
                    failure.show()
                    pDialog.dismiss()

                    // Returning true tells VideoView the error is handled, so it shows no error
                    // dialog of its own.
                    return true
                }
            })

            findViewById<VideoView>(R.id.VideoView).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    // Close the progress bar and play the video
                    pDialog.dismiss()
                    mp.start()
                }
            })
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }

    // Destroy VideoView to stop stream
    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
        if (findViewById<VideoView>(R.id.VideoView).isEnabled) {
            if (findViewById<VideoView>(R.id.VideoView).isPlaying) {
                findViewById<VideoView>(R.id.VideoView).stopPlayback()
            }
        }
    }
}
