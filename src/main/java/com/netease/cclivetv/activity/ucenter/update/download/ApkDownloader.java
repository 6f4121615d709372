/*
 * Downloads an update APK over HTTP into <versionName>.tmp, resuming from the file's current
 * length with a Range header, and renames it to <versionName>.apk once the body is written. start
 * stores the target dir, name and silent flag in fields that the asynchronous callbacks read
 * later, creates the temp file and enqueues the request. On completion a silent run hands back to
 * UpdateManager.showUpdateDialog, while a visible run installs at once; cancel stops the pending
 * call.
 */
package com.netease.cclivetv.activity.ucenter.update.download;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.request.RequestBuilder;
import com.netease.cc.common.okhttp.callback.DownloadCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cc.utils.StringUtils;
import com.netease.cclivetv.AppContext;
import com.netease.cclivetv.activity.ucenter.update.UpdateManager;
import com.netease.cclivetv.activity.ucenter.update.event.UpdateEvent;
import com.netease.cclivetv.activity.ucenter.update.model.UpdateModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ApkDownloader {
    private String saveDir;
    private String fileName;
    private HttpCall call;
    /**
     * Read by the asynchronous callbacks to decide whether to post progress and whether to prompt
     * or install on completion.
     */
    private boolean silent;

    /**
     * true gives the final .apk name, false the .tmp name used while bytes are still arriving.
     */
    private File getTargetFile( String path, String fileName, boolean isAPK ) {
        String tmpFileName = isAPK ? fileName + ".apk" : fileName + ".tmp";
        return new File( path, tmpFileName );
    }

    private void download( final UpdateModel model, final File file ) {
        // The existing temp length is the resume offset: with 1048576 bytes already saved the
        // request carries Range: bytes=1048576- and the body is appended.
        final long startPos = file.length();
        RequestBuilder builder = HttpUtils.get().url( model.getDownloadUrl() );
        if ( startPos > 0 ) {
            // resume a partially downloaded file
            builder.addHeader( "Range", String.format( "bytes=%d-", startPos ) );
        }

        call = builder.build();
        call.enqueue( new DownloadCallback() {
            @Override
            public Object parseResponse(Response response, int id) {
                // Runs before onResponse, so the file is fully written by the time the rename is
                // attempted.
                saveToFile( file, response );
                return file;
            }

            @Override
            public void onResponse(Object response, int id) {
                Log.info( "UpdateManager", String.format( "downloadApk response = %s", id ), true );
                File target = getTargetFile( saveDir, fileName, true );

                // Only a successful rename counts as done; on failure no event is posted and the
                // .tmp file stays.
                boolean renamed = file.renameTo( target );
                if ( renamed ) {
                    // Posted directly rather than through postUpdateState, so listeners receive it
                    // even for silent runs.
                    EventBus.getDefault().post( new UpdateEvent( UpdateEvent.DOWNLOAD_DONE ) );
                    if ( silent ) {
                        UpdateManager.getInstance().showUpdateDialog( model, silent );
                    } else {
                        ApkInstaller.install( AppContext.getInstance(), target );
                    }
                }
            }

            @Override
            public void onError(Exception ex, int id) {
                UpdateManager.postUpdateState( UpdateEvent.NETWORK_ERROR, silent );
                Log.error( "UpdateManager", String.format( "downloadApk error code = %s", id ), ex, true );
            }
        } );
    }

    private void saveToFile( File file, Response response ) {
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        try {
            byte[] buffer = new byte[4096];
            // Opened in append mode so a resumed body lands after the bytes already saved.
            fileOutputStream = new FileOutputStream( file, true );
            inputStream = response.body().byteStream();
            int read;
            long fileCurrentLength = file.length();
            // Total is bytes on disk plus this response's length, so progress covers the whole
            // file: 41943040 saved plus 62914560 remaining gives 104857600, and the first
            // 4096-byte read reports about 40.004%.
            final long fileLength = fileCurrentLength + response.body().contentLength();
            while ( (read = inputStream.read( buffer )) != -1 ) {
                fileCurrentLength += read;
                fileOutputStream.write( buffer, 0, read );
                if ( !silent ) {
                    EventBus.getDefault().post( new UpdateEvent( UpdateEvent.PROGRESS,
                            fileCurrentLength * 100f / fileLength ) );
                }
            }

            fileOutputStream.flush();

        } catch ( Exception e ) {
            Log.e( "UpdateManager", "downloadApk saveToFile error:" + e, true );
            // Stops the transfer and reports a network error; the partial .tmp keeps what was
            // written so far.
            if ( call != null ) {
                call.cancel();
                UpdateManager.postUpdateState( UpdateEvent.NETWORK_ERROR, silent );
            }

        } finally {
            // The body and both streams are closed whether or not the copy succeeded; close
            // failures are ignored.
            try {
                response.body().close();
                if ( inputStream != null ) {
                    inputStream.close();
                }
            } catch ( IOException ignore ) {

            }
            if ( fileOutputStream != null ) {
                try {
                    fileOutputStream.close();
                } catch ( IOException ignore ) {

                }
            }
        }
    }

    public void cancel() {
        if ( call != null ) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Fields are set before download is called so the callbacks use this run's directory, name and
     * silent flag.
     */
    public void start( UpdateModel model, String saveDir, boolean silent ) throws IOException {
        if ( model == null || StringUtils.isEmptyOrNull( model.getDownloadUrl() ) ) {
            throw new IOException( "downloadUrl is null" );
        }

        this.saveDir = saveDir;
        this.fileName = model.getVersionName();
        this.silent = silent;

        File tempFile = getTargetFile( saveDir, fileName, false );
        // An existing .tmp is kept, not truncated, which lets download resume from its length.
        if ( !tempFile.exists() ) {
            tempFile.createNewFile();
        }

        download( model, tempFile );
    }
}
