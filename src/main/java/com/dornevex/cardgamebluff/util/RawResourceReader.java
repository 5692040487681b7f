/*
 * Reads a raw resource through the context line by line and returns it as one string; an
 * IOException becomes a RuntimeException naming the resource id.
 */
package com.dornevex.cardgamebluff.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a raw resource, such as a shader's source, as text.
 */
public class RawResourceReader {

    public static String readTextFileFromRawResource(final Context context, final int resourceId) {
        final StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resourceId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back and the result ends
                // with one unless the resource is empty.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read raw resource " + resourceId, e);
        }
        return body.toString();
    }
}
