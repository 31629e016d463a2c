/*
 * Appends timestamped text records to log files. The public saveStringData routes to the
 * external-storage writer with timestamping and append on, which resolves the file under a fixed
 * external-storage folder. A separate private writer appends UTF-8 bytes to a file in the app's
 * private storage through the Context kept from construction.
 */
package com.ixrinia.liberty.online.common;

import android.content.Context;
import android.os.Environment;

import com.ixrinia.liberty.online.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FileOperation {

    private final Context context;

    public FileOperation(Context ctx) {
        context = ctx;
    }
    private void saveStringData_External(String fileName, String data) {
        saveStringData_External(fileName, data, true, true);
    }
    private void saveStringData_Internal(String fileName, String data) {
        saveStringData_Internal(fileName, data, true);
    }

    public void saveStringData(String logFileName, String dataToSave) {
        saveStringData_External(logFileName, dataToSave);
    }

    private void saveStringData_External(String outputFileName, String stringData, boolean addTimeStamp, boolean append) {
        try {

            File file;
            String storagePath = "", logFileFullName;
            // If this folder is missing, storagePath stays empty and the bare file name becomes a
            // path relative to the process working directory; the folder is never created here.
            File externalDirectoryPath = new File(Environment.getExternalStorageDirectory(), "SumoApp");

            if (externalDirectoryPath.exists()) {
                storagePath = externalDirectoryPath.getPath() + "/";
            }
            logFileFullName = storagePath + outputFileName;

            file = new File(logFileFullName);

            if (!file.exists()) {
                // An IOException here, such as a missing parent folder, jumps to the outer catch,
                // so nothing is written.
                file.createNewFile();
            }
            if (addTimeStamp) {
                String timeStamp = Utils.formatDateTime(new Date());
                // The record becomes "<timestamp> : <data>" followed by LINE_SEPARATOR, and
                // println then adds the platform line terminator.
                stringData = timeStamp + " : " + stringData + Constants.LINE_SEPARATOR;
            }

            // FileWriter uses the platform default charset. With append true, text is added at the
            // end; false would truncate the file. The try-with-resources closes all three writers,
            // innermost first.
            try (FileWriter fileWriter = new FileWriter(file, append);
                 BufferedWriter writer = new BufferedWriter(fileWriter);
                 PrintWriter printWriter = new PrintWriter(writer)) {
                printWriter.println(stringData);
                printWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception exception) {
            // Every failure is printed and swallowed, so callers get no signal that the record was
            // lost.
            exception.printStackTrace();
        }
    }

    private void saveStringData_Internal(final String fileName,final String data,final boolean addTimeStamp) {
        FileOutputStream inputStream = null;
        try {
            // MODE_APPEND keeps earlier content and creates the file in the app's private files
            // directory if it is absent.
            inputStream =
                    context.openFileOutput(fileName, Context.MODE_APPEND);

            String finalData = data;
            if (addTimeStamp) {
                String timeStamp = Utils.formatDateTime(new Date());
                finalData = timeStamp + " : " + finalData + Constants.LINE_SEPARATOR;
            }
            // Encodes explicitly as UTF-8, unlike the external writer, which relies on the
            // platform default.
            inputStream.write(finalData.getBytes(StandardCharsets.UTF_8));
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream even when writing fails; closing a
            // FileOutputStream again after the close above has no effect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
