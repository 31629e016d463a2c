/*
 * Maps a plain file name to a File under the part's folder, then reads or writes it there. Text is
 * appended as timestamped lines, read back whole as UTF-8 or deleted, and images are stored and
 * loaded as PNG. Every method goes through file(), which creates the folder on each call. Read and
 * write errors are printed and swallowed, so callers get "" or no change rather than an exception.
 */
package com.gartenix.liberty.online.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartenix.liberty.online.Program;
import com.gartenix.liberty.online.Shared.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The part's files (the "Store Log" log, the error file, the utility logo) in the folder
 * Constants.APP_FOLDER: in app-private storage when Constants.IS_LOG_IN_INTERNAL, else in the
 * app's external files directory.
 */
public class FileOperation {

    private final Context context;

    public FileOperation(Context context) {
        // Falls back to the Application context; if that is also unset, context stays null and
        // file() has no base directory.
        this.context = context != null ? context : Program.getContext();
    }

    private File file(String name) {
        File base = null;
        if (context != null) {
            base = Constants.IS_LOG_IN_INTERNAL ? context.getFilesDir() : context.getExternalFilesDir(null);
            // External storage can be unavailable, making getExternalFilesDir return null; private
            // storage is used then.
            if (base == null) {
                base = context.getFilesDir();
            }
        }
        // With a null base this is a relative path named only by Constants.APP_FOLDER.
        File folder = new File(base, Constants.APP_FOLDER);
        // The result is ignored; on a folder that already exists mkdirs just returns false.
        folder.mkdirs();
        return new File(folder, name);
    }

    /**
     * Appends one timestamped line.
     */
    public void saveStringData(String fileName, String text) {
        // Day-month-year with 24-hour time, formatted in the US locale so the digits stay ASCII
        // whatever the device language.
        String stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        // The true flag opens for append, so each call adds a line and the file keeps growing
        // until clearFile deletes it.
        try (FileWriter writer = new FileWriter(file(fileName), true)) {
            writer.write(stamp + " : " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readStringData(String fileName) {
        File f = file(fileName);
        if (!f.exists()) {
            // A file never written reads as empty rather than failing.
            return "";
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void clearFile(String fileName) {
        // Deleting a file that does not exist changes nothing; the next save creates it afresh.
        file(fileName).delete();
    }

    public void saveImage(String fileName, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file(fileName))) {
            // Any existing file is overwritten; PNG is lossless, so the quality value has no
            // effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved image, or null when none is saved.
     */
    public Bitmap getImageBitmap(String fileName) {
        File f = file(fileName);
        // decodeFile itself gives null for a file that does not decode as an image.
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }
}
