/*
 * Dialog fragment whose dismissSafely skips dismiss when no FragmentManager is attached.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.support.v4.app.DialogFragment;

public class DialogFragmentEx extends DialogFragment {

    public void dismissSafely() {
        if (getFragmentManager() != null) {
            dismiss();
        }
    }

}
