/*
 * Switches a list's empty area between a progress indicator and a text message, both looked up by
 * id under a root view.
 */
package jp.quadevex.nicoro;

import android.view.View;
import android.widget.TextView;

public class ListEmptyProgressManager {

    private View mViewProgress;
    private TextView mViewEmptyText;

    public ListEmptyProgressManager(View rootView) {
        // Both views are looked up once here, so the root view must contain R.id.progress and
        // R.id.empty_text.
        mViewProgress = Util.findViewById(rootView, R.id.progress);
        mViewEmptyText = (TextView) Util.findViewById(rootView, R.id.empty_text);
    }

    public void showEmptyProgress() {
        mViewProgress.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden view's layout space, so switching between the two does not
        // reflow the layout.
        mViewEmptyText.setVisibility(View.INVISIBLE);
    }

    public void showEmptyText() {
        mViewProgress.setVisibility(View.INVISIBLE);
        mViewEmptyText.setVisibility(View.VISIBLE);
    }

    public void setEmptyText(CharSequence text) {
        mViewEmptyText.setText(text);
    }

    public void setEmptyText(int resId) {
        mViewEmptyText.setText(resId);
    }

}
