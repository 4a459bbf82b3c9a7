package com.evtavan.konglinggu.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * ProgressDialog cached per activity class name. The back key is swallowed when the dialog is not
 * cancelable.
 */
public class LoadingDialog extends ProgressDialog {
    private static Map<String, LoadingDialog> instances = new HashMap<String, LoadingDialog>();

    private boolean cancelable;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
    }

    /**
     * Keyed by getLocalClassName, one dialog per activity class. A new instance of the class, such
     * as a recreated activity, gets a new dialog of its own. Dialogs created here are always
     * cancelable.
     */
    public static LoadingDialog getInstance(Activity activity) {
        String name = activity.getLocalClassName();

        synchronized (instances) {
            if (!instances.containsKey(name) || instances.get(name).getOwnerActivity() != activity) {
                instances.put(name, new LoadingDialog(activity, true));
                instances.get(name).setOwnerActivity(activity);
            }

            return instances.get(name);
        }
    }

    public void showMessage(String message) {
        showMessageWithListener(message, null);
    }

    /**
     * A null listener leaves any earlier cancel listener in place. Exceptions from setMessage or
     * show are logged and not rethrown.
     */
    public void showMessageWithListener(String message, DialogInterface.OnCancelListener listener) {

        try {
            setMessage(message);

            if (listener != null) {
                setOnCancelListener(listener);
            }

            show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // Cancels, which tells the cancel listener and dismisses, then empties the whole cache.
        // The next getInstance for any activity builds a new dialog.
        try {
            super.cancel();
            instances.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a dialog built with cancelable false blocks back. Every other key goes to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
