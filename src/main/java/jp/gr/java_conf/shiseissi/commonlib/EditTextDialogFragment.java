/*
 * Shows a dialog holding one EditText built from the arguments Bundle that newInstance fills, so
 * the settings survive the fragment being recreated. OK sends the field's text to a target
 * fragment, and the Cancel button or a cancel (such as Back) sends a cancel callback. The target
 * is looked up through the fragment manager at the moment of the click, first by id and then by
 * tag. The dialog is dismissed after every path, whether or not a target was found.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * A dialog with a title and a text field, with OK and Cancel. The result goes to the fragment
 * given by id (or, failing that, by tag) when it implements EventListener.
 */
public class EditTextDialogFragment extends DialogFragmentEx {
    /**
     * One of these is called for each OK press or cancel, and only when the target fragment is
     * found and implements this interface.
     */
    public static interface EventListener {
        void onEditTextDialogFragmentResult(EditTextDialogFragment fragment, String editTextData);
        void onEditTextDialogFragmentCancel(EditTextDialogFragment fragment);
    }

    /**
     * Argument keys. newInstance writes all eight, and onCreateDialog and getEventListener read
     * them back, so the three must stay in step.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_HINT = "KEY_HINT";
    private static final String KEY_TEXT = "KEY_TEXT";
    private static final String KEY_SINGLE_LINE = "KEY_SINGLE_LINE";
    private static final String KEY_INPUT_TYPE = "KEY_INPUT_TYPE";
    private static final String KEY_MAX_LENGTH = "KEY_MAX_LENGTH";
    private static final String KEY_FRAGMENT_ID = "KEY_FRAGMENT_ID";
    private static final String KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG";

    /**
     * Set in every onCreateDialog and read by the OK handler, so the text reported is always from
     * the dialog now on screen.
     */
    private EditText mEditText;

    /**
     * @param text initial text of the field; null leaves it empty
     * @param inputType the field's android.text.InputType flags; 0 keeps the default
     * @param maxLength the most characters the field takes; 0 keeps it unlimited
     * @param fragmentId id of the fragment to call back
     * @param fragmentTag tag of the fragment to call back when none has that id; null for none
     */
    public static EditTextDialogFragment newInstance(String title, String hint, String text,
            boolean singleLine, int inputType, int maxLength, int fragmentId, String fragmentTag) {
        EditTextDialogFragment f = new EditTextDialogFragment();

        // The capacity of 8 matches the eight keys written below.
        Bundle args = new Bundle(8);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_HINT, hint);
        args.putString(KEY_TEXT, text);
        args.putBoolean(KEY_SINGLE_LINE, singleLine);
        args.putInt(KEY_INPUT_TYPE, inputType);
        args.putInt(KEY_MAX_LENGTH, maxLength);
        args.putInt(KEY_FRAGMENT_ID, fragmentId);
        args.putString(KEY_FRAGMENT_TAG, fragmentTag);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        EditText editText = new EditText(getActivity());
        mEditText = editText;
        editText.setHint(args.getString(KEY_HINT));
        editText.setSingleLine(args.getBoolean(KEY_SINGLE_LINE));
        // An inputType of 0 leaves the EditText's default, because 0 is InputType.TYPE_NULL.
        int inputType = args.getInt(KEY_INPUT_TYPE);
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        int maxLength = args.getInt(KEY_MAX_LENGTH);
        if (maxLength != 0) {
            // setFilters replaces the whole filter array, so this length filter is the field's
            // only filter. For example, a maxLength of 20 stops input at 20 characters.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        // The text is set after the filter, so the filter applies to the initial text too.
        String text = args.getString(KEY_TEXT);
        if (text != null) {
            editText.setText(text);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is found at click time rather than kept, so a target fragment
                        // recreated since the dialog opened still gets the result.
                        EventListener listener = getEventListener();
                        if (listener != null) {
                            listener.onEditTextDialogFragmentResult(EditTextDialogFragment.this,
                                    mEditText.getText().toString());
                        }
                        // The dialog is dismissed even when no listener was found.
                        dismissSafely();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .create();
    }

    // Back and Cancel both end here.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancel();
    }

    /**
     * Both the Cancel button and onCancel come here, so each sends one cancel callback and then
     * dismisses.
     */
    private void cancel() {
        EventListener listener = getEventListener();
        if (listener != null) {
            listener.onEditTextDialogFragmentCancel(this);
        }
        dismissSafely();
    }

    private EventListener getEventListener() {
        FragmentManager manager = getFragmentManager();
        // A detached fragment has no manager, so it reports nothing.
        if (manager == null) {
            return null;
        }
        Bundle args = getArguments();
        int id = args.getInt(KEY_FRAGMENT_ID);
        // An id of 0 is never looked up. With fragmentId 0 and tag "list", only
        // findFragmentByTag("list") is tried.
        Fragment f = id == 0 ? null : manager.findFragmentById(id);
        String tag = args.getString(KEY_FRAGMENT_TAG);
        if (f == null && tag != null) {
            f = manager.findFragmentByTag(tag);
        }
        // A fragment that is found but does not implement EventListener gets no callback.
        return f instanceof EventListener ? (EventListener) f : null;
    }
}
