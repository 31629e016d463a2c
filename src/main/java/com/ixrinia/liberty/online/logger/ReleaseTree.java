/*
 * Timber tree for release builds that drops VERBOSE, DEBUG and INFO and sends the rest to logcat,
 * splitting long messages into pieces logcat accepts. Each kept message is also appended whole as
 * one line to a text file named from the current date, in the app's external files folder from API
 * 30 and in public Documents/SUMO before that. A static lock serialises the file work, and every
 * exception is swallowed so logging never throws into the caller.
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
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {

    /**
     * Largest piece passed to a single logcat call; messages at or above this length take the
     * splitting path.
     */
    private static final int MAX_LOG_LENGTH = 4000;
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

    @SuppressLint("LogNotTimber")
    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        try {
            // Filtering happens before any output, so dropped levels reach neither logcat nor the
            // file.
            if (isLoggable(tag, priority)) {
                // Message is short enough, does not need to be broken into chunks
                if (message.length() < MAX_LOG_LENGTH) {
                    if (priority == Log.ASSERT) {

                        // ASSERT goes through Log.wtf, since Log.println does not give it that
                        // handling.
                        Log.wtf(tag, message);
                    } else {
                        Log.println(priority, tag, message);
                    }
                } else {
                    // Split by line, then ensure each line can fit into Log's maximum length.
                    for (int i = 0, length = message.length(); i < length; i++) {
                        // A line without a newline runs to the end: a 9000-character single line
                        // prints as pieces 0-4000, 4000-8000 and 8000-9000.
                        int newline = message.indexOf('\n', i);
                        newline = newline != -1 ? newline : length;
                        do {
                            int end = Math.min(newline, i + MAX_LOG_LENGTH);
                            String part = message.substring(i, end);
                            if (priority == Log.ASSERT) {

                                Log.wtf(tag, part);
                            } else {
                                Log.println(priority, tag, part);
                            }
                            // After the last piece i sits on the newline, and the loop's i++ skips
                            // that character so it is never printed.
                            i = end;
                        } while (i < newline);
                    }
                }

                synchronized (mLock) {

                    // Rebuilt on every kept call, so writing moves to a new file once the
                    // formatted date changes.
                    mFileName = "log-" + Constants.LOG_FILE_NAME_FORMAT.format(new Date()) + ".txt";

                    // Setup the file of external storage.
                    File dir;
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
                        // Opened in append mode and closed per call, so each message is flushed
                        // before the next one.
                        writer = new BufferedWriter(new FileWriter(stageFile, true));

                        // The file receives the full, unsplit message; a null tag is written as
                        // "null".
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
                }
            }
        } catch (Exception e) {
            // Swallowing here keeps a storage failure from reaching the code that logged.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Of Log's levels only WARN, ERROR and ASSERT pass this check.
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO;
    }
}
