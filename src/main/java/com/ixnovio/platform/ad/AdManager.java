/*
 * Singleton that loads ad entries from a JSON payload, caches their images on external storage and
 * shows them one at a time, either as a dialog or as a popup strip. getAd rebuilds the model list
 * from the "xpromo" array. For each entry it fetches all three pictures through requestAdImage,
 * which skips files that requestLocalAdImage already finds on disk and otherwise downloads,
 * decodes and writes them through cacheImageExternalStorage. showAd takes the first model not yet
 * in shownModels, decodes the picture for the requested position from the cache, and posts
 * creation of the view to the root activity's UI thread. clear closes the dialog and popup created
 * most recently.
 */
package com.ixnovio.platform.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告管理<br>
 */
public class AdManager {
    /**
     * Created lazily and guarded by the class lock in getInstance.
     */
    private static AdManager instance;
    private AdDialog dialog;
    private AdPopupWindow window;
    /**
     * Cache folder path; stays empty until getImageStorageFolder finds external storage mounted,
     * then is kept and ends with a separator.
     */
    private String path = "";
    /**
     * Ads from the latest getAd call, in payload order.
     */
    private List<AdModel> models;
    /**
     * Models already shown in the current round; showAd empties it once every model is in it.
     */
    private List<AdModel> shownModels;
    private static final String TAG = "AdManager";
    
    private AdManager() {
        models = new ArrayList<AdModel>();
        shownModels = new ArrayList<AdModel>();
    }
    /**
     * save bitmap in external storage.
     * 
     * @param bmp
     * @param imageName
     * @return
     */
    private boolean cacheImageExternalStorage(Bitmap bmp, String imageName) {
        boolean success = false;
        try {
            // While no root activity is registered, nothing is written and false is returned.
            if (KNPlatform.getInstance().getRootActivity() != null) {
                // Opening the stream creates or truncates the file before the extension is
                // checked, so a failed write leaves a file that is removed below.
                FileOutputStream fos = new FileOutputStream(getImageStorageFolder()
                        + File.separator
                        + imageName);
                int lastDotPos = imageName.lastIndexOf(".");
                // The text after the last dot picks the encoder, compared case-sensitively; any
                // unmatched extension leaves success false.
                if (lastDotPos != -1) {
                    if (imageName.substring(lastDotPos + 1).equals("png")
                            || imageName.substring(lastDotPos + 1).equals("jpg")) {
                        success = bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    } else if (imageName.substring(lastDotPos + 1).equals("jpeg")) {
                        success = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    if (success) {
                        KLog.d(TAG, "Image cache, write image bitmap to sdcard successfully");
                    }
                } else {
                    KLog.d(TAG, "Image cache, can not determin which MIME type the image file is");
                }
                fos.close();
                // Removes a file that was never fully written, so requestLocalAdImage does not
                // report it as cached.
                if (!success) {
                    new File(getImageStorageFolder() + File.separator + imageName).delete();
                }
            }
        } catch (IOException e) {
            // I/O failures are only logged, and the method returns false.
            KLog.w(TAG, e.getMessage());
        }
        return success;
    }
    
    /**
     * Get parent directory of image cache favorite directory
     * 
     * @return
     */
    private String getImageStorageFolder() {
        // The folder is resolved once. If storage is not mounted, "" is returned and the next call
        // tries again.
        if (path.equals("")) {
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                String filePath = "com.ixnovio.platform" + File.separator + "images"
                        + File.separator + "ad" + File.separator;
                // The path ends with a separator, which requestLocalAdImage relies on when it
                // appends the file name directly.
                path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + filePath;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
        return path;
    }
    
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (null == instance) {
                instance = new AdManager();
            }
            return instance;
        }
    }
    
    /**
     * 清除展示和对话框
     */
    public void clear() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissing the dialog also recycles its bitmap (see AdDialog.dismiss).
            dialog.dismiss();
        }
        // The references are kept after dismissal, so only the most recently created dialog and
        // popup are reached here.
        if (window != null) { 
            window.dismiss();
        }
    }
    
    /**
     * 获取广告数据<区分1，2，3位置><br>
     * 
     * @param data
     */
    public void getAd(JSONObject data) {
        if (data != null) {
            // A missing "xpromo" array yields null, which the loop condition treats as empty,
            // leaving both lists cleared.
            JSONArray array = data.optJSONArray("xpromo");
            models.clear();
            // Clearing shownModels restarts the display rotation with the new list.
            shownModels.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    // Missing fields fall back to 0 and the empty string through optInt and
                    // optString.
                    int id = json.optInt("id");
                    String appid = json.optString("app_id");
                    String pic1 = json.optString("pic1");
                    String pic2 = json.optString("pic2");
                    String pic3 = json.optString("pic3");
                    AdModel model = new AdModel();
                    model.setId(id);
                    model.setAppid(appid);
                    model.setPic1(pic1);
                    model.setPic2(pic2);
                    model.setPic3(pic3);
                    // All three pictures are downloaded synchronously before the model is added,
                    // so this method blocks on network I/O and must not run on the UI thread.
                    requestAdImage(pic1);
                    requestAdImage(pic2);
                    requestAdImage(pic3);
                    models.add(model);
                }
            }
        }
    }
    
    /**
     * 手动去缓存图片<br>
     * 
     * @param absoluteUrl
     */
    public void requestAdImage(String absoluteUrl) {
        // A cached file with the same last path segment ends the call without a download.
        String url = requestLocalAdImage(absoluteUrl);
        if(!TextUtils.isEmpty(url)) {
            return;
        } else {
            // Each call uses a new client, which is shut down in the finally block.
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(absoluteUrl);
            try {
                HttpResponse response = httpclient.execute(get);
                // Responses other than 200 are ignored and nothing is cached.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        InputStream instream = null;
                        try {
                            instream = resEntity.getContent();
                            Bitmap bitmap = BitmapFactory.decodeStream(instream);
                            // The cache name is the last path segment, so ".../ads/banner.png"
                            // becomes "banner.png", the same name that requestLocalAdImage checks.
                            int lastDotPos = absoluteUrl.lastIndexOf("/");
                            
                            if (lastDotPos != -1 && bitmap != null) {
                                String imageName = absoluteUrl.substring(lastDotPos + 1);
                                // write to sdcard
                                cacheImageExternalStorage(bitmap, imageName);
                            }
                        } finally {
                            if (instream != null) {
                                instream.close();
                            }
                            // The entity is released after its stream is closed.
                            resEntity.consumeContent();
                        }
                    }
                }
            } catch (IOException e) {
                // Network failures are swallowed; the image simply stays uncached, and showAd then
                // shows nothing for that model.
                return;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * 判断广告图片是否存在,存在则直接返回图片路径，不存在则返回null<br>
     * 
     * @return
     */
    public String requestLocalAdImage(String absoluteUrl) {
        String imgPath = null;
        // Derives the same file name as requestAdImage: the text after the last slash.
        int lastDotPos = absoluteUrl.lastIndexOf("/");
        if (lastDotPos != -1) {
            String imgName = absoluteUrl.substring(lastDotPos + 1);
            String folder = getImageStorageFolder();
            // Returns null when storage is unavailable or the URL ends in a slash.
            if (!TextUtils.isEmpty(folder) && !TextUtils.isEmpty(imgName)) {
                imgPath = folder
                        + imgName;
                File file = new File(imgPath);
                // A path is returned only when the file exists, so null means the image is not
                // cached.
                if (!file.exists())
                    imgPath = null;
            } else {
                return imgPath;
            }
        }
        return imgPath;
    }
    
    /**
     * 显示Ad<br>
     * 
     * @param position 0位置为dialog,1,2位置为popwindow
     */
    public void showAd(final int position) {
        int index = 0;
        boolean showDisplay = false;
        if (models == null || models.size() == 0) {
            
        } else {
            // 顺序显示图片
            for (index = 0; index < models.size(); index ++) {
                // Skips models already shown this round, so repeated calls walk the list in order.
                if (shownModels.contains(models.get(index))) {
                    continue;
                } else {
                    final AdModel model = models.get(index);
                    // The model is marked shown before its image is checked, so a model with no
                    // cached picture still uses up its turn.
                    shownModels.add(model);
                    showDisplay = true;
                    // The position picks the picture: 0 shows pic2 in an AdDialog, 1 shows pic1
                    // and 2 shows pic3 in an AdPopupWindow, and any other value shows nothing.
                    switch(position) {
                        case 0 :
                            final String dialogImqage = requestLocalAdImage(model.getPic2());
                            if (!TextUtils.isEmpty(dialogImqage)) {
                                // 展示dialog模式的广告
                                final Bitmap bitmap = BitmapFactory.decodeFile(dialogImqage);
                                KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Replaces the stored dialog reference, which clear later
                                        // uses.
                                        dialog = new AdDialog(KNPlatform.getInstance().getRootActivity(), bitmap, model.getAppid());
                                        dialog.show();
                                        
                                    }
                                    
                                });
                            }
                            break;
                        case 1 :
                            final String popwindowImage1 = requestLocalAdImage(model.getPic1());
                            if (!TextUtils.isEmpty(popwindowImage1)) {
                                // 展示popwindow模式的广告
                                final Bitmap bitmap = BitmapFactory.decodeFile(popwindowImage1);
                                KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        window = new AdPopupWindow(KNPlatform.getInstance().getRootActivity(), bitmap, model.getAppid(), position);
                                        window.show();
                                    }
                                    
                                });
                            }
                            break;
                        case 2 :
                            final String popwindowImage3 = requestLocalAdImage(model.getPic3());
                            if (!TextUtils.isEmpty(popwindowImage3)) {
                                // 展示popwindow模式的广告
                                final Bitmap bitmap = BitmapFactory.decodeFile(popwindowImage3);
                                KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        window = new AdPopupWindow(KNPlatform.getInstance().getRootActivity(), bitmap, model.getAppid(), position);
                                        window.show();
                                    }
                                    
                                });
                            }
                            break;
                    default :
                            break;
                    }
                    // Stops after the first unshown model, so each call shows at most one ad.
                    break;
                }
            }
            // When every model has already been shown, the round resets and the call repeats from
            // the first model. With three models, the fourth call shows the first one again.
            if (!showDisplay) {
                shownModels.clear();
                showAd(position);
            }    
        }
    }
}
