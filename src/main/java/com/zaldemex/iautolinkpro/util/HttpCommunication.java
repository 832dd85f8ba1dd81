/*
 * Sends form-encoded POST requests. A caller sets the URL, headers and parameters on one instance,
 * then calls a doHttpPostResponse method, which runs doHttpPost with a ResponseHandler that
 * collects the body as a string, bytes or JSON. Paths beginning with "/" are resolved against
 * SERVER_URL. HTTPS requests use the CertificateManager's SSLContext for that URL when one exists.
 * A session token header is mirrored into a bearer Authorization header, and device-token,
 * user-agent and charset headers are added on every request. Handlers read the body only for
 * status 200; otherwise their content stays null.
 */
package com.zaldemex.iautolinkpro.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldemex.iautolink3.AppLauncherApp;
import com.zaldemex.iautolinkpro.common.CertificateManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpCommunication {

    private static final String TAG = "HttpCommunication";

    /**
     * This static field is not final and is read on every getRequestUrl call, so reassigning it
     * redirects later relative requests.
     */
    public static String SERVER_URL = "https://server.example";

    public static final String LANGUAGE_CODE = "02002";

    public static final int HTTP_STATUS_SUCCESS = 200;

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CHARSET = "charset";
    public static final String HEADER_SESSION_TOKEN = "SESSION-TOKEN";
    public static final String HEADER_IF_VERSION = "IF-VERSION";
    public static final String HEADER_TMAP_DEVICE_TOKEN = "TMAP-DEVICE-TOKEN";
    public static final String HEADER_USER_AGENT_INFO = "USER-AGENT-INFO";

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Values are sent through toString, and a null value becomes an empty header.
     */
    private Map<String, Object> headerMap = new HashMap<String, Object>();

    /**
     * Entries with null values are left out of the request body.
     */
    private Map<String, Object> parameterMap = new HashMap<String, Object>();

    private String requestUrl;

    /**
     * get request url
     */
    public String getRequestUrl() {
        if(requestUrl != null) {
            if(requestUrl.startsWith("http")) {
                return requestUrl;
            }
            else if(requestUrl.startsWith("/")) {
                return SERVER_URL + requestUrl;
            }
            else{
                return requestUrl;
            }
        }
        else {
            return SERVER_URL;
        }
    }

    /**
     * set request url
     * @param requestUrl the request url
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Add header
     * @param key the key
     * @param value the value
     */
    public void addHeader(String key, Object value) {
        this.headerMap.put(key, value);
    }

    /**
     * Remove header
     * @param key the key
     */
    public void removeHeader(String key) {
        this.headerMap.remove(key);
    }

    /**
     * Clear header
     */
    public void clearHeader() {
        this.headerMap.clear();
    }

    /**
     * Add post parameter
     * @param name the parameter name
     * @param value the parameter value
     */
    public void addParameter(String name, Object value) {
        this.parameterMap.put(name, value);
    }

    /**
     * Remove post parameter
     * @param name the parameter name
     */
    public void removeParameter(String name) {
        this.parameterMap.remove(name);
    }

    /**
     * Clear post parameter
     */
    public void clearParameter() {
        this.parameterMap.clear();
    }

    /**
     * do http post request
     * @return return string value
     * @throws Exception throw exception
     */
    public String doHttpPostResponseString() throws Exception {
        StringResponseHandler handler = new StringResponseHandler();
        this.doHttpPost(handler);
        return handler.getContent();
    }

    /**
     * do http post request
     * @return return byte array value
     * @throws Exception throw exception
     */
    public byte[] doHttpPostResponseBytes() throws Exception {
        ByteResponseHandler handler = new ByteResponseHandler();
        this.doHttpPost(handler);
        return handler.getContent();
    }

    /**
     * do http post request
     * @return return the json object
     * @throws Exception throw exception
     */
    public JSONObject doHttpPostResponseJSON() throws Exception {
        JSONResponseHandler handler = new JSONResponseHandler();
        this.doHttpPost(handler);
        return handler.getContent();
    }

    /**
     * do http post request
     * @param handler the response handler
     * @throws Exception throw exception
     */
    public void doHttpPost(ResponseHandler handler) throws Exception {

        String requestUrl = this.getRequestUrl();

        Logger.getLogger().d(TAG, "Request url: " + requestUrl);

        URL url = new URL(requestUrl);

        HttpURLConnection httpUrlConnection;
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            // A null context leaves the connection on the platform's default socket factory.
            SSLContext sslContext = CertificateManager.getInstance().getSSLContext(requestUrl);
            if (sslContext != null) {
                httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            httpUrlConnection = httpsUrlConnection;
        }
        else {
            httpUrlConnection = (HttpURLConnection) url.openConnection();
        }

        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestMethod("POST");

        // The derived Authorization entry is stored in headerMap, so it stays for later requests
        // on this instance until it is removed or cleared. For example, a token "abc" becomes
        // "bearer abc".
        if (headerMap.containsKey(HEADER_SESSION_TOKEN)) {
            Object authTokenObject = headerMap.get(HEADER_SESSION_TOKEN);
            if (authTokenObject != null) {
                headerMap.put(HEADER_AUTHORIZATION, "bearer " + authTokenObject.toString());
            }
        }

        // HashMap iteration order is unspecified. Setting the same key again replaces the earlier
        // value.
        for (Map.Entry<String, Object> entry : this.headerMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // header values may carry tokens, so only the key is logged
            Logger.getLogger().d(TAG, "header: " + key + "=***\n");
            httpUrlConnection.setRequestProperty(key, value != null ? value.toString() : "");
        }
        // These three are set after the loop, so they override any headerMap entries with the same
        // names.
        httpUrlConnection.setRequestProperty(HEADER_TMAP_DEVICE_TOKEN, AppLauncherApp.getAppContext()
                .getDeviceId_2());
        httpUrlConnection.setRequestProperty(HEADER_USER_AGENT_INFO,
                "TMAP_ANDROID" + "/" + AppLauncherApp.getAppContext().getVersionName());
        httpUrlConnection.setRequestProperty(HEADER_CHARSET, CHARSET_UTF8);

        // Request properties cannot be set once the connection is open, so every header must be
        // added before this line.
        httpUrlConnection.connect();

        StringBuilder sb = new StringBuilder();

        // For example, {a: "x y", b: null, c: 1} gives "a=x+y&c=1", with pairs in HashMap order.
        // Only the values pass through URLEncoder; the keys are appended as given.
        for (Map.Entry<String, Object> entry : this.parameterMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue().toString(), CHARSET_UTF8));
        }

        String parameters = sb.toString();
        Logger.getLogger().d(TAG, "parameters: " + parameters);

        // The writer uses the default charset. URL-encoded values are plain ASCII, so only the raw
        // keys could depend on it.
        PrintWriter pw = new PrintWriter(httpUrlConnection.getOutputStream());
        pw.print(parameters);
        pw.flush();
        // Closing the writer closes the output stream and completes the body before the handler
        // reads the response.
        pw.close();

        // With a null handler the request is sent, nothing is read, and nothing is returned.
        if (handler != null) {
            handler.handle(httpUrlConnection);
        }
    }

    /**
     * Called after the request body is written. An implementation reads the status code and
     * response stream and keeps the result for a getter.
     */
    public interface ResponseHandler {
        public void handle(HttpURLConnection httpConnection) throws Exception;
    }

    public static class StringResponseHandler implements ResponseHandler {

        private String content;

        @Override
        public void handle(HttpURLConnection httpConnection) throws Exception {
            // getResponseCode waits for the response. Only exactly 200 counts, so even other 2xx
            // codes leave content null.
            int code = httpConnection.getResponseCode();
            if (HTTP_STATUS_SUCCESS == code) {
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                try {
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines.
                    for (String inputLine; (inputLine = in.readLine()) != null;) {
                        sb.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                content = sb.toString();
                Logger.getLogger().d(TAG, "Response: " + content);
            }
            else {
                Logger.getLogger().d(TAG, "error code: " + code);
            }
        }

        public String getContent() {
            return content;
        }
    }

    public static class JSONResponseHandler implements ResponseHandler {

        private JSONObject json;

        @Override
        public void handle(HttpURLConnection httpConnection) throws Exception {
            int code = httpConnection.getResponseCode();
            if (HTTP_STATUS_SUCCESS == code) {
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                try {
                    for (String inputLine; (inputLine = in.readLine()) != null;) {
                        sb.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                String content = sb.toString();
                Logger.getLogger().d(TAG, "Response: " + content);

                // A body that is not a JSON object makes this throw, and the exception propagates
                // out of doHttpPost.
                json = new JSONObject(content);
            }
            else {
                Logger.getLogger().d(TAG, "error code: " + code);
            }
        }

        public JSONObject getContent() {
            return json;
        }
    }

    public static class ByteResponseHandler implements ResponseHandler {

        private static final int BUFFER_SIZE = 1024;

        private byte[] content;

        @Override
        public void handle(HttpURLConnection httpConnection) throws Exception {
            int code = httpConnection.getResponseCode();
            if (HTTP_STATUS_SUCCESS == code) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] data = new byte[BUFFER_SIZE];
                InputStream is = httpConnection.getInputStream();
                try {
                    int size;
                    // Reads up to BUFFER_SIZE bytes per pass until read returns -1 at end of
                    // stream.
                    while ((size = is.read(data, 0, BUFFER_SIZE)) != -1) {
                        os.write(data, 0, size);
                    }
                } finally {
                    is.close();
                }
                content = os.toByteArray();
            }
            else {
                Logger.getLogger().d(TAG, "error code: " + code);
            }
        }

        public byte[] getContent() {
            return content;
        }
    }

    public static boolean isConnectNetwork(Activity activity){
        ConnectivityManager connectivityManager=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result depends only on whether some active network exists, not on its connected
        // state. Querying it requires the ACCESS_NETWORK_STATE permission.
        NetworkInfo net=connectivityManager.getActiveNetworkInfo();
        if(net!=null)
            return true;
        else
            return false;

    }

}
