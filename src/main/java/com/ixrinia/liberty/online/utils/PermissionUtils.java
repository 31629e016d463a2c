package com.ixrinia.liberty.online.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.IPermissionResultCallback;
import com.ixrinia.liberty.online.common.Shared;

import java.util.ArrayList;

/**
 * Asks for runtime permissions on behalf of an activity that implements IPermissionResultCallback
 * and reports the outcome to it: all granted, some granted, denied, or denied for good ("never ask
 * again"). When the user denies a permission the system would still ask about, the rationale is
 * shown and the request can be made again.
 */
public class PermissionUtils {

    private final Activity currentActivity;
    private final IPermissionResultCallback permissionResultCallback;

    private ArrayList<String> permissionList = new ArrayList<>();
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();
    private String dialogContent = "";
    private int reqCode;

    public PermissionUtils(Activity activity) {
        this.currentActivity = activity;
        // The activity must implement IPermissionResultCallback; if it does not, this cast throws
        // ClassCastException when the helper is constructed, not later when a result arrives.
        this.permissionResultCallback = (IPermissionResultCallback) activity;
    }

    /**
     * Requests those of the permissions not yet granted; reports PermissionGranted at once when
     * all are.
     */
    public void check_permission(ArrayList<String> permissions, String dialog_content, int request_code) {
        // These are kept so that the rationale dialog's retry can repeat the same request and
        // onRequestPermissionsResult can match its request code.
        this.permissionList = permissions;
        this.dialogContent = dialog_content;
        this.reqCode = request_code;

        if (checkAndRequestPermissions(permissions, request_code)) {
            permissionResultCallback.PermissionGranted();
        }
    }

    /**
     * Requests only the permissions not yet granted. Returns true when nothing had to be asked; an
     * empty list counts as all granted.
     */
    private boolean checkAndRequestPermissions(ArrayList<String> permissions, int request_code) {
        // This list is replaced on every check, so the partial/denied comparison in the result
        // handler measures against the last request only.
        listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(currentActivity,
                    listPermissionsNeeded.toArray(new String[0]), request_code);
            // The outcome arrives later through the activity's onRequestPermissionsResult, so
            // nothing is reported here.
            return false;
        }
        return true;
    }

    /**
     * Called from the activity's onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different code belongs to another request of the activity. An empty result means the
        // request was interrupted. Neither is reported.
        if (requestCode != reqCode || grantResults.length == 0) {
            return;
        }

        final ArrayList<String> pendingPermissions = new ArrayList<>();
        // Both bounds are checked so that arrays of unequal length never index past either one.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permissions[i]);
            }
        }

        if (pendingPermissions.isEmpty()) {
            permissionResultCallback.PermissionGranted();
            return;
        }

        // One pending permission that may still be asked is enough to offer the rationale.
        // NeverAskAgain is reported only when none can be asked.
        boolean showRationale = false;
        for (String permission : pendingPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission)) {
                showRationale = true;
                break;
            }
        }

        if (showRationale) {
            // The user may still be asked again: explain why and offer to ask once more.
            Shared.showAlertDialog(currentActivity, dialogContent,
                    currentActivity.getString(R.string.ok), currentActivity.getString(R.string.cancel),
                    true, false,
                    new Runnable() {
                        @Override
                        public void run() {
                            // This asks again with the original list; permissions granted in the
                            // meantime are filtered out by checkAndRequestPermissions.
                            check_permission(permissionList, dialogContent, reqCode);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Fewer pending than requested means at least one was granted. For
                            // example, 3 requested with 1 denied gives PartialPermissionGranted,
                            // and 3 requested with 3 denied gives PermissionDenied.
                            if (pendingPermissions.size() < listPermissionsNeeded.size()) {
                                permissionResultCallback.PartialPermissionGranted();
                            } else {
                                permissionResultCallback.PermissionDenied();
                            }
                        }
                    });
        } else {
            // After a denial, no rationale for any pending permission means the system will not
            // show the request again.
            permissionResultCallback.NeverAskAgain();
        }
    }
}
