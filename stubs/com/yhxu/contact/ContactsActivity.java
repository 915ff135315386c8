// Stand-in for the yhxu contact library's ContactsActivity: lists the phone's contacts, name and
// number, sorted by name, asking for READ_CONTACTS first when it is not granted yet.
package com.yhxu.contact;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends Activity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> contact = new HashMap<String, String>();
				contact.put(Phone.DISPLAY_NAME, cursor.getString(0));
				contact.put(Phone.NUMBER, cursor.getString(1));
				contacts.add(contact);
			}
			cursor.close();
		}
		listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
