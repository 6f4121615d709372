/*
 * Starts a file upload: a null callback is rejected at once, otherwise a new FileUploadTask is
 * executed and returned so the caller holds the running task.
 */
package com.netease.cc.utils.io;

public class FileUploader {
	public interface UploadCallback {

		void onError(int errorCode);

		void onSuccess(String fileUrl);
	}

	public static FileUploadTask startUpload(String[] urls, String filePath, UploadCallback cb) {
		if (cb == null) {
			throw new IllegalArgumentException("callback cannot be null");
		}
		FileUploadTask uploadTask = new FileUploadTask();
		uploadTask.execute(filePath, urls, cb);
		return uploadTask;
	}
}
