package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.android.fm.lock.R;

/**
 * Dialog-styled picture picker: the camera or the gallery. The picture comes back with result
 * code 1 as the Intent's data Uri (a MediaStore image), together with the caller's int "flag".
 */
public class SelectPicPopupWindow extends Activity {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * The callers read result code 1 as "a picture was chosen".
	 */
	private static final int RESULT_PICTURE = 1;

	int flag;
	Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_select_pic_popup);
		// Two callers send "0" as a String; it reads as the default 0 here.
		flag = getIntent().getIntExtra("flag", 0);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	public void takePhotoClick(View v) {
		// The camera writes into a new MediaStore entry, so the result resolves like a gallery pick.
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	public void pickPhotoClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}

	public void cancelClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (requestCode == TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				uri = photoUri;
			} else if (photoUri != null) {
				// The empty entry made for a cancelled shot is removed again.
				getContentResolver().delete(photoUri, null, null);
			}
		} else if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			uri = data.getData();
		}
		if (uri != null) {
			Intent result = new Intent();
			result.setData(uri);
			result.putExtra("flag", flag);
			setResult(RESULT_PICTURE, result);
			finish();
		}
	}
}
