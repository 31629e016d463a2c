/*
 * Provides two database helpers. getLastConnectedDevice returns the device name from the stored
 * pairing record, or a string resource when there is none. copyDatabase copies the app's
 * sumoapp.db file into a Backup folder under the public Documents directory. The copy runs on a
 * background thread: it shows a progress message, pauses one second, checks the storage
 * permission, creates the folders, copies through file channels, and then either shows a
 * completion alert or dismisses the progress.
 */
package com.gartenix.liberty.online.Shared;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.gartenix.liberty.online.Comms.DBHelper;
import com.gartenix.liberty.online.R;
import com.gartenix.liberty.online.Utils.Utility;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DBManager {

    public static String getLastConnectedDevice(Context context) {
        IxriniaPairConnectInfoTable ixriniaBledeviceInfoTable = DBHelper.GetPairConnectInfoModel();
        // Falls back to the toolbar string when no record exists or its device name is empty after
        // nullToReplaceString.
        if (ixriniaBledeviceInfoTable != null && !Utility.nullToReplaceString(ixriniaBledeviceInfoTable.getConnectedDeviceName()).isEmpty()) {
            return ixriniaBledeviceInfoTable.getConnectedDeviceName();
        } else {
            return context.getString(R.string.toolbarConnectedDevice);
        }

    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void copyDatabase(final Activity activity) {
        try            {
        	// Holds the completion steps, dismissing progress and then showing the completed
        	// alert; it is called directly through run.run() on the worker thread and never
        	// started as a separate thread.
        	Runnable run=new Runnable() {
                @Override
                public void run() {
                    try {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity,activity.getString(R.string.completed));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
			};
			// The copy and the one-second sleep run off the caller's thread, so copyDatabase
			// returns as soon as start() is called.
			new Thread(new Runnable() {
			    @Override
			    public void run() {
		        try {
		            Shared.showProgressMessage(activity, activity.getString(R.string.processIng));
		            Thread.sleep(1000);
                    // Resolves the private path of sumoapp.db even when the file does not exist;
                    // the existence check comes later.
                    String dbFilePath = activity.getDatabasePath("sumoapp.db").getPath();
                    boolean copied = false;
		            // Without the permission, a denied alert appears, copied stays false, and the
		            // progress message is dismissed below.
		            if (Common.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

		                File appFolder = new File(sdCard, Constants.APP_FOLDER);
		                // The result of mkdirs is ignored; the dir.exists() check below is what
		                // decides whether copying goes ahead.
		                appFolder.mkdirs();

		                File dir = new File(appFolder, "Backup");

		                if (!dir.exists()) {
		                    Log.v("", String.format("Directory created : %s", dir.mkdir()));
		                }

		                // Checked again because mkdir may have failed; if the folder is still
		                // missing, nothing is copied and only the progress message is dismissed.
		                if (dir.exists()) {
		                    File dbFile = new File(dbFilePath);
		                    // A missing database file leaves copied false, so the progress message
		                    // closes with no alert.
		                    if (dbFile.exists()) {
		                        FileChannel src = new FileInputStream(dbFile).getChannel();
		                        // FileOutputStream truncates any earlier backup of the same name
		                        // before writing.
		                        FileChannel dst = new FileOutputStream(dir.getPath() + "/sumoapp.db").getChannel();
		                        try {
		                            dst.transferFrom(src, 0, src.size());
		                            copied = true;
		                        } catch (Exception e) {
		                            e.printStackTrace();
		                        } finally {
		                            src.close();
		                            dst.close();
		                        }
		                    }
		                }
		            }else{
		            	Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                    }
                     // Shows the completion alert only when the database file was copied.
                     if (copied) {
                         run.run();
                     } else {
                         Shared.dismissProgressMessage(activity);
                     }

		        } catch (Exception e) {
		            Shared.dismissProgressMessage(activity);
		            e.printStackTrace();
		            Utility.LogException(activity,e);
		        }
			        
		    }}).start();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.LogException(activity,e);
        }
    }

}
