// Stand-in for the yhxu contact library's ContactsActivity: lists the phone's contacts, name and
// number, sorted by name, asking for READ_CONTACTS first when it is not granted yet. The numbers
// go to the app's android/information/adrbook, which answers those of registered users: they are
// marked, and a tap on any other contact invites it by SMS with the user's invite code.
package com.yhxu.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.fm.lock.R;
import com.android.fm.lock.http.API;
import com.android.fm.lock.http.JsonUtil;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ProfileUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends Activity {
	private static final String REGISTERED = "registered";

	private ListView listView;
	private final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	public static class BookResponse {
		public boolean success;
		public List<String> registered = new ArrayList<String>();
	}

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
		adapter = new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				invite(contacts.get(position));
			}
		});
		matchRequest();
	}

	private static String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}

	/** Asks the server which of the numbers belong to registered users. */
	private void matchRequest() {
		StringBuilder cp = new StringBuilder();
		for (Map<String, String> contact : contacts) {
			cp.append(cp.length() > 0 ? "," : "").append(digits(contact.get(Phone.NUMBER)));
		}
		RequestParams params = new RequestParams();
		params.put("uid", Constant.getUserEntity(this).id);
		params.put("tk", ProfileUtil.getTokenData(this).token_code);
		params.put("cp", cp.toString());
		new AsyncHttpClient().post(API.SERVER_IP + API.BOOK_URL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					BookResponse book = JsonUtil.jsonToBean(response, BookResponse.class);
					for (Map<String, String> contact : contacts) {
						if (book.success && book.registered.contains(digits(contact.get(Phone.NUMBER)))) {
							contact.put(REGISTERED, "1");
							contact.put(Phone.NUMBER, contact.get(Phone.NUMBER) + " ✓");
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			}
		});
	}

	/** A contact who is not registered yet gets an SMS with the user's invite code. */
	private void invite(Map<String, String> contact) {
		if (contact.containsKey(REGISTERED)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + digits(contact.get(Phone.NUMBER))));
		intent.putExtra("sms_body", getString(R.string.share_content_login, Constant.getUserEntity(this).invitecode));
		startActivity(intent);
	}
}
