/*
 * Reads a whole asset file through the given Context into a String. It returns null when the
 * Context is null, and an empty string when opening or reading the asset throws, because the
 * exception is only printed.
 */
package android.mmnet.mmodal.com.activeauthentication;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReader {
    public FileReader() {
    }

    public static String readFromFile(Context context, String fileName) {
        if (context == null) {
            return null;
        } else {

            // Stays empty unless the read loop finishes, so any failure returns "" rather than
            // null.
            String contents = "";

            try {
                InputStream inputStream = context.getAssets().open(fileName);

                if (inputStream != null) {

                    try {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    // available() is only a size hint, and the floor of 1 keeps the array
                    // non-empty when it reports 0; the loop keeps reading until -1 whatever the
                    // buffer size.
                    char[] data = new char[Math.max(inputStream.available(), 1)];
                    StringBuilder builder = new StringBuilder();
                    int count;
                    while ((count = inputStreamReader.read(data)) != -1) {
                        builder.append(data, 0, count);
                    }
                    contents = builder.toString();
                    } finally {
                        inputStream.close();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return contents;
        }
    }
}
