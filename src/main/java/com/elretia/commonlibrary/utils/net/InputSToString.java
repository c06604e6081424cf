/*
 * Reads a whole stream into a String line by line and closes the stream afterwards; a null stream
 * gives an empty string.
 */
package com.elretia.commonlibrary.utils.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputSToString {
    public static String convertStreamToString(InputStream is) {
        if(is == null) {
            return "";
        }
        // No charset is given, so bytes are decoded with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and each line gets "\n", so "a\r\nb" becomes
                // "a\nb\n"; an IOException returns the text read so far.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
