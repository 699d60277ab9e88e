/*
 * A Volley image listener that shows a loaded bitmap in an ImageView in a way chosen by type. Type
 * 0 sets the image, type 1 also saves the bitmap as a JPEG under an external-storage folder and
 * hands that file to InfoUploadController, and type 2 sets the bitmap as the background. On API 11
 * and up the view fades in over 300 ms; older devices cross-fade. The constructor resolves the
 * storage folder once; if external storage is not mounted, it shows a toast and path stays unset.
 * Errors and null bitmaps fall back to resource IDs set as the background, where 0 means none.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomImageListener  implements ImageLoader.ImageListener {

	private static final String TAG = "CustomImageListener";
	private ImageView view;
	private Resources mResources;
	
	private String path;
	
	protected static final long ANIMATION_DURATION_MS = 300;
	private int defaultImageResId;
	private int errorImageResId;
	
	// 0、本地头像； 1、第三方头像；2、详情背景图
	private int type;
	
	public CustomImageListener(ImageView view, int defaultImage, int errorImage, int type) {
		defaultImageResId = defaultImage;
	    errorImageResId = errorImage;
	    this.view = view;
	    
	    this.type = type; 

	    // Used to build the BitmapDrawables in onResponse.
	    mResources = KNPlatform.getInstance().getRootActivity().getResources();
	    
	    if(view != null && view.getContext() != null)
		    getImageStorageFolder(view.getContext());
	    else{
	    	getImageStorageFolder(KNPlatform.getInstance().getRootActivity());
	    }
		
	}
	
	/**
	 * 获取并检测图片缓存目录是否存在，不存在创建及相关目录
	 */
	private void getImageStorageFolder(Context context) {
		if (TextUtils.isEmpty(path)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				// 获取SDCard安装位置
				String packageName = "com.ixnovio.platform";
				// Ends with a separator, so a file name can be appended directly, as onResponse
				// does.
				String relativePath = packageName + File.separator + "images"
						+ File.separator;
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + relativePath;
				File myimage = new File(path);
				if (!myimage.exists()) {
					// mkdirs also creates any missing parent folders.
					myimage.mkdirs();
				}
			} else {
				Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_avatar_upload_no_sdcard_text"), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 将网络图片缓存在本地SDcard
	 * 
	 * @param bitmap
	 *            bitmap图片
	 * @param file
	 *            保存的目标文件
	 * @return 保存成功后的file对象
	 */
	private File saveToSdcard(Bitmap bitmap, File file) {
		// Returns the written file, or null for a null bitmap or when opening or writing the file
		// fails.
		if (bitmap == null) {
			return null;
		}
		
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// Writes JPEG at quality 90, then stamps the file's modified time after closing it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.flush();
			outputStream.close();
			file.setLastModified(System.currentTimeMillis());
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			// A FileNotFoundException returns before any stream exists; on other IO errors the
			// stream is closed on a best-effort basis.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}

		return file;
	}
	
	@Override
	public void onErrorResponse(VolleyError e) {
		KLog.d(TAG, errorImageResId + "");
		if (errorImageResId != 0) {
			view.setBackgroundResource(errorImageResId);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley's ImageLoader first reports a null bitmap while a request is in flight, so the
		// default resource shows as a placeholder until the real bitmap arrives.
		Bitmap bitmap = response.getBitmap();
	    if (bitmap != null) {
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

	    		// Starts transparent so the following animate() call fades the view in to full
	    		// alpha.
	    		view.setAlpha(0f);
	    		
	    		if(type == 0){
					view.setImageBitmap(bitmap);
					view.animate()
						.alpha(1f)
						.setDuration(ANIMATION_DURATION_MS);
	    		}else if(type == 1){
	    			view.setImageBitmap(bitmap);
	    			view.animate()
	    				.alpha(1f)
	    				.setDuration(ANIMATION_DURATION_MS);
					// The name carries the current time in milliseconds, so each response writes a
					// new file. The result, which may be null, goes to InfoUploadController as is.
					File bmpFile = saveToSdcard(bitmap, new File(path+"3rdAvatar_"+System.currentTimeMillis()+".jpg"));
					InfoUploadController.getInstance().setFile(bmpFile);
	    		}else if(type == 2){
					view.setBackgroundDrawable(new BitmapDrawable(mResources, bitmap));
					view.animate()
						.alpha(1f)
						.setDuration(ANIMATION_DURATION_MS);
	    		}

	    	}else {
		    	// Below API 11 every type takes this path, setting a two-layer TransitionDrawable
		    	// as the image and starting its transition.
		    	Drawable adjustedBitmapDrawable =
		    			new BitmapDrawable(mResources, bitmap);
		    	Drawable initialDrawable = new ColorDrawable(
		    			android.R.color.transparent);
		        TransitionDrawable td = new TransitionDrawable( 
		        		new Drawable[] { initialDrawable,
		        				adjustedBitmapDrawable });
		        view.setImageDrawable(td);
		        td.startTransition((int)ANIMATION_DURATION_MS);
	    	}
	    } else if (defaultImageResId != 0) {
	    	// The default goes in as the background, not as the image.
	    	view.setBackgroundResource(defaultImageResId);
	    }
		
	}

}
