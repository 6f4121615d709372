/*
 * Prepares an intent that hands a local APK file to another app. On API 24 (Android 7.0) and above
 * the file is exposed through a FileProvider content Uri with read, and optionally write, access
 * granted both as intent flags and explicitly to each activity that resolves the intent; older
 * versions use a plain file Uri.
 */
package com.netease.cclivetv.activity.ucenter.update.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallHelper {
    public static Uri getInstallUri(Context context, File apkFile ) {
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = getFileProviderUri(context, apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        return apkUri;
    }

    private static void grantReadPermissions(Context context, Intent intent, Uri uri) {
        // Grants go to each package that queryIntentActivities finds, so the intent's data and
        // type must already be set, as setInstallData does.
        for( ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission( packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static void setInstallData(Context context, Intent intent, String type, File file, boolean writeWhilePlaying) {
        Uri uri = getInstallUri(context, file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType( uri, type);
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            // Write access is added only when requested; read access is always granted.
            if (writeWhilePlaying)
                intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            grantReadPermissions(context, intent, uri);
        } else {
            intent.setDataAndType( uri, type);
        }

    }

    /**
     * The authority is the app package plus a fixed suffix, such as
     * com.example.app.android7.fileProvider; getUriForFile throws unless a provider with that
     * authority and a matching path is declared.
     */
    private static Uri getFileProviderUri(Context context, File apkFile ) {
        String packageName = context.getPackageName();
        return FileProvider.getUriForFile( context, packageName + ".android7.fileProvider", apkFile );
    }
}
