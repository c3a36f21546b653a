/*
 * Chains two platform confirmation dialogs: the second is built only after the first one's action
 * button is pressed, and only the second one's action reaches onConfirm. Both dialogs share the
 * one listener, which setListener must supply before any button is pressed or either dialog is
 * cancelled.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.R;

/**
 * Asks twice before an action: the first prompt, then the second. Confirming both calls
 * onConfirm; backing out of either calls onCancel.
 */
public class DoubleCheckDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    private final String firstPrompt;
    private final String secondPrompt;
    private final String actionName;
    private ConfirmListener listener;

    public DoubleCheckDialog(Context context, String firstPrompt, String secondPrompt,
                             String actionName) {
        this.context = context;
        this.firstPrompt = firstPrompt;
        this.secondPrompt = secondPrompt;
        this.actionName = actionName;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Nesting the second ask inside the first one's Runnable keeps the order, so backing out of
     * the first means the second never appears.
     */
    public void show() {
        ask(firstPrompt, new Runnable() {
            @Override
            public void run() {
                ask(secondPrompt, new Runnable() {
                    @Override
                    public void run() {
                        listener.onConfirm();
                    }
                });
            }
        });
    }

    /**
     * Each call builds and shows a fresh dialog, and nothing here keeps a reference to it.
     */
    private void ask(String prompt, final Runnable onAction) {
        // Used by the negative button; the OnCancelListener below covers back presses and other
        // cancels, which skip the buttons.
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        };
        new android.app.AlertDialog.Builder(context)
                .setMessage(prompt)
                .setPositiveButton(actionName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAction.run();
                    }
                })
                .setNegativeButton(R.string.common_lang_cancel, cancel)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
