/*
 * Shows a confirm dialog with OK and Cancel buttons. OK dismisses it and then calls onConfirm,
 * while Cancel only dismisses, so the listener hears nothing on cancel. The title is passed as
 * text and the message as a string resource id.
 */
package com.evrabex.photo.g;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import anniversary.picture.frames.R;

public class DialogUtil {
    public static void showConfirmDialog(final Context context, String title, int message, final OnConfirmListener onConfirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Called without a null check, so onConfirmListener must not be null.
                onConfirmListener.onConfirm();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
