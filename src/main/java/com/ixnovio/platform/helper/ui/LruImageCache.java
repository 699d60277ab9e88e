/*
 * Two-level bitmap cache for Volley's ImageLoader. The first level is an in-memory LruCache sized
 * to an eighth of the heap; the second is a folder of files on external storage. getBitmap checks
 * memory first, then falls back to a file named after the part of the key after its last '/',
 * decoding it and putting it back into memory. putBitmap stores the bitmap in memory and writes
 * the file if it does not exist yet. A single instance, created on the first getInstance call, is
 * shared.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//注释: Lru: Least Recently Used 清理机制：最少最近使用原则 
public class LruImageCache implements ImageLoader.ImageCache {
	private static final String TAG = LruImageCache.class.getSimpleName();
	private static LruImageCache instance;
	private LruCache<String, Bitmap> cache;
	/**
	 * Both values are in KB, so sizeOf must also return KB. For example, a 256 MB heap is 262144
	 * KB, giving cacheSize 32768 KB.
	 */
	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // kb
	final int cacheSize = maxMemory / 8;

	// 临时图片存放在SD卡的位置
	private String imgDir = Environment.getExternalStorageDirectory() + "/com.ixnovio.platform/imagecache";

	@SuppressLint("NewApi")
	private LruImageCache() {
		File imgFolder = new File(imgDir);
		if (!imgFolder.exists()) {
			imgFolder.mkdirs();
		}
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A bitmap's cost in KB: bytes per row times rows, divided by 1024.
				return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
			}

		};

	}

	/**
	 * 缓存图像文件到外部存储
	 * 
	 * @param bitmap
	 * @param filename
	 *            , 文件路径名
	 * @return 写入成功返回true
	 */
	private boolean cacheImageExternalStorage(Bitmap bitmap, String filename) {
		boolean flag = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			// 验证文件合法性
			int dotIndex = filename.lastIndexOf(".");
			if (dotIndex == -1 || bitmap == null) {
				KLog.d(TAG, "Image cache, can not determin which MIME type the image file is");
			} else {
				if (filename.substring(dotIndex + 1).equals("png") || filename.substring(dotIndex + 1).equals("jpg")) {
					// 图像压缩转化
					flag = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				} else if (filename.substring(dotIndex + 1).equals("jpeg")) {
					flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				}
				if (flag) {
					KLog.d(TAG, "Image cache, write image bitmap to sdcard successfully");
				}
			}
		} catch (IOException e) {
			KLog.d(TAG, e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When the write fails or is skipped, the file is deleted so getBitmap does not later
			// pick up an empty or partial file.
			if (!flag) {
				new File(filename).delete();
			}
		}
		return flag;
	}

	public static LruImageCache getInstance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			// A key with no '/' lives in memory only; putBitmap applies the same rule.
			int dotIndex = key.lastIndexOf("/");
			if (dotIndex != -1) {
				File imgFile = new File(imgDir + File.separator + key.substring(dotIndex + 1));
				if (imgFile.exists()) {
					bitmap = BitmapFactory.decodeFile(imgFile.getPath());
					if (bitmap != null) {
						cache.put(key, bitmap);
					}
				}
			}

		}
		return bitmap;
	}

	@Override
	public void putBitmap(String key, Bitmap value) {
		cache.put(key, value);
		// 缓存图片到外部存储
		int dotIndex = key.lastIndexOf("/");
		if (dotIndex != -1) {
			File imgFile = new File(imgDir + File.separator + key.substring(dotIndex + 1));
			// An existing file is never rewritten, even when the new bitmap differs.
			if (!imgFile.exists()) {
				cacheImageExternalStorage(value, imgFile.getPath());
			}
		}

	}

}
