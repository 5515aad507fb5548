/*
 * Persists data in three ways: Java serialization of one object into an app-private internal file,
 * reading that object back, and copying a stream into a file under the external files directory.
 * Each method logs its I/O errors instead of throwing them and closes its stream in finally.
 * Callers must judge success from the return value or from the file itself.
 */
package com.galnovan.fifaweekly.helper;

import android.content.Context;
import android.util.Log;

import com.galnovan.fifaweekly.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PersistenceHelper {

    private static final String TAG = "LocalPersistence";

    /**
     * MODE_PRIVATE replaces any existing file of that name, and only this app can read the file.
     * The object and everything it references must be Serializable; otherwise writeObject throws
     * an IOException, which is logged here.
     */
    public static void writeToObject(Object object, String filename) {

        ObjectOutputStream objectOut = null;
        try {
            FileOutputStream fileOut = BaseHelper.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            // The object stream's buffered bytes are flushed to the file, then forced to disk,
            // before success is logged; a failed write is caught below.
            objectOut.flush();
            fileOut.getFD().sync();
            if (BaseHelper.isDebugMode()) {
                Log.d(TAG, "Succesfull serialization");
            }

        } catch (IOException e) {
            Log.e(TAG, "Error has happened in output serialization - " + e.getMessage());
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null on any logged failure and also when the stored object was null, so null alone
     * does not say which happened. The caller casts the result to the type it expects.
     */
    public static Object readObject(String filename) {
        ObjectInputStream objectIn = null;
        Object object = null;
        try {
            FileInputStream fileIn = BaseHelper.getContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();
            if (BaseHelper.isDebugMode()) {
                Log.d(TAG, "Successful deserialization");
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: While reading the object - " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: While reading the object - " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException: While reading the object - " + e.getMessage());
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                }
            }
        }
        return object;
    }

    /**
     * Copies the stream in 1 KB chunks to externalFilesDir/filePath/fileName, creating folders as
     * needed and overwriting any existing file. Failures are only logged. The file is closed
     * either way.
     */
    public static void writeInputStreamToFileWithFilePath(InputStream inputStream, String filePath, String fileName) {
        OutputStream os = null;
        try {
            File externalFilesPath = App.getAppContext().getExternalFilesDir(null);
            File folder = new File(externalFilesPath, filePath);
            File file = new File(folder, fileName);
            // Folders are created before the stream opens, because FileOutputStream does not
            // create missing parent directories.
            folder.mkdirs();

            os = new FileOutputStream(file);

            byte[] data = new byte[1024];
            int count;
            // The input stream is read to its end but not closed here; it stays owned by the
            // caller.
            while ((count = inputStream.read(data)) != -1) {
                os.write(data, 0, count);
            }
            os.flush();
        } catch (Exception e) {
            // Some exceptions carry no message, so the file name is logged instead.
            Log.d(TAG, e.getMessage() == null ? "Error happened while writing " + fileName : e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
