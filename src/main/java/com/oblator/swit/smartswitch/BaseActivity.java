package com.oblator.swit.smartswitch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Storage permission and picture helpers for the app's screens. Tab children pass their host
 * (getParent()) so requests go through it; the host hands results back to the child, which calls
 * super.onActivityResult / super.onRequestPermissionsResult.
 */
public class BaseActivity extends Activity {
	static final int STORAGE_CODE = 101, PICK_PERMISSION_CODE = 102, CAMERA_CODE = 103, GALLERY_CODE = 104;
	private String pictureName;
	private boolean pickGallery;
	private Activity pickHost;

	/** Calls onStoragePermitted() now if storage may be written, else after the user allows it. */
	public void requestStoragePermission(String name, Activity host) {
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (granted(perms)) {
			onStoragePermitted();
		} else {
			ActivityCompat.requestPermissions(host != null ? host : this, perms, STORAGE_CODE);
		}
	}

	public void onStoragePermitted() {
	}

	/**
	 * Takes a photo (gallery false) or picks one from the gallery, crops it square to 150x150 and
	 * saves it as AMYPIC/<name>.jpg on external storage; then onImageCropped is called.
	 */
	public void choosePicture(boolean gallery, String name, Activity host) {
		pictureName = name;
		pickGallery = gallery;
		pickHost = host != null ? host : this;
		String[] perms = gallery ? new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }
				: new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		if (granted(perms)) {
			startPick();
		} else {
			ActivityCompat.requestPermissions(pickHost, perms, PICK_PERMISSION_CODE);
		}
	}

	public void onImageCropped(Intent data) {
	}

	private void startPick() {
		if (pickGallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			pickHost.startActivityForResult(intent, GALLERY_CODE);
		} else {
			pickHost.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CODE);
		}
	}

	private boolean granted(String[] perms) {
		for (String p : perms) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean ok = grantResults.length > 0;
		for (int r : grantResults) {
			ok &= r == PackageManager.PERMISSION_GRANTED;
		}
		if (ok && requestCode == STORAGE_CODE) {
			onStoragePermitted();
		} else if (ok && requestCode == PICK_PERMISSION_CODE) {
			startPick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == CAMERA_CODE || requestCode == GALLERY_CODE) && resultCode == RESULT_OK
				&& data != null && pictureName != null && saveCropped(data, requestCode == GALLERY_CODE)) {
			onImageCropped(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Cuts the centred square of the picture, scales it to 150x150 and writes AMYPIC/<name>.jpg. */
	private boolean saveCropped(Intent data, boolean gallery) {
		try {
			Bitmap src;
			if (gallery) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				src = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				src = (Bitmap) data.getExtras().get("data");
			}
			int side = Math.min(src.getWidth(), src.getHeight());
			Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
			File dir = new File(Environment.getExternalStorageDirectory() + "/AMYPIC");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, pictureName + ".jpg"));
			Bitmap.createScaledBitmap(square, 150, 150, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
