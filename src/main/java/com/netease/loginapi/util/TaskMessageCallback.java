/*
 * Handles sHandler's messages on the main thread: code 1 finishes a task with data[0], 2 delivers
 * progress, and 4 runs onPreExecute. Returning true marks each message handled.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Message;

final class TaskMessageCallback implements Handler.Callback {
    public TaskMessageCallback() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        BackgroundTask.TaskMessage taskMsg = (BackgroundTask.TaskMessage)msg.obj;
        switch(msg.what) {
            case 1:
                taskMsg.task.finish(taskMsg.data[0]);
                break;
            case 2:
                taskMsg.task.onProgressUpdate(taskMsg.data);
                break;
            case 4:
                taskMsg.task.onPreExecute();
        }

        return true;
    }
}
