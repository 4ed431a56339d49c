package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.Arrays;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks. Runs and tests register it
 * under the contacts authority (Robolectric.setupContentProvider). It keeps contacts in memory and
 * answers, from what it stores, the calls the app makes: inserts of raw contacts and their data
 * rows (name, phone, e-mail), a contact by its uri, and phone rows by any selection.
 */
public class ContactsStandIn extends ContentProvider {
	private static final int CONTACT = 1, PHONES = 2, RAW_CONTACTS = 3, DATA = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACT:
			return db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() },
					null, null, sortOrder);
		case PHONES:
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("data JOIN contacts ON contacts._id = data.contact_id");
			String[] args = { Phone.CONTENT_ITEM_TYPE };
			if (selectionArgs != null) {
				args = Arrays.copyOf(args, 1 + selectionArgs.length);
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
			return builder.query(db, projection, where, args, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(uri, db.insert("contacts", "display_name", new ContentValues()));
		case DATA:
			ContentValues row = new ContentValues(values);
			String contactId = values.getAsString("raw_contact_id");
			row.put("contact_id", contactId);
			String mimetype = values.getAsString("mimetype");
			ContentValues contact = new ContentValues();
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.put("display_name", values.getAsString("data1"));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.put("has_phone_number", 1);
			}
			if (contact.size() > 0) {
				db.update("contacts", contact, "_id = ?", new String[] { contactId });
			}
			return ContentUris.withAppendedId(uri, db.insert("data", null, row));
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The phone's contacts provider accepts updates, but this stub throws on every update.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The phone's contacts provider accepts deletes, but this stub throws on every delete.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// This stub returns null for every uri, while the phone's contacts provider answers the
		// MIME type of a contacts or data uri.
		return null;
	}
}
