package com.sylalin.sspos.core.common;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.sylalin.sspos.core.database.DbLog;

public class ScannerKeyEventHelper {

    private OnScanSuccessListener mOnScanSuccessListener;
    private StringBuffer mStringBufferResult;
    private boolean mCaps = false;

    public ScannerKeyEventHelper(OnScanSuccessListener onScanSuccessListener) {
        this.mOnScanSuccessListener = onScanSuccessListener;
        mStringBufferResult = new StringBuffer();
    }

    private void performScanSuccess() {
        String code = mStringBufferResult.toString().trim();
        if (mOnScanSuccessListener != null) {
            if(!TextUtils.isEmpty(code) && code.contains("\0")){
                code = code.replace("\0","");
                DbLog.writeLog("扫码", "", "扫描存在\\u0000,替换成空字符串");
            }
            mOnScanSuccessListener.onScanSuccess(code);
        }
        mStringBufferResult.setLength(0);
    }

    /**
     * 解析扫描枪的KeyEvent事件，获取扫描结果
     *
     * @param event 键盘事件
     */
    public void analysisKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        checkLetterStatus(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            Log.e("KeyCode", "" + keyCode);
            char aChar = getInputCode(event);
            Log.e("aChar", "" + aChar);

            if (aChar != 0 || keyCode == 59 || keyCode == 60) {
                mStringBufferResult.append(aChar);
            } else {
                mStringBufferResult.append(" ");
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                Log.e("Tag ---- 回车键,扫描完成", "-----");
                performScanSuccess();
            }
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }

    private char getInputCode(KeyEvent event) {
        char aChar;
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            int base = mCaps ? (int) 'A' : (int) 'a';
            aChar =  (char) (base + keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {  // 0
            aChar = mCaps ? ")!@#$%^&*(".charAt(keyCode - KeyEvent.KEYCODE_0)
                    : (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
        } else {
            char val;
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_GRAVE:   // 键码68
                    val = 0;
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    val = mCaps ? '_' : (char) 45;
                    break;
                case KeyEvent.KEYCODE_LEFT_BRACKET:
                    val = mCaps ? '{' : 91;
                    break;
                case KeyEvent.KEYCODE_RIGHT_BRACKET:
                    val = mCaps ? '}' : 93;
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    val = mCaps ? '|' : 92;
                    break;
                case KeyEvent.KEYCODE_SEMICOLON:
                    val = mCaps ? ':' : 59;
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    val = mCaps ? '?' : '/';
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    val = 46;
                    break;
                case KeyEvent.KEYCODE_COMMA:
                    val = mCaps ? '<' : ',';
                    break;
                case KeyEvent.KEYCODE_APOSTROPHE:
                    val = mCaps ? '"' : '\'';
                    break;
                case KeyEvent.KEYCODE_EQUALS:
                    val = mCaps ? '+' : '=';
                    break;
                default:
                    val = 0;
                    break;
            }
            aChar = val;
        }
        Log.i("aChar", "" + aChar);
        return aChar;
    }

    public interface OnScanSuccessListener {
        void onScanSuccess(String barcode);
    }
}
