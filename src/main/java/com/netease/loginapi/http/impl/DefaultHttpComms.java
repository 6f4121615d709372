/*
 * Sends HTTP requests and turns their responses into parsed results, raising URSException on
 * failure. read normalises the payload into a name-value list or an HttpEntity, dispatches to get
 * or post, which build the request and hand it to execute, then parses the response with the
 * builder's reader or a DefaultResponseReader, verifies it, passes headers on and closes the
 * response. execute makes up to MAX_RETRY_COUNT attempts, checking the network and requiring a 2xx
 * status each time, and asks a RetryHandler after each failure whether to go on. The HttpExecutor
 * and builder are shared by all calls on one instance.
 */
package com.netease.loginapi.http.impl;

import android.text.TextUtils;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.RetryHandler;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.DefaultResponseReader;
import com.netease.loginapi.http.tool.UrlUtil;
import com.netease.loginapi.library.ResponseHeaderAware;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.LogDump;
import com.netease.loginapi.util.RequestLogger;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.JsonConvertible;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

public class DefaultHttpComms implements HttpComms {

    public DefaultHttpComms() {
        this(null, null);
    }

    public DefaultHttpComms(URSHttp.HttpCommsBuilder builder) {
        this(null, builder);
    }

    public DefaultHttpComms(HttpConfig config, URSHttp.HttpCommsBuilder builder) {
        this.httpExecutor = new HttpExecutor(config);
        this.commsBuilder = builder;
    }

    /**
     * The response argument is not consulted; the builder's reader is used when set, otherwise a
     * new DefaultResponseReader for each call.
     */
    private ResponseReader createReader(HttpResponse httpResponse, URSHttp.HttpCommsBuilder builder) {
        return builder.getReader() == null ? new DefaultResponseReader() : builder.getReader();
    }

    private HttpExecutor httpExecutor;
    private URSHttp.HttpCommsBuilder commsBuilder;

    @Override
    public HttpExecutor getHttpExecutor() {
        return httpExecutor;
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        // Replaces the config on the existing executor, so later requests from this instance use
        // it.
        this.httpExecutor.setConfig(config);
    }

    /**
     * 最大重试次数
     */
    static final int MAX_RETRY_COUNT = 10;
    /**
     * 重试日志TAG
     */
    static final String RETRY_TAG = "HTTP_RETRY";

    private void logRetryCount(int count) {
        Trace.p("重连", "记录重连成功日志:%s", count);
        LogDump.of(URSdk.getContext()).e(RETRY_TAG, "Count:" + String.valueOf(count));
    }

    @Override
    public HttpResponse execute(HttpRequest request) {
        // A fresh RetryHandler for each call, given two host names, decides after every failure
        // whether another attempt follows; its text form is logged in the finally block when
        // non-empty.
        RetryHandler retryHandler = new RetryHandler(
                "sdk.accounts.example",
                "sdk2.accounts.example"
        );
        int retryCount = 0;
        Exception lastError = null;
        try {
            // The post-increment test gives at most MAX_RETRY_COUNT attempts: retryCount is 0
            // through 9 when checked, so with 10 the body runs ten times.
            while(retryCount++ < MAX_RETRY_COUNT){
                HttpResponse httpResponse = null;
                try{
                    // A missing network is raised as code 2002 inside the attempt, so it also goes
                    // through the retry decision; read later uses code 2002 to mark the log as
                    // network-unavailable.
                    if(!DeviceUtil.isNetworkAvailable(URSdk.getContext())){
                        throw URSException.ofRuntime(2002, "网络不可用");
                    }
                    Trace.p(getClass(), "请求[%s(%s)]", request.getURL(), Commons.getHostIP(request.getURL()));
                    httpResponse = getHttpExecutor().addExtraHeaders(commsBuilder.getHeaders()).execute(request.enableHeaderPrint());
                    StatusLine statusLine = httpResponse.getStatusLine();
                    // Any status outside 200-299 is an error: a 503 becomes code 2016 with message
                    // "[503]" plus the reason phrase and tag 503, then is handed to the retry
                    // decision.
                    if (statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
                        throw URSException.ofIO(2016, "[" + statusLine.getStatusCode() + "]" + statusLine.getReasonPhrase()).setTag(statusLine.getStatusCode());
                    }
                    return httpResponse;
                }catch(Exception e){
                    lastError = e;
                    // When the handler declines, the error goes straight to
                    // URSException.throwError; otherwise it is kept as lastError and the loop
                    // tries again.
                    if(!retryHandler.shouldRetry(request, e)){
                        URSException.throwError(e);
                    }
                }
            }
        }finally {
            try {
                // Wrapped so that a failure while logging retried URLs cannot replace the response
                // or exception leaving the try block.
                String retryUrls = retryHandler.toString();
                if (!TextUtils.isEmpty(retryUrls)) {
                    Trace.p(getClass(), "重试日志：%s", retryUrls);
                    LogDump.of(URSdk.getContext()).e(RETRY_TAG, retryUrls);
                }
            }catch (Throwable ignored){
            }
        }
        // Reached only when every attempt failed and the handler still allowed a retry; the last
        // error is rethrown.
        URSException.throwError(lastError);
        return null;
    }

    @Override
    public HttpResponse get(String url, List<NameValuePair> queryParams) {
        try {
            // Query parameters are appended to the URL; a failure building or running the request
            // is passed to URSException.throwError.
            HttpGet httpGet = new HttpGet(UrlUtil.appendParams(url, queryParams));
            return execute(httpGet);
        } catch (Exception e) {
            URSException.throwError(e);
            return null;
        }
    }

    @Override
    public HttpResponse post(String url, HttpEntity params) {
        HttpResponse result;
        try {
            HttpPost httpPost = new HttpPost(url);
            // Only a StringEntity body can be compressed, and only when the builder sets a
            // compression option; other entities are sent unchanged.
            if (params instanceof StringEntity && commsBuilder.getCompress() != null) {
                ((StringEntity) params).enableCompress(commsBuilder.getCompress());
            }
            httpPost.setHttpEntity(params);
            result = execute(httpPost);
        } catch (Exception e) {
            URSException.throwError(e);
            result = null;
        }
        return result;
    }

    @Override
    public <T> T read(HttpMethod method, String url, Object params) {
        HttpResponse httpResponse = null;
        Object result = null;
        // The from code names the API for tracing and logging; an unknown code is logged as its
        // number in brackets, such as "[42]".
        int from = commsBuilder.getFrom();
        URSAPI ursapi = URSAPI.from(from);
        Trace.p(getClass(), "Requesting[%s]", ursapi);

        //创建请求记录日志
        RequestLogger logger = new RequestLogger(ursapi == URSAPI.UNKNOWN ? "[" + from + "]" : ursapi.toString()).start();
        try {
            // Null becomes an empty list, a Parameterizable is serialised, a non-empty list must
            // start with a NameValuePair (only the first element is checked), and a
            // JsonConvertible becomes a JsonEntity; any other object reaches the switch unchanged.
            if(params == null){
                params = new ArrayList<NameValuePair>(0);
            }else if(params instanceof Parameterizable){
                params = ParameterSerializer.serialize((Parameterizable) params);
            }else if (params instanceof List) {
                List list = (List) params;
                if (list.size() == 0) {
                    params = new ArrayList<NameValuePair>(0);
                } else if (!(list.get(0) instanceof NameValuePair)) {
                    throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
                }
            }else if(params instanceof JsonConvertible){
                params = new JsonEntity((JsonConvertible) params);
            }
            switch (method) {
                case POST:
                    //仅支持List<NameValuePair> and HttpEntity
                    HttpEntity entity;
                    // A list becomes a form body in the executor's charset; an HttpEntity,
                    // including a JsonEntity made above, is sent directly.
                    if(params instanceof List){
                        entity = new UrlEncodedFormEntity((List) params, httpExecutor.getConfig().getCharset());
                    }else if(params instanceof HttpEntity){
                        entity = (HttpEntity) params;
                    }else{
                        throw URSException.ofIO(1003, "Invalid parameter for POST");
                    }
                    httpResponse = post(url, entity);
                    break;
                case GET:
                    // GET accepts only a list, so an entity or JSON payload is rejected with code
                    // 1003.
                    if (params instanceof List) {
                        httpResponse = get(url, (List<NameValuePair>) params);
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for GET");
                    }
                    break;
                default:
                    httpResponse = null;
                    break;
            }

            // A null response, from an unsupported method, returns null
            // without reading.
            if (httpResponse == null) {
                return null;
            }
            //解析返回结果
            result = createReader(httpResponse, commsBuilder).read(commsBuilder, httpResponse);
            // A result that can check itself must pass vertify, or the call fails with code 1023
            // although the HTTP status was fine.
            if (result instanceof Verifiable) {
                if (!((Verifiable) result).vertify()) {
                    throw URSException.ofIO(1023, "解析返回数据失败");
                }
            }
            if(result instanceof ResponseHeaderAware){
                ((ResponseHeaderAware)result).applyHeaders(httpResponse.getAllHeaders());
            }
        } catch (Exception e) {
            URSException ursException = URSException.from(e);
            // For the request log, errors with type 1610612736 record their code, code 2002 marks
            // the network as unavailable, and others record code and message; the log is dumped
            // only when non-empty, and the converted exception is always rethrown.
            if (ursException.getType() == 1610612736) {
                //打印接口错误日志
                logger.log("RPCE:[%s]", ursException.getCode());
            } else if(ursException.getCode() == 2002){
                //网络断开
                logger.markNetworkUnavailable();
            }else {
                //打印其他错误日志
                logger.log("PROCESS Error[%s]:%s", ursException.getCode(), ursException.getMessage());
            }
            if (!logger.isEmpty()) {
                LogDump.of(URSdk.getContext()).e(ursapi.toString(), logger.getContent());
            }
            throw ursException;
        } finally {
            // Closed on success and failure alike, after the reader and header step are done with
            // it.
            if (httpResponse != null) {
                httpResponse.close();
            }
        }
        return (T) result;
    }
}
