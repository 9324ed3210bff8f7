/*
 * Saves one object per file in the app's private internal storage using Java serialization, and
 * reads it back. The object must be serializable; otherwise writeObject throws, and the error is
 * logged and swallowed. A read returns null when the context is null, the file is missing or
 * deserialization fails, and the failure is logged.
 */
package cc.dalrara.app.external.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtil {

    public static void saveDataToCache(Context context, String fileName, Object obj) {
        // With a null context or object nothing is written and nothing is logged, so any earlier
        // file stays in place.
        if (context == null || obj == null)
            return;
        File mDatabaseFile = new File(fileName);
        FileOutputStream fos = null;
        ObjectOutputStream oos;
        try {
            if (mDatabaseFile.exists()) {
                mDatabaseFile.delete();
            }
            // MODE_PRIVATE truncates an existing file, so the new object replaces the old data
            // rather than being appended.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            // Closing oos also closes fos, so the close in finally matters only when writeObject
            // or flush throws first.
            oos.close();
        } catch (Exception e) {
            MyLogger logger = MyLogger.getLogger("CacheUtil");
            logger.e("saveDataToCache file is :" + fileName + " " + e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Object getDataFromCache(Context context, String fileName) {
        if (context != null) {
            Object result = null;
            InputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(fileName);
                if (fis != null) {
                    ois = new ObjectInputStream(fis);
                    if (ois != null) {
                        // Callers cast the result themselves. A stored class that has changed
                        // incompatibly since saving fails here, and null is returned.
                        result = ois.readObject();
                        ois.close();
                        fis.close();
                    }
                }
            } catch (Exception e) {
                MyLogger logger = MyLogger.getLogger("CacheUtil");
                logger.e("exception name is :" + fileName + " " + e.toString());
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
        return null;
    }
}
