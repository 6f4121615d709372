/*
 * Performs blocking HTTP GET and POST requests through HttpURLConnection and returns the response
 * body as a String. Each public method builds its connection with openConnection, which sets
 * timeouts, turns off caching and installs TLS settings for https URLs. It then hands the
 * connection to readResponse, which runs the exchange and reads the body. readResponse also stores
 * the response headers in a static field that getHeader reads, so getHeader reflects only the
 * latest request made by any caller. I/O and TLS setup errors are logged through NELog and give a
 * null result.
 */
package com.netease.loginapi.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Deprecated
public class HttpHelper {

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    /**
     * Timeouts are in milliseconds: 20 s to connect and 60 s to read.
     */
    private static final int CONNECT_TIMEOUT = 20000;

    private static final int READ_TIMEOUT = 60000;
    private static final int BUFFER_SIZE = 8192;
    private static final String TAG = "c";
    /**
     * Headers of the latest response read by readResponse. Because this field is static, every
     * request overwrites it for all callers.
     */
    private static Map<String, List<String>> responseHeaders;

    /**
     * Returns a configured connection that has not yet connected, so callers can still add request
     * properties, as ssoGet does. For https URLs, trust decisions go through DefaultTrustManager.
     */
    private static HttpURLConnection openConnection(String url, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL kUrl = new URL(url);
        HttpURLConnection connection;
        // The scheme test is a case-sensitive prefix match, so "HTTPS:" URLs take the plain
        // branch.
        boolean ssl = url.startsWith("https:");
        if (ssl) {
            HttpsURLConnection ssLConnection = (HttpsURLConnection) kUrl.openConnection();
            connection = ssLConnection;
            ssLConnection.setHostnameVerifier(new SslHostnameVerifier());
            SSLContext sc = SSLContext.getInstance("TLS");
            // With null key managers and a null random source, SSLContext uses its defaults; only
            // the trust manager is replaced.
            sc.init(null, new TrustManager[]{new DefaultTrustManager()}, null);
            ssLConnection.setSSLSocketFactory(sc.getSocketFactory());
        } else {
            connection = (HttpURLConnection) kUrl.openConnection();
        }
        // On platforms older than API level 8 this turns off keep-alive for the whole process, not
        // only for this connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        // Every request sends this SDK version header; RetryHandler reports the same version
        // string.
        connection.setRequestProperty("yd-version", "2.1.3.2");
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Returns the body only for status 200. For any other status it throws HttpStatusException
     * with the code and the error-stream text. An IOException is logged and gives null.
     */
    private static String readResponse(HttpURLConnection connection) {
        String line;
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        String result = null;
        try {
            // getResponseCode starts the actual exchange, so any request body must already have
            // been written before this call.
            int code = connection.getResponseCode();
            NELog.d(TAG, "response code: " + code);
            responseHeaders = connection.getHeaderFields();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while (true) {
                    line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a trailing newline, so a body "a\r\nb" comes back as
                    // "a\nb\n".
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            } else {
                InputStream errorStream = connection.getErrorStream();
                // If there is no error stream, the exception carries an empty message.
                if (errorStream == null) {
                    throw new HttpStatusException(code, sb.toString());
                }
                in = new BufferedReader(new InputStreamReader(errorStream));
                while (true) {
                    line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    // Error lines are joined with no separator, unlike the lines on the success
                    // path.
                    sb.append(line);
                }
                throw new HttpStatusException(code, sb.toString());
            }
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                    NELog.d(TAG, "buffer close");
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
        return result;
    }

    /**
     * Same as post with isJson false, so no Content-Type header is set here.
     */
    public static String postPlain(String url) {
        return post(url, false);
    }

    public static String post(String urlString, boolean isJson) {
        DataOutputStream out = null;
        HttpURLConnection connection = null;
        try {
            // 检查是否带上了参数
            String params = null;
            String[] tmp;
            if ((tmp = urlString.split("\\?")).length > 1) {
                params = tmp[1];
            }

            connection = openConnection(tmp[0], METHOD_POST);

            // If there is no query part, nothing is written and the POST goes out with no body.
            if (!TextUtils.isEmpty(params)) {
                // 以json的格式传输时，header中也需要相应修改
                if (isJson) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                connection.setDoOutput(true);
                connection.setDoInput(true);
                out = new DataOutputStream(connection.getOutputStream());
                // writeBytes sends only the low eight bits of each char, so the bytes match params
                // only for characters below 256.
                out.writeBytes(params);
                out.flush();
            }
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "post disconnect");
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
        return null;
    }

    /**
     * The query stays in the URL. The method returns the body for status 200 and null after a
     * logged failure.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "get disconnect");
            }
        }
        return null;
    }

    public static String ssoGet(String url, String meta) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            // The header has to be set here, after openConnection and before readResponse starts
            // the exchange.
            connection.setRequestProperty("yd-meta", meta);
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "sso disconnect");
            }
        }
        return null;
    }

    /**
     * Returns the first value of the named header from the latest response. Returns null if no
     * response has been read yet or the header is absent.
     */
    public static String getHeader(String key) {
        if (responseHeaders != null) {
            List<String> list = responseHeaders.get(key);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Checks server chains against the platform's default X509 trust managers. Every manager must
     * accept the chain, and any failure from those managers or from their setup becomes a
     * CertificateException.
     */
    static class DefaultTrustManager implements X509TrustManager {
        private DefaultTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A null or empty chain throws IllegalArgumentException, and a null authType throws
            // CertificateException, before the platform check runs.
            if (chain == null) throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            if (chain.length <= 0) throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            if (authType == null) throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // Passing a null KeyStore makes the factory load the system default trust store.
                tmf.init((KeyStore) null);
                TrustManager trustManagers[] = tmf.getTrustManagers();
                for (TrustManager trustManager : trustManagers) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
