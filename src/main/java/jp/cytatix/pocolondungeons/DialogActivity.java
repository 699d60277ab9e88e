/*
 * Shows one alert dialog over the lock screen and turns the display on, using the launching
 * intent's "message" extra as its text. Three handlers race to act: a 13-second timer, a launch
 * button and a close button. The m_isAct flag lets only the first of them proceed. Launching opens
 * MainActivity; closing, or letting the timer fire, dismisses the dialog, finishes and ends the
 * process. The dialog exists only once onCreate calls showDialog(0), which makes the framework
 * build it through onCreateDialog.
 */
package jp.cytatix.pocolondungeons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ixnovio.platform.sdk.R;

public class DialogActivity extends Activity {
    /**
     * One-shot guard shared by the timer and both buttons, so only the first of them acts. It
     * belongs to this instance, so each new dialog activity starts with it unset.
     */
    private boolean m_isAct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags are added before the dialog is shown, so that it appears above the
        // keyguard and wakes the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        showDialog(0);
        // The Handler binds to the current thread's looper, which is the main thread in onCreate.
        // The timer therefore runs on the same thread as the click listeners, and a plain boolean
        // is enough to serialize them. 13000 ms is 13 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(!m_isAct) {
                    m_isAct = true;
                    try {
                        // dismissDialog throws IllegalArgumentException for an id that was never
                        // shown. Catching it lets finish and exit still run.
                        dismissDialog(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    finish();
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);
                }
            }
        }, 13000);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        // Only id 0 builds a dialog; any other id returns null.
        case 0:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.k9_dashboard_bg_portrait);
            builder.setTitle(cn.kick9.k1000000029.c110100004100021.R.string.app_long_name);
            builder.setMessage(getIntent().getStringExtra("message"));
            builder.setNegativeButton("起動する",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(!m_isAct) {
                                m_isAct = true;
                                // Setting the flag here also disarms the pending timer, so after a
                                // launch press the process is not shut down 13 seconds later.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                                Intent intent = new Intent(DialogActivity.this.getApplicationContext(), MainActivity.class);
                                // NEW_TASK is required because the start comes from the
                                // application context. CLEAR_TOP reuses an existing MainActivity
                                // and drops the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }
            );
            builder.setPositiveButton("閉じる",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(!m_isAct) {
                                m_isAct = true;
                                try {
                                    dismissDialog(0);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                finish();
                                System.exit(0);
                            }
                        }
                    }
            );
            dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }
}
