/*
 * Decides, after each failed attempt of an HttpRequest, whether to send it again. shouldRetry
 * sorts the exception into an SSL error, a timeout or another kind. It may move the request onto
 * bgpHost through switchToBgp, and it counts granted retries per kind against MAX_RETRIES. When a
 * limit is reached, or a needed switch fails, the handler marks itself failed and refuses.
 * toString then summarises the hosts, outcome and reasons in one line.
 */
package com.netease.loginapi.http;

import android.text.TextUtils;

import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

/**
 * Http请求错误重试策略：<br>
 * <ul>
 * <li>SSL错误，重试3次后将请求切换至Bgp线路</li>
 * <li>超时错误，直接切换至Bgp线路并重试</li>
 * <li>其他错误不重试</li>
 * </ul>
 */
public class RetryHandler {

    /**
     * Total retries granted across all error kinds; the counts for each kind are kept in
     * retryCounts.
     */
    private int retryCount;
    private String host;
    private String bgpHost;
    /**
     * Error kind that caused a successful switch to bgpHost; it stays null if no switch happens.
     */
    private String switchReason;
    /**
     * Error kind of the last shouldRetry call, recorded even when that call refused to retry.
     */
    private String retryReason;
    private HashMap<String, Integer> retryCounts;
    private boolean success;

    static final String SSL_ERROR = "SSL";
    static final String TIMEOUT_ERROR = "TIMEOUT";
    static final String OTHER_ERROR = "OTHER";
    /**
     * Shared by all instances and refilled with the same limits by each constructor. Kinds missing
     * from the map, such as the OTHER[...] names, get a limit of 0.
     */
    static final HashMap<String, Integer> MAX_RETRIES = new HashMap<String, Integer>();

    public RetryHandler(String host, String bgpHost) {
        MAX_RETRIES.put(SSL_ERROR, 6);
        MAX_RETRIES.put(TIMEOUT_ERROR, 1);
        this.retryCounts = new HashMap<String, Integer>();
        this.success = true;
        this.host = host;
        this.bgpHost = bgpHost;
    }

    /**
     * A kind seen for the first time is stored with a count of 0.
     */
    private int getRetryCount(String error) {
        Integer count = retryCounts.get(error);
        if (count == null) {
            count = 0;
            retryCounts.put(error, count);
        }
        return count;
    }

    /**
     * Used only to jump from shouldRetry to the catch that marks the handler failed.
     */
    class RetryLimitException extends Exception {
        private RetryLimitException() {
        }
    }

    private void throwRetryLimit() throws RetryLimitException {
        throw new RetryLimitException();
    }

    /**
     * 将请求的域名替换为Bgp域名
     */
    private boolean switchToBgp(String reason, HttpRequest request) {
        // Only a host equal to api.login.example is moved, and only when bgpHost is non-empty.
        // Protocol, port, path and query are kept.
        URL url = request.getURL();
        String domain = url.getHost();
        Trace.p(getClass(), "DEFAULT_BGP:%s", "api.login.example");

        if ("api.login.example".equals(domain) && !TextUtils.isEmpty(bgpHost)) {
            try {
                request.setURL(new URL(url.getProtocol(), bgpHost, url.getPort(), url.getFile()));
            } catch (MalformedURLException e) {
                return false;
            }
            switchReason = reason;
            return true;
        } else {
            return false;
        }
    }

    static void log(String format, Object... args) {
        System.out.println(String.format(format, args));
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns true if the caller should resend the same request, whose URL may now point at
     * bgpHost.
     */
    public boolean shouldRetry(HttpRequest request, Exception e) {
        String name = null;
        try {
            // 获取错误名
            if (e instanceof SSLProtocolException || e instanceof SSLHandshakeException) {
                name = SSL_ERROR;
                // SSL错误重试3次后切换至Bgp线路
                if (getRetryCount(SSL_ERROR) == 3 && !switchToBgp(SSL_ERROR, request)) {
                    throwRetryLimit();
                }
            } else if (e instanceof SocketTimeoutException) {
                name = TIMEOUT_ERROR;
                // After one switch the host is no longer api.login.example, so a second timeout
                // fails the switch and stops retrying.
                if (!switchToBgp(TIMEOUT_ERROR, request)) {
                    throwRetryLimit();
                }
            } else {
                name = OTHER_ERROR + "[" + e.getClass().getSimpleName() + "]";
                // These names have no entry in MAX_RETRIES and are refused at once.
                throwRetryLimit();
            }

            if (name == null) {
                return false;
            }
            Integer maxRetry = MAX_RETRIES.get(name);
            if (maxRetry == null) {
                maxRetry = 0;
            }
            int retryCount = getRetryCount(name);
            if (retryCount >= maxRetry) {
                log("重试次数已到达上限:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), name, retryCount);
                throwRetryLimit();
            }
            // The count stored is the number of retries granted so far, so a limit of 6 allows
            // exactly six.
            retryCounts.put(name, ++retryCount);
            log("执行重试:url[%s], error[%s], 重试次数[%s]", request.getURL().getHost(), name, retryCount);
            this.retryCount++;
            return true;
        } catch (RetryLimitException re) {
            this.success = false;
            return false;
        } finally {
            this.retryReason = name;
        }
    }

    @Override
    public String toString() {
        // Returns an empty string unless at least one retry was granted. A lookup that fails
        // leaves the address printed as "null".
        if (retryReason != null && retryCount > 0) {
            StringBuilder sb = new StringBuilder();
            String addr1 = null, addr2 = null;
            try {
                if (!TextUtils.isEmpty(host)) addr1 = Commons.getHostIP(new URL("https://" + host));
                if (!TextUtils.isEmpty(switchReason)) addr2 = Commons.getHostIP(new URL("https://" + bgpHost));
            } catch (Exception e1) {
            }
            sb.append("host:").append(host).append("(").append(addr1).append(")");
            if (!TextUtils.isEmpty(switchReason)) sb.append(" bgphost:").append(bgpHost).append("(").append(addr2).append(")");
            sb.append(" sdkversion:").append("2.1.3.2")
                    .append(" result:").append(success ? "success" : "fail")
                    .append(" retrycount:").append(retryCount)
                    .append(" switchreason:").append(switchReason == null ? "" : switchReason)
                    .append(" retryreason:").append(retryReason == null ? "" : retryReason);
            return sb.toString();
        }
        return "";
    }
}
