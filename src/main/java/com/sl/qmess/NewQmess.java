/*
 * Composes a new message to one recipient, who is either picked from the address book or typed by
 * hand. The contact button launches the system picker with request code 1. onActivityResult then
 * puts the picked display name in the name field and the contact's number in contactPhoneNo. The
 * send button checks that the name and the content are not blank, then hands the name, number and
 * text to the inherited sendSMS with a listener. It keeps the button disabled until that listener
 * answers. The ad bar is hidden when the del_ad preference is true.
 */
package com.sl.qmess;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sl.qmess.control.SmsEditText;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.UtilString;

public class NewQmess extends BaseActivity implements View.OnClickListener {
	private ImageView imgv_back;
	private ImageView imgv_contactRecord;
	private EditText edit_contactName;
	private SmsEditText edit_inputContent;
	private ImageView imgv_send;
	private ImageView imgv_cancel;
	private LinearLayout layout_wooboo;//广告条
	
	/**
	 * This is set by the contact picker, or by the typed name when that name is a valid phone
	 * number. It is not cleared when the name field is edited, so a send reuses the last picked
	 * number unless the typed name is itself a number. A successful send clears it with the fields.
	 */
	private String contactPhoneNo;//记录联系人时的电话号码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_qmess);
		
		imgv_back = (ImageView)findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		
		imgv_contactRecord = (ImageView)findViewById(R.id.imgv_contactRecord);
		imgv_contactRecord.setOnClickListener(this);
		
		edit_contactName = (EditText)findViewById(R.id.edit_contactName);
		
		edit_inputContent = (SmsEditText)findViewById(R.id.edit_inputContent);
		
		imgv_send = (ImageView)findViewById(R.id.imgv_send);
		imgv_send.setOnClickListener(this);
		
		imgv_cancel = (ImageView)findViewById(R.id.imgv_cancel);
		imgv_cancel.setOnClickListener(this);
		
		layout_wooboo = (LinearLayout)findViewById(R.id.layout_wooboo);
		if(MySharedPreferences.getBoolean("del_ad")){
			layout_wooboo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			startAnimation(this, imgv_back, R.drawable.flicker, null, null);
			finish();
			break;
		case R.id.imgv_cancel:
			startAnimation(this, imgv_cancel, R.drawable.flicker, null, null);
			finish();
			break;
		case R.id.imgv_contactRecord://通讯录中选择联系人
			startAnimation(this, imgv_contactRecord, R.drawable.flicker, null, null);
			Intent intent= new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/contact"); 
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		case R.id.imgv_send://发送短信
			startAnimation(this, imgv_send, R.drawable.flicker, null, null);
			final String contactName = edit_contactName.getText().toString();//联系人
			final String content = edit_inputContent.getText().toString();//短信内容
			if(contactName == null || contactName.trim().equals("")){
				Toast.makeText(NewQmess.this, R.string.please_input_contactName, Toast.LENGTH_SHORT).show();
				return;
			}
			// This runs before the content check, so a typed number replaces contactPhoneNo even
			// when the send then stops for empty content. A typed name that is not a number leaves
			// the earlier picked number in place.
			if(UtilString.isPhoneNumberValid(contactName)){//为电话号码,手输入的时候也可能是电话号码
				contactPhoneNo = contactName;
			}
			if(content == null || content.trim().equals("")){
				Toast.makeText(this, R.string.please_input_content, Toast.LENGTH_SHORT).show();
				return;
			}
			// Both listener outcomes re-enable the send button. Success also clears both fields and the number.
			sendSMS(contactName, contactPhoneNo, content, new SendQmessListener() {
				@Override
				public void sendSucc() {
					edit_contactName.setText("");
					edit_inputContent.setText("");
					contactPhoneNo = null;
					Toast.makeText(NewQmess.this, R.string.sendQmess_succ, Toast.LENGTH_SHORT).show();
					imgv_send.setEnabled(true);
				}
				@Override
				public void sendOver() {
					Toast.makeText(NewQmess.this, R.string.sendQmess_over, Toast.LENGTH_SHORT).show();
					imgv_send.setEnabled(true);
				}
			});
			// The button is disabled after the hand-off, and only the listener's sendSucc or
			// sendOver turns it back on, so further taps are ignored until one of them runs.
			imgv_send.setEnabled(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	  
        // The result code is not checked. A pick that returns no data leaves the cursor null and
        // changes nothing.
        if(requestCode == 1)
        {
    	   Cursor c = null;
    	   if(data!=null)
    		   c = managedQuery(data.getData(), null, null, null, null); 

           // An empty cursor fails moveToFirst, so neither the field nor the number is touched.
           if (c != null && c.moveToFirst()) {  
               String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
               String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));  
               String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));  
               String phoneNumber = null;
               // HAS_PHONE_NUMBER is turned into a boolean: only the text 1 counts as having a
               // phone, and any other value counts as none.
               if (hasPhone.equalsIgnoreCase("1"))  
                  hasPhone = "true";  
               else  
                  hasPhone = "false" ;  
               if (Boolean.parseBoolean(hasPhone)) {  
                  // Selects the phone rows whose contact id equals the picked contact's _ID.
                  Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
                           ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);  
                  // Each row overwrites phoneNumber, so for a contact with several numbers the
                  // last row returned is kept.
                  while (phones.moveToNext()) {  
                	  phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
                  }  
                  phones.close();    
         }
         //当得到一个联系人后修改输入框的值  
         edit_contactName.setText(name);  
         // A contact with no phone sets this to null, dropping any number picked before.
         contactPhoneNo = phoneNumber;
           }
         }
    }
}
