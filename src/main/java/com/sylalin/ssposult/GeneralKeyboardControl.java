package com.sylalin.ssposult;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * The on-screen keypad of the input dialogs. install() points the keypad buttons found under root
 * (btn0..btn9 type their digit, btnDel deletes one character) at the given field: a digit replaces
 * the selection or goes in at the cursor (at the end when the field has no cursor) unless the text
 * would exceed maxLength; delete removes the selection or the character before the cursor. The
 * field may be disabled; the keypad still writes into it. Clear and confirm stay with the dialogs.
 * Installing again on the same root moves the keypad to the new field.
 */
public class GeneralKeyboardControl {

    public interface TextChangedListener {
        void onTextChanged(String text);
    }

    private static final int[] DIGIT_IDS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private final EditText mEditText;
    private final int mMaxLength;
    private TextChangedListener mTextChangedListener;

    private GeneralKeyboardControl(EditText editText, int maxLength) {
        mEditText = editText;
        mMaxLength = maxLength;
    }

    public static GeneralKeyboardControl install(EditText editText, View root, int maxLength) {
        GeneralKeyboardControl control = new GeneralKeyboardControl(editText, maxLength);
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
        Editable editable = mEditText.getText();
        int start = selectionStart(editable);
        int end = selectionEnd(editable);
        if (editable.length() - (end - start) + text.length() > mMaxLength) {
            return;
        }
        editable.replace(start, end, text);
        mEditText.setSelection(start + text.length());
        changed(editable);
    }

    void delete() {
        Editable editable = mEditText.getText();
        int start = selectionStart(editable);
        int end = selectionEnd(editable);
        if (start == end) {
            if (start == 0) {
                return;
            }
            start--;
        }
        editable.delete(start, end);
        mEditText.setSelection(start);
        changed(editable);
    }

    private int selectionStart(Editable editable) {
        int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        return start < 0 ? editable.length() : start;
    }

    private int selectionEnd(Editable editable) {
        int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
        return end < 0 ? editable.length() : end;
    }

    private void changed(Editable editable) {
        if (mTextChangedListener != null) {
            mTextChangedListener.onTextChanged(editable.toString());
        }
    }
}
