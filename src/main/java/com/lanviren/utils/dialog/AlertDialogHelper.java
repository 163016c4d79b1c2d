/*
 * Wraps AlertDialog so that the game's calls can chain, since each setter returns the same dialog.
 */
package com.lanviren.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with a message and one button. It keeps the id that the game gave it, so that the
 * button's listener can hand it back.
 */
public class AlertDialogHelper extends AlertDialog {
    /**
     * This is 0 until setType is called; the dialog only stores it.
     */
    private int buttonId;

    public AlertDialogHelper(Context context) {
        super(context);
    }

    public AlertDialogHelper setType(int id) {
        buttonId = id;
        return this;
    }

    public int getButtonId() {
        return buttonId;
    }

    public AlertDialogHelper setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    /**
     * The listener goes on the positive button; a later call replaces it.
     */
    public AlertDialogHelper setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }
}
