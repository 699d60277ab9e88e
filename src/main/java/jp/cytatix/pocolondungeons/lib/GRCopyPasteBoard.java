/*
 * Copies text to the system clipboard, choosing between the newer and the older clipboard API by
 * comparing MainActivity.getAPILevel() with 11. init must run first, because it stores the service
 * in whichever static field that comparison selects. copy repeats the same comparison to use the
 * matching field. The newer path wraps the text in ClipData labeled "data" with the plain-text
 * MIME type.
 */
package jp.cytatix.pocolondungeons.lib;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import jp.cytatix.pocolondungeons.MainActivity;

public class GRCopyPasteBoard {
    private static ClipboardManager _clipboard;    //コピー・ペースト
    private static android.text.ClipboardManager _clipboardOld;
    private static final int CLIPBOARD_BOARDER = 11;

    public static void init(Context ctx){
        // Exactly one of the two static fields is set here; the other stays null.
        if(MainActivity.getAPILevel() >= CLIPBOARD_BOARDER){
            //API11以上
            _clipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        }else{
            //API11未満
            _clipboardOld = (android.text.ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static void copy(String text){
        if(MainActivity.getAPILevel() >= CLIPBOARD_BOARDER){
            //API11以上
            copy_api11(text);
        }else{
            //API11未満
            _clipboardOld.setText(text);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void copy_api11(String text){
        ClipData.Item item = new ClipData.Item(text);
        ClipData clip = new ClipData("data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        //コピー
        _clipboard.setPrimaryClip(clip);
    }
}
