// Stands in for the device's contacts provider (ContactsContract, authority com.android.contacts), holding a few contacts.
package com.syrano.homebridge.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * Serves contacts, contacts/ID, data, data/emails and data/phones; a contact's photo is absent.
 */
public class ContactsProvider extends ContentProvider {

    /** Name, e-mail, phone number. */
    private static final String[][] CONTACTS = {
            {"Anna Smith", "anna.smith@example.com", "+1 555 0101"},
            {"Bob Jones", "bob.jones@example.org", "+1 555 0102"},
            {"Carol White", "carol.white@example.net", "+1 555 0103"},
            {"dave@example.com", "dave@example.com", null},
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, lookup TEXT)");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data4 TEXT)");
        db.execSQL("CREATE VIEW data AS SELECT data_rows._id AS _id, contact_id, mimetype, data1, data4, display_name, photo_id,"
                + " lookup FROM data_rows JOIN contacts ON contacts._id = contact_id");
        for (int i = 0; i < CONTACTS.length; i++) {
            db.execSQL("INSERT INTO contacts (_id, display_name, lookup) VALUES (?, ?, ?)",
                    new Object[]{i + 1, CONTACTS[i][0], "lookup-" + (i + 1)});
            // Email.DISPLAY_NAME is data4, the address's own display name.
            db.execSQL("INSERT INTO data_rows (contact_id, mimetype, data1, data4) VALUES (?, ?, ?, ?)",
                    new Object[]{i + 1, Email.CONTENT_ITEM_TYPE, CONTACTS[i][1], CONTACTS[i][0]});
            if (CONTACTS[i][2] != null) {
                db.execSQL("INSERT INTO data_rows (contact_id, mimetype, data1) VALUES (?, ?, ?)",
                        new Object[]{i + 1, Phone.CONTENT_ITEM_TYPE, CONTACTS[i][2]});
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0).equals("contacts") ? "contacts" : "data";
        String where = null;
        String value = null;
        if (table.equals("contacts") && path.size() == 2) {
            where = "_id = ?";
            value = path.get(1);
        } else if (table.equals("data") && path.size() == 2) {
            where = "mimetype = ?";
            // Any data/ path other than phones is answered with e-mail rows here, while the
            // platform provider has no such path.
            value = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
        } else if (path.size() > 1) {
            return null;
        }
        if (where != null) {
            selection = selection == null ? where : where + " AND (" + selection + ")";
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = value;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the platform provider returns a MIME type for each
        // contacts URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes nothing and gives null, and delete and update below change no rows and give 0,
        // whereas the platform provider applies these changes.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
