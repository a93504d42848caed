/*
 * Turns incoming FCM data messages into local notifications. onMessageReceived reads title,
 * message, link, alert flag, priority and badge count from the data map, with fallbacks for
 * missing keys. sendNotification then updates the launcher badge, builds a notification whose tap
 * opens MainActivity with the link and any login result, and posts it. Both the notification ID
 * and the PendingIntent request code are the hash of title plus message, so a repeat of the same
 * text replaces the earlier notification. The companion's removePushMessages clears all of the
 * app's notifications.
 */
package nl.brileto.designtest

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.view.View
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.leolin.shortcutbadger.ShortcutBadger
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.utilities.AlmaLog

class FirebaseReceiver : FirebaseMessagingService() {

    var intent: Intent? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if(data == null) {
            AlmaLog.i("gcm error")
        }

        val title = data["title"] ?: getString(R.string.app_name)
        val message = data["message"] ?: "No message"
        // Without a link, the tap opens the messages view.
        val link = data["link"] ?:"intern-link:v3/view/messages" //fallback to messages
        // An absent key means true, but a present value is true only if it equals "true" ignoring
        // case, so "yes" or "1" turn alerting off.
        val notify = data["notification"]?.toBoolean() ?: true
        // Priority and badge must be integer strings if present, since toInt throws
        // NumberFormatException on anything else.
        val notify_priority = data["notify_priority"]?.toInt()
        // A missing badge becomes 0, which clears the launcher badge below.
        val badge = data["badge"]?.toInt() ?: 0
        val context = applicationContext

        if(context == null) {
            AlmaLog.e("FCM: Could not get application context")
        }

        sendNotification(context, title, message, link, notify, notify_priority, badge)
    }

    private fun sendNotification(context:Context, title:String, message:String, link:String,
                                 notify:Boolean, notify_priority: Int?, badge:Int)
    {
        try {
            // A positive count is shown; zero or a negative count removes the badge, and any
            // exception from the badger is logged while the notification is still built.
            if (badge > 0) {
                ShortcutBadger.applyCount(context, badge)
            }
            else{
                ShortcutBadger.removeCount(context)
            }
        }catch (e:Exception)
        {
            AlmaLog.e(e)
        }

        val mBuilder = NotificationCompat.Builder(context)
        mBuilder.setSmallIcon(R.drawable.ic_status) //small icon displayed in the notification
        mBuilder.setContentTitle(title) //title

        mBuilder.setContentText(message)
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher) //default image
        mBuilder.setLargeIcon(icon)
        // BigTextStyle shows the full message when the notification is expanded.
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))


        // notify the user
        if(notify)
        {
            // With alerting on, a missing priority becomes PRIORITY_MAX with sound, vibration and
            // lights and public lock-screen visibility; otherwise it becomes PRIORITY_MIN with
            // lights only, hidden on the lock screen. An explicit notify_priority overrides either
            // default.
            mBuilder.setPriority(notify_priority ?: NotificationCompat.PRIORITY_MAX)
            mBuilder.setDefaults(Notification.DEFAULT_ALL)
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
        }else {
            mBuilder.setPriority(notify_priority ?: NotificationCompat.PRIORITY_MIN)
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
            mBuilder.setVisibility(Notification.VISIBILITY_SECRET)
        }
        mBuilder.setAutoCancel(true)

        mBuilder.setContentText(message)

        // A zero badge leaves the count unset, while negative values are still passed to
        // setNumber.
        if (badge != 0)
            mBuilder.setNumber(badge)

        // The tap clears the task and starts MainActivity afresh with action "push". The login
        // result is attached only when isLoggedIn is not null, and a blank link is left out.
        val resultIntent = Intent(context, MainActivity::class.java)
        val auth = BaseLoginFragment.isLoggedIn
        if(auth!= null)
            resultIntent.putAuthenticationResult(auth)
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if(!link.isBlank())
            resultIntent.putExtra("open_link", link)
        resultIntent.setAction("push")

        // The request code matches the notification id, so each notification keeps its own
        // PendingIntent with the extras of its own message.
        val resultPendingIntent = PendingIntent.getActivity(context, (title + message).hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder.setContentIntent(resultPendingIntent)

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This is the same hash as the request code, so an identical title and message replace the
        // previous notification; different texts whose hashes happen to match also replace each
        // other.
        val notificationId = (title + message).hashCode()

        var notif:Notification = mBuilder.build()

        // Hide the system's right icon view on Lollipop and up
        if(Build.VERSION.SDK_INT >= 21) {
            // The framework's right_icon view is looked up by name, and 0 means it was not found,
            // so nothing is changed. Each of the three RemoteViews may be null and is checked on
            // its own.
            val id_right_icon = resources.getIdentifier("right_icon", "id", android.R::class.java.getPackage().name)
            if (id_right_icon != 0) {
                if(notif.contentView != null)
                    notif.contentView.setViewVisibility(id_right_icon, View.INVISIBLE)
                if(notif.headsUpContentView != null)
                    notif.headsUpContentView.setViewVisibility(id_right_icon, View.INVISIBLE)
                if(notif.bigContentView != null)
                    notif.bigContentView.setViewVisibility(id_right_icon, View.INVISIBLE)
            }
        }

        mNotificationManager.notify(
                notificationId, // Allows you update the notification if new information.
                notif)
    }

    /**
     * Callable without a service instance; exceptions from the lookup or from cancelAll are
     * logged, not rethrown.
     */
    companion object FirebaseReceiver {
        fun removePushMessages(context: Context)
        {
            try {
                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // cancelAll removes every notification this app has posted, not only those created
                // by this receiver.
                mNotificationManager.cancelAll()
            }
            catch(e :Exception) {
                AlmaLog.e(e)
            }
        }

    }
}
