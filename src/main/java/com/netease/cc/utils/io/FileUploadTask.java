/*
 * Uploads one local file to an upload URL and hands back the paired download URL. execute resets
 * the task's fields, checks the path, and posts doUpload to the app's main handler; doUpload
 * enqueues an HTTP upload whose callbacks record the final status and call the UploadCallback.
 * status is only logged and overwritten here; statusToName turns codes into report labels.
 */
package com.netease.cc.utils.io;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.HttpUtils;
import com.netease.cc.common.okhttp.callback.StringCallback;
import com.netease.cc.common.okhttp.call.HttpCall;
import com.netease.cclivetv.AppContext;

import java.io.File;

import okhttp3.MediaType;

public class FileUploadTask {
	
	private int status = 0; // task status
	private HttpCall previousCall; // previous task
	private HttpCall uploadCall; // task
		
	private String filePath; // file path


	public static String statusToName(int status) {
		// Callers pass error codes, so ERROR_UPLOAD_FILE (4) maps to "uploadfile" and ERROR_OTHER
		// (5) to "other".
		if (status == 1) {
			return "sizeexceed";
		} else if (status == 2) {
			return "cctoken";
		} else if (status == 3) {
			return "getUploadFileToken";
		} else if (status == 4) {
			return "uploadfile";
		} else {
			return "other";
		}
	}
	
	private void doUpload(String[] urls, final FileUploader.UploadCallback callback) {
		File file = new File(this.filePath);
		if (!file.exists()) {	
            callback.onError(ERROR_OTHER);
            return;
        }

        // urls needs at least two entries: index 0 receives the file, index 1 is handed to
        // onSuccess; a shorter array throws, which execute's Runnable turns into ERROR_OTHER.
        String uploadUrl = urls[0];
        final String downloadUrl = urls[1];
        // Each of the connect, read and write timeouts is 90 seconds.
        uploadCall = HttpUtils.upload().url(uploadUrl).file(file).mediaType(MediaType.parse("multipart/form-data"))
	        .addHeader("Content-Type", "multipart/form-data")
	        .addHeader("x-amz-acl", "public-read")
	        .build().connTimeOut(90*1000).readTimeOut(90*1000).writeTimeOut(90*1000);
		uploadCall.enqueue(new StringCallback() {

			@Override
			public void onError(Exception e, int arg1) {
				Log.e("FileUploadTask",
						"onError statusCode:" + arg1 + ", err:" + (e.getCause() != null ? e.getCause().toString() : "null"), false);
	            setStatus(FileUploadTask.STATUS_FAILED);
	            callback.onError(ERROR_UPLOAD_FILE);
	            
			}

			@Override
			public void onResponse(String resp, int code) {
				Log.debug("FileUploadTask", "onResponse statusCode:" + code + ", resp:" +  resp);
                // Only HTTP 200 counts as success; any other code reports ERROR_UPLOAD_FILE.
                if(code == 200) {
                    setStatus(FileUploadTask.STATUS_SUCCESSFUL);
                    callback.onSuccess(downloadUrl);
                } else {
                    setStatus(FileUploadTask.STATUS_FAILED);
                    callback.onError(ERROR_UPLOAD_FILE);
                }
				
			}
		});
    }
	

	private void setStatus(int status) {
		Log.debug("abc FileUploadTask setStatus", String.format("curStatus = %s newStatus = %s", this.status, status), false);
		this.status = status;
	}

	public void execute(String path, final String[] urls, final FileUploader.UploadCallback callback) {
		// Clearing the calls and status lets the same instance run again.
		this.previousCall = null;
		this.uploadCall = null;
		setStatus(STATUS_IDLE);
		if (!FileUtils.fileExists(path)) {
			callback.onError(ERROR_OTHER);
            return;
		}

		this.filePath = path;
        // Two status updates in a row: only STATUS_REQUEST_GETTOKEN remains, the first shows only
        // in the log.
        setStatus(STATUS_IN_UPLOAD);
        setStatus(STATUS_REQUEST_GETTOKEN);
        // Exceptions thrown by doUpload are caught here and reported through the callback.
        AppContext.getInstance().handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					doUpload(urls, callback);
				} catch (Exception e) {
					Log.e("FileUploadTask", "doUpload err:" + e.toString(), false);
					setStatus(FileUploadTask.STATUS_FAILED);
					callback.onError(ERROR_OTHER);
				}
			}
		});
	}
	
	protected static final int STATUS_IDLE = 0;
	private static final int STATUS_IN_UPLOAD = 1;
	private static final int STATUS_SUCCESSFUL = 5;
	private static final int STATUS_FAILED = 6;
	private static final int STATUS_REQUEST_GETTOKEN = 4;

	private static final int ERROR_UPLOAD_FILE = 4;
	private static final int ERROR_OTHER = 5;

}
