package com.landenix;

import android.util.Log;

import com.example.libdecodewlt.RAW2BMP;

import java.util.Arrays;
import java.util.Date;

/**
 * Holds the handle of one open reader device. Each read overwrites the public gs_ fields,
 * reveDataT and reveDataP, so they describe only the most recent card. Concurrent reads on one
 * instance would mix their results.
 */
public class Reader {
    protected long devHandle;
    private byte[] text = new byte[256];
    private byte[] picture = new byte[1024];
    private byte[] finger = new byte[1024];
    private Boolean isfinger = false;
    public String reveDataT = "";
    public String reveDataP = "";
    public String gs_strName = "";
    public String gs_strChineseName = "";
    public String gs_strSex = "";
    public String gs_strNation = "";
    public String gs_strNationCode = "";
    public String gs_strBirthday = "";
    public String gs_strAddress = "";
    public String gs_strCardId = "";
    public String gs_strPolice = "";
    public String gs_strValidStart = "";
    public String gs_strPassNumber = "";
    public String gs_strPoliceNumber = "";
    public String gs_strAppendMsg = "";
    byte[] BGRbuf = new byte[38556];
    private int ret = -1;
    private String strIDCardInfoText = "";
    private String strIDCardInfoPic = "";
    private String strIDCardInfoFinger = "";

    /**
     * Runs request, select and read in that order, then decodes text and photo. Returns a negative
     * device code on failure. Otherwise returns 0 and appends one pipe-joined record to msg.
     */
    public int ReadIDCardInfo(StringBuilder msg) {
        try {
            long begin_time = new Date().getTime();

            Log.i("landenix", "=======================ReadIDCardInfo start========================");
            LogToFile.i("landenix", "=======================ReadIDCardInfo start========================");
            clearData();
            ret = mwIDCardRequest(devHandle);
            Log.i("landenix", "A二代证寻卡ret: " + ret);
            LogToFile.i("landenix", "A二代证寻卡ret: " + ret);
            if (ret != 0) {
                return ret;
            }
            ret = mwIDCardSelect(devHandle);
            Log.i("landenix", "A二代证选卡ret: " + ret);
            LogToFile.i("landenix", "A二代证选卡ret: " + ret);
            if (ret != 0) {
                return ret;
            }
            ret = mwIDCardRead(devHandle);
            Log.i("landenix", "A二代证读卡ret: " + ret);
            LogToFile.i("landenix", "A二代证读卡ret: " + ret);
            if (ret == 0) {
                mwIDCardInfo(devHandle);
                Log.i("landenix", "strIDCardInfoText:" + strIDCardInfoText);
                Log.i("landenix", "strIDCardInfoPic:" + strIDCardInfoPic);
                Arrays.fill(text, (byte) 0);
                Arrays.fill(picture, (byte) 0);
                text = Utils.hexStringToBytes(strIDCardInfoText);
                picture = Utils.hexStringToBytes(strIDCardInfoPic);
                reveDataT = getCardText(text);
                Log.i("landenix", "reveDataT: " + reveDataT);
                LogToFile.i("landenix", "reveDataT: " + reveDataT);
                reveDataP = setCardPic(picture);
                Log.i("landenix", "reveDataP: " + reveDataP);
            }
            long end_time = new Date().getTime();
            long rtime = end_time - begin_time;
            Log.i("landenix", "=======================ReadIDCardInfo end========================" + rtime);
            LogToFile.i("landenix", "=======================ReadIDCardInfo end========================" + rtime);
        } catch (Exception e) {
            Log.i("landenix", "=======================ReadIDCardInfo fail end========================");
            LogToFile.i("landenix", "=======================ReadIDCardInfo fail end========================");
            Log.e("landenix", "ReadIDCardInfo异常了: " + e.getMessage());
            LogToFile.e("landenix", "ReadIDCardInfo异常了: " + e.getMessage());
        }
        // A positive code from mwIDCardRead skips decoding but still passes this test. The caller
        // then gets 0 and the fields left by clearData.
        if (ret < 0) {
            return ret;
        } else {
            // The record has 12 fields in a fixed order, name first and police number last. The
            // other read methods build the same layout, so keep them in step.
            msg.append(this.gs_strName + "|" + this.gs_strChineseName + "|" + this.gs_strSex + "|" + this.gs_strNation + "|" + this.gs_strNationCode + "|" + this.gs_strBirthday + "|" + this.gs_strAddress + "|" + this.gs_strCardId + "|" + this.gs_strPolice + "|" + this.gs_strValidStart + "|" + this.gs_strPassNumber + "|" + this.gs_strPoliceNumber);
            return 0;

        }

    }

    /**
     * Unlike the StringBuilder overload, this one does not stop after a failed request or select.
     * Those codes are overwritten, and only the mwIDCardReadAll result decides success. Failures
     * surface as exceptions, not return codes.
     */
    public String ReadIDCardInfoB() throws Exception {
        try {
            clearData();
            ret = mwIDCardRequest(devHandle);
            Log.i("landenix", "A二代证寻卡ret: " + ret);
            ret = mwIDCardSelect(devHandle);
            Log.i("landenix", "A二代证选卡ret: " + ret);
            ret = mwIDCardReadAll(devHandle);
            Log.i("landenix", "A二代证读卡ret: " + ret);
            if (ret == 0) {
                mwIDCardInfoB(devHandle);
                Arrays.fill(text, (byte) 0);
                Arrays.fill(picture, (byte) 0);
                Arrays.fill(finger, (byte) 0);
                text = Utils.hexStringToBytes(strIDCardInfoText);
                picture = Utils.hexStringToBytes(strIDCardInfoPic);
                finger = Utils.hexStringToBytes(strIDCardInfoFinger);
                // The fingerprint flag follows only whether the device returned any hex text for
                // it, not whether that text decodes to anything.
                if (strIDCardInfoFinger.length() == 0) {
                    isfinger = false;
                } else isfinger = true;
                reveDataT = getCardText(text);
                Log.i("landenix", "reveDataT: " + reveDataT);
                reveDataP = setCardPic(picture);
                Log.i("landenix", "reveDataP: " + reveDataP);

            } else {
                Arrays.fill(finger, (byte) 0);
                isfinger = false;
            }
        } catch (Exception e) {
            throw new Exception("(ReadIDCardInfoB)" + e.getMessage());
        }
        if (ret < 0) {
            throw new Exception("(ReadIDCardInfoB)错误代码=" + ret + ",错误描述:" + getErrDescription(ret, 0));
        } else {

            // Same 12-field layout as ReadIDCardInfo(StringBuilder).
            return this.gs_strName + "|" + this.gs_strChineseName + "|" + this.gs_strSex + "|" + this.gs_strNation + "|" + this.gs_strNationCode + "|" + this.gs_strBirthday + "|" + this.gs_strAddress + "|" + this.gs_strCardId + "|" + this.gs_strPolice + "|" + this.gs_strValidStart + "|" + this.gs_strPassNumber + "|" + this.gs_strPoliceNumber;

        }
    }

    /**
     * This overload has no try block, so a decode exception from getCardText or setCardPic reaches
     * the caller directly.
     */
    public int ReadIDCardInfoB(StringBuilder msg) {
        clearData();
        ret = mwIDCardRequest(devHandle);
        Log.i("landenix", "A二代证寻卡ret: " + ret);
        if (ret != 0) {
            return ret;
        }
        ret = mwIDCardSelect(devHandle);
        Log.i("landenix", "A二代证选卡ret: " + ret);
        if (ret != 0) {
            return ret;
        }
        ret = mwIDCardReadAll(devHandle);
        Log.i("landenix", "A二代证读卡ret: " + ret);
        if (ret == 0) {
            mwIDCardInfoB(devHandle);
            Arrays.fill(text, (byte) 0);
            Arrays.fill(picture, (byte) 0);
            Arrays.fill(finger, (byte) 0);
            text = Utils.hexStringToBytes(strIDCardInfoText);
            picture = Utils.hexStringToBytes(strIDCardInfoPic);
            finger = Utils.hexStringToBytes(strIDCardInfoFinger);
            if (strIDCardInfoFinger.length() == 0) {
                isfinger = false;
            } else isfinger = true;
            reveDataT = getCardText(text);
            Log.i("landenix", "reveDataT: " + reveDataT);
            reveDataP = setCardPic(picture);
            Log.i("landenix", "reveDataP: " + reveDataP);
        } else {
            Arrays.fill(finger, (byte) 0);
            isfinger = false;
        }
        if (ret < 0) {
            return ret;
        } else {
            msg.append(this.gs_strName + "|" + this.gs_strChineseName + "|" + this.gs_strSex + "|" + this.gs_strNation + "|" + this.gs_strNationCode + "|" + this.gs_strBirthday + "|" + this.gs_strAddress + "|" + this.gs_strCardId + "|" + this.gs_strPolice + "|" + this.gs_strValidStart + "|" + this.gs_strPassNumber + "|" + this.gs_strPoliceNumber);
            return 0;

        }

    }

    /**
     * Splits the fixed-offset text block into the gs_ fields. It returns the raw values in card
     * order, which differs from the order of the public record. The "I" layout reads up to byte
     * 248. The other two layouts read up to byte 256, so shorter input throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getCardText(byte[] strcardinfo) {
        String msg = "";
        // Byte 248 picks one of three layouts. Any value other than the two tested ones falls
        // through to the last branch.
        if (strcardinfo[248] == 0x49)//"I"
        {
            byte[] bName = new byte[120];
            Arrays.fill(bName, (byte) 0);
            System.arraycopy(strcardinfo, 0, bName, 0, 120);
            gs_strName = Utils.byteToString(bName).trim();

            byte[] bSex = new byte[2];
            Arrays.fill(bSex, (byte) 0);
            System.arraycopy(strcardinfo, 120, bSex, 0, 2);
            String strSex = Utils.byteToString(bSex).trim();
            gs_strSex = strSex;
            // Only "1" and "2" are mapped. Any other code is kept exactly as read.
            if (gs_strSex.equals("1")) {
                gs_strSex = "男/M";
            } else if (gs_strSex.equals("2")) {
                gs_strSex = "女/F";
            }

            byte[] bNo = new byte[30];
            Arrays.fill(bNo, (byte) 0);
            System.arraycopy(strcardinfo, 122, bNo, 0, 30);
            gs_strCardId = Utils.byteToString(bNo).trim();

            byte[] bNation = new byte[6];
            Arrays.fill(bNation, (byte) 0);
            System.arraycopy(strcardinfo, 152, bNation, 0, 6);
            String strNation = Utils.byteToString(bNation).trim();
            gs_strNation = strNation;
            gs_strNationCode = Utils.getNationalName(gs_strNation) + "/" + gs_strNation;

            byte[] bChinese = new byte[20];
            Arrays.fill(bChinese, (byte) 0);
            // This window starts at the same offset as the 6-byte nation field above, so the two
            // overlap.
            System.arraycopy(strcardinfo, 152, bChinese, 0, 20);
            String strChineseName = Utils.byteToString(bChinese).trim();
            // Needs at least 3 characters after trimming, or substring throws.
            gs_strChineseName = strChineseName.substring(3);

            byte[] bAddress = new byte[30];
            Arrays.fill(bAddress, (byte) 0);
            System.arraycopy(strcardinfo, 158, bAddress, 0, 30);
            String strAddress = Utils.byteToString(bAddress).trim();
            // In this layout the address is read but the public field stays empty. The raw address
            // appears only in the returned string.
            gs_strAddress = "";
            byte[] bData = new byte[32];
            Arrays.fill(bData, (byte) 0);
            System.arraycopy(strcardinfo, 188, bData, 0, 32);
            String strData = Utils.byteToString(bData).trim();
            gs_strValidStart = strData;
            // Without the marker, the text must hold 16 characters. For example,
            // "2020010120300101" becomes "2020.01.01-2030.01.01". With the marker, only the first
            // 8 characters are used, as in "2020.01.01-长期".
            if (gs_strValidStart.indexOf("长期") != -1) {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-长期";
            } else {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-" + gs_strValidStart.substring(8, 12) + "." + gs_strValidStart.substring(12, 14) + "." + gs_strValidStart.substring(14, 16);
            }

            byte[] bInitialsNumber = new byte[16];
            Arrays.fill(bInitialsNumber, (byte) 0);
            System.arraycopy(strcardinfo, 220, bInitialsNumber, 0, 16);
            String strInitialsNumber = Utils.byteToString(bInitialsNumber).trim();
            gs_strBirthday = strInitialsNumber;
            // Needs 8 characters. For example, "19900101" becomes "1990-01-01".
            gs_strBirthday = gs_strBirthday.substring(0, 4) + "-" + gs_strBirthday.substring(4, 6) + "-" + gs_strBirthday.substring(6, 8);

            byte[] bPolice = new byte[4];
            Arrays.fill(bPolice, (byte) 0);
            System.arraycopy(strcardinfo, 236, bPolice, 0, 4);
            String strPolice = Utils.byteToString(bPolice).trim();
            // The issuer is a fixed text here. Bytes 236 to 240 go only into the returned string.
            gs_strPolice = "公安部/Ministry of Public Security";
            gs_strPassNumber = "";
            gs_strPoliceNumber = "";

            byte[] bFillIn = new byte[8];
            Arrays.fill(bFillIn, (byte) 0);
            System.arraycopy(strcardinfo, 240, bFillIn, 0, 8);
            String strFillIn = Utils.byteToString(bFillIn).trim();
            gs_strAppendMsg = strFillIn;
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + strChineseName + "|" + strAddress + "|" + strData + "|" + strInitialsNumber + "|" + strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + strFillIn;
        } else if (strcardinfo[248] == 0x4A) //"J"
        {
            byte[] bName = new byte[30];
            Arrays.fill(bName, (byte) 0);
            System.arraycopy(strcardinfo, 0, bName, 0, 30);
            gs_strName = Utils.byteToString(bName).trim();

            byte[] bSex = new byte[2];
            Arrays.fill(bSex, (byte) 0);
            System.arraycopy(strcardinfo, 30, bSex, 0, 2);
            String strSex = Utils.byteToString(bSex).trim();
            gs_strSex = strSex;
            if (gs_strSex.equals("1")) {
                gs_strSex = "男";
            } else if (gs_strSex.equals("2")) {
                gs_strSex = "女";
            }
            byte[] bNo = new byte[36];
            Arrays.fill(bNo, (byte) 0);
            System.arraycopy(strcardinfo, 122, bNo, 0, 36);
            gs_strCardId = Utils.byteToString(bNo).trim();

            byte[] bNation = new byte[4];
            Arrays.fill(bNation, (byte) 0);
            System.arraycopy(strcardinfo, 32, bNation, 0, 4);
            String strNation = Utils.byteToString(bNation).trim();
            gs_strNation = "";
            gs_strNationCode = "";
            gs_strChineseName = "";

            byte[] bAddress = new byte[70];
            Arrays.fill(bAddress, (byte) 0);
            System.arraycopy(strcardinfo, 52, bAddress, 0, 70);
            String strAddress = Utils.byteToString(bAddress).trim();
            gs_strAddress = strAddress;

            byte[] bData = new byte[32];
            Arrays.fill(bData, (byte) 0);
            System.arraycopy(strcardinfo, 188, bData, 0, 32);
            String strData = Utils.byteToString(bData).trim();
            gs_strValidStart = strData;

            if (gs_strValidStart.indexOf("长期") != -1) {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-长期";
            } else {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-" + gs_strValidStart.substring(8, 12) + "." + gs_strValidStart.substring(12, 14) + "." + gs_strValidStart.substring(14, 16);
            }


            byte[] bInitialsNumber = new byte[16];
            Arrays.fill(bInitialsNumber, (byte) 0);
            System.arraycopy(strcardinfo, 36, bInitialsNumber, 0, 16);
            String strInitialsNumber = Utils.byteToString(bInitialsNumber).trim();
            gs_strBirthday = strInitialsNumber;
            gs_strBirthday = gs_strBirthday.substring(0, 4) + "-" + gs_strBirthday.substring(4, 6) + "-" + gs_strBirthday.substring(6, 8);

            byte[] bPolice = new byte[30];
            Arrays.fill(bPolice, (byte) 0);
            System.arraycopy(strcardinfo, 158, bPolice, 0, 30);
            gs_strPolice = Utils.byteToString(bPolice).trim();

            byte[] bPassNumber = new byte[18];
            Arrays.fill(bPassNumber, (byte) 0);
            System.arraycopy(strcardinfo, 220, bPassNumber, 0, 18);
            gs_strPassNumber = Utils.byteToString(bPassNumber).trim();
            byte[] bPoliceNumber = new byte[4];
            Arrays.fill(bPoliceNumber, (byte) 0);
            System.arraycopy(strcardinfo, 238, bPoliceNumber, 0, 4);
            gs_strPoliceNumber = Utils.byteToString(bPoliceNumber).trim();
            // This span, bytes 220 to 256, covers both the pass number and the police number
            // fields read just above.
            byte[] bFillIn = new byte[36];
            Arrays.fill(bFillIn, (byte) 0);
            System.arraycopy(strcardinfo, 220, bFillIn, 0, 36);
            String strFillIn = Utils.byteToString(bFillIn).trim();
            gs_strAppendMsg = strFillIn;
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + gs_strChineseName + "|" + strAddress + "|" + strData + "|" + strInitialsNumber + "|" + gs_strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + strFillIn;
        } else
        {
            byte[] bName = new byte[30];
            Arrays.fill(bName, (byte) 0);
            System.arraycopy(strcardinfo, 0, bName, 0, 30);
            gs_strName = Utils.byteToString(bName).trim();

            byte[] bSex = new byte[2];
            Arrays.fill(bSex, (byte) 0);
            System.arraycopy(strcardinfo, 30, bSex, 0, 2);
            String strSex = Utils.byteToString(bSex).trim();
            gs_strSex = strSex;
            if (gs_strSex.equals("1")) {
                gs_strSex = "男";
            } else if (gs_strSex.equals("2")) {
                gs_strSex = "女";
            }
            byte[] bNo = new byte[36];
            Arrays.fill(bNo, (byte) 0);
            System.arraycopy(strcardinfo, 122, bNo, 0, 36);
            gs_strCardId = Utils.byteToString(bNo).trim();

            byte[] bNation = new byte[4];
            Arrays.fill(bNation, (byte) 0);
            System.arraycopy(strcardinfo, 32, bNation, 0, 4);
            String strNation = Utils.byteToString(bNation).trim();
            // The nation text must hold at least 2 characters. Only those 2 are used, as the code
            // and for the Utils.getNation lookup.
            gs_strNation = strNation.substring(0, 2);
            gs_strNation = Utils.getNation(gs_strNation);
            gs_strNationCode = strNation.substring(0, 2);
            gs_strChineseName = "";

            byte[] bAddress = new byte[70];
            Arrays.fill(bAddress, (byte) 0);
            System.arraycopy(strcardinfo, 52, bAddress, 0, 70);
            String strAddress = Utils.byteToString(bAddress).trim();
            gs_strAddress = strAddress;

            byte[] bData = new byte[32];
            Arrays.fill(bData, (byte) 0);
            System.arraycopy(strcardinfo, 188, bData, 0, 32);
            String strData = Utils.byteToString(bData).trim();
            gs_strValidStart = strData;
            if (gs_strValidStart.indexOf("长期") != -1) {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-长期";
            } else {
                gs_strValidStart = gs_strValidStart.substring(0, 4) + "." + gs_strValidStart.substring(4, 6) + "." + gs_strValidStart.substring(6, 8) + "-" + gs_strValidStart.substring(8, 12) + "." + gs_strValidStart.substring(12, 14) + "." + gs_strValidStart.substring(14, 16);
            }


            byte[] bInitialsNumber = new byte[16];
            Arrays.fill(bInitialsNumber, (byte) 0);
            System.arraycopy(strcardinfo, 36, bInitialsNumber, 0, 16);
            String strInitialsNumber = Utils.byteToString(bInitialsNumber).trim();
            gs_strBirthday = strInitialsNumber;
            gs_strBirthday = gs_strBirthday.substring(0, 4) + "-" + gs_strBirthday.substring(4, 6) + "-" + gs_strBirthday.substring(6, 8);
            byte[] bPolice = new byte[30];
            Arrays.fill(bPolice, (byte) 0);
            System.arraycopy(strcardinfo, 158, bPolice, 0, 30);
            String strPolice = Utils.byteToString(bPolice).trim();
            gs_strPolice = strPolice;
            gs_strPassNumber = "";
            gs_strPoliceNumber = "";
            byte[] bFillIn = new byte[36];
            Arrays.fill(bFillIn, (byte) 0);
            System.arraycopy(strcardinfo, 220, bFillIn, 0, 36);
            String strFillIn = Utils.byteToString(bFillIn).trim();
            gs_strAppendMsg = strFillIn;
            // Unlike the other branches, this one joins the public address and append fields. Here
            // they match the raw values because both were set from them.
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + gs_strChineseName + "|" + gs_strAddress + "|" + strData + "|" + strInitialsNumber + "|" + gs_strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + gs_strAppendMsg;

        }
        return msg;
    }

    /**
     * Converts raw photo data through the shared BGRbuf. That buffer is zeroed first so no earlier
     * image leaks into this one. Returns 1 on success and 0 on any exception.
     */
    private int unpack(byte[] temp, byte[] imag, String per_path) {
        int Eor = 0;
        try {
            Log.i("landenix", "start-unpack:" + BGRbuf.length);
            Arrays.fill(BGRbuf, (byte) 0);
            // The bitmap is written only when the converter reports 1. Any other result leaves
            // imag and per_path untouched.
            Eor = RAW2BMP.HS_RAW2BMP(temp, BGRbuf, 602);
            Log.i("landenix", "end-unpack Eor: " + Eor);
            if (Eor == 1) {
                RAW2BMP.BGR2BMP(BGRbuf, imag, per_path);
            }
        } catch (Exception e) {
            LogToFile.e("landenix", "unpack: " + e.getMessage());
            LogToFile.e("landenix", "unpack: " + e.getMessage());
            Eor = 0;
        }
        return Eor;
    }



}
