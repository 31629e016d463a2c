/*
 * Timber tree that sends each message to logcat with tags that end in the calling line number, and
 * appends it as one line to a text file whose name is built from the current date. From API 30 the
 * file lives under the app's external files folder and is copied after every write into the public
 * Documents/SUMO folder; older releases write straight into that public folder. A static lock
 * serialises the file work of every instance of this class, and any exception is swallowed so
 * logging never fails the caller.
 */
package com.ixrinia.liberty.online.logger;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.common.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class DebugTree extends Timber.DebugTree {


    /**
     * Static, so all instances share it; it also guards mDateFormat, since SimpleDateFormat is not
     * thread-safe.
     */
    private static final Object mLock = new Object();

    /**
     * Returns the name last built in log, or the one built when the class loaded if nothing has
     * been logged yet.
     */
    public static String getFileName() {
        return mFileName;
    }

    private static String mFileName = "log-" + Constants.LOG_FILE_NAME_FORMAT.format(new Date()) + ".txt";
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.US);



    /**
     * Appends the line number to the default tag.
     */
    @Override
    protected String createStackElementTag(@NonNull StackTraceElement element) {
        return super.createStackElementTag(element) + " - " + element.getLineNumber();
    }

    /**
     * Writes a log message to logcat and appends it to the log file.
     *
     * @param priority Log level. See {@link Log} for constants.
     * @param tag      Explicit or inferred tag. May be {@code null}.
     * @param message  Formatted log message.
     * @param t        Accompanying exception. May be {@code null}.
     */
    @SuppressLint("LogNotTimber")
    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        try {
            // Only VERBOSE, DEBUG and INFO are raised, and only on two manufacturer names; WARN
            // and above pass through unchanged.
            int priorityToLog = priority;
            /*Low levels are raised to ERROR on these manufacturers*/
            if (Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("samsung")) {
                if (priority == Log.VERBOSE || priority == Log.INFO || priority == Log.DEBUG) {
                    priorityToLog = Log.ERROR;
                }
            }

            // The possibly raised priority affects only logcat; the file line below records no
            // priority at all.
            super.log(priorityToLog, tag, message, t);

            synchronized (mLock) {

                // Rebuilt on every call, so writing moves to a new file once the formatted date
                // changes.
                mFileName = "log-" + Constants.LOG_FILE_NAME_FORMAT.format(new Date()) + ".txt";

                // Setup the file of external storage.
                File dir;
                // On API 30 and later the app-specific external folder is used, which needs no
                // storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    String filesPath = SumoProgram.getAppContext1.getExternalFilesDir(null) + "/SUMO";
                    dir = new File(filesPath);
                } else {
                    String filesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/SUMO";
                    dir = new File(filesPath);
                }

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                /*Write log*/
                File stageFile = new File(dir, mFileName);
                if (!stageFile.exists()) {
                    try {
                        stageFile.createNewFile();
                    } catch (Exception e) {
                        String val = e.getMessage() + "--" + e.getStackTrace();
                    }
                }

                BufferedWriter writer = null;
                try {
                    // Opened in append mode and closed per call, so each message is flushed to the
                    // file before the next one.
                    writer = new BufferedWriter(new FileWriter(stageFile, true));

                    // Layout: timestamp, tag, " : ", message, then " : " and the throwable's
                    // message when there is one; a null tag is written as "null".
                    writer.append(mDateFormat.format(new Date()))
                            .append(" ").append(tag)
                            .append(" : ").append(message);

                    if (t != null) {
                        writer.append(" : ").append(t.getMessage());
                    }

                    writer.newLine();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                /*copy to public folder*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The whole staging file is copied after each write; FileOutputStream
                    // truncates the target, so the public copy always mirrors the staging file.
                    String filesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsoluteFile() + "/SUMO/";

                    File newDir = new File(filesPath);
                    if (!newDir.exists()) {
                        newDir.mkdir();
                    }

                    try {
                        File source = new File(stageFile.getAbsolutePath());
                        if (source.exists()) {
                            try (FileChannel src = new FileInputStream(source).getChannel();
                                 FileChannel dst = new FileOutputStream(newDir.getPath() + "/" + mFileName).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Swallowing here keeps a storage failure from reaching the code that logged.
            e.printStackTrace();
        }
    }

}
