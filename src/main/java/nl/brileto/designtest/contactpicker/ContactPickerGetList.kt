/*
 * Builds the contact list from the contacts provider. One Data query reads nickname, email and
 * phone rows, groups them by contact id and merges each group into a Contact. The Contacts query
 * only checks whether any contacts exist, and its rows are never read. Both cursors are closed by
 * use blocks. The lazy sequence over the Data cursor is fully consumed by groupBy before
 * infocur.use closes it.
 */
package nl.brileto.designtest.contactpicker

import android.content.ContentResolver
import android.provider.ContactsContract
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Returns an empty list when the Contacts table has no rows. The name is the first row's display
 * name followed by any non-blank nicknames, so "Ann" with nickname "Annie" gives "Ann, Annie".
 * Emails and phones drop duplicates via toSet but keep first-seen order. The thumbnail comes from
 * the group's first row.
 */
fun getContactList(cr: ContentResolver): List<Contact> {
    AlmaLog.d("Tick: before all")
    return cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        .use { cur ->
            if (cur.count > 0) {
                AlmaLog.d("Tick: before query")
                // Rows are sorted by CONTACT_ID, and groupBy keeps keys in first-seen order, so
                // the resulting contacts come out in ascending id order.
                val infocur = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "(" +
                            ContactsContract.Data.MIMETYPE + "=? OR " +
                            ContactsContract.Data.MIMETYPE + "=? OR " +
                            ContactsContract.Data.MIMETYPE + "=?" +
                            ")",
                    arrayOf(
                        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    ),
                    ContactsContract.Data.CONTACT_ID
                )
                AlmaLog.d("Tick: before fetch")
                // Yields the same cursor once per row until it is exhausted
                infocur.use { generateSequence { if (infocur.moveToNext()) infocur else null }
                    .also { AlmaLog.d("Tick: before dataifiy") }
                    .map {
                        // Every map step reads whichever row the shared cursor currently points
                        // at. It must therefore run before the next moveToNext, which the lazy
                        // sequence guarantees. Null columns become "", and blank nickname data is
                        // later filtered out of the name.
                        DataContain(
                            id = infocur.getLong(infocur.getColumnIndex(ContactsContract.Data.CONTACT_ID)),
                            name = infocur.getString(infocur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)) ?: "",
                            photo = infocur.getString(infocur.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI)) ?: "",
                            mime = infocur.getString(infocur.getColumnIndex(ContactsContract.Data.MIMETYPE)) ?: "",
                            data = infocur.getString(infocur.getColumnIndex(ContactsContract.Data.DATA1)) ?: ""
                        )
                    }
                    .also { AlmaLog.d("Tick: before group") }
                    .groupBy { it.id }
                    .also { AlmaLog.d("Tick: before newcontact") }
                    .map { e ->
                        Contact(
                            name = (listOf(e.value.first().name) + e.value
                                .filter { it.mime == ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE }
                                .filter { it.data.isNotBlank() }
                                .map { it.data }
                                ).joinToString(", "),
                            email = e.value
                                .filter { it.mime == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }
                                .map { it.data }
                                .toSet()
                                .toList(),
                            thumb = e.value.first().photo,
                            phone = e.value
                                .filter { it.mime == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }
                                .map { it.data }
                                .toSet()
                                .toList()
                        )
                    }
                    .also { AlmaLog.d("Tick: before sort") }
                    .also { AlmaLog.d("Tick: before adapter") }
                    .also { AlmaLog.d("Tick: Tock") } }
            } else listOf<Contact>()
        }
}
