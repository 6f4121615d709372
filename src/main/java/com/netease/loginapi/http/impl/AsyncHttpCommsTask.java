/*
 * Runs one HTTP call off the calling thread and reports the outcome through the builder's progress
 * and callback hooks. A get, post or request call resolves a path into a full URL, stores the
 * method and starts the task on the shared thread pool or through plain execute, depending on the
 * builder's parallel flag. doInBackground runs the builder's pre-tasks, then reads through the
 * HttpComms, and returns any failure as a URSException value instead of throwing it.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.PreTask;
import com.netease.loginapi.http.TaskResultAcceptor;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.BackgroundTask;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

public class AsyncHttpCommsTask extends BackgroundTask<Object, Integer, Object> implements AsyncHttpComms {

    private HttpComms comms;
    private URSHttp.AsyncCommsBuilder builder;
    /**
     * Set by request just before the task starts and read in doInBackground, so it must be
     * assigned before execute runs.
     */
    private HttpMethod method;

    /**
     * URLBuilder默认实现
     */
    private static URLBuilder defaultUrlBuilder = new DefaultURLBuilder();

    public AsyncHttpCommsTask(HttpComms comms, URSHttp.AsyncCommsBuilder builder) {
        this.comms = comms;
        this.builder = builder;
    }

    /**
     * Uses the builder's URLBuilder when set, else the shared default; only the exact string
     * "http" selects getURL, and any other protocol value, null included, selects getHttpsURL.
     */
    private String resolveUrl(String path) {
        URLBuilder urlBuilder = builder.getURLBuilder() == null ? defaultUrlBuilder : builder.getURLBuilder();
        return "http".equals(builder.getHttpProtocal()) ? urlBuilder.getURL(path) : urlBuilder.getHttpsURL(path);
    }

    @Override
    public void get(String url, Parameterizable params) {
        request(HttpMethod.GET, resolveUrl(url), params);

    }

    @Override
    public void post(String url, Object data) {
        request(HttpMethod.POST, resolveUrl(url), data);
    }

    @Override
    public void get(String url, List<NameValuePair> params) {
        request(HttpMethod.GET, resolveUrl(url), params);
    }

    @Override
    public void request(HttpMethod method, String url, Object params) {
        // A missing method is rejected here, before any background work starts.
        if (method == null) {
            throw new UnsupportedOperationException("HttpMethod not declared");
        }

        this.method = method;

        // 是否并行请求
        if (builder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, url, params);
        } else {
            execute(url, params);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        long tBegin = System.currentTimeMillis();
        try {
            // params[0] is the URL and params[1] the payload; when only a URL is passed the
            // payload is null.
            Object data = params.length > 1 ? params[1] : null;

            //处理前置依赖任务
            for (PreTask job : builder.getPretasks()) {
                Object jobResult = job.execute();
                if (data instanceof TaskResultAcceptor)
                    ((TaskResultAcceptor) data).applyTaskResult(job.getKey(), jobResult);
            }

            String url = (String) params[0];
            Object result = comms.read(method, url, data);
            return result;
        } catch (URSException e) {
            return e;
        } catch (Exception e) {
            return URSException.from(e);
        } finally {
            //接口的最小间隔时间
            long cost = System.currentTimeMillis() - tBegin;
            if (cost < builder.getMinInterval()) {
                long sleepTime = builder.getMinInterval() - cost;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    //nothing I can do
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation goes through the error path, so listeners get onDone(false) and onError.
        onPostExecute(new URSException(536870912, 2015, "The request task is cancelled"));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Because doInBackground returns errors as values, the result's type alone picks the error
        // or success callbacks.
        if (result instanceof URSException) {
            URSException e = (URSException) result;
            if (builder != null) {
                //回调
                if (builder.getProgress() != null) {
                    builder.getProgress().onDone(false);
                }
                if (builder.getCallback() != null) {
                    builder.getCallback().onError(e, builder, builder.getFrom(), builder.getTag());
                }
            }
        } else if (builder != null) {
            //回调
            if (builder.getProgress() != null) {
                builder.getProgress().onDone(true);
            }
            if (builder.getCallback() != null) {
                builder.getCallback().onSuccess(result, builder, builder.getFrom(), builder.getTag());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (builder != null && builder.getProgress() != null) {
            builder.getProgress().onProgress();
        }
    }
}
