/*
 * Sends an invite message, choosing the channel by smsType as a row index into APP_PATH. Type 0
 * goes to MainActivity.sendMail. Type 2 appends the URL-encoded message to its row's URL. Any
 * other type passes its row's URL and identifier unchanged, with the raw message as a separate
 * argument. smsType must be 0 to 3.
 */
package jp.cytatix.pocolondungeons.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.cytatix.pocolondungeons.MainActivity;

public class GRFriendInvite {

    private static final int SMS = 0;
    private static final int NOT_INSTALLED = 0;
    private static final int INSTALLED = 1;
    private static final int TWITTER = 2;

    /**
     * Column 0 holds the URL or scheme, and column 1 the identifier passed to sendMessage.
     */
    private static final String[][] APP_PATH = {
            {"mailto:", "mailto:"},
            {"https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=ja", "jp.naver.line.android"},
            {"https://twitter.com/intent/tweet?text=", "twitter"},
            {"https://play.google.com/store/apps/details?id=jp.cytatix.pocolondungeons&hl=ja", "pocolondungeons"},
    };
    static public void sendInviteMessage(int smsType, String message) {
        if (smsType == SMS) {
            MainActivity.sendMail(message);
        } else if (smsType == TWITTER) {
            try {
                // The message is URL-encoded as UTF-8, so for example a space becomes "+".
                MainActivity.sendMessage(APP_PATH[smsType][0] + URLEncoder.encode(message, "UTF-8"), APP_PATH[smsType][1], message);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            MainActivity.sendMessage(APP_PATH[smsType][0], APP_PATH[smsType][1], message);
        }
    }

}
