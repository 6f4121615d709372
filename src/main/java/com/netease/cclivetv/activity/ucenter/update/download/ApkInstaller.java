/*
 * Starts the system's view action on a downloaded APK with the package-archive MIME type, after
 * InstallHelper sets the data on the intent.
 */
package com.netease.cclivetv.activity.ucenter.update.download;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 把下载好的安装包交给系统安装程序。
 */
public class ApkInstaller {
    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity Context, such as the application, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InstallHelper.setInstallData(context, intent, "application/vnd.android.package-archive", apkFile, false);
        context.startActivity(intent);
    }
}
