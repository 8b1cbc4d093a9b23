/*
 * Reads this app's own version from PackageManager. getCurrentVerCode only returns the version
 * code. InitVersionInfo also stores the name and code in MOCOBasics for the rest of the app.
 */
package com.mirerio.moco.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionUtil {


    //获得当前应用程序的版本号
    public static int getCurrentVerCode(Context context){
        // Stays 0 if the package lookup throws.
        int verCode =0;
        try {
            verCode=context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("verCode::",e.getMessage());
        }
        return verCode;
    }

    /**
     * 初始化当前软件版本信息
     */
    public static String InitVersionInfo(Context context) {
        PackageManager packageManager =context.getPackageManager();
        String versionName = "";
        // Only getPackageInfo can throw, and it runs before any MOCOBasics field is written. On
        // failure both fields keep their previous values and "" is returned.
        int versionCode = 1;
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packInfo.versionName;
            MOCOBasics.CUR_VERSION_NAME = versionName;
            versionCode=packInfo.versionCode;
            MOCOBasics.CUR_VERSION_CODE = versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
