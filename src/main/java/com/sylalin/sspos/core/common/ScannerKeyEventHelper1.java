/*
 * Turns key events from a keyboard-style scanner into barcode strings. analysisKeyEvent maps each
 * key-down to a character, appends it to a shared buffer and reports each key through onScanChar.
 * On Enter or keycode 160 it passes the whole buffer to onScanSuccess and clears it. Shift press
 * and release set the mCaps flag that the mapping reads, and a change of device id throws away a
 * partial code so keys from two devices never mix.
 */
package com.sylalin.sspos.core.common;

import android.util.Log;
import android.view.KeyEvent;

import java.util.regex.Pattern;

public class ScannerKeyEventHelper1 {
    private ScanListener mScanListener;
    private StringBuffer mStringBufferResult;
    private boolean mCaps = false;

    /**
     * Starts at 0, so the first event from a device with a non-zero id clears the still-empty
     * buffer and records that id.
     */
    private int mDeviceId = 0;

    public ScannerKeyEventHelper1(ScanListener mScanListener) {
        this.mScanListener = mScanListener;
        mStringBufferResult = new StringBuffer();
    }

    /**
     * 重置数据
     *
     */
    public void reset() {
        mStringBufferResult.setLength(0);
    }

    /**
     * 解析扫描枪的KeyEvent事件，获取扫描结果
     *
     * @param event 键盘事件
     */
    public void analysisKeyEvent(KeyEvent event) {

        //设备号发生改变时清空数据
        if(mDeviceId != event.getDeviceId()){
            mStringBufferResult.setLength(0);
            mDeviceId = event.getDeviceId();
        }

        // Shift is checked before the action test so that both the press and the release update
        // mCaps.
        checkLetterStatus(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            char aChar = getInputCode(event);
            // Zero means the key has no character mapping; such keys are reported by their key
            // name instead of being appended.
            if (aChar != 0) {
                mStringBufferResult.append(aChar);
                mScanListener.onScanChar(mStringBufferResult, String.valueOf(aChar)); //每扫一个字符返回
            } else {
                //如果aChar为0，就调用KeyEvent.keyCodeToString获取字符并返回
                String keyCode1 = KeyEvent.keyCodeToString(event.getKeyCode());

                // keyCodeToString gives names such as "KEYCODE_DEL", and the last
                // underscore-separated part, here "DEL", becomes the reported value.
                String[] valueArr = keyCode1.split("_");
                if(valueArr.length > 0){
                    String value = valueArr[valueArr.length-1];
                    // For DEL the last buffered character is removed first, so onScanChar sees the
                    // already shortened buffer.
                    if(value.equalsIgnoreCase("DEL")){
                        if(mStringBufferResult.length() > 0){
                            mStringBufferResult.delete(mStringBufferResult.length()-1, mStringBufferResult.length());
                        }
                    }
                    mScanListener.onScanChar(mStringBufferResult, value); //每扫一个字符返回
                }
            }

            // 160 is KEYCODE_NUMPAD_ENTER. Enter maps to 0, so "ENTER" is sent to onScanChar
            // first; onScanSuccess then gets the buffer without any Enter character.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == 160) {
                synchronized(this) {
                    String result = mStringBufferResult.toString();
                    if (mScanListener != null) {
                        mScanListener.onScanSuccess(result);
                    }
                    mStringBufferResult.setLength(0);
                }
            }
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // A press sets caps and a release clears it, so only letters typed while Shift is held
            // come out in upper case.
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN ? true : false;
        }
    }

    private char getInputCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int base;
        char aChar = 0;
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            base = mCaps ? (int) 'A' : (int) 'a';
            aChar = (char) (keyCode - KeyEvent.KEYCODE_A + base);

        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Shift+5 is the only shifted digit that gives a symbol ('%'); every other digit stays
            // a digit with Shift held.
            if (mCaps && keyCode == KeyEvent.KEYCODE_5) {
                aChar = '%';
            } else {
                // For example, KEYCODE_7 minus KEYCODE_0 is 7, and adding '0' gives '7'.
                aChar = (char) (keyCode - KeyEvent.KEYCODE_0 + (int) '0');
            }
        } else {

            //按键名称末尾为数字（如小键盘数字键）时直接取该数字，
            //其余按键按符号处理。
            String[] keyCode1 = KeyEvent.keyCodeToString(event.getKeyCode()).split("_");

            // Keys whose name ends in a digit, such as "KEYCODE_NUMPAD_7", map straight to that
            // digit.
            if(keyCode1.length > 0 && isNumber(keyCode1[keyCode1.length-1])){
                aChar = keyCode1[keyCode1.length-1].charAt(0);
            }else {
            switch (keyCode) {
                // Grave leaves aChar at 0, so it is reported by name ("GRAVE") and is not
                // appended.
                case KeyEvent.KEYCODE_GRAVE:
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    aChar = mCaps ? '_' : (char)45;
                    break;
                case KeyEvent.KEYCODE_EQUALS:
                    aChar = mCaps ? '+' : '=';
                    break;
                case KeyEvent.KEYCODE_LEFT_BRACKET:
                    aChar = mCaps ? '{' : '[';
                    break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET:
                    aChar = mCaps ? '}' : ']';
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    aChar = mCaps ? '|' : '\\';
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    aChar = mCaps ? ':' : ';';
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    aChar = mCaps ? '"' : '\'';
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    aChar = mCaps ? '?' : '/';
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                    aChar = '/';
                    break;
                case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                    aChar = '*';
                    break;
                case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                    aChar = '-';
                    break;
                case KeyEvent.KEYCODE_NUMPAD_ADD:
                    aChar = '+';
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    aChar = '.';
                    break;
                // Comma and period ignore Shift, unlike the symbol cases above.
                case KeyEvent.KEYCODE_COMMA:
                    aChar = ',';
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    aChar = '.';
                    break;

                default:
                    break;
                }
            }
        }
        Log.i("aChar1", "" + aChar);
        return aChar;
    }

    /**
     * The "*" quantifier means a string made only of ASCII digits matches, and so does the empty
     * string.
     */
    public static boolean isNumber(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * onScanChar receives the live buffer object itself, and its contents keep changing as later
     * keys arrive or it is cleared.
     */
    public interface ScanListener {
        /**
         * 每扫一个字符返回一次
         *
         * @param code 条码字符
         */
        void onScanChar(StringBuffer code, String aChar);

        /**
         * 一个条码扫描完成返回当前条码
         */
        void onScanSuccess(String code);
    }

}
