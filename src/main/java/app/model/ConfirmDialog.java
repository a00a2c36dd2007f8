/*
 * Builds a titleless dialog from the dialog_confirm layout and keeps its message view and two
 * buttons for the setters; the dialog never dismisses itself, so a button without a listener
 * leaves it open.
 */
package app.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hd.background.wallpaper.theme.R;

/**
 * A message with a primary (OK) and a secondary (Cancel) button; the caller decides what each
 * button does, including dismissing the dialog.
 */
public class ConfirmDialog extends Dialog {

    private TextView messageView;
    private Button primaryButton;
    private Button secondaryButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView; Android throws if it is
        // asked for after the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // Views are looked up once here; the setters rely on the layout having these ids, since
        // findViewById gives null for a missing one.
        messageView = (TextView) findViewById(R.id.screens_confirm_message);
        primaryButton = (Button) findViewById(R.id.screens_confirm_primary);
        secondaryButton = (Button) findViewById(R.id.screens_confirm_secondary);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPrimaryClickListener(View.OnClickListener listener) {
        primaryButton.setOnClickListener(listener);
    }

    public void setSecondaryClickListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
    }
}
