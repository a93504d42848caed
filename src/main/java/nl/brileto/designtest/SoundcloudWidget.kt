/*
 * Plays a list of audio tracks, read from the widget's JSON, through one MediaPlayer held in the
 * companion object, so every instance shares it. configureView draws the controls, registers the
 * error listener, starts the current track if nothing is playing and begins a one-second refresh
 * loop. startTrack resets the player and prepares the chosen URL asynchronously. runAfterPrepared
 * then may start playback and registers the buffering, seek and completion listeners. updateView
 * reads the position and playing state to set the play/pause icon, the navigation buttons and the
 * mm:ss label, until onDestroy clears the shared active flag and stops the player.
 */
package nl.brileto.designtest

import android.app.AlertDialog
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.io.IOException
import java.util.Random

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class SoundcloudWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {

    val play_icon = "md-play"
    val pause_icon = "md-pause"
    val previous_icon = "md-skip-previous"
    val next_icon = "md-skip-next"

    /**
     * Player and flags are shared by all instances, so starting a track in one widget resets
     * whatever another widget was playing.
     */
    companion object{
        val player = MediaPlayer()
        var active = false
        var current_instanceId = -1

    }

    /**
     * Missing string fields become empty strings and a missing color falls back to red.
     */
    data class SoundCloudTrack(val obj : JSONObject){
        val title = obj.getStringWithDefault("title", "")
        val image = obj.getStringWithDefault("image", "")
        val song_url = obj.getStringWithDefault("song", "")
        val artist = obj.getStringWithDefault("artist", "")
        val color = obj.optColor("color", AppColor("#ff0000"))
    }

    /**
     * Built once in the order of the "tracks" array; current_track is an index into this list.
     */
    val tracks = obj.getJSONObjectArray("tracks").map{SoundCloudTrack(it)}
    val loading_text = "Loading...."

    val background_image = obj.getStringWithDefault("image", "")
    val auto_play = obj.optBoolean("autoplay", true)

    val h = Handler()
    val instanceId = Random().nextInt()

    override fun viewResourceIdentifier(): Int {
        return R.layout.soundcloud
    }

    var current_track = 0
    /**
     * True from prepareAsync until the prepared callback or an error; while set, play clicks are
     * ignored and all controls are hidden.
     */
    var is_loading = false

    override fun configureView(view: View) {
        active = true

        (view.findViewById<ImageHolder>(R.id.backgroundSoundcloudHolder)).setBackgroundColor(AppColor.baseColor(this).toInt())
        (view.findViewById<ImageHolder>(R.id.backgroundSoundcloudHolder)).setImage(background_image)

        (view.findViewById<ImageHolder>(R.id.play)).setIcon(play_icon, 30, this.colorWithName(Node.Colors.ContrastColor).toInt())
        (view.findViewById<ImageHolder>(R.id.back)).setIcon(previous_icon, 30, this.colorWithName(Node.Colors.ContrastColor).toInt())
        (view.findViewById<ImageHolder>(R.id.next)).setIcon(next_icon, 30, this.colorWithName(Node.Colors.ContrastColor).toInt())

        (view.findViewById<TextView>(R.id.timeplaying)).text = "??:??"
        (view.findViewById<TextView>(R.id.subtitle)).text = loading_text

        player.setOnErrorListener { mp, what, extra ->

            if(what == -38){
                AlmaLog.d("Onbekende fout ($what, $extra) #skipped ")
                false
            }
            else {

                var msg = ""

                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    msg= "Het type content is niet ondersteunt"
                } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    msg = "Fout bij het laden van de content"
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    msg ="De content die gevonden is bevat fouten"
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    msg = "Het inladen duurde te lang"
                } else {
                    msg = "Onbekende fout ($what, $extra) "
                }

                // Every other error shows a dialog whose message depends on the extra code, ends
                // loading, refreshes the controls and returns true to mark the error handled.
                showError(msg,activity!!)

                is_loading = false
                updateView(mp, view)
                true
            }
        }

        var playing = false

        // isPlaying can throw in some player states; such a failure counts as not playing.
        try {
            playing = player.isPlaying
        }
        catch(e : Exception){
            AlmaLog.e(e)
        }

        // A new track is started only when the shared player is idle, so configuring a view again
        // during playback keeps the running track.
        if (!playing) {

            if (tracks.isNotEmpty()) {
                startTrack(view)
            } else {
                AlmaLog.e("No tracks found for the soundcloud widget")
            }
        }



        ///UpDateLoop
        fun update() {
            // Each tick refreshes the view and schedules the next one a second later, for as long
            // as active stays true.
            h.postDelayed(fun() {
                updateView(player, view)

                System.out.println("Update view" + instanceId)
                if (active) {
                    update()
                }
            }, 1000)
        }

        // Drops pending ticks on this handler first, so repeated configureView calls do not run
        // parallel loops.
        h.removeCallbacksAndMessages(null)




        update()



        view.findViewById<ImageHolder>(R.id.play).setOnClickListener {

            fun playOrPause() {
                if (is_loading) return
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.start()
                }
            }

            try {
                playOrPause()
            } catch (e: Exception) {
                AlmaLog.e(e)
            }

            updateView(player, view)
        }

        // Next and back change the index without bounds checks; updateView hides them at the ends
        // of the list, and startTrack falls back to the first track for any index out of range.
        view.findViewById<ImageHolder>(R.id.next).setOnClickListener {
            current_track += 1
            startTrack(view)
        }

        view.findViewById<ImageHolder>(R.id.back).setOnClickListener {
            current_track -= 1
            startTrack(view)
        }

        updateTrackList(view)
    }

    fun startTrack(view: View) {
        var track : SoundCloudTrack
        // With 3 tracks, index 1 plays tracks[1], while index 3 or -1 plays tracks[0].
        if(current_track >= 0  && current_track < tracks.size ) {
            track = tracks[current_track]
        }
        else{
            track = tracks.first()
        }
        try {
            // reset returns the player to idle so that a new data source can be set. The stream
            // type must be set before preparing.
            player.reset()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)

            current_instanceId = instanceId

            player.setDataSource(view.context, Uri.parse(track.song_url))

            view.findViewById<TextView>(R.id.subtitle).text = track.artist + " - " + track.title
            is_loading = true
            // prepareAsync returns at once; playback set-up continues in runAfterPrepared through
            // the prepared listener.
            player.prepareAsync()
            updateView(player, view)
        } catch (e: IOException) {
            AlmaLog.e(e)
            is_loading = false
            showError("Het bestand kan niet gevonden worden", activity!!)
        }
        catch(e: Exception){
            AlmaLog.e(e)
            is_loading = false
            showError("Er is iets fout gegaan bij het inladen", activity!!)
        }

        // Registered on each call, replacing the previous listener, so the callback uses the view
        // passed to this call.
        player.setOnPreparedListener {
            runAfterPrepared(it, view)
        }

        var tracks = tracks
        updateTrackList(view)
    }

    fun updateTrackList(view : View){
        // Clears the list before rebuilding it, so calling this again does not duplicate entries.
        view.findViewById<LinearLayout>(R.id.tracklist).removeAllViews()

        tracks.forEachIndexed{ i, track->
            var obj = JSONObject()
            obj.put("name",track.artist+ " - "+track.title)
            obj.put("image", track.image)

            // Each entry is a ButtonWidget configured from a small JSON object with "name" and
            // "image"; tapping it jumps to index i and starts that track.
            var btn = ButtonWidget(obj, this)
            val sub_view = activity!!.inflate(btn.viewResourceIdentifier())
            btn.configureView(sub_view)
            sub_view.setOnClickListener{
                current_track = i
                startTrack(view)
            }

            view.findViewById<LinearLayout>(R.id.tracklist).addView(sub_view)
        }
    }

    fun runAfterPrepared(mp : MediaPlayer, view : View){
        is_loading = false

        // Autoplay only happens while the widget is active and autoplay is enabled, and only if
        // the player has not already started.
        if(active && auto_play && !mp!!.isPlaying){
            mp!!.start()
        }

        updateView(mp!!, view)

        fun onBufferingUpdateListener(p1: Int) {
            updateView(mp, view)
        }

        // Buffering and seek callbacks only trigger a refresh of the controls.
        mp!!.setOnBufferingUpdateListener{ mediaPlayer ,perc ->
            onBufferingUpdateListener(perc!!)
        }

        fun onSeekCompleteListener() {
            updateView(mp, view)
        }

        mp!!.setOnSeekCompleteListener {
            onSeekCompleteListener()

        }

        // At the end of a track, the next one starts. After the last track, the player pauses and
        // rewinds to 0 instead of wrapping around.
        fun onCompletion() {
            if(active) {
                if (current_track < tracks.size - 1) {
                    current_track += 1
                    startTrack(view)
                } else {
                    mp.pause()
                    mp.seekTo(0)
                    updateView(mp, view)
                }
            }
        }

        mp!!.setOnCompletionListener{
            onCompletion()
        }

        // Keeps the screen on while playback runs.
        mp!!.setScreenOnWhilePlaying(true)
    }

    fun updateView(mp : MediaPlayer, view : View){
        try{

            // Position and playing state are read separately and their failures ignored, so the
            // refresh still runs (with 0 and not playing) when the player is in a state where
            // these calls throw.
            var time = 0
            try {
                time = mp.currentPosition ?: 0
            }
            catch(e : Exception) {}

            var playing = false
            try {
                playing = mp.isPlaying
            }
            catch(e : Exception) {}


            // While loading, all three buttons are hidden, so a new track cannot be requested
            // mid-preparation.
            if(is_loading){
                view.findViewById<ImageHolder>(R.id.play).visibility = View.GONE
                view.findViewById<ImageHolder>(R.id.next).visibility = View.GONE
                view.findViewById<ImageHolder>(R.id.back).visibility = View.GONE
            }
            else {

                view.findViewById<ImageHolder>(R.id.play).visibility = View.VISIBLE

                // Next is hidden on the last track and back on the first; with a single track both
                // are hidden.
                view.findViewById<ImageHolder>(R.id.next).setIsVisibleBool(current_track < tracks.size - 1)
                view.findViewById<ImageHolder>(R.id.back).setIsVisibleBool(current_track > 0)
            }

            // Integer division: 125000 ms gives 2 minutes and 5 seconds, shown as "02:05".
            val minutes = (time / 1000 / 60)
            val seconds = (time / 1000 % 60)

            if(playing){
                (view.findViewById<ImageHolder>(R.id.play)).setIcon(pause_icon, 30, this.colorWithName(Node.Colors.ContrastColor).toInt())
            }
            else{
                (view.findViewById<ImageHolder>(R.id.play)).setIcon(play_icon, 30,this.colorWithName(Node.Colors.ContrastColor).toInt())
            }

            // Positions above 4000 minutes are shown as 00:00.
            if(minutes > 4000){
                (view.findViewById<TextView>(R.id.timeplaying)).text = String.format("%02d:%02d", 0, 0)
            }
            else {
                (view.findViewById<TextView>(R.id.timeplaying)).text = String.format("%02d:%02d", minutes, seconds)
            }
        }
        catch(e: Exception){
            AlmaLog.e(e)
        }
    }

    /**
     * Clearing active stops the refresh loop and autoplay; stop and reset leave the shared player
     * idle for the next widget.
     */
    override fun onDestroy(){
        active = false
        player.stop()
        player.reset()
    }

    /**
     * A modal alert with a single Ok button; its null listener means the button only dismisses the
     * dialog.
     */
    fun showError(msg : String, context : Context){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Fout")
        builder.setPositiveButton("Ok", null)
        builder.setMessage(msg)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.show()
    }
}
