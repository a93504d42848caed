package nl.brileto.designtest.contactpicker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.AsyncTask
import android.support.v7.app.AlertDialog
import android.widget.Toast

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.security.MessageDigest

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.byteToHex
import nl.brileto.designtest.extensions.getCountryCode
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.jetbrains.anko.getStackTraceString
import org.json.JSONArray
import org.json.JSONObject

class SyncObject {
    fun run(activity: Activity, link: Link) {
        val testing = false
        if (testing) {
            val phonenumbers = listOf(
                "+31 6 00 00 00 00",
                "888-555-1212",
                "(415) 555-3695",
                "(408) 555-5270",
                "(408) 555-3514",
                "(707) 555-1854"
            )

            val contacts = arrayListOf<Contact>()
            for (number in phonenumbers) {
                contacts.add(Contact("", emptyList(), "", listOf(number), false))
            }
            syncContactsToServer(contacts, link, activity)
        } else {
            Dexter.checkPermission(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    AsyncTask.execute {
                        AlmaLog.d("Tick: Sync contacts")

                        val contList = getContactList(activity.contentResolver)
                        syncContactsToServer(contList, link, activity)

                        AlmaLog.d("Tick: Sync done")
                    }

                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    AlmaLog.d("No permission maps")
                    if (response.isPermanentlyDenied()) {
                        Toast.makeText(
                            activity,
                            R.string.app_contact_no_access,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken?
                ) {
                    val alertDialog: AlertDialog? = activity.let {
                        val builder = AlertDialog.Builder(it)
                        builder.create()
                    }
                    alertDialog?.setTitle(R.string.app_contact_request_title)
                    alertDialog?.setMessage(activity.getString(R.string.app_contact_request_text))
                    alertDialog?.setButton(
                        AlertDialog.BUTTON_NEUTRAL,
                        activity.getString(R.string.app_contact_request_ok),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                token?.continuePermissionRequest()
                            }
                        })
                    alertDialog?.setOnCancelListener { token?.cancelPermissionRequest() }
                    alertDialog?.show()
                }
            }, Manifest.permission.READ_CONTACTS)
        }
    }

    fun syncContactsToServer(
        contacts: List<Contact>,
        link: Link,
        activity: Activity
    ) {
        val phoneUtil = PhoneNumberUtil.getInstance()
        val crypt = MessageDigest.getInstance("MD5")


        val countryCode = activity.getCountryCode()
        // Phone numbers (E.164) and e-mail addresses are only sent as MD5 hashes
        val hashes =
            contacts.map { contact ->
                var phoneHashes: List<String> = emptyList()
                var emailHashes: List<String> = emptyList()
                contact.phone.forEach { p ->
                    try {
                        val phnum: Phonenumber.PhoneNumber = phoneUtil.parse(p, countryCode)
                        val number =
                            phoneUtil.format(phnum, PhoneNumberUtil.PhoneNumberFormat.E164)
                        crypt.reset()
                        crypt.update(number.toByteArray())
                        if (phoneUtil.isValidNumber(phnum)) phoneHashes += crypt.digest().byteToHex()
                    } catch (e: NumberParseException) {
                        AlmaLog.d(p)
                        AlmaLog.d(getStackTraceString(e))
                    } catch (e: NumberFormatException) {
                        AlmaLog.d(getStackTraceString(e))
                    }
                }
                contact.email.forEach { email ->
                    val clean = email.toLowerCase().trim()
                    crypt.reset()
                    crypt.update(clean.toByteArray())
                    emailHashes += crypt.digest().byteToHex()
                }
                return@map phoneHashes.toSet() to emailHashes.toSet()
            }

        val outputlist = hashes.map {
            JSONObject().also { list ->
                list.put("phone", JSONArray(it.first))
                list.put("email", JSONArray(it.second))
            }
        }

        val data = FormData().also {
            AlmaLog.d(JSONArray(outputlist).toString())
            it.put(link.submit_name, JSONArray(outputlist).toString())
        }

        RestClient.getDefaultConnection().post(link.url, data, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {}
            override fun fail(error: Exception) {}
        })
    }
}
