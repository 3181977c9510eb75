package com.evrabex.photo.g;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import anniversary.picture.frames.R;

public class DialogUtil {
    /**
     * The title is a String but the message is a string resource id. OK dismisses the dialog and
     * then calls onConfirm. Cancel only dismisses, so the listener is never told about it.
     */
    public static void showConfirmDialog(final Context context, String title, int message, final OnConfirmListener onConfirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.a(title);
        builder.b(message);
        builder.a(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                onConfirmListener.onConfirm();
            }
        });
        builder.b(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.c();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
