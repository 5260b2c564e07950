/*
 * Stands in for the phone's contacts provider under the contacts authority, so the app's queries
 * and ringtone updates reach this class. Queries answer one phone row per data URI from the fixed
 * PEOPLE table. Updates only record the ringtone written for a contact, so a test can read back
 * what the app set.
 */
package selnozo.com.disturb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts, the host's part: a contacts provider holding a few people. The contact
 * picker hands back a phone row as content://com.android.contacts/data/N (N from 1); a ringtone
 * set on a contact (contacts/ID, custom_ringtone) is kept in ringtones.
 */
public class HostContacts extends ContentProvider {

    /**
     * Row n of a data URI is PEOPLE[n - 1]: the display name first, then the phone number.
     */
    public static final String[][] PEOPLE = {
            {"Anna Berg", "+46 70-123 45 67"}, {"Ben Carter", "+1 555-201-3344"}};

    /**
     * Keyed by the URI's last path segment, the contact id; a later update for the same contact
     * overwrites the earlier ringtone.
     */
    public final Map<String, String> ringtones = new HashMap<>();

    /**
     * Registers this provider under ContactsContract.AUTHORITY, so any content resolver call to
     * the contacts authority comes here.
     */
    public static HostContacts install() {
        return Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
    }

    /** The picker's answer for the n-th person. */
    public static Uri row(int n) {
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, n);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Only the trailing id is read; the path before it, the selection and the sort are
        // ignored.
        int n = (int) ContentUris.parseId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        // An id outside 1..PEOPLE.length gives a cursor with the asked columns but no rows.
        if (n >= 1 && n <= PEOPLE.length) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // Each asked column is filled in turn: name, number, raw contact id 100 + n, and n
                // as text for any other column; for n = 1 that is Anna Berg, +46 70-123 45 67,
                // "101", "1".
                values[i] = column.equals(Phone.DISPLAY_NAME) ? PEOPLE[n - 1][0]
                        : column.equals(Phone.NUMBER) ? PEOPLE[n - 1][1]
                        : column.equals(Phone.RAW_CONTACT_ID) ? String.valueOf(100 + n) : String.valueOf(n);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The selection is ignored; the value stored is the custom_ringtone text, or null if the
        // values lack it.
        ringtones.put(uri.getLastPathSegment(), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // Always reports one changed row.
        return 1;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
