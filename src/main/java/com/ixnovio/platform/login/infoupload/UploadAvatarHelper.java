package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture for the avatar or a chat image: the chooser offers the gallery and the camera,
 * the picked picture is cropped to a square when asked, saved as a JPEG and handed to
 * InfoUploadController, whose listener gets the file. The platform activities pass their results
 * on through onActivityResult.
 */
public class UploadAvatarHelper {

	private static final String TAG = "UploadAvatarHelper";
	public static final int REQUEST_PICK_IMAGE = 3021;
	public static final int REQUEST_CROP_IMAGE = 3022;
	private static final int CROP_SIZE = 200;

	private static UploadAvatarHelper instance;
	private boolean needCrop;
	private Bitmap avatarBitmap;

	private UploadAvatarHelper() {
	}

	public static UploadAvatarHelper getInstance() {
		synchronized (UploadAvatarHelper.class) {
			if (instance == null) {
				instance = new UploadAvatarHelper();
			}
			return instance;
		}
	}

	/**
	 * The last picture picked, or null before the first one.
	 */
	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}

	public void popImageSourceChooser(Activity activity, boolean needCrop) {
		this.needCrop = needCrop;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		Intent chooser = Intent.createChooser(pick, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
			new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		});
		activity.startActivityForResult(chooser, REQUEST_PICK_IMAGE);
	}

	/**
	 * Handles the results of the pick and the crop; returns false for any other request.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE && requestCode != REQUEST_CROP_IMAGE) {
			return false;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			return true;
		}
		if (requestCode == REQUEST_PICK_IMAGE && needCrop && data.getData() != null) {
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(data.getData(), "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", CROP_SIZE);
			crop.putExtra("outputY", CROP_SIZE);
			crop.putExtra("return-data", true);
			try {
				activity.startActivityForResult(crop, REQUEST_CROP_IMAGE);
				return true;
			} catch (ActivityNotFoundException e) {
				// no crop tool on the device: the picture is used as picked
				KLog.w(TAG, "no crop activity");
			}
		}
		Bitmap bitmap = data.getParcelableExtra("data");
		if (bitmap == null && data.getData() != null) {
			bitmap = decode(activity, data.getData());
		}
		if (bitmap == null) {
			return true;
		}
		File file = new File(activity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			KLog.e(TAG, "avatar not saved", e);
			return true;
		}
		avatarBitmap = bitmap;
		InfoUploadController.getInstance().setFile(file);
		InfoUploadController.getInstance().updateAvatar(bitmap);
		return true;
	}

	private Bitmap decode(Activity activity, Uri uri) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			KLog.e(TAG, "picture not read", e);
			return null;
		}
	}
}
