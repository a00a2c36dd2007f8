/*
 * Shows the dialog_loading layout without a title and turns off both the back key and outside
 * touches, so it closes only when code calls dismiss; that single dismiss hook then passes the
 * event on to an optional DismissListener.
 */
package app.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import hd.background.wallpaper.theme.R;

/**
 * A plain "loading" dialog shown while a download runs. It cannot be cancelled by the user; the
 * download result dismisses it.
 */
public class LoadingDialog extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is read at dismiss time, so a listener set after construction, or
                // replaced later, is the one called; null means nothing is called.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
