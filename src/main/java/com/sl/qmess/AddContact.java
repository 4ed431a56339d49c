/*
 * Saves a new phone contact from a name, a number filled in from the starting intent's "phoneNo"
 * extra, and an optional e-mail. On add, the e-mail is checked first, then an empty raw contact is
 * inserted to get its id, and insertData adds one data row per field under that id. The raw
 * contact must exist before any data row, since every row points at its id.
 */
package com.sl.qmess;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 添加联系人: saves a name, a number (filled in from the conversation) and an e-mail to the
 * phone's contacts.
 */
public class AddContact extends BaseActivity implements View.OnClickListener {
	private EditText edit_name;
	private EditText edit_phoneNo;
	private EditText edit_eMail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);

		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phoneNo = (EditText) findViewById(R.id.edit_phoneNo);
		// The starting intent must carry extras; with none, getExtras() returns null and this line
		// throws.
		edit_phoneNo.setText(getIntent().getExtras().getString("phoneNo"));
		edit_eMail = (EditText) findViewById(R.id.edit_eMail);

		findViewById(R.id.imgv_add).setOnClickListener(this);
		findViewById(R.id.imgv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_add:
			// Trimming makes a spaces-only entry count as empty, so no e-mail row is written for
			// it.
			String eMail = edit_eMail.getText().toString().trim();
			// The e-mail may be left empty, but what is typed must be one.
			if (!eMail.equals("") && !Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
				Toast.makeText(this, R.string.input_legal_emailAddr, Toast.LENGTH_SHORT).show();
				return;
			}
			// Inserting an empty row creates the raw contact; parseId reads the new id from the
			// end of the returned Uri.
			long rawContactId = ContentUris.parseId(getContentResolver().insert(RawContacts.CONTENT_URI,
					new ContentValues()));
			// Name and number are stored as typed, untrimmed and even when empty; only the e-mail
			// is checked.
			insertData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, edit_name.getText().toString());
			insertData(rawContactId, Phone.CONTENT_ITEM_TYPE, edit_phoneNo.getText().toString());
			if (!eMail.equals("")) {
				insertData(rawContactId, Email.CONTENT_ITEM_TYPE, eMail);
			}
			Toast.makeText(this, R.string.addContact_add_succ, Toast.LENGTH_SHORT).show();
			// The screen closes only after every row is written; on a bad e-mail the return above
			// keeps it open with the input intact.
			finish();
			break;
		case R.id.imgv_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/** One data row of the raw contact; data1 is the name, the number or the address. */
	private void insertData(long rawContactId, String mimetype, String value) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		values.put(Data.DATA1, value);
		getContentResolver().insert(Data.CONTENT_URI, values);
	}
}
