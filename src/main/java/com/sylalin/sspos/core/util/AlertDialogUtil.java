/*
 * Shows modal alert dialogs. Each shorter overload fills in defaults and delegates to the full
 * method: no title, a positive button labelled with the confirm string from resources, and no
 * negative button. The full method builds, locks, shows and returns the dialog.
 */
package com.sylalin.sspos.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.sylalin.sspos.core.R;

public class AlertDialogUtil {
    public static Dialog show(Context ctx, final String message) {
        return show(ctx, null, message, ctx.getString(R.string.confirm), null, null, null);
    }

    public static Dialog show(Context ctx, final String message, DialogInterface.OnClickListener onClickListener) {
        return show(ctx, null, message, ctx.getString(R.string.confirm), onClickListener, null, null);
    }

    public static Dialog show(Context ctx, final String title, final String message) {
        return show(ctx, title, message, ctx.getString(R.string.confirm), null, null, null);
    }

    public static Dialog show(Context ctx, final String title, final String message, DialogInterface.OnClickListener onClickListener) {
        return show(ctx, title, message, ctx.getString(R.string.confirm), onClickListener, null, null);
    }

    public static Dialog show(Context ctx, final String title, final String message, final String strPositiveText,
                              DialogInterface.OnClickListener onPositiveButtonClick) {
        return show(ctx, title, message, strPositiveText, onPositiveButtonClick, null, null);
    }

    /**
     * A null title or button text leaves that part out. A present button with a null listener is
     * still added and simply closes the dialog when clicked.
     */
    public static Dialog show(Context ctx, final String title, final String message, final String strPositiveText, DialogInterface.OnClickListener onPositiveButtonClick,
                              final String strNegativeText, DialogInterface.OnClickListener onNegativeButtonClick) {
        // Without a context nothing is built and the caller gets null, so the returned dialog must
        // be null-checked.
        if (ctx == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (strPositiveText != null) {
            builder.setPositiveButton(strPositiveText, onPositiveButtonClick);
        }
        if (strNegativeText != null) {
            builder.setNegativeButton(strNegativeText, onNegativeButtonClick);
        }

        Dialog dl = builder.create();
        // With both flags off, neither the back key nor an outside tap closes the dialog, so only
        // a button can dismiss it.
        dl.setCanceledOnTouchOutside(false);
        dl.setCancelable(false);

        // On API 24 and above, the window's decor view goes to ExtFunc.setStickFullScreen before
        // the dialog is shown. A failure there is only printed, and the dialog still shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (dl.getWindow() != null && dl.getWindow().getDecorView() != null) {
                    ExtFunc.setStickFullScreen(dl.getWindow().getDecorView());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dl.show();

        return dl;
    }
}
