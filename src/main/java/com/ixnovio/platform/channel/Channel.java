/*
 * Reads optional string resources of the host app by name to decide whether recharge and the
 * dashboard are hidden and whether QQ login is shown, and carries a fixed pid that getPid returns.
 * Each static check resolves the resource id at runtime, so a missing resource yields false
 * instead of throwing. Only the exact value "1" turns a setting on, so "true" or " 1" count as
 * off.
 */
package com.ixnovio.platform.channel;

import android.content.Context;

public class Channel {
    public static boolean rechargeIsHide(Context context){
        int id=context.getResources().getIdentifier("k9_hide_recharge", "string", context.getPackageName());
        if(id>0){
            String is=context.getResources().getString(id);
            if(is.equals("1")){
                return true;
            }
        }
        return false;
    }
    public static boolean dashboardIsHide(Context context){
        int id=context.getResources().getIdentifier("k9_hide_dashboard", "string", context.getPackageName());
        if(id>0){
            String is=context.getResources().getString(id);
            if(is.equals("1")){
                return true;
            }
        }
        return false;
    }
    public static boolean showQQLogin(Context context){
        int id=context.getResources().getIdentifier("k9_show_snsqq", "string", context.getPackageName());
        if(id>0){
            String is=context.getResources().getString(id);
            if(is.equals("1")){
                return true;
            }
        }
        return false;
    }
    public String pid = "1101000041";

    public Channel() {

    }

    public String getPid() {
        return pid;
    }
}
