package com.peltaria.callrecorder;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

/** Finds the dialogs that a screen shows. */
public final class ShadowDialogs {

    private ShadowDialogs() {
    }

    /** The five-star rate dialog is showing. */
    public static boolean rateDialogShown(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(R.id.rate_5star_dialog_ok_sure) != null;
    }
}
