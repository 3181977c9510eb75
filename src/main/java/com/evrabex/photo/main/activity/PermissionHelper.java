package com.evrabex.photo.main.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import permission.request.PermissionRequest;

/**
 * Saving needs the storage permission: with it the save goes on at once; without it Android is
 * asked for it, after the activity's rationale where Android asks for one, and the save goes on
 * once it is granted.
 */
public class PermissionHelper {
    private static final int REQUEST_SAVE = 1;
    private static final String[] PERMISSIONS_SAVE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int pendingAction;

    public static void saveWithPermissionCheck(final FrameEditorActivity activity, int action) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSIONS_SAVE[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(action);
            return;
        }
        pendingAction = action;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS_SAVE[0])) {
            activity.showPermissionRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_SAVE, REQUEST_SAVE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_SAVE, REQUEST_SAVE);
        }
    }

    public static void onRequestPermissionsResult(FrameEditorActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_SAVE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.onSaveClicked(pendingAction);
        }
    }
}
