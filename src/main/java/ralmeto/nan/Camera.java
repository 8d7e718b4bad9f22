/*
 * Asks the system camera app for a photo and shows the returned bitmap in a full-screen ImageView.
 * onCreate sends the capture request only on a fresh start. After the activity is recreated, it
 * restores the bitmap that onSaveInstanceState stored under "slika", so rotating the screen does
 * not open the camera again. onActivityResult shows the photo, and any other outcome of the same
 * request closes the activity.
 */
package ralmeto.nan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Fotoaparat (meni action_camera): slika s sistemsko kamero (ACTION_IMAGE_CAPTURE), nato jo pokaze.
 * Dobi "theme" (id teme klicatelja).
 */
public class Camera extends Activity {
	/**
	 * Passed to startActivityForResult and checked again in onActivityResult, which tells this
	 * capture's result apart from other requests.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private ImageView imv_pic;
	private Bitmap mSlika;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int mThemeId = getIntent().getIntExtra("theme", -1);
		if (mThemeId != -1)
			setTheme(mThemeId);

		imv_pic = new ImageView(this);
		imv_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imv_pic);
		getActionBar().setTitle(getResources().getString(R.string.camera));

		if (savedInstanceState == null) {
			try {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			mSlika = savedInstanceState.getParcelable("slika");
			imv_pic.setImageBitmap(mSlika);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("slika", mSlika);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && data != null
				&& data.getExtras() != null) {
			// The capture intent sets no output location, so the image comes back as a small
			// bitmap in the "data" extra.
			Bitmap slika = (Bitmap) data.getExtras().get("data");
			mSlika = slika;
			imv_pic.setImageBitmap(slika);
		} else if (requestCode == CAMERA_PIC_REQUEST) {
			// slikanje preklicano
			finish();
		}
	}
}
