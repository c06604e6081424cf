package com.elretia.commonlibrary.utils.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: 表单方式 POST / GET, 返回服务器返回的内容; 任何失败都返回 null.
 */
public class HttpClientUtils {

    private static final String CHARSET = "UTF-8";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public static String setAndroidHttpPost(String url, Map<String, ? extends Object> params) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            byte[] body = encodeParams(params).getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * params 可以为 null (不带参数的 POST)
     */
    public static String setHttpClientPost(String url, Map<String, String> params) {
        return setAndroidHttpPost(url, params);
    }

    public static String setAndroidHttpGet(String url, Map<String, ? extends Object> params) {
        try {
            String query = encodeParams(params);
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * name=value&name=value, 值用 URLEncoder 编码 (Des3 的 Base64 结果里有 + / = 和换行)
     */
    private static String encodeParams(Map<String, ? extends Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
            }
        }
        return sb.toString();
    }

    /**
     * 读取返回内容; HTTP 状态不是 2xx 时 getInputStream 抛出异常, 由调用处返回 null.
     */
    private static String readBody(HttpURLConnection conn) throws Exception {
        try {
            return InputSToString.convertStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
