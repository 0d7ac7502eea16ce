package com.sylalin.sspos.core.common;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.util.Log;

public class Scanner
{
    private static String[] mKeyboardDeviceNames = {"virtual"};
    private StringBuilder mResult;
    private boolean mCaps;
    private long startTime=0;
    private long preTime=0;

    public interface OnScanValueListener
    {
        void onScanValue(String aResult);

    }

    public interface OnSoftKeyboardValueListener
    {
        void onSoftKeyboardValue(String aResult, int keyCode);
    }

    private OnScanValueListener mListener;
    private OnSoftKeyboardValueListener softKeyboardValueListener;

    public Scanner()
    {
        mResult = new StringBuilder();
    }

    /**
     * 解析键盘事件（硬件键盘）
     * @param event 键盘事件
     */
    public void analysisKeyEvent(KeyEvent event)
    {
        if (mListener == null)
            return;

        int keyCode = event.getKeyCode();

        checkLetterStatus(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            char aChar = getInputCode(mCaps, event.getKeyCode());
            if (aChar != 0)
                mResult.append(aChar);

            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                if (mListener != null)
                    mListener.onScanValue(mResult.toString());

                mResult.delete(0, mResult.length());
            }
        }
    }

    /**
     * 解析键盘事件（软件键盘）
     * @param event 键盘事件
     */
    public void analysisKeyEvent(KeyEvent event,int accountid)
    {

        checkLetterStatus(event);
        if (mListener == null && softKeyboardValueListener == null) {
            //未設置監聽不需要做下面多餘操作
            return;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) //按下為一組 ACTION_UP即Keyup沖掉故不在此處理
        {
            long nowTime = System.currentTimeMillis();
            initStartTime(nowTime);
            long auto = nowTime - preTime;
            if(auto > 3000 && !mResult.toString().matches("(?s).*\\s.*")){
                //相隔大於3秒無法斷定是否為需要加空字符檢查規則1給予重設緩存緩存
                DbLog.writeLog("扫码监听", "", "resetData    " + mResult.toString());
                resetData(nowTime);
            }

            int keyCode = event.getKeyCode();
            String val = "";
            char aChar = getInputCode(mCaps, event.getKeyCode());
            if (aChar != 0) //用來判斷是否是特殊字符透過KEY CODE 識別
                mResult.append(aChar);
            if(auto > 200 || auto == 0){// 间隔超过200毫秒或首个字符时通知软键盘
                if(softKeyboardValueListener != null) {
                    softKeyboardValueListener.onSoftKeyboardValue(mResult.toString(), -1);
                    preTime = nowTime;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                val = mResult.toString();
                long nowTime2 = System.currentTimeMillis();
                long auto2 = nowTime2 - startTime;
                if(!TextUtils.isEmpty(val) && val.contains("\\u0000")){
                    val = val.replace("\\u0000","");
                    DbLog.writeLog("扫码", "", "扫描存在\\u0000,替换成空字符串");
                }
                if(auto2 > 2000 && !val.contains(" ")){//2秒以上认为软键盘“回车”
                    if(softKeyboardValueListener != null)
                        softKeyboardValueListener.onSoftKeyboardValue(val, KeyEvent.KEYCODE_ENTER);
                }else{
                    //是否存在空格
                    if(mListener != null)
                        mListener.onScanValue(val);
                }
                DbLog.writeLog("扫码监听", "", auto2+"  keyCode == 66  resetData    " + val);
                resetData(nowTime2);  // 调用resetData()前需要获取唯一的值，不然下面依赖 mResult的方法中数据是空的逻辑就会出错

            } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                val = mResult.toString();
                if(softKeyboardValueListener != null)
                    softKeyboardValueListener.onSoftKeyboardValue(val, KeyEvent.KEYCODE_NUMPAD_ENTER);

                DbLog.writeLog("扫码监听", "", " keyCode == 160  resetData    " + val);
                resetData(System.currentTimeMillis());

            } else if(keyCode == KeyEvent.KEYCODE_DEL){
                if(!TextUtils.isEmpty(mResult.toString())) {
                    mResult.delete(mResult.length() - 1, mResult.length());  //长度不为零删除1个字符
                    if(softKeyboardValueListener != null)
                        softKeyboardValueListener.onSoftKeyboardValue(mResult.toString(), KeyEvent.KEYCODE_DEL);
                }else {
                    sendKeyBoardData(KeyEvent.KEYCODE_DEL);
                }
            }else if(keyCode == KeyEvent.KEYCODE_ESCAPE){
                sendKeyBoardData(KeyEvent.KEYCODE_ESCAPE);
            }
        }
    }

    private void sendKeyBoardData(int keyCode) {
        DbLog.writeLog("扫码监听", "",  keyCode+" sendKeyBoardData  resetData    " + mResult.toString());
        resetData(System.currentTimeMillis());
        if(softKeyboardValueListener != null)
            softKeyboardValueListener.onSoftKeyboardValue(mResult.toString(),keyCode);
    }

    private void initStartTime(long nowTime){
        if(mResult.length() <= 0){
            startTime = nowTime;
            preTime = nowTime;
        }
    }

    public void resetData(long nowTime){
        mResult.delete(0, mResult.length());
        initStartTime(nowTime);  // 重置了StringBuilder 的数据长度时就需要重新初始化时间
    }

    private void checkLetterStatus(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        Log.debug("keyCode = " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                mCaps = true;
            else
                mCaps = false;
        }

    }

    private char getInputCode(boolean caps, int KeyCode)
    {
        android.util.Log.e("Scanner", "getInputCode: "+KeyCode);
        if (KeyCode >= KeyEvent.KEYCODE_A && KeyCode <= KeyEvent.KEYCODE_Z)
        {
            int base = caps ? (int) 'A' : (int) 'a';
            return (char) (base + KeyCode - KeyEvent.KEYCODE_A);

        } else
            return keyValue(caps, KeyCode);
    }

    public void setmListener(OnScanValueListener listener)
    {
        mListener = listener;
    }

    public void setOnSoftKeyboardValueListener(OnSoftKeyboardValueListener softKeyboardValueListener){
        this.softKeyboardValueListener = softKeyboardValueListener;
    }

    private char keyValue(boolean aBoolean, int keyCode)
    {
        char aResult;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MINUS:
                aResult = aBoolean ? '_' : '-';
                break;

            case KeyEvent.KEYCODE_EQUALS:
                aResult = aBoolean ? '+' : '=';
                break;

            case KeyEvent.KEYCODE_LEFT_BRACKET:
                aResult = aBoolean ? '{' : '[';
                break;

            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                aResult = aBoolean ? '}' : ']';
                break;

            case KeyEvent.KEYCODE_BACKSLASH:
                aResult = aBoolean ? '|' : '\\';
                break;

            case KeyEvent.KEYCODE_SEMICOLON:
                aResult = aBoolean ? ':' : ';';
                break;

            case KeyEvent.KEYCODE_APOSTROPHE:
                aResult = aBoolean ? '"' : '\'';
                break;

            case KeyEvent.KEYCODE_SLASH:
                aResult = aBoolean ? '?' : '/';
                break;

            case KeyEvent.KEYCODE_0:
                aResult = aBoolean ? ')' : '0';
                break;

            case KeyEvent.KEYCODE_9:
                aResult = aBoolean ? '(' : '9';
                break;

            case KeyEvent.KEYCODE_8:
                aResult = aBoolean ? '*' : '8';
                break;

            case KeyEvent.KEYCODE_7:
                aResult = aBoolean ? '&' : '7';
                break;

            case KeyEvent.KEYCODE_6:
                aResult = aBoolean ? '^' : '6';
                break;

            case KeyEvent.KEYCODE_5:
                aResult = aBoolean ? '%' : '5';
                break;

            case KeyEvent.KEYCODE_4:
                aResult = aBoolean ? '$' : '4';
                break;

            case KeyEvent.KEYCODE_3:
                aResult = aBoolean ? '#' : '3';
                break;

            case KeyEvent.KEYCODE_2:
                aResult = aBoolean ? '@' : '2';
                break;

            case KeyEvent.KEYCODE_1:
                aResult = aBoolean ? '!' : '1';
                break;

            case KeyEvent.KEYCODE_GRAVE:
                aResult = aBoolean ? '~' : '`';
                break;

            case KeyEvent.KEYCODE_COMMA:
                aResult = aBoolean ? '<' : ',';
                break;

            case KeyEvent.KEYCODE_PERIOD:
                aResult = aBoolean ? '>' : '.';
                break;

            case KeyEvent.KEYCODE_SPACE:
                aResult = ' ';
                break;
            case KeyEvent.KEYCODE_NUMPAD_0:
                aResult = '0';
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                aResult = '1';
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                aResult = '2';
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                aResult = '3';
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                aResult = '4';
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                aResult = '5';
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                aResult = '6';
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                aResult = '7';
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                aResult = '8';
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                aResult = '9';
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                aResult = '-';
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                aResult = '+';
                break;

            default:
                aResult = 0;
                break;
        }

        return aResult;
    }
}
