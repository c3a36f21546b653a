/*
 * Builder collects a message and up to six labelled buttons into one dialog, and onCreate turns
 * them into views, so everything set before the dialog is first shown takes effect there. Each
 * slot index from 0 to 5 ties together a view id, a label, a listener and the which code passed
 * back, held in parallel arrays.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.R;

/**
 * A message with up to six buttons: positive, negative and neutral, each in two variants that
 * stand as separate buttons. A button closes the dialog, then calls its listener, if any.
 */
public class AlertDialog extends Dialog {

    private static final int[] BUTTON_IDS = {R.id.dialog_positive, R.id.dialog_negative,
            R.id.dialog_neutral, R.id.dialog_positive2, R.id.dialog_negative2,
            R.id.dialog_neutral2};
    /**
     * Slots 3 to 5 report the same which codes as slots 0 to 2, so a shared listener can't tell a
     * button from its second variant by which alone.
     */
    private static final int[] WHICH = {DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL};

    private CharSequence message;
    /**
     * A label of 0 marks an unused slot, and onCreate leaves that slot's button untouched.
     */
    private final int[] labels = new int[BUTTON_IDS.length];
    private final DialogInterface.OnClickListener[] listeners =
            new DialogInterface.OnClickListener[BUTTON_IDS.length];

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_alert_dialog);
        // Pushes any message that Builder set earlier into the view, which now exists.
        setMessage(message);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            Button button = findViewById(BUTTON_IDS[i]);
            if (labels[i] == 0) {
                continue;
            }
            // Copied into a final local so that each click handler keeps its own slot.
            final int index = i;
            button.setText(labels[i]);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and a button with no
                    // listener only closes the dialog.
                    dismiss();
                    if (listeners[index] != null) {
                        listeners[index].onClick(AlertDialog.this, WHICH[index]);
                    }
                }
            });
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        TextView view = findViewById(R.id.dialog_message);
        // When the view is not there yet, the field alone holds the message until onCreate applies
        // it.
        if (view != null) {
            view.setText(message);
        }
    }

    /**
     * Every setter writes straight into the one dialog made in the constructor, so create returns
     * that same instance each time it is called.
     */
    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(dialog.getContext().getText(messageId));
        }

        /**
         * Setting the same slot again replaces its label and listener, and a textId of 0 leaves
         * the slot unused.
         */
        private Builder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
            dialog.labels[index] = textId;
            dialog.listeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(0, textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(1, textId, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(2, textId, listener);
        }

        public Builder setPositiveButton2(int textId, DialogInterface.OnClickListener listener) {
            return setButton(3, textId, listener);
        }

        public Builder setNegativeButton2(int textId, DialogInterface.OnClickListener listener) {
            return setButton(4, textId, listener);
        }

        public Builder setNeutralButton2(int textId, DialogInterface.OnClickListener listener) {
            return setButton(5, textId, listener);
        }

        public AlertDialog create() {
            return dialog;
        }
    }
}
