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

            String ret = "";

            try {
                InputStream inputStream = context.getAssets().open(fileName);

                if (inputStream != null) {

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    char[] data = new char[inputStream.available()];
                    inputStreamReader.read(data);
                    inputStream.close();
                    ret = new String(data);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }
    }
}
