/*
 * Shows a spinner layout with no title and a message that can be set before or after the dialog is
 * created, and sends the back key to a callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import app.R;

/**
 * A spinner with a message. Back goes to the cancel callback, when one is set, even while the
 * dialog is not cancelable.
 */
public class ProgressDialog extends Dialog {

    public interface CancelCallback {
        void onBack();
    }

    private String message;
    private CancelCallback cancelCallback;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_progress_dialog);
        // Applies a message that was set before the view existed.
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        TextView view = findViewById(R.id.dialog_message);
        // The view is null before onCreate, and the field then carries the message over.
        if (view != null) {
            view.setText(message);
        }
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void onBackPressed() {
        // With a callback set, back neither dismisses nor cancels the dialog, and the callback
        // decides what happens.
        if (cancelCallback != null) {
            cancelCallback.onBack();
        } else {
            super.onBackPressed();
        }
    }
}
