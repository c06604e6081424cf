package com.elretia.commonlibrary.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 文件读写
 */
public class FileUtils {

    /**
     * 按指定编码读取整个文件; 文件不存在或读取失败时返回 null.
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), charsetName);
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
            return content;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 以 UTF-8 写入文件, append 为 true 时追加; 上级目录要已经存在 (见 makeFolders).
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(filePath, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * 创建文件所在的目录 (filePath 是文件路径, 不是目录)
     */
    public static boolean makeFolders(String filePath) {
        File folder = new File(filePath).getParentFile();
        return folder.isDirectory() || folder.mkdirs();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
