/*
 * Tests the digit keypad that GeneralKeyboardControl installs on a field. A plain Robolectric
 * activity gets a LinearLayout with one button per digit id plus the delete id. Each test adds
 * EditText fields to that layout, installs the keypad with a length cap, clicks buttons and reads
 * the text back.
 */
package com.sylalin.ssposult;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The keypad of the input dialogs: digits into the focused field at the cursor up to the length cap, delete, the change listener. */
@RunWith(RobolectricTestRunner.class)
public class GeneralKeyboardControlTest {

    /**
     * Index i holds the id of digit i; setUp gives each id a button in root, the view later passed
     * to install.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        for (int id : DIGITS) {
            addButton(id);
        }
        addButton(R.id.btnDel);
        activity.setContentView(root);
    }

    private void addButton(int id) {
        Button button = new Button(activity);
        button.setId(id);
        root.addView(button);
    }

    /**
     * Clicks the button with that id in root, running whatever listener install put on it.
     */
    private void press(int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void digitsGoInAtTheCursorUpToTheCapAndDeleteTakesTheOneBefore() {
        EditText edit = new EditText(activity);
        root.addView(edit);
        edit.requestFocus();
        List<String> changes = new ArrayList<>();
        // Cap of 4; the listener records the field text after each change.
        GeneralKeyboardControl.install(edit, root, 4).setTextChangedListener(changes::add);

        press(R.id.btn1);
        press(R.id.btn2);
        press(R.id.btn3);
        assertEquals("123", edit.getText().toString());
        // The cursor is now between 1 and 2, so 9 goes in there, giving 1923; that is already 4
        // characters, so the 5 below is dropped.
        edit.setSelection(1);
        press(R.id.btn9);
        assertEquals("1923", edit.getText().toString());
        press(R.id.btn5);
        assertEquals("1923", edit.getText().toString());
        // The cursor sits after the 9, so delete removes it, giving 123.
        press(R.id.btnDel);
        assertEquals("123", edit.getText().toString());
        // With nothing before the cursor, delete leaves the text unchanged.
        edit.setSelection(0);
        press(R.id.btnDel);
        assertEquals("123", edit.getText().toString());
        // A selection of all three characters is replaced by the digit pressed.
        edit.setSelection(0, 3);
        press(R.id.btn0);
        assertEquals("0", edit.getText().toString());
        // There is one entry per change to the text, so the refused 5 and the delete at position 0
        // add none.
        assertEquals("[1, 12, 123, 1923, 123, 0]", changes.toString());
    }

    @Test
    public void theFocusedFieldTakesTheDigitsAndAFieldWithoutFocusGetsThemAtItsEnd() {
        EditText card = new EditText(activity);
        EditText amount = new EditText(activity);
        // The card field is disabled and unfocused, so digits go at its end despite the selection
        // at 0: V0777, then 6, then 0.
        card.setEnabled(false);
        root.addView(card);
        root.addView(amount);
        GeneralKeyboardControl.install(card, root, 18);
        card.setText("V0777");
        card.setSelection(0);
        press(R.id.btn6);
        press(R.id.btn0);
        assertEquals("V077760", card.getText().toString());
        // Once amount has focus it takes the digit, although the keypad was installed on card.
        amount.requestFocus();
        press(R.id.btn5);
        assertEquals("5", amount.getText().toString());
        assertEquals("V077760", card.getText().toString());
    }

    @Test
    public void installingOnAnotherFieldMovesTheKeypad() {
        EditText first = new EditText(activity);
        EditText second = new EditText(activity);
        root.addView(first);
        root.addView(second);
        GeneralKeyboardControl.install(first, root, 18);
        press(R.id.btn7);
        // The second install points the same buttons at second, so first keeps only its 7.
        GeneralKeyboardControl.install(second, root, 18);
        press(R.id.btn8);
        assertEquals("7", first.getText().toString());
        assertEquals("8", second.getText().toString());
    }
}
