package com.sylalin.ssposult;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * The on-screen keypad of the input dialogs. install() points the keypad buttons found under root
 * (btn0..btn9 type their digit, btnDel deletes one character) at the field focused under root, else
 * at the given field: a digit replaces the selection or goes in at the cursor (at the end when the
 * field has no cursor or no focus) unless the text would exceed maxLength; delete removes the
 * selection or the character before the cursor. The given field may be disabled; the keypad still
 * writes into it. Clear and confirm stay with the dialogs. Installing again on the same root moves
 * the keypad to the new field.
 */
public class GeneralKeyboardControl {

    public interface TextChangedListener {
        void onTextChanged(String text);
    }

    private static final int[] DIGIT_IDS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private final EditText mEditText;
    private final View mRoot;
    private final int mMaxLength;
    private TextChangedListener mTextChangedListener;

    private GeneralKeyboardControl(EditText editText, View root, int maxLength) {
        mEditText = editText;
        mRoot = root;
        mMaxLength = maxLength;
    }

    public static GeneralKeyboardControl install(EditText editText, View root, int maxLength) {
        GeneralKeyboardControl control = new GeneralKeyboardControl(editText, root, maxLength);
        for (int i = 0; i < DIGIT_IDS.length; i++) {
            View key = root.findViewById(DIGIT_IDS[i]);
            if (key != null) {
                final String digit = String.valueOf(i);
                key.setOnClickListener(v -> control.input(digit));
            }
        }
        View deleteKey = root.findViewById(R.id.btnDel);
        if (deleteKey != null) {
            deleteKey.setOnClickListener(v -> control.delete());
        }
        return control;
    }

    public void setTextChangedListener(TextChangedListener listener) {
        mTextChangedListener = listener;
    }

    void input(String text) {
        EditText field = field();
        Editable editable = field.getText();
        int start = selectionStart(field, editable);
        int end = selectionEnd(field, editable);
        if (editable.length() - (end - start) + text.length() > mMaxLength) {
            return;
        }
        editable.replace(start, end, text);
        field.setSelection(start + text.length());
        changed(editable);
    }

    void delete() {
        EditText field = field();
        Editable editable = field.getText();
        int start = selectionStart(field, editable);
        int end = selectionEnd(field, editable);
        if (start == end) {
            if (start == 0) {
                return;
            }
            start--;
        }
        editable.delete(start, end);
        field.setSelection(start);
        changed(editable);
    }

    private EditText field() {
        View focused = mRoot.findFocus();
        return focused instanceof EditText ? (EditText) focused : mEditText;
    }

    private static int selectionStart(EditText field, Editable editable) {
        int start = Math.min(field.getSelectionStart(), field.getSelectionEnd());
        return start < 0 || !field.isFocused() ? editable.length() : start;
    }

    private static int selectionEnd(EditText field, Editable editable) {
        int end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
        return end < 0 || !field.isFocused() ? editable.length() : end;
    }

    private void changed(Editable editable) {
        if (mTextChangedListener != null) {
            mTextChangedListener.onTextChanged(editable.toString());
        }
    }
}
