package com.pririren.main;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;

/**
 * Writes a post, with an optional image from the gallery, at the stored location; inside a group
 * when the caller passes "groupId". Ends with RESULT_OK once the post is made.
 */
public class CreatePostActivity extends AbstractGenericActivity {

	private EditText postEt;
	private ImageView postImageIv;
	private String imagePath = "", groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml(" <font color='#ff6801'>new post</font>"));
		setContentView(R.layout.activity_create_post);

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("groupId")) {
			groupId = b.getString("groupId");
		}
		postEt = (EditText) findViewById(R.id.postEt);
		postImageIv = (ImageView) findViewById(R.id.postImageIv);
		findViewById(R.id.galleryIb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pick, ConstantUtils.REQUEST_CODE_GALLERY_IMAGES);
			}
		});
		findViewById(R.id.postIb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				createPost(postEt.getText().toString());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConstantUtils.REQUEST_CODE_GALLERY_IMAGES && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();
			imagePath = uri.getPath();
			// A gallery answer is a content uri; the file lies in its DATA column.
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					imagePath = c.getString(0);
				}
				c.close();
			}
			postImageIv.setImageURI(uri);
			postImageIv.setVisibility(View.VISIBLE);
		}
	}

	private void createPost(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (!ConstantUtils.cd.isConnectingToInternet()) {
			ApplicationUtils.ShowMassage(this, getString(R.string.error_internet));
			return;
		}
		double lat = 0, lng = 0;
		LatLng latln = ApplicationUtils.getInstance().getLatLng();
		if (latln != null) {
			lat = latln.latitude;
			lng = latln.longitude;
		}
		String[] params = { "" + lat, "" + lng, text, ApplicationUtils.myUserId(), imagePath, groupId };
		ApplicationUtils.spinnerStart(this);
		new CommonTask(ConstantUtils.KEY_CREATE_POST, params, new CompleteListener() {
			@Override
			public void onRemoteErrorOccur(Object error) {
				ApplicationUtils.spinnerStop();
				String msg = ((ErrorObj) error).getMessage();
				if (msg.equalsIgnoreCase("User_blocked")) {
					ApplicationUtils.blockDialog(CreatePostActivity.this);
				} else {
					ApplicationUtils.ShowMassage(CreatePostActivity.this, msg);
				}
			}

			@Override
			public void onRemoteCallComplete(Object result) {
				ApplicationUtils.spinnerStop();
				setResult(RESULT_OK);
				finish();
			}
		}, this).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
