/*
 * Reads a byte stream to text as UTF-8, one line at a time.
 */
package com.mr.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertToString {

    /**
     * Reads the whole stream as text.
     */
    public static String convertStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        // Closing the reader at the end of the try also closes the given stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // trim drops the final "\n" and any whitespace at either end; after an IOException the
        // text read so far is still returned.
        return sb.toString().trim();
    }
}
