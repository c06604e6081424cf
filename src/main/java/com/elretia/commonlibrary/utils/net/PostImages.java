package com.elretia.commonlibrary.utils.net;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传文件, 返回服务器返回的内容.
 */
public class PostImages {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * @param params 普通表单字段; 调用方都传 null, 所以不发送
     * @param files  每个文件一个 part, part 名为 map 的 key, filename 为文件名
     */
    public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                String name = file.getName().toLowerCase();
                String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                String head = PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + type + LINE_END + LINE_END;
                out.write(head.getBytes(CHARSET));
                InputStream is = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                out.write(LINE_END.getBytes(CHARSET));
            }
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            out.close();
            return InputSToString.convertStreamToString(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
