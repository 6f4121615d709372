/*
 * Checks a version endpoint for a newer app build, then either prompts the user to download or
 * install it, or silently downloads the APK into StorageConfig.updateDir. checkUpdate sends the
 * request; a response with code 1 becomes an UpdateModel passed to showUpdateDialog, which chooses
 * install, silent download or a prompt depending on whether <versionName>.apk already exists.
 * Downloads go through one shared ApkDownloader, which on a silent completion calls back into
 * showUpdateDialog so the prompt appears once the file is ready. Progress and results reach
 * listeners as UpdateEvents on the default EventBus, and a version the user declines is stored so
 * later silent checks skip it.
 */
package com.netease.cclivetv.activity.ucenter.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DateUtils;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.NetWorkUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.R;
import com.netease.cclivetv.activity.ucenter.update.event.UpdateEvent;
import com.netease.cclivetv.activity.ucenter.update.download.ApkDownloader;
import com.netease.cclivetv.activity.ucenter.update.download.ApkInstaller;
import com.netease.cclivetv.activity.ucenter.update.model.UpdateModel;
import com.netease.cclivetv.constants.ApiUrls;
import com.netease.cclivetv.constants.StorageConfig;
import com.netease.cclivetv.prefs.AppConfig;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance;
    /**
     * The dialog currently shown, if any; showUpdateDialog dismisses it first so a new prompt
     * replaces the old one instead of stacking.
     */
    private Dialog dialog;
    /**
     * Single downloader reused for every download; startDownload cancels its pending call before
     * starting another, so a new download replaces any call still in flight.
     */
    private ApkDownloader downloader = new ApkDownloader();

    /**
     * Lazily creates the shared manager on first use; ApkDownloader's completion callback reaches
     * the same dialog and downloader through it.
     */
    public static UpdateManager getInstance() {
        if(instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * Silent flows report nothing to the UI, so the event is only posted when silent is false.
     */
    public static void postUpdateState(int state, boolean silent) {
        if(!silent) {
            UpdateEvent event = new UpdateEvent(state);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Only the final <versionName>.apk name counts; ApkDownloader gives the file that name only
     * after renaming a finished .tmp, so a partial download returns false, as does an empty or
     * null version.
     */
    private boolean isApkDownloaded( String versionName ) {
        if( StringUtils.isEmptyOrNull( versionName ) ) {
            return false;
        }

        File file = new File( StorageConfig.updateDir, versionName + ".apk" );
        return file.exists();
    }

    /**
     * Order matters: the old call is cancelled first, then storage and network are checked (each
     * failure ends the flow with an event) before other versions' files are deleted and the
     * request starts.
     */
    private void startDownload(final UpdateModel model, boolean isSilent) {
        downloader.cancel();

        if(!prepareDownloadDir()) {
            postUpdateState(UpdateEvent.CANCELED, isSilent);
            Log.e("UpdateManager", "checkDownloadCategoryValidate invalid", true);
            return;
        }

        if(!NetWorkUtil.isNetworkAvailable(AppContext.getInstance())) {
            Log.e("UpdateManager", "startDownloadApk 网络连接异常 " + " isSilent: " + isSilent, true);
            postUpdateState(UpdateEvent.NETWORK_ERROR, isSilent);
            return;
        }

        // Signals a 0% progress state before any bytes arrive.
        if(!isSilent) {
            UpdateEvent progressEvent = new UpdateEvent(UpdateEvent.PROGRESS, 0);
            EventBus.getDefault().post(progressEvent);
        }

        Log.info("UpdateManager", "startDownloadApk 开始下载apk " + " isSilent: " + isSilent, true);

        // Files whose names contain the current version, including its partial .tmp, survive this
        // cleanup, which is what allows an interrupted download to resume.
        deleteOtherApks( model.getVersionName() );

        try {
            downloader.start(model, StorageConfig.updateDir, isSilent);
        } catch (Exception e) {
            postUpdateState(UpdateEvent.NETWORK_ERROR, isSilent);
        }
    }

    /**
     * Deletes each entry in the update dir whose name does not contain ignoreVersionName; the
     * match is by substring, so with version 1.2 a file named 1.2.1.apk is also kept. An empty or
     * null name deletes nothing.
     */
    private void deleteOtherApks( String ignoreVersionName ) {
        if ( StringUtils.isEmptyOrNull( ignoreVersionName ) ) {
            return;
        }

        File updateDir = new File( StorageConfig.updateDir );
        if ( updateDir.exists() && updateDir.isDirectory() ) {
            File[] files = updateDir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if ( files == null ) return;
            for ( int i = 0; i < files.length; i++ ) {
                if ( files[i].getName().contains( ignoreVersionName ) ) {
                    // skip
                } else {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Limits silent checks to one per calendar day: true when the stored check time falls on a
     * different day than now, or when it is not earlier than the current time.
     */
    private static boolean shouldCheckUpdate() {
        long lastCheckTime = AppConfig.getLastCheckUpdateTime();
        long currentTime = System.currentTimeMillis();

        if(lastCheckTime >= currentTime) {
            return true;
        }

        boolean isSameDay = DateUtils.isSameDay(new Date(lastCheckTime), new Date(currentTime));
        return !isSameDay;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * True only when external storage is mounted and the update dir exists or could be created;
     * unmounted storage yields false without touching the filesystem.
     */
    private boolean prepareDownloadDir()
    {
        boolean exists = false;
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            File path = new File( StorageConfig.updateDir );
            exists = path.exists() || path.mkdirs();
        }

        return exists;
    }


    /**
     * Silent flows skip a rejected version and silently download a missing APK; every other case
     * shows a dialog whose confirm button installs or downloads depending on whether the APK file
     * is present.
     */
    public void showUpdateDialog(final UpdateModel model, final boolean isSilent) {

        dismissDialog();

        final Activity activity = AppContext.getInstance().currentActivity;
        // Without a model or a live foreground activity to host the dialog, the flow ends as
        // canceled.
        if (model == null || activity == null || activity.isFinishing()) {
            postUpdateState(UpdateEvent.CANCELED, isSilent);
            return;
        }

        // Non-silent checks ignore the stored rejection, so a user-started check still prompts for
        // a declined version.
        if ( isSilent && AppConfig.getRejectUpdateVersion().equals( model.getVersionName() ) ) {
            // 如果是静默检测，且曾经拒绝过该更新的话。不提示更新。
            return;
        }

        // True when the APK file exists on disk, not when the app has been installed.
        final boolean installed = isApkDownloaded( model.getVersionName() );
        if ( isSilent && !installed ) {
            // 如果是静默检测，且更新包没有下载好的话。静默下载
            startDownload( model, isSilent );
            // The prompt comes later: when the silent download finishes, ApkDownloader calls
            // showUpdateDialog again, the file now exists, and the dialog offers installation.
            return;
        }

        dialog = new Dialog(activity, R.style.dialog_tran);
        dialog.setContentView(R.layout.dialog_has_new_version);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.txt_confirm);
        // Gives the confirm button initial focus so it is selected without navigating first.
        btnConfirm.requestFocus();
        if ( installed ) {
            btnConfirm.setText( AppResHelper.getString2( R.string.text_update_install_now ) );
        } else {
            btnConfirm.setText( AppResHelper.getString2( R.string.text_update_download_now ) );
        }

        TextView txtUpdateLog = (TextView) dialog.findViewById(R.id.txt_update_log);
        txtUpdateLog.setText(model.getUpdateLog());

        TextView txtVersionNameInfo = dialog.findViewById(R.id.txt_version_title);
        txtVersionNameInfo.setText(AppResHelper.getString2(R.string.text_version_num_info, model.getVersionName()));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( installed ) {
                    // DOWNLOAD_DONE is posted before installing the file already on disk, matching
                    // the state listeners see after a fresh download.
                    postUpdateState(UpdateEvent.DOWNLOAD_DONE, isSilent);
                    File file = new File(StorageConfig.updateDir, model.getVersionName() + ".apk");
                    ApkInstaller.install( AppContext.getInstance(), file );
                } else {
                    // Reaching here without the file means the flow is not silent, because silent
                    // flows without the APK returned earlier; the downloader installs the file
                    // itself when it finishes.
                    startDownload(model, isSilent);
                }

                dismissDialog();
            }
        });

        // The cancel button both reports cancellation and records this version as rejected, so
        // later silent checks stay quiet about it.
        dialog.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                postUpdateState(UpdateEvent.CANCELED, isSilent);
                AppConfig.setRejectUpdateVersion( model.getVersionName() );
            }
        });

        // Cancelling the dialog some other way, such as with the back key, is handled like the
        // cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                postUpdateState(UpdateEvent.CANCELED, isSilent);
                AppConfig.setRejectUpdateVersion( model.getVersionName() );
            }
        });

        dialog.show();
    }

    /**
     * Silent checks are throttled by shouldCheckUpdate; user-started checks always send the
     * request.
     */
    public void checkUpdate(final boolean isSilent)
    {
        Log.info("UpdateManager", "requestUpdateVersion isSilent:" + isSilent, true);
        if (isSilent && !shouldCheckUpdate()) {
            Log.info("UpdateManager", "requestUpdateVersion needRequestUpdate:false", true);
            return;
        }

        HttpCall call = HttpUtils.get().url(ApiUrls.versionUrl)
                .param("version", DeviceUtils.getAppVersionCode(AppContext.getInstance()))
                .param("channel", "official")
                .param( "versionname", DeviceUtils.getAppVersionName( AppContext.getInstance() ) )
                .build();
        Log.info("UpdateManager", "requestUpdateVersion request:" + call.getRequest().url(), true);
        call.enqueue(new HttpCallback() {
            @Override
            public void onError(Exception ex, final int id) {
                Log.error("UpdateManager", "requestUpdateVersion onError:", ex, true);
                postUpdateState(UpdateEvent.CHECK_FAILED, isSilent);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.info("UpdateManager", "requestUpdateVersion onResponse:" + response, true);
                int code = response.optInt("code");

                // The check time is stored for any response, including no update, but not on
                // errors, so a failed silent check can retry the same day.
                AppConfig.setLastCheckUpdateTime( System.currentTimeMillis() );

                if (code == 1) {
                    UpdateModel updateModel = UpdateModel.createUpdateModelFromJson(response);
                    showUpdateDialog(updateModel, isSilent);
                } else {
                    postUpdateState(UpdateEvent.NO_UPDATE, isSilent);
                }
            }
        });
    }

    /**
     * Cancelling leaves the partial .tmp file in place, so a later start resumes from its length.
     */
    public void cancelDownload() {
        Log.info("UpdateManager", "cancelDownUpdateVersion by user:" , true);
        downloader.cancel();
    }
}
