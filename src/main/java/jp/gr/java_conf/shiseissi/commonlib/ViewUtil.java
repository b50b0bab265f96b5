/*
 * Holds static view helpers: thin pass-throughs for lookup and inflation, plus code that detaches
 * a view or swaps one view for another at the same position in its parent.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtil {

    public static View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public static View inflate(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    public static void removeViewFromParent(View view) {
        ViewParent parent = view.getParent();
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Puts newView where oldView was: same parent, same index, with newView's own layout params.
     */
    public static void replaceView(View oldView, View newView) {
        // oldView must have a ViewGroup parent. For example, children [a, old, c] become [a, new,
        // c].
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeViewAt(index);
        parent.addView(newView, index);
    }
}
