/*
 * Wraps a native card-reader library behind one Java object. The static block loads the native
 * dispatch code, and openReader or OpenDev obtain a device handle kept in devHandle, which most
 * later methods pass to a private native mw* function. Natives return a status code, while the
 * payload (UIDs, block data, passwords, ID-card hex) is read afterwards from private fields such
 * as strCardUid or strpOutInfo, which Java code here only initializes or clears. Wrappers either
 * throw an Exception carrying getErrDescription text for negative codes, or append getMessage text
 * to a caller's StringBuilder. ID-card reads also parse a fixed-offset text record into the public
 * gs_ fields and decode the photo through RAW2BMP into bmpBufPicture.
 */
package com.landenix;

import android.util.Log;

import com.example.libdecodewlt.RAW2BMP;

import java.util.Arrays;
import java.util.Date;

/**
 * 读卡器控制类
 */
public class Reader {

    /**
     * Status codes reported by the device library: 0 is success and every failure is negative. The
     * wrappers in this class test only the sign of a return value, so all of these codes take the
     * same throw or return path. The text shown to callers comes from getErrDescription or
     * getMessage, not from these names.
     */
    public static final int MWERROR_OK =                 (   0);     // 成功
    public static final int MWERROR_INIT =               (  -1);
    public static final int MWERROR_CLOSE =              (  -2);
    public static final int MWERROR_NOT_INIT =           (  -3);     // 设备未初始化
    public static final int MWERROR_NOTEXIST =           (  -4);     // 设备不存在
    public static final int MWERROR_PORT_COMMUNICATE =   (  -5);     // 端口通讯错误
    public static final int MWERROR_NORESPONSE =         (  -6);     // 设备无应答
    public static final int MWERROR_SET_PORT =           (  -7);     // 设置设备端口错误
    public static final int MWERROR_PARAM =              (  -8);     // 参数错误
    public static final int MWERROR_PARAM_MODE =         (  -9);     // 模式错误
    public static final int MWERROR_PARAM_BAUD =         ( -10);     // 波特率错误
    public static final int MWERROR_PARAM_HANDLE =       ( -11);     // 句柄错误
    public static final int MWERROR_PARAM_LENGTH =       ( -12);     // 长度错误
    public static final int MWERROR_ED =                 ( -13);
    public static final int MWERROR_KEYTYPE =            ( -14);
    public static final int MWERROR_PARAM_SLOT =         ( -15);
    public static final int MWERROR_PARAM_CARDTYPE =     ( -16);
    public static final int MWERROR_OPEN_MODE =          ( -17);
    public static final int MWERROR_BLOCK_OVERFLOW =     ( -18);
    public static final int MWERROR_SECTOR_OVERFLOW =    ( -19);
    public static final int MWERROR_VALUE_FORMAT =       ( -20);
    public static final int MWERROR_ADDRESS_OVERFLOW =   ( -21);
    public static final int MWERROR_PARAM_OVERFLOW =     ( -22);
    public static final int MWERROR_NOT_SUPPORT =        ( -23);
    public static final int MWERROR_SC_RESET =           ( -24);
    public static final int MWERROR_SC_APDU =            ( -25);
    public static final int MWERROR_NOCARD =             ( -26);
    public static final int MWERROR_NOPOWER =            ( -27);
    public static final int MWERROR_NOTAG =              ( -28);
    public static final int MWERROR_AUTH =               ( -29);
    public static final int MWERROR_NOT_AUTH =           ( -30);
    public static final int MWERROR_VALUE_OVERFLOW =     ( -31);
    public static final int MWERROR_RESTORE =            ( -32);
    public static final int MWERROR_TRANSFER =           ( -33);
    public static final int MWERROR_READ =               ( -34);
    public static final int MWERROR_WRITE =              ( -35);
    public static final int MWERROR_INCREMENT =          ( -36);
    public static final int MWERROR_DECREMENT =          ( -37);
    public static final int MWERROR_LOADKEY =            ( -38);
    public static final int MWERROR_ANTICOLL =           ( -39);
    public static final int MWERROR_SELECT =             ( -40);
    public static final int MWERROR_MEMCOUNT_ZERO =      ( -41);
    public static final int MWERROR_MEM_VERIFY =         ( -42);
    public static final int MWERROR_MEM_READ =           ( -43);
    public static final int MWERROR_MEM_WRITE =          ( -44);
    public static final int MWERROR_MEM_ADDR =           ( -45);
    public static final int MWERROR_FONT_NOTSUPPORT =    ( -46);
    public static final int MWERROR_LOCALE_NOTSUPPORT =  ( -47);
    public static final int MWERROR_FONT_OVERFLOW =      ( -48);
    public static final int MWERROR_PINPAD_CC =          ( -49);
    public static final int MWERROR_PINPAD_TO =          ( -50);
    public static final int MWERROR_PINPAD_STAT =        ( -51);
    public static final int MWERROR_PINPAD_GOING =       ( -52);
    public static final int MWERROR_WRITE_EEPROM =       ( -53);
    public static final int MWERROR_UNKNOWN =            ( -54);
    public static final int MWERROR_DATAFORMAT =         ( -55);
    public static final int MWERROR_TIMEOUT =            ( -56);
    public static final int MWERROR_MIFARE_VALUE =       ( -57);
    public static final int MWERROR_NO_KEY =             ( -58);
    public static final int MWERROR_MAGCARD_DATA =       ( -59);
    public static final int MWERROR_PROTOCOL =           ( -60);
    public static final int MWERROR_VERSION =            ( -61);
    public static final int MWERROR_FIELD =              ( -62);

    static {
		// Runs once, when the class is first initialized and before any instance method can reach
		// a native declaration below. If it throws, the class fails to initialize and no Reader
		// can be created.
		Native.loadNativeDispatchLibrary();
	}

    //Handle to dev

    protected long devHandle;
    /**
     * Result text of ReadEF05, ReadEF06 and ReadM1. Each of them resets it to "" before its native
     * call, so a successful call that leaves it untouched returns an empty string rather than an
     * earlier card's data.
     */
    private String strInfo ="";
    /**
     * Cleared by OpenDev, CloseDev and the EF05/EF06/M1 readers. ReadEF06(StringBuilder) appends
     * whatever it holds after a failed call.
     */
    private String strErrMsg = "";
    /**
     * Working buffers for the ID-card text record, photo and fingerprint. The ID-card readers
     * replace these references with the arrays Utils.hexStringToBytes returns, so after a read
     * their lengths follow the hex strings, not these initial sizes. getCardText reads index 248
     * of text.
     */
    private byte[] text = new byte[256];
    private byte[] picture = new byte[1024];
    /**
     * getCardFinger copies exactly 1024 bytes from here, so once ReadIDCardInfoB replaces this
     * array the decoded fingerprint must be at least that long.
     */
    private byte[] finger = new byte[1024];
    /**
     * Set to true only by ReadIDCardInfoB after it decoded a non-empty fingerprint hex string.
     * clearData and a failed ReadAll reset it, and getCardFinger copies nothing while it is false.
     */
    private Boolean isfinger = false;


    /**
     * Set by the ID-card readers. reveDataT holds the pipe-joined raw fields returned by
     * getCardText, and reveDataP holds the photo status "1", "-1" or "-3" from setCardPic;
     * clearData empties both.
     */
    public String reveDataT = "";
    public String reveDataP = "";

    /**
     * 读身份证获得的信息
     */
    public String gs_strName = "";
    /**
     * Display-ready ID-card fields written by getCardText (dates reformatted, sex codes turned
     * into labels) and emptied by clearData. ReadIDCardInfo(StringBuilder) and both
     * ReadIDCardInfoB methods join twelve of them with "|" in a fixed order, leaving out
     * gs_strAppendMsg.
     */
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
    public byte[] gs_vecPicture = new byte[1024];
    /**
     * Bitmap output of the photo decode. unpack hands it to RAW2BMP.BGR2BMP only when the first
     * decode stage returns 1, and getCardPicture copies all 38862 bytes of it. It therefore stays
     * all zero after clearData when decoding fails.
     */
    byte[] bmpBufPicture = new byte[38862];
    /**
     * Intermediate buffer that RAW2BMP.HS_RAW2BMP fills from the compressed photo. unpack zeroes
     * it first, so each decode starts from zeros.
     */
    byte[] BGRbuf = new byte[38556];
    public byte[] gs_vecFinger = new byte[1024];

    /**
     * Shared status of the ID-card read sequence. Each step overwrites it, and the final sign test
     * looks at whatever the last step stored, so request and select codes count only in the
     * variants that return early after them.
     */
    private int ret = -1;
    /**
     * Holds the data of the last read24CXX, which returns it after a non-negative native result.
     */
    private String strData24C = "";
    /**
     * Read by both getErrorCounter4442 and rsct; the two call the same native counter query.
     */
    private int iErrorCounter4442 = 0;//4442错误次数
    /**
     * Returned by read4442, pRead4442 and srd, so the three reads share one slot and each result
     * replaces the last.
     */
    private String strData4442 = "";//4442卡内数据
    /**
     * Returned by both readPassword4442 and rsc.
     */
    private String strPassword4442 = "";//4442密码
    private int iErrorCounter4428 = 0;//4428错误次数
    /**
     * Returned by both read4428 and pReadData4428.
     */
    private String strData4428 = "";//4428卡内数据
    private String strPassword4428 = "";//4428密码
    private String strData102 = "";//102卡内数据
    /**
     * Returned by both readEraseCount102 and readErrorCount102, so a caller can tell the two
     * counts apart only by which method it just called.
     */
    private int iCounter102 = 0;//102计数
    private String strPassword102 = "";//102密码
    private String strData1608 = "";//1608卡内数据
    /**
     * Shared by readFuse1608 and readAccess1608 as their return value.
     */
    private int iCounter1608 = 0;//1608计数
    private String strPassword1608 = "";//1608密码
    private String strData153 = "";//153卡内数据
    /**
     * Returned alike by readFuse153, readPAC153 and readAccess153.
     */
    private int iCounter153 = 0;//153计数
    private String strPassword153 = "";//153密码
    /**
     * Label, single-page and multi-page results of the NT3H1101 readers. Each reader clears its
     * own field before its native call.
     */
    private String strNT3H1101LableInfo = "";
    private String strNT3H1101PageData = "";
    private String strNT3H1101PagesData = "";
    /**
     * Social-security card output: card number, ID number, name and sex code. The readers treat
     * strname as hex text and replace it with its GBK decoding before joining the four with "|".
     */
    private String strcardNom = "";
    private String stridNumber = "";
    private String strname = "";
    private int strsexCode = 0;
    /**
     * Scanner payload treated as hex text. QRCodeOprate decodes it to UTF-8 text, and
     * QRCodeOprateYCT decodes it to raw bytes.
     */
    private String strRecvshowData = "";
    /**
     * Hex strings for the ID-card record. After mwIDCardInfo or mwIDCardInfoB returns, the readers
     * turn the text, photo and fingerprint strings into byte arrays with Utils.hexStringToBytes.
     */
    private String strIDCardInfo = "";
    private String strIDCardInfoText = "";
    private String strIDCardInfoPic = "";
    private String strIDCardInfoFinger = "";
    /**
     * Returned by auth, but only when mwAuth returns exactly 0.
     */
    private String strAuthdata = "";
    /**
     * Output slot for the card-service wrappers built on the 38 and HSM-step natives. Each wrapper
     * clears it before its native call and appends it to the caller's builder only when the code
     * is 0.
     */
    private String strpOutInfo = "";//出参
    /**
     * GetCardInfo output and its format flag, both reset before each call. With strcardtype 0 the
     * text is hex and is decoded through toStringHex1; any other value is passed through
     * unchanged.
     */
    private String strNetOutInfo = "";//卡片信息出参
    private int strcardtype = 0;// 	0 时出参为16进制串，需转换
    /**
     * Values that GetReadMode appends as "readMode|uploadMode" after resetting both to 0.
     */
    private int strreadMode = 0;
    private int struploadMode = 0;
    //获取读头状态
    private String strGetStatus = "";
    /**
     * Detection result for DetectCard, DetectCard2 and DetectCardRF, each of which clears it
     * first.
     */
    private String strDetectCard = "";
    private String strData1604 = "";//1604卡内数据
    /**
     * Returned by readCount1604.
     */
    private int iCounter1604 = 0;//1604计数
    /**
     * Returned by readPassword1604.
     */
    private String strPassword1604 = "";//1604密码
    /**
     * Results of the device-information calls. getHardwareVer, getSerialNumber, getRemark and
     * readConfig return these after a non-negative native code.
     */
    private String strHardwardVer = "";//硬件版本信息
    private String strSerialNumber = "";//产品序列号
    private String strRemark = "";//设备说明
    private String strConfigData = "";//配置信息
    /**
     * Shared by every PIN-entry method here: KeyboardInputDecode, both getPassword, getPass,
     * EntrdesHEX, both getPasswordB and getPassB. None of them clears it first, so it holds the
     * last value any of them saw.
     */
    private String strPassword = "";//密码
    /**
     * Magnetic-stripe text in tagged form, which getStrMagCard splits on the <TRACK1> to <TRACK3>
     * markers.
     */
    private String strMagCard = "";//磁条卡信息
    /**
     * Returned by both smartCardReset and rats.
     */
    private String strAtr = "";//接触式IC卡复位信息
    /**
     * Response of smartCardCommand, whichever of its two command natives ran.
     */
    private String strApduResult = "";//接触式IC卡命令回复信息
    /**
     * Returned by openCardTypeB, openCard and anticoll, so the three share one UID slot.
     */
    private String strCardUid = "";//UID
    private String strBlockData = "";//M1卡数据
    /**
     * Returned by getCardStatus in place of the native's own return code.
     */
    private int iCardStatus = 0;//卡状态
    /**
     * Returned by request. smartCardCommand also tests it for 12 to choose its command native, so
     * the value left by the last request steers later commands.
     */
    private int iCardType = 0;//卡类型
    /**
     * Returned by select.
     */
    private int iCardSak = 0;//Mifare:SAK
    /**
     * Returned by mifareReadVal; the native's long return value is used only for the error test.
     */
    private long lMifareVal = 0;//Mifare:值
    /**
     * Results of the health-card, bank-card, physical-UID, YCT and EF08 readers. Except strBankNo,
     * each one is cleared before its read.
     */
    private String strJKCardInfo = "";
    private String strBankNo = "";
    private String strPhysicalUid = "";
    private String strYCTCardInfo = "";
    private String strSSCardEF08 = "";

    /////////////////////////READER////////////////
    protected String strPort;
    /**
     * Connection settings handed to mwDevOpen. The constructors set them and openReader(String,
     * String) overwrites them. After that, every parameterless openReader reuses them, including
     * the calls inside the cpu-card methods.
     */
    protected String strParas;

    /**
     * Stores the full long handle in devHandle but returns it narrowed to int, so the caller sees
     * only its low 32 bits. No sign check is made here, and the previous handle value is simply
     * replaced.
     */
    public int openReader(){
        devHandle = mwDevOpen(strPort,strParas);
        return (int)devHandle;
    }

    /**
     * Saves the settings first, so later calls to the no-argument openReader connect the same way.
     */
    public int openReader(String port, String paras){
        strPort = port;
        strParas = paras;
        return openReader();
    }

    /**
     * Passes the current handle to mwDevClose and returns its code unchanged. devHandle keeps its
     * old value afterwards.
     */
    public int closeReader(){
        return mwDevClose(devHandle);
    }

    public String getHardwareVer(){
        // Unlike most wrappers, this one turns a negative code into "" instead of an exception, so
        // an empty result can mean either an error or an empty version string.
        if(mwDevGetHardwareVer(devHandle) < 0) return "";
        return strHardwardVer;
    }

    public String getSerialNumber(){
        // Handles failure the same way as getHardwareVer: a negative code returns "".
        if(mwDevGetSerialNumber(devHandle) < 0) return "";
        return strSerialNumber;
    }

    /**
     * Shows the shape most wrappers below follow. The native call sits in a try, so a runtime
     * exception from it is rethrown with a "(method)" prefix. A negative code then becomes an
     * Exception whose message holds the code and getErrDescription(code, 1). Only after both
     * checks is the result field read.
     */
    public String getRemark() throws Exception {
        int iRet;
        try {
            iRet = mwDevGetRemark(devHandle);
        } catch (Exception e) {
            throw new Exception("(getRemark)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(getRemark)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return strRemark;
    }

    public int beep(int onTime, int offTime, int times){
        // Returns the native code unchecked, so callers must test for a negative value themselves.
        return mwDevBeep(devHandle,onTime,offTime,times);
    }

    public int led(int color, int state, int device, int times) throws Exception {
        // There is no try around the native call, so an exception thrown inside it surfaces
        // without the "(led)" prefix. Only a negative code gets the formatted message.
        int iRet = mwDevLed(devHandle, color, state, device, times);
        if(iRet < 0) throw new Exception("(led)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public String readConfig(long offset, long length) throws Exception {
        int iRet;
        try {
            iRet = mwDevReadConfig(devHandle, offset, length);
        } catch (Exception e) {
            throw new Exception("(readConfig)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(readConfig)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns strConfigData rather than the native code, so on success the caller gets the
        // configuration text and the code is discarded.
        return getStrConfigData();
    }

    public int writeConfig(long offset, String data) throws Exception {
        int iRet;
        try {
            iRet = mwDevWriteConfig(devHandle, offset, data);
        } catch (Exception e) {
            throw new Exception("(writeConfig)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(writeConfig)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns the native code itself once it is known to be non-negative; setBaud,
        // setTransferMode, controlRF and configBLE below do the same.
        return iRet;
    }

    public int setBaud(int newBaud) throws Exception {
        int iRet;
        try {
            iRet = mwDevSetBaud(devHandle, newBaud);
        } catch (Exception e) {
            throw new Exception("(setBaud)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(setBaud)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int setTransferMode(int mode) throws Exception {
        int iRet;
        try {
            iRet = mwDevSetTransferMode(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(setTransferMode)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(setTransferMode)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int controlRF(int mode) throws Exception {
        int iRet;
        try {
            iRet = mwDevRFControl(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(controlRF)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(controlRF)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    /**
     * The mode argument is forwarded unchanged; the int returned is iCardStatus, not the native
     * result.
     */
    public int getCardStatus(int mode) throws Exception {
        int iRet;
        try {
            iRet = mwGetCardStatus(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(getCardStatus)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(getCardStatus)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getiCardStatus();
    }

    public int configBLE(int mode, String data) throws Exception {
        int iRet;
        try {
            iRet = mwDevConfigBLE(devHandle, mode, data);
        } catch (Exception e) {
            throw new Exception("(configBLE)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(configBLE)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    ///////////////////SEC CARD//////////
    public String smartCardReset(int slot, int voltage) throws Exception {
        // Returns strAtr, which rats also returns, so the two methods share one result slot.
        int iRet;
        try {
            iRet = mwSmartCardResetHex(devHandle, slot, voltage);
        } catch (Exception e) {
            throw new Exception("(smartCardReset)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(smartCardReset)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getStrAtr();
    }

    public int smartCardPowerDown(int slot) throws Exception {
        // There is no try block here, so exceptions from the native propagate without a prefix.
        int iRet  = mwSmartCardPowerDown(devHandle, slot);
        if(iRet < 0) throw new Exception("(smartCardPowerDown)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public String smartCardCommand(int slot, String data) throws Exception {
        // Removes every run of spaces, so "11 22 33" is sent as "112233". A null data throws
        // NullPointerException here, outside the try, so it carries no "(smartCardCommand)"
        // prefix.
        data = data.replaceAll(" +","");
        int iRet;
        try {
            // Type 12 is the value request() last stored in iCardType. With it the command goes to
            // mwFelicaCardCommandHEX; any other value sends it to mwSmartCardCommandHEX.
            if(getiCardType()== 12)  //Felica
                iRet = mwFelicaCardCommandHEX(devHandle, slot, data);
            else
                iRet = mwSmartCardCommandHEX(devHandle, slot, data);
        } catch (Exception e) {
            throw new Exception("(smartCardCommand)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(smartCardCommand)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns strApduResult, which both command paths share.
        return getStrApduResult();
    }

    // -------------TYPE B--------------------
    public String openCardTypeB(int mode) throws Exception {
        // Type B counterpart of openCard. Both return strCardUid, so the caller gets the UID from
        // whichever of them ran last.
        int iRet;
        try {
            iRet = mwOpenCardTypeB(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(openCardTypeB)" + e.getMessage());
        }
        if (iRet < 0) throw new Exception("(openCardTypeB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        return getStrCardUid();
    }

    public String openCard(int mode) throws Exception{
        int iRet;
        try {
            // Exceptions and error messages from this method carry the "(openMode)" prefix.
            iRet = mwOpenCard(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(openMode)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(openMode)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getStrCardUid();
    }

    public int halt() throws Exception {
        int iRet;
        try {
            iRet = mwHalt(devHandle);
        } catch (Exception e) {
            throw new Exception("(halt)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(halt)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    // -------------TYPE A--------------------

    public int request(int mode) throws Exception {
        // First step of the type A sequence request, anticoll, select. Returns iCardType, which
        // smartCardCommand consults later.
        int iRet;
        try {
            iRet = mwRequest(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(request)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(request)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getiCardType();
    }

    /**
     * Returns strCardUid as a string that a caller can pass straight on to select.
     */
    public String anticoll() throws Exception {
        int iRet;
        try {
            iRet = mwAnticoll(devHandle);
        } catch (Exception e) {
            throw new Exception("(anticoll)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(anticoll)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getStrCardUid();
    }

    /**
     * Forwards the UID string to mwSelect and returns iCardSak instead of the native code.
     */
    public int select(String snr) throws Exception {
        int iRet;
        try {
            iRet = mwSelect(devHandle, snr);
        } catch (Exception e) {
            throw new Exception("(select)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(select)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getiCardSak();
    }

    /**
     * Returns strAtr, the same slot that smartCardReset reads.
     */
    public String rats() throws Exception {
        int iRet;
        try {
            iRet = mwRats(devHandle);
        } catch (Exception e) {
            throw new Exception("(rats)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(rats)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getStrAtr();
    }

    public int mifareAuth(int block, int keyType, String key) throws Exception {
        // There is no try block, so only negative codes get the formatted message; the code itself
        // is returned when non-negative.
        int iRet = mwMifareAuth(devHandle, block, keyType, key);
        if(iRet < 0) throw new Exception("(mifareAuth)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int mifareBlockAbs(int block) throws Exception {
        // Takes no device handle. The exception text holds only getErrDescription's text, without
        // the numeric code.
        int iRet = mwMifareBlockAbs(block);
        if(iRet < 0) throw new Exception("(mifareBlockAbs)"+getErrDescription(iRet, 1));
        return iRet;
    }

    public String mifareRead(int block) throws Exception {
        int iRet;
        try {
            iRet = mwMifareRead(devHandle, block);
        } catch (Exception e) {
            throw new Exception("(mifareRead)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(mifareRead)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns the block contents in strBlockData instead of the native code.
        return getStrBlockData();
    }

    public int mifareWrite(int block, String data) throws Exception {
        // The message prefix uses the native's name rather than the method name, as in several
        // Mifare wrappers below.
        int iRet = mwMifareWrite(devHandle, block, data);
        if(iRet < 0) throw new Exception("(mwMifareWrite)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int mifareInitVal(int block, long value) throws Exception {
        int iRet = mwMifareInitVal(devHandle, block, value);
        if(iRet < 0) throw new Exception("(miMifareInitVal)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public long mifareReadVal(int block) throws Exception {
        long lRet;
        try {
            // The native returns a long. A negative value is narrowed to int for
            // getErrDescription, and language 0 is used here, where the neighbouring Mifare
            // wrappers use 1.
            lRet = mwMifareReadVal(devHandle, block);
        } catch (Exception e) {
            throw new Exception("(mifareReadVal)" + e.getMessage());
        }
        if(lRet < 0L) throw new Exception("(mifareReadVal)错误代码="+lRet+",错误描述:" +  getErrDescription((int)lRet, 0));
        // Returns lMifareVal, so the value comes from the field and not from lRet.
        return getlMifareVal();
    }

    public int mifareIncrement(int block, long value) throws Exception {
        // Increment, decrement, restore and transfer share one shape: call the native, throw below
        // zero, otherwise return the code.
        int iRet = mwMifareIncrement(devHandle, block, value);
        if(iRet < 0) throw new Exception("(mwMifareIncrement)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int mifareDecrement(int block, long value) throws Exception {
        int iRet = mwMifareDecrement(devHandle, block, value);
        if(iRet < 0) throw new Exception("(mwMifareDecrement)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int mifareRestore(int block) throws Exception {
        int iRet = mwMifareRestore(devHandle, block);
        if(iRet < 0) throw new Exception("(mwMifareRestore)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }
	
	

	/**
	 * 传输NFC
	 * 
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int mifareTransfer(int handle) throws Exception {
		int iRet = mwMifareTransfer(devHandle, handle);
		if (iRet < 0) {
			throw new Exception("(mwMifareTransfer)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 检查M1/UL卡是否存在
	 * 
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int CheckCard() throws Exception {
		// Returns the native code; a negative one becomes an exception.
		int iRet = mwCheckCard(devHandle);
		if (iRet < 0) {
			throw new Exception("(mwCheckCard)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 获取标签铭牌信息
	 * 
	 * @return 注释信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String NT3H1101GetLableInfo()
			throws Exception {
		// Clearing first means a non-negative call that leaves the field alone yields "" instead
		// of an earlier tag's label.
		strNT3H1101LableInfo = "";
		int iRet = mwNT3H1101GetLableInfo(devHandle);
		if (iRet < 0) {
			throw new Exception("(NT3H1101GetLableInfo)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strNT3H1101LableInfo;
	}

	/**
	 * 选择扇区.
	 * 
	 * @param sectorNo
	 *            扇区号: 0= 用户区，1 =
	 *            配置区.
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int NT3H1101SelectSectorNo(int sectorNo)
			throws Exception {
		int iRet = mwNT3H1101SelectSectorNo(devHandle,
				sectorNo);
		if (iRet < 0) {
			throw new Exception("(NT3H1101SelectSectorNo)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 读单一页数据.
	 * 
	 * @param pageNo
	 *            页面地址.
	 * @return 注释信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String NT3H1101ReadPageData(int pageNo)
			throws Exception {
		// Same clear-then-read pattern as NT3H1101GetLableInfo, applied to a single page.
		strNT3H1101PageData = "";
		int iRet = mwNT3H1101ReadPageData(devHandle, pageNo);
		if (iRet < 0) {
			throw new Exception("(NT3H1101ReadPageData)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return strNT3H1101PageData;
	}


	/**
	 * 读多页数据，不支持跨扇区ula没有4扇区
	 * 
	 * @param pageNo
	 *            页面地址.
	 * @param pageCount
	 *            页数.
	 * @return 注释信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String NT3H1101ReadPagesData(int pageNo, int pageCount)
			throws Exception {
		// Clears strNT3H1101PagesData, which only this method returns, using the same
		// clear-then-read pattern for several pages.
		strNT3H1101PagesData = "";
		int iRet = mwNT3H1101ReadPagesData(devHandle, pageNo,
				pageCount);
		if (iRet < 0) {
			throw new Exception("(mwNT3H1101ReadPagesData)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return strNT3H1101PagesData;
	}


	/**
	 * 写单一页.
	 * 
	 * @param pageNo
	 *            页面地址.
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int NT3H1101WritePageData(int pageNo, String pageData)
			throws Exception {
		int iRet = mwNT3H1101WritePageData(devHandle, pageNo,
				pageData);
		if (iRet < 0) {
			throw new Exception("(mwNT3H1101ReadPagesData)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * Decodes a zero-terminated GBK byte string by counting bytes up to the first 0x00 and
	 * decoding only those; for example {0x41, 0x42, 0x00, 0x43} gives "AB". An array that starts
	 * with zero gives "". Any exception, including one from a null array, also yields "".
	 */
	public static String gbktostr(byte[] b) {
		try {
			int ii = 0;
			// 以00为终点
			for (int i = 0; i < b.length; i++) {
				if (b[i] == 0x00) {
					break;
				} else {
					ii++;
				}
			}
			return new String(b, 0, ii, "GBK");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 自定义奇数hexString转byte
	 */
	public static byte[] hexStringToByte0(String b) {
		// Turns hex text into bytes, padding an odd-length string with a trailing '0': "ABC"
		// becomes "ABC0" and then {0xAB, 0xC0}. Letters are upper-cased first, so "abc" works the
		// same. A character outside 0-9/A-F maps to -1 in toByte, which sign-extends: "G5" gives
		// 0xF5 and "5G" gives 0xFF.
		int inputLength = b.length();
		StringBuffer buffer;

		if (inputLength % 2 == 1) {
			buffer = new StringBuffer(b);
			buffer.append('0');
		} else {
			buffer = new StringBuffer(b);
		}

		b = buffer.toString();

		int resultLenght = b.length() / 2;
		byte[] result = new byte[resultLenght];
		char[] inputCharArray = b.toUpperCase().toCharArray();
		for (int i = 0; i < resultLenght; i++) {
			result[i] = (byte) ((toByte(inputCharArray[i * 2]) << 4) | toByte(inputCharArray[i * 2 + 1]));
		}

		return result;
	}


	/**
	 * 读取社会保障卡卡信息
	 * 
	 * @return 文本数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadSSCardInfo() throws Exception {
		// Clears the four card fields and calls the native. On success it decodes strname from hex
		// GBK and joins "cardNo|idNo|name|sexCode"; a name field of "41420000" becomes "AB"
		// because gbktostr stops at the first zero byte. A negative code returns "" instead of
		// throwing, and only exceptions are wrapped.
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		try {
			Log.i("landenix", "ReadSSCardInfo old");
			int iRet = mwReadSSCardInfo(devHandle);
			if (iRet < 0) {
				return "";
			} else {
				strname = gbktostr(hexStringToByte0(strname));
				return strcardNom + "|" + stridNumber + "|" + strname + "|"
						+ strsexCode;
			}
		} catch (Exception e) {
			throw new Exception("(ReadSSCardInfo)" + e.getMessage());
		}
	}
/**
 * 读取社会保障卡卡信息
 * @param sb 数据
 * @return 0 成功
 */
	public int ReadSSCardInfo(StringBuilder sb) {
		// Same read as ReadSSCardInfo(), but it reports through the return value: the negative
		// native code, 0 with the joined fields appended to sb, or -1 after any exception. sb is
		// appended to only on the success path.
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		try {
			Log.i("landenix", "ReadSSCardInfo new");
			int iRet = mwReadSSCardInfo(devHandle);
			if (iRet < 0) {
				return iRet;
			} else {
				strname = gbktostr(hexStringToByte0(strname));
				sb.append(strcardNom + "|" + stridNumber + "|" + strname + "|"
						+ strsexCode);
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 读取社会保障卡卡信息(根据现场环境改变)
	 * @param sb 数据
	 * @return 0 成功
	 */
	public int ReadSSCardInfoRF(StringBuilder sb) {
		// Identical to ReadSSCardInfo(StringBuilder) except that it calls mwReadSSCardInfoRF.
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		try {
			Log.i("landenix", "ReadSSCardInfoRF new");
			int iRet = mwReadSSCardInfoRF(devHandle);
			if (iRet < 0) {
				return iRet;
			} else {
				strname = gbktostr(hexStringToByte0(strname));
				sb.append(strcardNom + "|" + stridNumber + "|" + strname + "|"
						+ strsexCode);
				return 0;
			}
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 读取社会保障卡卡信息(第三方)
	 * @param sb 数据
	 * @return 0 成功
	 */
	public int ReadSSCardInfo3(StringBuilder sb) {
		// Same flow with mwReadSSCardInfo3 but without a try block, so a runtime exception reaches
		// the caller instead of turning into -1.
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		Log.i("landenix", "ReadSSCardInfo3 new");
		int iRet = mwReadSSCardInfo3(devHandle);
		if (iRet < 0) {
			return iRet;
		} else {
			strname = gbktostr(hexStringToByte0(strname));
			sb.append(strcardNom + "|" + stridNumber + "|" + strname + "|"
					+ strsexCode);
			return 0;
		}
	}


	/**
	 * 读取健康卡卡信息
	 * 
	 * @return 文本数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadJKCardInfo() throws Exception {
		// Clears strJKCardInfo, follows the getRemark pattern and then returns that field.
		strJKCardInfo = "";
		int iRet = -1;
		try {
			iRet = mwReadJKCardInfo(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReadJKCardInfo)" + e.getMessage());
		}
		if (iRet < 0) {
			throw new Exception("(ReadJKCardInfo)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strJKCardInfo;
	}


	/**
	 * 银行卡读取
	 * 
	 * @return 卡号数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadBankCard() throws Exception {
		// Spaces are stripped from strBankNo before the call and again in the returned copy, so
		// "1234 5678" comes back as "12345678". Unlike the other readers, the field is not reset
		// to "" first.
		strBankNo = strBankNo.replaceAll(" +", "");
		int iRet = -1;
		try {
			iRet = SIReaderBankCard(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReaderBankCard)" + e.getMessage());
		}
		if (iRet < 0) {
			throw new Exception("(ReaderBankCard)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strBankNo.replaceAll(" +", "");
	}


	public String IDCardPhysicalUid() throws Exception {
		// Clears strPhysicalUid and returns it after a non-negative code, in the getRemark
		// pattern.
		strPhysicalUid = "";
		int iRet = -1;
		try {
			iRet = mwIDCardPhysicalUid(devHandle);
		} catch (Exception e) {
			throw new Exception("(IDCardPhysicalUid)" + e.getMessage());
		}
		if (iRet < 0) {
			throw new Exception("(IDCardPhysicalUid)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strPhysicalUid;
	}


	public String ReadYCTCardInfo() throws Exception {
		// Clears strYCTCardInfo and returns it after a non-negative code, in the getRemark
		// pattern.
		strYCTCardInfo = "";
		int iRet = -1;
		try {
			iRet = mwReadYCTCardInfo(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReadYCTCardInfo)" + e.getMessage());
		}
		if (iRet < 0) {
			throw new Exception("(ReadYCTCardInfo)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strYCTCardInfo;
	}

	/**
	 * 设置获取卡片方式
	 * @param handle 卡片方式
	 * @return 0成功
	 */
	public int IDCardSet(int handle) {
		// Returns the native code unchecked; a negative result raises no exception.
		return mwIDCardSet(devHandle, handle);

	}


	/**
	 * 读取公共安全
	 * 
	 * @return 公共安全内容
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadSSCardEF08() throws Exception {
		// Clears strSSCardEF08 and returns it after a non-negative code, in the getRemark pattern.
		strSSCardEF08 = "";
		int iRet = -1;
		try {
			iRet = mwReadSSCardEF08(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReadSSCardEF08)" + e.getMessage());
		}
		if (iRet < 0) {
			throw new Exception("(ReadSSCardEF08)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return strSSCardEF08;

	}


	/**
	 * 打开/关闭扫码
	 * 
	 * @param QRable
	 *            0打开，1关闭
	 * @return 扫到的条码
	 * @throws Exception
	 *             抛出错误
	 */
	public String QRCodeOprate(int QRable) throws Exception {
		strRecvshowData = "";
		int iRet = mwQRCodeOprate(devHandle, QRable);
		if (iRet < 0) {
			throw new Exception("(QRCodeOprate)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		// Converts the hex payload with toStringHex1, so "414243" becomes "ABC"; that conversion
		// drops an odd trailing digit.
		return toStringHex1(strRecvshowData);
	}

	/**
	 * 打开/关闭扫码(实时返回数据)
	 * 
	 * @param i
	 *            0打开，1关闭
	 * @param QRCodeData
	 *            传入对象，扫到的条码
	 * @return >=0 返回成功，<0返回错误
	 * @throws Exception
	 *             抛出错误
	 */
	public int QRCodeOprate(int i, StringBuilder QRCodeData) throws Exception {
		try {
			strRecvshowData = "";
			// A negative code returns without appending. Otherwise the decoded text is appended
			// and the non-negative code is returned. Exceptions are rewrapped with the
			// "(QRCodeOprate)" prefix.
			int iRet = mwQRCodeOprate(devHandle, i);
			if (iRet < 0)
				return iRet;
			else
				QRCodeData.append(toStringHex1(strRecvshowData));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(QRCodeOprate)" + e.getMessage());
		}
	}
	/**
	 * 打开/关闭扫码(返回字节数据)
	 * 
	 * @param QRable
	 *            0打开，1关闭
	 * @return 扫到的条码
	 * @throws Exception
	 *             抛出错误
	 */
	public byte[] QRCodeOprateYCT(int QRable) throws Exception {
		strRecvshowData = "";
		int iRet = mwQRCodeOprate(devHandle, QRable);
		if (iRet < 0) {
			throw new Exception("(QRCodeOprate)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		// Keeps the scan as raw bytes via toByteHex, so "41FF" gives {0x41, (byte)0xFF} and bytes
		// that are not valid UTF-8 reach the caller unchanged.
		byte[] str = toByteHex(strRecvshowData);
	
		return str;
	}

	/**
	 * 二维码显示
	 * @param qrcNo 二维码索引
	 * @param qrcLen 二维码长度
	 * @param qrcData 二维码明文数据
	 * @return 0 显示成功
	 * @throws Exception 抛出错误
	 */
	public int QRCodeShow(int qrcNo, int qrcLen, String qrcData)
			throws Exception {
		// Index, length and text are forwarded unchanged; qrcLen is not compared with qrcData
		// here.
		int iRet = mwQRCodeShow(devHandle, qrcNo, qrcLen, qrcData);
		if (iRet < 0) {
			throw new Exception("(QRCodeShow)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/***
	 * 二维码明文结束命令
	 * @return 0 成功
	 * @throws Exception 抛出错误
	 */
	public int QRCodeEndTrans() throws Exception {
		int iRet = mwQRCodeEndTrans(devHandle);
		if (iRet < 0) {
			throw new Exception("(QRCodeEndTrans)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 二维码明文转发命令
	 * @param qrcNo  二维码索引
	 * @param iPlainLen 每包二维码明文数据长度
	 * @param pPlainQrcode 每包二维码明文数据
	 * @return >=0 发送成功
	 * @throws Exception 抛出错误
	 */
	public int QRCodeSendTrans(int qrcNo, int iPlainLen, String pPlainQrcode)
			throws Exception {
		// Only the sign is checked, so any non-negative code, not just 0, is returned as success.
		int iRet = mwQRCodeSendTrans(devHandle, qrcNo, iPlainLen,
				pPlainQrcode);
		if (iRet < 0) {
			throw new Exception("(QRCodeSendTrans)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	public int QRCodeSendVoctips(int voctips) throws Exception {
		// This and the following QR settings wrappers share one shape: forward the single
		// argument, throw on a negative code, return the code.
		int iRet = mwQRCodeSendVoctips(devHandle, voctips);
		if (iRet < 0) {
			throw new Exception("(QRCodeSendVoctips)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	// 设置二维码是否有提示音
	public int QRCodeSetVoctips(int voctips) throws Exception {
		int iRet = mwQRCodeSetVoctips(devHandle, voctips);
		if (iRet < 0) {
			throw new Exception("(QRCodeSetVoctips)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 设置二维码Led灯是否亮
	 * 
	 * @param led
	 *            0灭，1亮
	 * @return 0 成功
	 * @throws Exception
	 *             抛出异常
	 */
	public int QRCodeSetLed(int led) throws Exception {
		int iRet = mwQRCodeSetLed(devHandle, led);
		if (iRet < 0) {
			throw new Exception("(QRCodeSetLed)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 关闭/打开DM扫码模组
	 * 
	 * @param dmable
	 *            0打开，1关闭
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int QRCodeSetDMable(int dmable) throws Exception {
		int iRet = mwQRCodeSetDMable(devHandle, dmable);
		if (iRet < 0) {
			throw new Exception("(QRCodeSetDMable)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	// 关闭/打开Zbar扫码
	public int QRCodeSetBarCode(int barable) throws Exception {
		int iRet = mwQRCodeSetBarCode(devHandle, barable);
		if (iRet < 0) {
			throw new Exception("(QRCodeSetBarCode)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/**
	 * 关闭/打开Qr扫码
	 * 
	 * @param qrable
	 *            0打开，1关闭
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int QRCodeSetQRable(int qrable) throws Exception {
		int iRet = mwQRCodeSetQRable(devHandle, qrable);
		if (iRet < 0) {
			throw new Exception("(QRCodeSetQRable)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	/***
	 * 构造函数，默认使用USB连接
	 */
	public Reader() {
		// Only records the connection settings; nothing is opened until openReader or OpenDev is
		// called.
		strPort = "USB";
		strParas = "";
	}

	/**
	 * 
	 * @param strPort
	 *            连接方式（USB、UART）
	 * @param strParas
	 *            端口号
	 */
	public Reader(String strPort, String strParas) {
		// Works like the default constructor but with caller-chosen settings, which are not
		// validated here.
		this.strPort = strPort;
		this.strParas = strParas;
	}

	/**
	 * 打开端口
	 * 
	 * @param iPort
	 *            端口
	 * @param lBaud
	 *            波特率
	 * @return 设置成功，返回句柄
	 * @throws Exception
	 *             抛出错误
	 */
	public int OpenDev(int iPort, long lBaud) throws Exception {
		strErrMsg = "";
		// An alternative to openReader: the int the native returns becomes devHandle only when it
		// is non-negative, whereas openReader stores its handle unchecked.
		int iRet = mwOpenDev(iPort, lBaud);
		if (iRet < 0) {
			throw new Exception("(OpenDev)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		} else {
			devHandle = iRet;
			return iRet;
		}
	}
/**
 * 关闭端口
 * @return 0 成功
 * @throws Exception
 * 			抛出错误
 */
	public int CloseDev() throws Exception {
		strErrMsg = "";
		// Uses mwCloseDev, whereas closeReader calls mwDevClose.
		int iRet = mwCloseDev(devHandle);
		if (iRet < 0) {
			throw new Exception("(CloseDev)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		} else {
			return iRet;
		}
	}

	/**
	 * 读取居民身份证EF05信息
	 * 
	 * @return 成功，返回数据信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadEF05() throws Exception {
		// Clears both result fields before the call, so the returned text can only come from this
		// call.
		strInfo = "";
		strErrMsg = "";
		int iRet = mwReadEF05(devHandle);
		if (iRet < 0) {
			throw new Exception("(ReadEF05)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		} else {
			return strInfo;
		}
	}

	/**
	 * 读取居民身份证EF06信息
	 * 
	 * @return strInfo 返回数据信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadEF06() throws Exception {
		strInfo = "";
		strErrMsg = "";
		int iRet = mwReadEF06(devHandle);
		if (iRet < 0) {
			throw new Exception("(ReadEF06)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		} else {
			return strInfo;
		}
	}

	/**
	 * 读取居民身份证EF06信息
	 * 
	 * @param sb
	 *            成功时追加数据信息，失败时追加错误信息
	 * @return 0 成功，<0 错误代码
	 */
	public int ReadEF06(StringBuilder sb) {
		strInfo = "";
		strErrMsg = "";
		// Does not throw for a negative code. It appends strErrMsg, which was just cleared, and
		// returns the code. On success it appends strInfo and returns 0 rather than the native
		// value.
		int iRet = mwReadEF06(devHandle);
		if (iRet < 0) {
			sb.append(strErrMsg);
			return iRet;
		} else {
			sb.append(strInfo);
			return 0;
		}
	}

	/**
	 * 读取M1卡
	 * 
	 * @return 返回数据信息
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadM1() throws Exception {
		strInfo = "";
		strErrMsg = "";
		// Same clear-then-read pattern as ReadEF05, returning strInfo.
		int iRet = mwReadM1(devHandle);
		if (iRet < 0) {
			throw new Exception("(ReadM1)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		} else {
			return strInfo;
		}
	}

	/**
	 * 二代证寻卡
	 * 
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int RequestIDCard() throws Exception {
		try {
			// Returns the native code without a sign check; only an exception is wrapped.
			return mwIDCardRequest(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReadSSCardInfo)" + e.getMessage());
		}
	}

	/**
	 * 二代证选卡
	 * 
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int SelectIDCard() throws Exception {
		try {
			return mwIDCardSelect(devHandle);
		} catch (Exception e) {
			throw new Exception("(ReadSSCardInfo)" + e.getMessage());
		}
	}

	/**
	 * int mwIDCardRequest():二代证寻卡
	 * @return 0成功
	 */
	public int IDCardRequest() {
		// Raw forms of the three ID-card steps, with no checks. ReadIDCardInfo runs these natives
		// in the order request, select, read.
		return mwIDCardRequest(devHandle);
	}
	
	/**
	 * int mwIDCardSelect():二代证选卡
	 * @return 0成功
	 */
	public int IDCardSelect() {
		return mwIDCardSelect(devHandle);
	}

	/**
	 * int mwIDCardRead():二代证读卡
	 * @return 0成功
	 */
	public int IDCardRead() {
		return mwIDCardRead(devHandle);
	}

	/**
	 * 读取二代证
	 * @return 读取二代证
	 * @throws Exception 抛出错误
	 */
	public String ReadIDCardInfo() throws Exception {
		try {
			// Clears old results and then runs request, select and read. Each step overwrites ret,
			// so only the read result decides whether parsing happens.
			clearData();
			ret = mwIDCardRequest(devHandle);
			Log.i("landenix", "A二代证寻卡ret: " + ret);
			ret = mwIDCardSelect(devHandle);
			Log.i("landenix", "A二代证选卡ret: " + ret);
			ret = mwIDCardRead(devHandle);
			Log.i("landenix", "A二代证读卡ret: " + ret);
			if (ret == 0) {
				// Its own return value is ignored. What the next lines use is the hex text and
				// photo in strIDCardInfoText and strIDCardInfoPic.
				mwIDCardInfo(devHandle);
				Arrays.fill(text, (byte) 0);
				Arrays.fill(picture, (byte) 0);
				// The arrays are replaced, not filled, so text and picture take the lengths of the
				// decoded hex.
				text = Utils.hexStringToBytes(strIDCardInfoText);
				picture = Utils.hexStringToBytes(strIDCardInfoPic);
				// getCardText fills the gs_ fields and returns the raw pipe-joined record;
				// setCardPic decodes the photo into bmpBufPicture.
				reveDataT = getCardText(text);
				Log.i("landenix", "reveDataT: " + reveDataT);
				reveDataP = setCardPic(picture);
				Log.i("landenix", "reveDataP: " + reveDataP);
			}
		} catch (Exception e) {
			// Any exception from these steps is rethrown wrapped, including a parse failure inside
			// getCardText on a short or differently formatted record.
			throw new Exception("(ReadSSCardInfo)" + e.getMessage());
		}

		// A positive read code skips parsing but is not treated as an error, so the method returns
		// the reveDataT that clearData emptied.
		if (ret < 0) {
			throw new Exception("(ReadIDCardInfo)错误代码=" + ret + ",错误描述:"
					+ getErrDescription(ret, 0));
		} else {
			return reveDataT;
		}
	}

    /**
     * Stops at the first request or select result other than 0 and returns that code, positive or
     * negative, without appending. After a successful read it appends the twelve gs_ fields joined
     * by "|" and returns 0. A positive read code also returns 0 and appends eleven bars between
     * empty fields. Any exception is logged to both logs and mapped to -1.
     */
    public int ReadIDCardInfo(StringBuilder msg) {
        try {
            // Start time in milliseconds, used only for the elapsed time logged at the end.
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
            // Elapsed milliseconds from the start of the sequence to the end of parsing.
            long rtime = end_time - begin_time;
            Log.i("landenix", "=======================ReadIDCardInfo end========================" + rtime);
            LogToFile.i("landenix", "=======================ReadIDCardInfo end========================" + rtime);
        } catch (Exception e) {
            Log.i("landenix", "=======================ReadIDCardInfo fail end========================");
            LogToFile.i("landenix", "=======================ReadIDCardInfo fail end========================");
            Log.e("landenix", "ReadIDCardInfo异常了: " + e.getMessage());
            LogToFile.e("landenix", "ReadIDCardInfo异常了: " + e.getMessage());
            ret = -1;
        }
        if (ret < 0) {
            return ret;
        } else {
            msg.append(this.gs_strName + "|" + this.gs_strChineseName + "|" + this.gs_strSex + "|" + this.gs_strNation + "|" + this.gs_strNationCode + "|" + this.gs_strBirthday + "|" + this.gs_strAddress + "|" + this.gs_strCardId + "|" + this.gs_strPolice + "|" + this.gs_strValidStart + "|" + this.gs_strPassNumber + "|" + this.gs_strPoliceNumber);
            return 0;

        }

    }

    /**
     * Like ReadIDCardInfo(), but it uses the ReadAll and InfoB natives, which also yield
     * fingerprint hex, and it returns the joined gs_ fields instead of reveDataT.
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
                // An empty fingerprint hex string marks the card as having no fingerprint, so
                // getCardFinger will then return 1 and copy nothing.
                if (strIDCardInfoFinger.length() == 0) {
                    isfinger = false;
                } else isfinger = true;
                reveDataT = getCardText(text);
                Log.i("landenix", "reveDataT: " + reveDataT);
                reveDataP = setCardPic(picture);
                Log.i("landenix", "reveDataP: " + reveDataP);

            } else {
                // On a non-zero read the fingerprint buffer is zeroed in place and the flag
                // cleared, so getCardFinger cannot hand out bytes from an earlier card.
                Arrays.fill(finger, (byte) 0);
                isfinger = false;
            }
        } catch (Exception e) {
            throw new Exception("(ReadIDCardInfoB)" + e.getMessage());
        }
        if (ret < 0) {
            throw new Exception("(ReadIDCardInfoB)错误代码=" + ret + ",错误描述:" + getErrDescription(ret, 0));
        } else {

            return this.gs_strName + "|" + this.gs_strChineseName + "|" + this.gs_strSex + "|" + this.gs_strNation + "|" + this.gs_strNationCode + "|" + this.gs_strBirthday + "|" + this.gs_strAddress + "|" + this.gs_strCardId + "|" + this.gs_strPolice + "|" + this.gs_strValidStart + "|" + this.gs_strPassNumber + "|" + this.gs_strPoliceNumber;

        }
    }

    /**
     * StringBuilder form of ReadIDCardInfoB. It returns early on a non-zero request or select
     * result, and it has no try block, so parsing exceptions propagate to the caller.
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
     * Parses the text record by fixed offsets and picks the layout by the byte at index 248: 0x49
     * and 0x4A select two layouts, any other value the default one. Each field is copied into a
     * zeroed buffer, converted with Utils.byteToString and trimmed. The returned string joins the
     * unformatted values, while the gs_ fields get the formatted ones. A record shorter than 249
     * bytes throws ArrayIndexOutOfBoundsException, and date text too short for its substrings
     * throws StringIndexOutOfBoundsException.
     */
    private String getCardText(byte[] strcardinfo) {
        String msg = "";
        if (strcardinfo[248] == 0x49)//"I"
        {
            // Layout 0x49: name occupies bytes 0-119, sex 120-121, document number 122-151 and
            // nation code 152-157.
            byte[] bName = new byte[120];
            Arrays.fill(bName, (byte) 0);
            System.arraycopy(strcardinfo, 0, bName, 0, 120);
            gs_strName = Utils.byteToString(bName).trim();

            byte[] bSex = new byte[2];
            Arrays.fill(bSex, (byte) 0);
            System.arraycopy(strcardinfo, 120, bSex, 0, 2);
            String strSex = Utils.byteToString(bSex).trim();
            gs_strSex = strSex;
            // The codes "1" and "2" become two-language labels; any other code is kept as read.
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
            // The display form is the name Utils.getNationalName returns, then a slash, then the
            // raw code.
            gs_strNationCode = Utils.getNationalName(gs_strNation) + "/" + gs_strNation;

            byte[] bChinese = new byte[20];
            Arrays.fill(bChinese, (byte) 0);
            // Re-reads 20 bytes from offset 152, overlapping the nation code, and drops the first
            // three characters with substring(3); a value shorter than three characters throws.
            System.arraycopy(strcardinfo, 152, bChinese, 0, 20);
            String strChineseName = Utils.byteToString(bChinese).trim();
            gs_strChineseName = strChineseName.substring(3);

            byte[] bAddress = new byte[30];
            Arrays.fill(bAddress, (byte) 0);
            System.arraycopy(strcardinfo, 158, bAddress, 0, 30);
            // The address bytes 158-187 reach only the returned record; gs_strAddress stays empty
            // in this layout.
            String strAddress = Utils.byteToString(bAddress).trim();
            gs_strAddress = "";
            byte[] bData = new byte[32];
            Arrays.fill(bData, (byte) 0);
            System.arraycopy(strcardinfo, 188, bData, 0, 32);
            String strData = Utils.byteToString(bData).trim();
            gs_strValidStart = strData;
            // Validity text at bytes 188-219 is formatted as start-end, so "2020010120300101"
            // becomes "2020.01.01-2030.01.01". Text containing "长期" keeps only the start date,
            // followed by "-长期".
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
            // Birth date from bytes 220-235: "19900101" becomes "1990-01-01".
            gs_strBirthday = gs_strBirthday.substring(0, 4) + "-" + gs_strBirthday.substring(4, 6) + "-" + gs_strBirthday.substring(6, 8);

            byte[] bPolice = new byte[4];
            Arrays.fill(bPolice, (byte) 0);
            System.arraycopy(strcardinfo, 236, bPolice, 0, 4);
            String strPolice = Utils.byteToString(bPolice).trim();
            // The four bytes at 236-239 go only into the returned record; in this layout the
            // authority shown is a fixed text.
            gs_strPolice = "公安部/Ministry of Public Security";
            gs_strPassNumber = "";
            gs_strPoliceNumber = "";

            byte[] bFillIn = new byte[8];
            Arrays.fill(bFillIn, (byte) 0);
            System.arraycopy(strcardinfo, 240, bFillIn, 0, 8);
            String strFillIn = Utils.byteToString(bFillIn).trim();
            gs_strAppendMsg = strFillIn;
            // The record joins raw strings, in a different order and selection from the twelve gs_
            // fields the ID-card readers join.
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + strChineseName + "|" + strAddress + "|" + strData + "|" + strInitialsNumber + "|" + strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + strFillIn;
        } else if (strcardinfo[248] == 0x4A) //"J"
        {
            // Layout 0x4A: name 0-29, sex 30-31, nation bytes 32-35, birth date 36-51, address
            // 52-121, document number 122-157, authority 158-187, validity 188-219.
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
            // This layout clears the nation, nation-code and Chinese-name fields; the nation bytes
            // survive only in the returned record.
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

            // Bytes 220-237 and 238-241 feed the two number fields. The fill-in field re-reads
            // 220-255, so it overlaps both.
            byte[] bPassNumber = new byte[18];
            Arrays.fill(bPassNumber, (byte) 0);
            System.arraycopy(strcardinfo, 220, bPassNumber, 0, 18);
            gs_strPassNumber = Utils.byteToString(bPassNumber).trim();
            byte[] bPoliceNumber = new byte[4];
            Arrays.fill(bPoliceNumber, (byte) 0);
            System.arraycopy(strcardinfo, 238, bPoliceNumber, 0, 4);
            gs_strPoliceNumber = Utils.byteToString(bPoliceNumber).trim();
            byte[] bFillIn = new byte[36];
            Arrays.fill(bFillIn, (byte) 0);
            System.arraycopy(strcardinfo, 220, bFillIn, 0, 36);
            String strFillIn = Utils.byteToString(bFillIn).trim();
            gs_strAppendMsg = strFillIn;
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + gs_strChineseName + "|" + strAddress + "|" + strData + "|" + strInitialsNumber + "|" + gs_strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + strFillIn;
        } else
        {
            // Default layout, used for any byte 248 other than 0x49 or 0x4A. It has the same
            // offsets as 0x4A, but the nation is decoded and the pass and police numbers are left
            // empty.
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
            // Only the first two characters count: they become gs_strNationCode and, through
            // Utils.getNation, the display name. Fewer than two characters throws.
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
            // Address and fill-in are taken from the gs_ fields, which in this layout equal the
            // trimmed raw text.
            msg = gs_strName + "|" + strSex + "|" + gs_strCardId + "|" + strNation + "|" + gs_strChineseName + "|" + gs_strAddress + "|" + strData + "|" + strInitialsNumber + "|" + gs_strPolice + "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|" + gs_strAppendMsg;

        }
        return msg;
    }

    /**
     * Runs the two-stage photo decode. HS_RAW2BMP writes the compressed bytes into BGRbuf with the
     * argument 602, and only when it returns 1 does BGR2BMP write the bitmap into imag with
     * per_path. Any exception is logged and mapped to 0.
     */
    private int unpack(byte[] temp, byte[] imag, String per_path) {
        int Eor = 0;
        try {
            Log.i("landenix", "start-unpack:" + BGRbuf.length);
            Arrays.fill(BGRbuf, (byte) 0);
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






    /**
     * 将收到的照片数据解码到照片缓冲区。
     *
     * @param picDataSrc 照片压缩数据
     * @return "1" 解码成功，"-1" 解码失败，"-3" 解码异常
     */
    private String setCardPic(byte[] picDataSrc) {
        // Maps unpack's result to a status string: 1 gives "1" and anything else gives "-1". "-3"
        // is returned only if an exception reaches this method's catch. unpack is called with an
        // empty path.
        Log.i("landenix", "getCardPic: 开始获取照片");
        LogToFile.i("landenix", "getCardPic: 开始获取照片");
        String nCompDataLa = "";
        int ret;
        try {

            ret = unpack(picDataSrc, bmpBufPicture, "");
            if (ret == 1) {
                Log.i("landenix", "getCardPic: 照片解码成功");
                LogToFile.i("landenix", "getCardPic: 照片解码成功");
                nCompDataLa = "1";
            } else {
                Log.i("landenix", "getCardPic: 照片解码失败");
                LogToFile.i("landenix", "getCardPic: 照片解码失败");
                nCompDataLa = "-1";
            }
        } catch (Exception e) {
            nCompDataLa = "-3";
            Log.i("landenix", "getCardPic: 照片解码异常2" + e);
            LogToFile.i("landenix", "getCardPic: 照片解码异常2" + e);
        }
        return nCompDataLa;
    }

    /**
     * 获取图片文件数据
     *
     * @param picData
     * @return
     */
    public int getCardPicture(byte[] picData)
    {
        // Copies the whole 38862-byte bitmap buffer whether or not the last decode succeeded;
        // after a failed or skipped decode that is the all-zero buffer clearData left. A picData
        // shorter than that throws ArrayIndexOutOfBoundsException, and every normal return is 0.
        int res=0;
        System.arraycopy(bmpBufPicture, 0, picData, 0, bmpBufPicture.length);
        return res;
    }

    /**
     * 获取指纹文件数据
     *
     * @param fpData
     * @return
     */
    public int getCardFinger(byte[] fpData)
    {
        // Returns 1 and copies nothing unless the last ReadIDCardInfoB found fingerprint data.
        // Otherwise it copies 1024 bytes and returns 0, so both buffers must hold at least 1024
        // bytes.
        int res=1; //指纹BUFF(1024Byte)
        if(isfinger)
        {
            System.arraycopy(finger, 0, fpData, 0, 1024);
            res=0;
        }
        return res;
    }

    /**
     * 清除读取的身份证信息
     */
    public void clearData() {
        // Resets every ID-card result, so a failed read cannot leave an earlier card's data
        // visible. The three working buffers are zeroed in place rather than replaced.
        reveDataT = "";
        reveDataP = "";
        gs_strName = "";
        gs_strChineseName = "";
        gs_strSex = "";
        gs_strNation = "";
        gs_strNationCode = "";
        gs_strBirthday = "";
        gs_strAddress = "";
        gs_strCardId = "";
        gs_strPolice = "";
        gs_strValidStart = "";
        gs_strPassNumber = "";
        gs_strPoliceNumber = "";
        gs_strAppendMsg = "";
        Arrays.fill(gs_vecPicture, (byte) 0);
        Arrays.fill(gs_vecFinger, (byte) 0);
        Arrays.fill(bmpBufPicture,(byte)0);
        Arrays.fill(text, (byte) 0);
        Arrays.fill(picture, (byte) 0);
        Arrays.fill(finger, (byte) 0);

        isfinger=false;
    }

    /**
     * Description:SAM卡认证接口
     *
     * @param Data    随机数或明文
     * @param iLength 随机数或明文
     * @return 返回认证密文
     */
    public String auth(String Data, int iLength) {
        String strRetData = "";
        // mwAuth takes no device handle. Any result other than exactly 0, including a positive
        // one, yields "".
        if (mwAuth(Data, iLength) == 0) {
            strRetData = strAuthdata;
        }
        return strRetData;
    }

    /**
     * Description:下载主密钥
     *
     * @param iMasterKeyIndex 主密钥索引
     * @param strMasterKey    主密钥密文
     * @throws Exception
     */
    public int keyPadDownLoadMasterKey(int iMasterKeyIndex, String strMasterKey) throws Exception {
        // The key-pad wrappers below share the getRemark pattern and forward the index and key
        // text unchanged.
        int iRet = -1;
        try {
            iRet = mwKeyPadDownLoadMasterKey(devHandle, iMasterKeyIndex, strMasterKey);
        } catch (Exception ex) {
            throw new Exception("(keyPadDownLoadMasterKey)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(keyPadDownLoadMasterKey)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:下载工作密钥
     *
     * @param iWorkKeyIndex 工作密钥索引
     * @param strWorkKey    工作密钥密文
     * @throws Exception
     */
    public int keyPadDownLoadWorkkey(int iWorkKeyIndex, String strWorkKey) throws Exception {
        int iRet = -1;
        try {
            iRet = mwKeyPadDownLoadWorkkey(devHandle, iWorkKeyIndex, strWorkKey);
        } catch (Exception ex) {
            throw new Exception("(keyPadDownLoadWorkkey)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(keyPadDownLoadWorkkey)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:激活主密钥索引
     *
     * @param iMasterKeyIndex 主密钥索引
     * @throws Exception
     */
    public int keyPadActiveKey(int iMasterKeyIndex, int iWorkKeyIndex) throws Exception {
        int iRet = -1;
        try {
            iRet = mwKeyPadActiveKey(devHandle, iMasterKeyIndex, iWorkKeyIndex);
        } catch (Exception ex) {
            throw new Exception("(keyPadActiveKey)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(keyPadActiveKey)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:使用数字键盘硬加密同步传送，加密完成后返回密文,用工作密钥
     *
     * @param Timeout 上送超时时间（秒）
     * @throws Exception
     */
    public String KeyboardInputDecode(String Timeout, String MinPasswd, String MaxPasswd) throws Exception {
        // Returns the shared strPassword field after a non-negative code. The timeout and length
        // limits are passed as strings, unchanged.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwKeyboardInputDecode(devHandle, Timeout, MinPasswd, MaxPasswd);
        } catch (Exception ex) {
            throw new Exception("(KeyboardInputDecode)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(KeyboardInputDecode)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用数字键盘，输入传送密码（同步传送）
     *
     * @param iTip            提示方式
     * @param iMinPasswdLen   密码最短位数
     * @param iMaxPasswdLen   密码最长位数
     * @param strTranDatetime 交易的日期时间,格式为yymmddhhmmss
     * @return 24byte ASCII码使用密码控制加密计算后的结果, 不足不补。
     * @throws Exception
     */
    public String getPassword(int iTip, int iMinPasswdLen, int iMaxPasswdLen, String strTranDatetime) throws Exception {
        // Synchronous entry with a transaction time string; the result is read from strPassword.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwPassGetInput(devHandle, iTip, iMinPasswdLen, iMaxPasswdLen, strTranDatetime);
        } catch (Exception ex) {
            throw new Exception("(getPassword)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(getPassword)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用数字键盘，输入传送密码
     *
     * @param iTip          提示方式
     * @param iMinPasswdLen 密码最短位数
     * @param iMaxPasswdLen 密码最长位数
     * @return 24byte ASCII码使用密码控制加密计算后的结果, 不足不补。
     * @throws Exception
     */
    public String getPassword(int iTip, int iMinPasswdLen, int iMaxPasswdLen) throws Exception {
        // Overload without the date argument, calling mwPassGetInputExt instead of mwPassGetInput.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwPassGetInputExt(devHandle, iTip, iMinPasswdLen, iMaxPasswdLen);
        } catch (Exception ex) {
            throw new Exception("(getPassword)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(getPassword)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用数字键盘，输入传送密码(启动异步传送)
     * 注：稍后用mwPassGet来获取密码
     *
     * @param iTip            提示方式
     * @param iMaxPasswdLen   密码最长可输位数
     * @param strTranDatetime 交易的日期时间,格式为yymmddhhmmss
     * @throws Exception
     */
    public int beginGetPass(int iTip, int iMaxPasswdLen, String strTranDatetime) throws Exception {
        // Starts entry and returns at once with the code. getPass collects the result later, and
        // cancelGetPass stops the entry.
        int iRet = -1;
        try {
            iRet = mwPassIn(devHandle, iTip, iMaxPasswdLen, strTranDatetime);
        } catch (Exception ex) {
            throw new Exception("(beginGetPass)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(beginGetPass)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:配合使用数字键盘，输入传送密码(启动异步传送)
     * 异步获取密码 PIN
     *
     * @throws Exception
     */
    public String getPass() throws Exception {
        // Collects the input started by beginGetPass; unlike getPassB, it throws on a negative
        // code.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwPassGet(devHandle);
        } catch (Exception ex) {
            throw new Exception("(getPass)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(getPass)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:取消读取PIN输入
     *
     * @throws Exception
     */
    public int cancelGetPass() throws Exception {
        int iRet = -1;
        try {
            iRet = mwPassCancel(devHandle);
        } catch (Exception ex) {
            throw new Exception("(cancelGetPass)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(cancelGetPass)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:读PIN(同步传送，无法取消，成功输入PIN后返回PIN密文)
     *
     * @param iTip            提示方式
     * @param iMaxPasswdLen   密码最长可输位数
     * @param strTranDatetime 交易的日期时间,格式为yymmddhhmmss
     * @return 8位密码密文(HEX表示)
     * @throws Exception
     */
    public String EntrdesHEX(int iTip, String iMaxPasswdLen, String strTranDatetime) throws Exception {
        // The maximum length is a String here, unlike the int of getPassword; all three arguments
        // reach the native unchanged.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwEntrdesHEX(devHandle, iTip, iMaxPasswdLen, strTranDatetime);
        } catch (Exception ex) {
            throw new Exception("(EntrdesHEX)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(EntrdesHEX)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用密码键盘，输入传送密码
     * 注：同步获取密码 PIN
     *
     * @param iTip            提示方式
     * @param iMinPasswdLen   密码最短位数
     * @param iMaxPasswdLen   密码最长位数
     * @param strTranDatetime 交易的日期时间,格式为yymmddhhmmss
     * @throws Exception
     */
    public String getPasswordB(int iTip, int iMinPasswdLen, int iMaxPasswdLen, String strTranDatetime) throws Exception {
        // Keyboard B counterpart of the dated getPassword, reading its result from the same
        // strPassword field.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwKeyBGetInput(devHandle, iTip, iMinPasswdLen, iMaxPasswdLen, strTranDatetime);
        } catch (Exception ex) {
            throw new Exception("(getPasswordB)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(getPasswordB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用密码键盘，输入传送密码
     * 注：同步获取密码 PIN
     *
     * @param iTip          提示方式
     * @param iMinPasswdLen 密码最短位数
     * @param iMaxPasswdLen 密码最长位数
     * @return 8位密码密文(HEX表示)
     * @throws Exception
     */
    public String getPasswordB(int iTip, int iMinPasswdLen, int iMaxPasswdLen) throws Exception {
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwKeyBGetInputExt(devHandle, iTip, iMinPasswdLen, iMaxPasswdLen);
        } catch (Exception ex) {
            throw new Exception("(getPasswordB)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(getPasswordB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:使用键盘B，输入传送密码,(启动异步传送)
     * 稍后用mwKeyBGet来获取密码
     *
     * @param iTip            提示方式
     * @param iMinPasswdLen   密码最短位数
     * @param strTranDatetime 交易的日期时间,格式为yymmddhhmmss
     * @throws Exception
     */
    public int beginGetPassB(int iTip, int iMinPasswdLen, String strTranDatetime) throws Exception {
        // Starts entry on keyboard B. getPassB collects the result, and cancelGetPassB stops the
        // entry.
        int iRet = -1;
        try {
            iRet = mwKeyBIn(devHandle, iTip, iMinPasswdLen, strTranDatetime);
        } catch (Exception ex) {
            throw new Exception("(beginGetPassB)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(beginGetPassB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * Description:使用键盘B，输入传送密码,(异步传送)
     * 注：异步获取密码 PIN
     * </p>
     * 配合mwKeyBIn使用 ，前置： mwKeyBIn
     *
     * @return 8位密码密文(HEX表示)，失败时返回空串
     * @throws Exception
     */
    public String getPassB() throws Exception {
        // Returns "" for a negative code instead of throwing, so an empty string stands for any
        // failure code.
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwKeyBGet(devHandle);
        } catch (Exception ex) {
            throw new Exception("(getPassB)" + ex.getMessage());
        }
        if (iRet < 0) {
            return "";
        }
        strErrPassword = getStrPassword();
        return strErrPassword;
    }

    /**
     * Description:取消键盘B的PIN输入
     *
     * @throws Exception
     */
    public int cancelGetPassB() throws Exception {
        int iRet = -1;
        try {
            iRet = mwKeyBCancel(devHandle);
        } catch (Exception ex) {
            throw new Exception("(cancelGetPassB)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(cancelGetPassB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    //#region 字符型液晶控制(新)
    /**
     * 字符型液晶显示接口(新)
     *
     * @param iRow       行
     * @param iCol       0－0x3f
     * @param strMessage 1-16字节
     * @throws Exception
     */
    public int lcdShow(int iRow, int iCol, String strMessage) throws Exception {
        // Row, column and text go to the native as given; the ranges in the javadoc are not
        // checked here.
        int iRet = -1;
        try {
            iRet = mwLcdDispInfo(devHandle, iRow, iCol, strMessage);
        } catch (Exception ex) {
            throw new Exception("(lcdShow)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(lcdShow)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }


    /**
     * 字符型液晶显示接口(新)
     *
     * @param iRow   行
     * @param iCol   0－0x3f
     * @param iValue 固定显示信息
     * @throws Exception
     */
    public int lcdShow(int iRow, int iCol, int iValue) throws Exception {
        // Overload that shows a fixed message chosen by iValue, through a different native.
        int iRet = -1;
        try {
            iRet = mwLcdDispFixedInfo(devHandle, iRow, iCol, iValue);
        } catch (Exception ex) {
            throw new Exception("(lcdShow)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(lcdShow)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * 清屏
     *
     * @param iType 0-全屏、X-前X行，例如：2：表示清空前两行
     * @throws Exception
     */
    public int lcdClear(int iType) throws Exception {
        // Passes iType unchanged; the native code is returned when non-negative.
        int iRet = -1;
        try {
            iRet = mwLcdClear(devHandle, iType);
        } catch (Exception ex) {
            throw new Exception("(lcdClear)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(lcdClear)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * 液晶控制
     *
     * @param iEnable 0:关闭 1:打开
     * @throws Exception
     */
    public int lcdBackLight(int iEnable) throws Exception {
        int iRet = -1;
        try {
            iRet = mwLcdCtlBackLight(devHandle, iEnable);
        } catch (Exception ex) {
            throw new Exception("(lcdBackLight)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(lcdBackLight)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }
    //#endregion

    //#region 蜂鸣器控制

    /**
     * 操作蜂鸣器
     *
     * @param iOpt 0-响一声、1－响两声、2－开始响、3－停止响
     * @throws Exception
     */
    public int voice(int iOpt) throws Exception {
        // Forwards iOpt unchanged and throws on a negative code, as the other device-control
        // wrappers do.
        int iRet = -1;
        try {
            iRet = mwVoiceControl(devHandle, iOpt);
        } catch (Exception ex) {
            throw new Exception("(voice)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(voice)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    //#endregion

    //#region 磁卡处理 ,打开磁卡自动返回磁卡数据

    /**
     * 读取磁条卡
     *
     * @param iTimeOut 上送超时值(单位秒)
     * @return [0]1、2、3磁道密文或明文数据之和的长度 ; [1]1磁道密文或明文的长度，其后是2磁道的密 文或是明文数据 ; [2]由交易后台任意确定的数据串 ; [3]密文标志：0位是1 ，表示数据已做加 密，1位是1，表示数据已 做打乱处理 ; [4]2、3磁道密文或明文数据之 和的长度 ; [5] 1、2、3磁道密文或明文
     * @throws Exception
     */
    public String[] ReadMagCard(int iTimeOut) throws Exception {
        int iRet = -1;
        try {
            iRet = mwReadMagCard(devHandle, iTimeOut);
        } catch (Exception ex) {
            throw new Exception("(ReadMagCard)" + ex.getMessage());
        }
        if (iRet < 0) {
            throw new Exception("(ReadMagCard)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        // Returns the three tracks getStrMagCard cuts out of strMagCard, not the native code.
        return getStrMagCard();
    }
    //#endregion

    //#region AT24CXX 主控区

    /**
     * 读卡器指定 24cxx 存储单元
     *
     * @param iMemType     存储器的类型（0-24C01 1-24C02 2-24C04 3- 24C08  4-24C16 5-24C32 6-24C64）
     * @param iAddressHigh 存储器的高位地址
     * @param iAddressLow  存储器的低位地址
     * @return 返回的数据
     * @throws Exception
     */
    public String read24CXX(int iMemType, int iAddressHigh, int iAddressLow) throws Exception {
        // Forwards the type and both address parts; the data returned is strData24C.
        int iRet = mwRead24CXX(devHandle, iMemType, iAddressHigh, iAddressLow);
        if (iRet < 0) {
            throw new Exception("(read24CXX)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return strData24C;
    }

    /**
     * 写卡器指定 24cxx 存储单元
     *
     * @param iMemType     存储器的类型（0-24C01 1-24C02 2-24C04 3- 24C08  4-24C16 5-24C32 6-24C64）
     * @param iAddressHigh 存储器的地址
     * @param strData      写入的数据
     * @throws Exception
     */
    public void write24CXX(int iMemType, int iAddressHigh, String strData) throws Exception {
        // Returns nothing, so success is signalled only by the absence of an exception.
        int iRet = mwWrite24CXX(devHandle, iMemType, iAddressHigh, strData);
        if (iRet < 0) {
            throw new Exception("(write24CXX)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
    }

    /**
     * 主控区命令 10100000;
     * 读4442卡数据
     *
     * @param iAddr 地址从0开始
     * @param iLen  长度
     * @return 返回的数据
     * @throws Exception
     */
    public String read4442(int iAddr, int iLen) throws Exception {
        // The 4442 wrappers share one shape: reads return strData4442, password reads
        // strPassword4442, and writes are void.
        int iRet = mwRead4442(devHandle, iAddr, iLen);
        if (iRet < 0) {
            throw new Exception("(read4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return getStrData4442();
    }

    /**
     * 主控区命令 10110000;
     * 写4442卡数据
     *
     * @param iAddr    地址从0开始
     * @param strValue 地址跟值的字符串，类似strValue=001234567890
     * @throws Exception
     */
    public void write4442(int iAddr, String strValue) throws Exception {
        int iRet = mwWrite4442(devHandle, iAddr, strValue);
        if (iRet < 0) {
            throw new Exception("(write4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
    }

    /**
     * 主控区命令 10110001;
     * 读4442主控区，要考虑先验PSC
     *
     * @param iAddr 地址从0开始
     * @param iLen  长度
     * @return 返回的数据
     * @throws Exception
     */
    public String pRead4442(int iAddr, int iLen) throws Exception {
        // Uses the same result field as read4442, so a later read of either kind replaces it.
        int iRet = mwPRead4442(devHandle, iAddr, iLen);
        if (iRet < 0) {
            throw new Exception("(pRead4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return getStrData4442();
    }

    /**
     * 主控区命令 10111000;
     * 写4442主控区，要考虑先验PSC
     *
     * @param iAddr    地址从0开始
     * @param strValue 地址跟值的字符串，类似strValue=001234567890
     * @throws Exception
     */
    public void pWrite4442(int iAddr, String strValue) throws Exception {
        int iRet = mwPWrite4442(devHandle, iAddr, strValue);
        if (iRet < 0) {
            throw new Exception("(pWrite4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
    }

    /**
     * 主控区命令 10110011;
     * 验证4442卡的密码
     *
     * @param strPsw 密码
     * @throws Exception
     */
    public void verifyPassword4442(String strPsw) throws Exception {
        // Void method: a failed verification arrives only as an exception.
        int iRet = mwVerifyPassword4442(devHandle, strPsw);
        if (iRet < 0) {
            throw new Exception("(verifyPassword4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
    }

    /**
     * 主控区命令 10110100;
     * 读4442卡的密码
     *
     * @return 返回密码
     * @throws Exception
     */
    public String readPassword4442() throws Exception {
        int iRet = mwReadPassword4442(devHandle);
        if (iRet < 0) {
            throw new Exception("(readPassword4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return getStrPassword4442();
    }

    /**
     * 主控区命令 10111001;
     * 修改4442卡的密码，必须先验PSC再调用此功能
     *
     * @param strPswNew 密码
     * @throws Exception
     */
    public void changePassword4442(String strPswNew) throws Exception {
        int iRet = mwChangePassword4442(devHandle, strPswNew);
        if (iRet < 0) {
            throw new Exception("(changePassword4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
    }

    /**
     * 读4442错误计数器
     *
     * @return 返回错误计数
     * @throws Exception
     */
    public int getErrorCounter4442() throws Exception {
        int iRet = mwGetErrorCounter4442(devHandle);
        if (iRet < 0) {
            throw new Exception("(getErrorCounter4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        // Returns iErrorCounter4442 rather than the native code.
        return getiErrorCounter4442();
    }

    //#endregion

    //#region 逻辑加密ic卡控制

    /**
     * 逻辑加密ic卡读出n个字节
     *
     * @param iAddress 字节地址
     * @param iLen     个数长度
     * @return 返回读出的数据
     * @throws Exception
     */
    public String srd(int iAddress, int iLen) throws Exception {
        // Halves the address before the call, rounding down, so 10 and 11 both become 5.
        int iRet = srd4442hex(devHandle, iAddress / 2, iLen);
        if (iRet < 0) {
            throw new Exception("(srd)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return getStrData4442();
    }

    /**
     * 逻辑加密ic卡写入n个字节
     *
     * @param iAddress  起始地址
     * @param iLen      长度
     * @param strWriten 数据
     * @return 返回底层调用的结果
     * @throws Exception
     */
    public int swr(int iAddress, int iLen, String strWriten) throws Exception {
        // Applies the same halving as srd, so an address of 7 is sent as 3.
        int iRet = swr4442hex(devHandle, iAddress / 2, iLen, strWriten);
        if (iRet < 0) {
            throw new Exception("(swr)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * 逻辑加密ic卡写密码
     *
     * @param iAddr     写密钥的地址
     * @param strWriten 写密钥的值
     * @return 返回底层调用的结果
     * @throws Exception
     */
    public int csc(int iAddr, String strWriten) throws Exception {
        // Unlike srd and swr, this method forwards the address without halving it.
        int iRet = csc4442hex(devHandle, iAddr, strWriten);
        if (iRet < 0) {
            throw new Exception("(csc)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        return iRet;
    }

    /**
     * 逻辑加密ic卡读密码
     *
     * @param iAddr 密钥的地址
     * @return 返回密钥的值
     * @throws Exception
     */
    public String rsc(int iAddr) throws Exception {
        int iRet = rsc4442hex(devHandle, iAddr);
        if (iRet < 0) {
            throw new Exception("(rsc)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        // Returns strPassword4442, the same field readPassword4442 returns.
        return getStrPassword4442();
    }
    //#endregion


    public int wsc(int page, String data) throws Exception {
        // Returns the non-negative code from wsc4442hex; negative codes are thrown like the other
        // 4442 writes.
        int ret = wsc4442hex(devHandle, page, data);
        if (ret < 0) {
            throw new Exception("(wsc)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int rsct() throws Exception {
        // Calls the same native and returns the same field as getErrorCounter4442.
        int ret = mwGetErrorCounter4442(devHandle);
        if (ret < 0) {
            throw new Exception("(rsct)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getiErrorCounter4442();
    }

    public String read4428(int address, int len) throws Exception {
        // 4428 wrappers: reads return strData4428, the password read returns strPassword4428 and
        // the counter returns iErrorCounter4428. Writes are void and report failure only by
        // exception.
        int ret = mwRead4428(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData4428();
    }

    public void write4428(int address, String data) throws Exception {
        int ret = mwWrite4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
    }

    public String pReadData4428(int address, int len) throws Exception {
        int ret = mwPReadData4428(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(pReadData4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData4428();
    }

    public void pWrite4428(int address, String data) throws Exception {
        int ret = mwPWrite4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(pWrite4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
    }

    public void pWriteData4428(int address, String data) throws Exception {
        // Uses mwPWriteData4428, a different native from the one pWrite4428 calls.
        int ret = mwPWriteData4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(pWriteData4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public void verifyPassword4428(String password) throws Exception {
        int ret = mwVerifyPassword4428(devHandle, password);
        if (ret < 0) {
            throw new Exception("(verifyPassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public String readPassword4428() throws Exception {
        int ret = mwReadPassword4428(devHandle);
        if (ret < 0) {
            throw new Exception("(readPassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrPassword4428();
    }

    public void changePassword4428(String password) throws Exception {
        int ret = mwChangePassword4428(devHandle, password);
        if (ret < 0) {
            throw new Exception("(changePassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public int getErrorCounter4428() throws Exception {
        int ret = mwGetErrorCounter4428(devHandle);
        if (ret < 0) {
            throw new Exception("(getErrorCounter4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiErrorCounter4428();
    }

    public String read102(int address, int len) throws Exception {
        // 102 wrappers: data reads return strData102, both counters return iCounter102 and the
        // password read returns strPassword102. The rest return the non-negative native code.
        int ret = mwRead102(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData102();
    }

    public int write102(int address, String data) throws Exception {
        int ret = mwWrite102(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int erase102(int address, int len) throws Exception {
        int ret = mwErase102(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(erase102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readPassword102(int zone) throws Exception {
        int ret = mwReadPassword102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readPassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrPassword102();
    }

    public int verifyPassword102(int zone, String password) throws Exception {
        int ret = mwVerifyPassword102(devHandle, zone, password);
        if (ret < 0) {
            throw new Exception("(verifyPassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int changePassword102(int zone, String password) throws Exception {
        int ret = mwChangePassword102(devHandle, zone, password);
        if (ret < 0) {
            throw new Exception("(changePassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readEraseCount102() throws Exception {
        // Returns iCounter102, the same field readErrorCount102 returns.
        int ret = mwReadEraseCount102(devHandle);
        if (ret < 0) {
            throw new Exception("(readEraseCount102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter102();
    }

    public int readErrorCount102() throws Exception {
        int ret = mwReadErrorCount102(devHandle);
        if (ret < 0) {
            throw new Exception("(readErrorCount102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter102();
    }

    public String readPartition102(int zone, int address, int len) throws Exception {
        // Zone-based read into the same strData102 that read102 uses.
        int ret = mwReadPartition102(devHandle, zone, address, len);
        if (ret < 0) {
            throw new Exception("(readPartition102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData102();
    }

    public int writePartition102(int zone, int address, String data) throws Exception {
        int ret = mwWritePartition102(devHandle, zone, address, data);
        if (ret < 0) {
            throw new Exception("(writePartition102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int simulationPersonalization102(int mode) throws Exception {
        int ret = mwSimulationPersonalization102(devHandle, mode);
        if (ret < 0) {
            throw new Exception("(simulationPersonalization102)\u9519\u8bef\u4ee3\u7801="
                    + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int personalization102() throws Exception {
        int ret = mwPersonalization102(devHandle);
        if (ret < 0) {
            throw new Exception("(personalization102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int initReadControl102(int zone) throws Exception {
        int ret = mwInitReadControl102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(initReadControl102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int initWriteControl102(int zone) throws Exception {
        int ret = mwInitWriteControl102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(initWriteControl102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readUserZone1608(int address, int len) throws Exception {
        // 1608 wrappers: user-zone, config-zone and reset results all go through strData1608,
        // while the fuse and access reads share iCounter1608.
        int ret = mwReadUserZone1608(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(readUserZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData1608();
    }

    public int writeUserZone1608(int address, String data) throws Exception {
        int ret = mwWriteUserZone1608(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(writeUserZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readConfigZone1608(int address, int len) throws Exception {
        int ret = mwReadConfigZone1608(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(readConfigZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData1608();
    }

    public int writeConfigZone1608(int address, String data) throws Exception {
        int ret = mwWriteConfigZone1608(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(writeConfigZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readFuse1608() throws Exception {
        int ret = mwReadFuse1608(devHandle);
        if (ret < 0) {
            throw new Exception("(readFuse1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter1608();
    }

    public int writeFuse1608() throws Exception {
        int ret = mwWriteFuse1608(devHandle);
        if (ret < 0) {
            throw new Exception("(writeFuse1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int checkPwd1608(int pType, int index, String password) throws Exception {
        int ret = mwCheckPwd1608(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(checkPwd1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int selectZone1608(int zone) throws Exception {
        int ret = mwSelectZone1608(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(selectZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String reset1608() throws Exception {
        // Returns strData1608, the same slot the zone reads use.
        int ret = mwReset1608(devHandle);
        if (ret < 0) {
            throw new Exception("(reset1608)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData1608();
    }

    public String readPAC1608(int pType, int index) throws Exception {
        // Returns strPassword1608 for the given type and index.
        int ret = mwReadPAC1608(devHandle, pType, index);
        if (ret < 0) {
            throw new Exception("(readPAC1608)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrPassword1608();
    }

    public int writeAccess1608(int zone, int access) throws Exception {
        int ret = mwWriteAccess1608(devHandle, zone, access);
        if (ret < 0) {
            throw new Exception("(writeAccess1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readAccess1608(int zone) throws Exception {
        int ret = mwReadAccess1608(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readAccess1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter1608();
    }

    public int modifyPwd1608(int pType, int index, String password) throws Exception {
        int ret = mwModifyPwd1608(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(modifyPwd1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String read153(int zone, int address, int len) throws Exception {
        // 153 wrappers: data and reset results share strData153, and readFuse153, readPAC153 and
        // readAccess153 all return iCounter153.
        int ret = mwRead153(devHandle, zone, address, len);
        if (ret < 0) {
            throw new Exception("(read153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData153();
    }

    public int write153(int zone, int address, String data) throws Exception {
        int ret = mwWrite153(devHandle, zone, address, data);
        if (ret < 0) {
            throw new Exception("(write153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readFuse153() throws Exception {
        int ret = mwReadFuse153(devHandle);
        if (ret < 0) {
            throw new Exception("(readFuse153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getiCounter153();
    }

    public int writeFuse153(int fuse) throws Exception {
        int ret = mwWriteFuse153(devHandle, fuse);
        if (ret < 0) {
            throw new Exception("(writeFuse153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int checkPwd153(int pType, int index, String password) throws Exception {
        int ret = mwCheckPwd153(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(checkPwd153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String reset153() throws Exception {
        int ret = mwReset153(devHandle);
        if (ret < 0) {
            throw new Exception("(reset153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData153();
    }

    public int readPAC153(int pType, int index) throws Exception {
        // Returns an int counter, unlike readPAC1608, which returns a password string.
        int ret = mwReadPAC153(devHandle, pType, index);
        if (ret < 0) {
            throw new Exception("(readPAC153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getiCounter153();
    }

    public int writeAccess153(int zone, int access) throws Exception {
        int ret = mwWriteAccess153(devHandle, zone, access);
        if (ret < 0) {
            throw new Exception("(writeAccess153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readAccess153(int zone) throws Exception {
        int ret = mwReadAccess153(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readAccess153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter153();
    }

    public int modifyPwd153(int pType, int index, String password) throws Exception {
        int ret = mwModifyPwd153(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(modifyPwd153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String read1604(int address, int len) throws Exception {
        // 1604 wrappers: data reads return strData1604, readCount1604 returns iCounter1604 and
        // readPassword1604 returns strPassword1604.
        int ret = mwRead1604(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read1604)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData1604();
    }

    public int write1604(int address, String data) throws Exception {
        int ret = mwWrite1604(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write1604)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }
  ///////////////////1604卡命令
  //===================================================================
  
  /**
   * int mwErase1604( int handle, int length, int mode)
   * 擦除卡，修改过控制信息的卡擦除后可能需要对其进行初始化或个人化处理。
   * @param length
   * 擦除块数
   * @param mode
   * 擦除方式
   */
  public int erase1604(int length, int mode) throws Exception{
    // The 1604 wrappers below use the same throw-on-negative shape with this.devHandle.
    int iResult = mwErase1604(this.devHandle, length, mode);
    if(iResult < 0){
      throw new Exception("(erase1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 读密码，成功后通过 getStrPassword1604 取得读到的密码。
   * @param mode 0：水表卡密钥；1：区块控制字
   * @param blockNum 块号
   */
  public String readPassword1604(int mode, int blockNum) throws Exception{
	    int iResult = mwReadPassword1604(this.devHandle, mode, blockNum);
        if(iResult < 0){
          throw new Exception("(readPassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
        }
        return this.getStrPassword1604();
  }

  /**
   * 校验密码
   * @param mode 0：水表卡密钥；1：区块控制字
   * @param blockNum 块号
   * @param strPassword 待校验的密码
   */
  public int verifyPassword1604(int mode, int blockNum, String strPassword) throws Exception{
    int iResult = mwVerifyPassword1604(this.devHandle, mode, blockNum, strPassword);
    if(iResult < 0){
      throw new Exception("(verifyPassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  
  /**
   * 修改密码
   * @param mode 0---修改水表卡密码；1---修改水表卡区块控制字
   * @param source ---源密码
   * @param objective---目的密码
   */
  public int changePassword1604(int mode, int source, String objective) throws Exception{
    int iResult = mwChangePassword1604(this.devHandle, mode, source, objective);
    if(iResult < 0){
      throw new Exception("(changePassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 读取计数，成功后返回 getiCounter1604 的值。
   * @param block
   * 需读取的块
   * @param mode
   * 读取方式
   */
  public int readCount1604(int block, int mode) throws Exception{
    int iResult = mwReadCount1604(this.devHandle, block, mode);
    if(iResult < 0){
      throw new Exception("(readCount1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    // Returns iCounter1604, not the native code.
    return getiCounter1604();
  }

  /**
   * 读扇区的其中一个块的信息区
   * @param block
   *  需要读的块
   * @param mode
   *  读取方式
   * @param length
   *  读取字节数
   * @return 字符串
   */
  public String readPartition1604(int block, int mode, int length) throws Exception{
    int iResult = mwReadPartition1604(this.devHandle, block, mode, length);
    if(iResult < 0){
      throw new Exception("(readPartition1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return getStrData1604();
  }

  /**
   * 写扇区
   * @param block
   * 需要写的块
   * @param mode
   * 写入方式
   * @param str
   * 需要写的数据
   */
  public int writePartition1604(int block, int mode, String str) throws Exception{
    int iResult = mwWritePartition1604(this.devHandle, block, mode, str);
    if(iResult < 0){
      throw new Exception("(writePartition1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 模拟个人化
   * @param mode   个人化方式
   */
  public int simulationPersonalization1604(int mode) throws Exception{
   int iResult = mwSimulationPersonalization1604(this.devHandle, mode);
   if(iResult < 0){
      throw new Exception("(simulationPersonalization1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 个人化
   */
  public int personalization1604() throws Exception{
   int iResult = mwPersonalization1604(this.devHandle);
   if(iResult < 0){
      throw new Exception("(personalization1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 修改读配置字
   * @param concigData
   *  配置字
   */
  public int initReadControl1604(int concigData) throws Exception{
   int iResult = mwInitReadControl1604(this.devHandle, concigData);
   if(iResult < 0){
      throw new Exception("(initReadControl1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 可写块控制位附加值
   * @param block
   * 附加值
   */
  public int initWriteControl1604(int block) throws Exception{
   int iResult = mwInitWriteControl1604(this.devHandle, block);
   if(iResult < 0){
      throw new Exception("(initWriteControl1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }


  // 将返回码（状态字或错误码）转换为描述文字
  String getMessage(int iCode){
	  // Maps a status word or error code to text. Three ranges are tested first on the raw value.
	  // 0x6100-0x61FF reports the low byte as available length (0x6110 gives 16). 0x63C0-0x63CF
	  // reports the low nibble as remaining tries (0x63C3 gives 3). 0x6C00-0x6CFF reports the low
	  // byte as the correct length. Other positive values are negated before the switch, so 2 and
	  // -2 give the same text, and unknown codes get the default failure text.
	  String strMeesge = "执行成功";
	  int iRCode = iCode;
	  // & on two booleans evaluates both sides; the result is the same as with &&.
	  if((iRCode >= 0x6100) & (iRCode <= 0x61FF)){
		  
		  strMeesge = "正常处理。 可以通过后续 GET RESPONSE 命令得到的额外数据长度: " + (iRCode & 0x00FF); 
	  }else
	  if(((iRCode >= 0x63c0) & (iRCode <= 0x63CF))){
		 strMeesge="PIN校验失败，剩余次数" +  (iRCode & 0x000F) + "次"; 
	  }else
	  if(((iRCode >= 0x6c00) & (iRCode <= 0x6CFF))){
		  strMeesge="长度错误,Le 错误； 实际长度:" + (iRCode & 0x00FF); 
	  }else{
		  // Negation lets positive status words, such as 0x6700 matched as -26368, share one table
		  // with negative library codes.
		  if(iRCode>0) iRCode=0-iRCode;
		  switch (iRCode) {
		  	case 0:
		  		strMeesge= "执行成功";
		  		break;
		  	case -1:
		  		strMeesge= "卡片类型不对"; 
		  		break;
		  	case -2:
		  		strMeesge= "无卡";
		  		break;
		  	case -3:
		  		strMeesge= "有卡未上电";
		  		break;
		  	case -4:
		  		strMeesge= "卡无应答";
		  		break;
		  	case -5:
		  		strMeesge= "加载动态库错";
		  		break;
		  	case -11:
		  		strMeesge= "读卡器连接错"; 
		  		break;
		  	case -12:
		  		strMeesge= "未建立连接";
		  		break;
		  	case -13:
		  		strMeesge= "(动态库)不支持该命令";
		  		break;
		  	case -14:
		  		strMeesge= "(发给动态库的)命令参数错";
		  		break;
		  	case -15:
		  		strMeesge= "信息校验和出错";
		  		break;
		  	case -20:
		  		strMeesge= "卡识别码或规范版本格式错"; 
		  		break;
		  	case -21:
		  		strMeesge= "内部认证失败（用户卡不合法）";
		  		break;
		  	case -22:
		  		strMeesge= "传入数据与卡内不符";
		  		break;
		  	case -23:
		  		strMeesge= "传入数据不合法";
		  		break;
		  	case -24:
		  		strMeesge= "密钥权限不够";
		  		break;
		  	case -25:
		  		strMeesge= "此卡文件结构中无传入的文件名或数据项";
		  		break;
		  	case -31:
		  		strMeesge= "用户取消密码输入";
		  		break;
		  	case -32:
		  		strMeesge= "密码输入操作超时";
		  		break;
		  	case -33:
		  		strMeesge= "输入密码长度错误";
		  		break;
		  	case -34:
		  		strMeesge= "两次输入密码不一致";
		  		break;
		  	case -35:
		  		strMeesge= "初始密码不能交易";
		  		break;
		  	case -36:
		  		strMeesge= "不能改为初始密码";
		  		break;
		  	case -37:
		  		strMeesge= "未配置身份证读取模块";
		  		break;
		  	case -41:
		  		strMeesge= "运算数据含非法字符";
		  		break;
		  	case -42:
		  		strMeesge= "运算数据长度错";
		  		break;
		  	case -51:
		  		strMeesge= "PIN校验失败，剩余次数N次";
		  		break;
		  	case -52:
		  		strMeesge= "PIN锁定";
		  		break;
		  	case -26368:
		  		strMeesge= "Lc/Le不正确";
		  			break;
		  	case -26881:
		  		strMeesge= "命令不接受（无效状态）";
		  		break;
		  	case -27009:
		  		strMeesge= "命令与文件结构不相符、当前文件非所需文件";
		  		break;
		  	case -27010:
		  		strMeesge= "不满足安全条件";
		  		break;
		  	case -27011:
		  		strMeesge= "密钥锁定（算法锁定）鉴别方法锁定";
		  		break;
		  	case -27012:
		  		strMeesge= "引用数据无效、随机数无效";
		  		break;
		  	case -27013:
		  		strMeesge= "不满足使用条件、应用被锁定、应用未选择、余额上溢";
		  		break;
		  	case -27016:
		  		strMeesge= "安全报文数据项不正确、MAC不正确";
		  		break;
		  	case -27264:
		  		strMeesge= "数据域参数不正确";
		  		break;
		  	case -27265:
		  		strMeesge= "不支持该功能、卡中无MF、卡被锁定、应用锁定";
		  		break;
		  	case -27266:
		  		strMeesge= "未找到文件、文件标识相重、SFI不正确";
		  		break;
		  	case -27267:
		  		strMeesge= "未找到记录";
		  		break;
		  	case -27272:
		  		strMeesge= "未找到引用数据、密钥未找到";
		  		break;
		  	case -37894:
		  		strMeesge= "所需MAC（或/和TAC）不可用";
		  		break;
		  	case -37891:
		  		strMeesge= "PSAM卡不支持消费交易";
		  		break;
		  	case -37634:
		  		strMeesge= "MAC无效";
		  		break;
		  	case -37635:
		  		strMeesge= "应用已被永久锁定、卡片锁定";
		  		break;
		  	case -2201:
		  		strMeesge= "无PSAM卡";
		  		break;
		  	case -2202:
		  		strMeesge= "PSAM卡算法不支持";
		  		break;
		  	case -2203:
		  		strMeesge= "PSAM卡内没有RKssse密钥";
		  		break;
		  	case -2204:
		  		strMeesge= "不需要加密机认证";
		  		break;
		  	case -25536:
		  		strMeesge= "外部认证失败，剩余可尝试次数0次";
		  		break;
		  	case -25537:
		  		strMeesge= "外部认证失败，剩余可尝试次数1次";
		  		break;
		  	case -25538:
		  		strMeesge= "外部认证失败，剩余可尝试次数2次";
		  		break;
		  	default:
		  		strMeesge="执行失败";
		       break;
		  }
	  }
	  return strMeesge;
  }

 //////////////////cpu卡命令

  public int iReadCardBas(int iMode, StringBuilder strpOut) throws Exception {
    // Pattern of the card-service wrappers. Clear strpOutInfo, reopen the device with the stored
    // port settings without checking the result, and run the native. Then append strpOutInfo on 0
    // or getMessage's text otherwise, and return the code unchanged. Exceptions are rewrapped with
    // the method's prefix.
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReadCardBas38(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCardBas)"+ e.getMessage());
    }
  }

  public int iReadCardBas_HSM_Step1(int iMode, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      // Step 1 reopens the device; Step2 takes its input as a separate string and works on the
      // handle opened here.
      this.openReader();
      int iTemp = iReadCardBasHSMStep1(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCardBas_HSM_Step1)"+ e.getMessage());
    }
  }

  public int iReadCardBas_HSM_Step2(String strIn, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      // No openReader call: this step continues on the handle the previous step left in devHandle.
      int iTemp = iReadCardBasHSMStep2(strIn);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCardBas_HSM_Step2)"+ e.getMessage());
    }
  }  
  
  public int iReadCard(int iMode, int iLen, String strLen, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // iLen, strLen and strKeyPW reach iReadCard38 in that order after the device is reopened.
      int iTemp = iReadCard38(iMode, iLen, strLen, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReadCard)"+ e.getMessage());
    }
  }
  
  public int iReadCard_HSM_Step1(int iMode, String strKey, String strPppBuf, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      // Step 1 of the HSM read reopens the device; its second step below does not.
      this.openReader();
      int iTemp = iReadCardHSMStep1(iMode, strKey, strPppBuf);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReadCard_HSM_Step1)"+ e.getMessage());
    }
  }  

  public int iReadCard_HSM_Step2(String strIn, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      // Like the other second steps, this one does not reopen the device.
      int iTemp = iReadCardHSMStep2(strIn);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCard_HSM_Step1)"+ e.getMessage());
    }
  }
  
  public int iWriteCard(int iMode, String strPpp, String strZip, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // Reopens the device and then writes through iWriteCard38; the builder gets strpOutInfo on 0
      // and getMessage text otherwise.
      int iTemp = iWriteCard38(iMode, strPpp, strZip, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard)"+ e.getMessage());
    }
  }
  
  public int iWriteCard_HSM_Step1(int iMode, String strPpp, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iWriteCardHSMStep1(iMode, strPpp, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard_HSM_Step1)"+ e.getMessage());
    }
  }  
  
  public int iWriteCard_HSM_Step2(String strIn, String strPppBuf, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      // Second write step; it reuses the handle from iWriteCard_HSM_Step1 and passes both strings
      // unchanged.
      int iTemp = iWriteCardHSMStep2(strIn, strPppBuf);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard_HSM_Step2)"+ e.getMessage());
    }
  }
  
  public int iVerifyPIN(int iMode, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // PIN checks reopen the device first, like the other single-step wrappers.
      int iTemp = iVerifyPIN38(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iVerifyPIN)"+ e.getMessage());
    }
  }

  public int iVerifyPIN_zj(int iMode, String strPPP, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iVerifyPIN_zj38(iMode, strPPP);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iVerifyPIN_zj)"+ e.getMessage());
    }
  }
  
  public int iGetPassword(int iMode, int iFlag, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // iMode and iFlag are forwarded unchanged to iGetPassword38.
      int iTemp = iGetPassword38(iMode, iFlag);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iGetPassword)"+ e.getMessage());
    }
  }
  
  public int iChangePIN(int lPPP, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // lPPP is passed to iChangePIN38 as its only argument.
      int iTemp = iChangePIN38(lPPP);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iChangePIN)"+ e.getMessage());
    }
  }
  
  public int iReloadPIN(int lPPP, String strKey, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReloadPIN38(lPPP, strKey);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReloadPIN)"+ e.getMessage());
    }
  }
  
  public int iReloadPIN_HSM_Step1(int lPPP, String strKey, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      // Step 1 of the PIN reload reopens the device; steps 2 and 3 below reuse the handle.
      int iTemp = iReloadPINHSMStep1(lPPP, strKey);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReloadPIN_HSM_Step1)"+ e.getMessage());
    }
  }
	
	





	
	
	
	
	
	
	
	

	/**
	 * 重装密钥第二步
	 */
	public int iReloadPIN_HSM_Step2(String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			// Continues on the existing handle without reopening.
			int iRet = this.iReloadPINHSMStep2(strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReloadPIN_HSM_Step2)" + e.getMessage());
		}
	}

	/**
	 * 重装密钥第三步
	 */
	public int iReloadPIN_HSM_Step3(String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			// Third step, also on the existing handle.
			int iRet = this.iReloadPINHSMStep3(strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReloadPIN_HSM_Step3)" + e.getMessage());
		}
	}

	/**
	 * 解锁银行卡PIN 38
	 */
	public int iUnblockPIN(int iENV, String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			// Reopens the device before calling iUnblockPIN38.
			int iRet = this.iUnblockPIN38(iENV, strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iUnblockPIN)" + e.getMessage());
		}
	}

	/**
	 * 解锁银行卡PIN第一步HSM 38
	 */
	public int iUnblockPIN_HSM_Step1(int iENV, String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			// Step 1 of the unblock flow reopens the device; steps 2 and 3 reuse the handle.
			int iRet = this.iUnblockPINHSMStep1(iENV, strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iUnblockPIN_HSM_Step1)" + e.getMessage());
		}
	}

	/**
	 * 解锁银行卡PIN第二步HSM 38
	 */
	public int iUnblockPIN_HSM_Step2(String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			// Continues the unblock flow on the existing handle.
			int iRet = this.iUnblockPINHSMStep2(strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iUnblockPIN_HSM_Step2)" + e.getMessage());
		}
	}

	/**
	 * 解锁银行卡PIN第三步 38
	 */
	public int iUnblockPIN_HSM_Step3(String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			// Final unblock step, on the existing handle.
			int iRet = this.iUnblockPINHSMStep3(strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iUnblockPIN_HSM_Step3)" + e.getMessage());
		}
	}

	/**
	 * 直接方式执行圈存操作38
	 */
	public int iDoDebit(int iENV, String strUserInData,
			String strUserOutData1, StringBuilder strUserOutData)
			throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			// strUserOutData1 is an input String handed to the native; output goes only to the
			// StringBuilder.
			int iRet = this.iDoDebit38(iENV, strUserInData, strUserOutData1);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iDoDebit)" + e.getMessage());
		}
	}

	/**
	 * HSM方式执行圈存操作 38
	 */
	public int iDoDebit_HSM_Step1(int iENV, String strUserInData,
			String strUserOutData1, StringBuilder strUserOutData)
			throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			// Same argument handling as iDoDebit, through the HSM step-1 native.
			int iRet = this
					.iDoDebitHSMStep1(iENV, strUserInData, strUserOutData1);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iDoDebit_HSM_Step1)" + e.getMessage());
		}
	}

	/**
	 * HSM方式执行圈存操作第二步 38
	 */
	public int iDoDebit_HSM_Step2(String strUserInData,
			StringBuilder strUserOutData1) throws Exception {
		this.strpOutInfo = "";
		try {
			// Second HSM step; the builder parameter here is named strUserOutData1, but it is
			// still the only output.
			int iRet = this.iDoDebitHSMStep2(strUserInData);
			if (iRet == 0) {
				strUserOutData1.append(this.strpOutInfo.toString());
			} else {
				strUserOutData1.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iDoDebit_HSM_Step2)" + e.getMessage());
		}
	}

	/**
	 * 圈存记录 38
	 */
	public int iReadDebitRecord(int iENV, StringBuilder strUserOutData1)
			throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			// Reopens the device and reads through iReadDebitRecord38.
			int iRet = this.iReadDebitRecord38(iENV);
			if (iRet == 0) {
				strUserOutData1.append(this.strpOutInfo.toString());
			} else {
				strUserOutData1.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReadDebitRecord)" + e.getMessage());
		}
	}

	/**
	 * 读市民卡卡号 未实现，恒返回-1
	 */
	public int iReadCardNum(StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			// Still reopens the device, replacing devHandle, before reporting -1 with
			// getMessage(-1)'s text.
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReadCardNum)" + e.getMessage());
		}
	}

	/**
	 * 读CA证书 未实现，恒返回-1
	 */
	public int iReadCertInfo(int iENV, String strUserInData,
			String strUserInData2, StringBuilder strUserOutData)
			throws Exception {
		this.strpOutInfo = "";
		try {
			// Same placeholder shape: inputs are ignored, the device is reopened, and -1 is
			// returned with its message.
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReadCertInfo)" + e.getMessage());
		}
	}

	/**
	 * 取模块DevUID号 未实现，恒返回-1
	 */
	public int iGetDevUID(StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iGetDevUID)" + e.getMessage());
		}
	}

	/**
	 * 读二维码信息 未实现，恒返回-1
	 */
	public int iReadScanCode(StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iReadScanCode)" + e.getMessage());
		}
	}

	/**
	 * 读二维码绑定的读头ID 未实现，恒返回-1
	 */
	public int iGetScanID(StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iGetScanID)" + e.getMessage());
		}
	}

	/**
	 * 取读卡器型号 未实现，恒返回-1
	 */
	public int iGetDeviceType(StringBuilder strUserOutData) throws Exception {
		this.strpOutInfo = "";
		try {
			this.openReader();
			int iRet = -1;
			strUserOutData.append(this.getMessage(iRet));
			return iRet;
		} catch (Exception e) {
			throw new Exception("(iGetDeviceType)" + e.getMessage());
		}
	}

	/**
	 * 字符串转化成十六进制字符串
	 */
	public static String toHexString(String str) {
		// Concatenates each char's hex value in lower case, with no padding or separator: "A\n"
		// gives "41" + "a" = "41a", so the result cannot be split back into chars reliably.
		String strRet = "";
		for (int i = 0; i < str.length(); i++) {
			String tmpStr = Integer.toHexString(str.charAt(i));
			strRet += tmpStr;
		}
		return strRet;
	}

	/**
	 * 16进制字符串转UTF-8字符串
	 */
	public static String toStringHex1(String src) {
		// Parses two hex digits per byte and decodes the bytes as UTF-8, so "414243" gives "ABC".
		// An odd final digit is dropped. A pair that fails to parse is logged and left as 0, so
		// "4G41" yields a zero char followed by "A".
		byte[] baKeyword = new byte[src.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						src.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			src = new String(baKeyword, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;

	}

	/**
	 * 16进制字符串转化成字节数组
	 */
	public static byte[] toByteHex(String src) {
		// Same parsing as toStringHex1 without the UTF-8 step; "41ff" gives {0x41, (byte)0xFF},
		// since parseInt accepts both letter cases.
		byte[] baKeyword = new byte[src.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						src.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return baKeyword;
	}

	/*
	 * @description 将二进制转换成16进制
	 * 
	 * @param buf 要转换的二进制
	 * 
	 * @returns String
	 */
	public static String byte2HexString(byte[] buf) {
		// Writes two upper-case hex digits per byte, zero-padded, so {0x0A, (byte)0xFF} gives
		// "0AFF". Masking with 0xff keeps a negative byte from turning into eight digits.
		StringBuffer strbuf = new StringBuffer(buf.length);
		for (int i = 0; i < buf.length; i++) {
			String tmp = Integer.toHexString(buf[i] & 0xff);
			if (tmp.length() < 2) {
				strbuf.append(0);
			}
			strbuf.append(tmp.toUpperCase());
		}
		return strbuf.toString();
	}

	/**
	 * Reverses byte2HexString for upper-case input only. No case folding happens here, so "0a"
	 * maps 'a' to -1 and yields 0xFF, where hexStringToByte0 would give 0x0A. An odd last
	 * character is ignored.
	 */
	public static byte[] HexString2byte(String src) {
		int byteLen = src.length() / 2; // 每两个字符描述一个字节
		byte[] ret = new byte[byteLen];
		char[] cs = src.toCharArray();
		for (int i = 0; i < byteLen; i++) {
			int intVal = toByte(cs[i * 2]);
			ret[i] = Byte.valueOf((byte) ((intVal << 4) | toByte(cs[i * 2 + 1])));
		}
		return ret;
	}

	private static byte toByte(char c) {
		// Position of c in the upper-case digit table, 0-15, or -1 for any other character.
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	
	/**
	 * 
	 * 获取标准输出数据
	 * 
	 * @param strUserOutData
	 *            标准输出数据
	 */
	public int GetCardInfo(StringBuilder strUserOutData) throws Exception {
		// Success here is iRet > 0, not >= 0, so a return of 0 appends getMessage(0)'s success
		// text instead of card data. With strcardtype 0 the data is hex-decoded to UTF-8 ("3132"
		// becomes "12"); any other type flag appends the text unchanged.
		strNetOutInfo = "";
		strcardtype = 0;
		try {
			int iRet = this.mwGetCardInfo();
			if (iRet > 0) {
				if(strcardtype == 0)
				{
					strUserOutData.append(toStringHex1(this.strNetOutInfo.toString()));
				}else
				{
					strUserOutData.append(this.strNetOutInfo.toString());
				}
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(GetCardInfo)" + e.getMessage());
		}
	}
	
	/**
	 * 
	 * 设置读卡模式
	 */
	public int SetReadMode(int iReadMode, int iUploadMode)  {
		
			// Takes no device handle and returns the native code unchecked.
			int iRet = this.mwSetReadMode(iReadMode,iUploadMode);
			return iRet;
		
	}
	
	/**
	 * 
	 * 获取读卡模式
	 * 
	 * @param strUserOutData
	 *            标准输出数据
	 */
	public int GetReadMode(StringBuilder strUserOutData) throws Exception {
		// Resets both mode fields, then on a non-negative code appends them as "read|upload", for
		// example "1|0".
		strreadMode = 0;	
		struploadMode = 0;	
		
		try {
			int iRet = this.mwGetReadMode();
			if (iRet >= 0) {
				String str = Integer.toString(strreadMode)+"|"+Integer.toString(struploadMode);				
				strUserOutData.append(str.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(GetReadMode)" + e.getMessage());
		}
	}
	

	
	/**
	 * 
	 * 获取读头状态
	 * 
	 * @param strUserOutData
	 *            标准输出数据
	 */
	public int GetStatus(StringBuilder strUserOutData) throws Exception {
		// Clears strGetStatus, then appends it on any non-negative code and getMessage text
		// otherwise.
		strGetStatus = "";		
		
		try {
			int iRet = this.mwGetStatus(devHandle);
			if (iRet >= 0) {
				strUserOutData.append(strGetStatus.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(GetStatus)" + e.getMessage());
		}
	}
	
	
	
	/**
	 * 
	 * 读头寻卡
	 * 
	 * @param strUserOutData
	 *            标准输出数据
	 */
	public int DetectCard(StringBuilder strUserOutData) throws Exception {
		// Same shape as GetStatus, using strDetectCard.
		strDetectCard = "";		
		
		try {
			int iRet = this.mwDetectCard(devHandle);
			if (iRet >= 0) {
				strUserOutData.append(strDetectCard.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(DetectCard)" + e.getMessage());
		}
	}
	
	/**
	 * 
	 * 读头寻卡2
	 * 
	 * @param strUserOutData
	 *            标准输出数据
	 */
	public int DetectCard2(StringBuilder strUserOutData) throws Exception {
		// Same as DetectCard but through mwDetectCard2.
		strDetectCard = "";
		try {
			int iRet = this.mwDetectCard2(devHandle);
			if (iRet >= 0) {
				strUserOutData.append(strDetectCard.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			throw new Exception("(DetectCard)" + e.getMessage());
		}
	}

	// 读头寻卡RF，记录日志及耗时，异常时不抛出
	public int DetectCardRF(StringBuilder out)
	{
		// Never rethrows. An exception is logged, and the method returns the -1 it started with,
		// or the native code if the exception came after the call.
		int iRet = -1;
		this.strDetectCard = "";
		try
		{

			Date firstt = new Date();
			android.util.Log.i("landenix","=======================DetectCardRF start========================");
			LogToFile.i("landenix","=======================DetectCardRF start========================");
		
			iRet = this.mwDetectCardRF(this.devHandle);

			android.util.Log.i("landenix","DetectCardRF-st:" + iRet);
			LogToFile.i("landenix","DetectCardRF-st:" + iRet);

			Date lastt = new Date();
			// Milliseconds between the two Date readings, logged with the result.
			long gaps = lastt.getTime() - firstt.getTime();
			if(iRet >= 0)
			{
				out.append(this.strDetectCard.toString());
				android.util.Log.i("landenix","=======================DetectCardRF end========================" + this.strDetectCard.toString()+","+gaps);
				LogToFile.i("landenix","=======================DetectCardRF end========================" + this.strDetectCard.toString()+","+gaps);
			}
			else
			{
				out.append(this.getMessage(iRet));
				android.util.Log.i("landenix","=======================DetectCardRF end========================" + this.getMessage(iRet).toString()+","+gaps);
				LogToFile.i("landenix","=======================DetectCardRF end========================" + this.getMessage(iRet).toString()+","+gaps);
			}
		}
		catch (Exception e)
		{
			android.util.Log.i("landenix","=======================DetectCardRF end fail========================" + e.getMessage());
			LogToFile.i("landenix","=======================DetectCardRF end fail========================" + e.getMessage());
				
			android.util.Log.e("landenix","DetectCardRF 异常了: "+e.getMessage());
			LogToFile.e("landenix","DetectCardRF 异常了: "+e.getMessage());
		}
		
		return iRet;
	}	
	
	public  void loginit(Boolean bfileout)
	{
		// Forwards the file-logging switch to LogToFile.init.
		LogToFile.init(bfileout);
	}
	
	public void writeToFile(char level, String tag,String msg)
	{		
		// Maps a one-letter level to the matching LogToFile call; any letter other than i, d, v, w
		// or e logs at info.
		switch (level) {
        case 'i':
        	LogToFile.i(tag, msg); 
            break;
        case 'd':
        	LogToFile.d(tag, msg); 
            break;
        case 'v':
        	LogToFile.v(tag, msg); 
            break;
        case 'w':
        	LogToFile.w(tag, msg);
            break;
        case 'e':
        	LogToFile.e(tag, msg);
            break;
        default:
        	LogToFile.i(tag, msg); 
            break;
        }			
	}	
		
	/**
	 * Private accessors that the wrappers use to hand back the result fields.
	 */
	private String getStrHardwardVer() {
		return strHardwardVer;
	}

	private String getStrSerialNumber() {
		return strSerialNumber;
	}

	private String getStrRemark() {
		return strRemark;
	}

	private String getStrConfigData() {
		return strConfigData;
	}	
	
	private String getStrPassword() {
		return strPassword;
	}

	/**
	 * Cuts each track out of strMagCard by its tags, so
	 * "<TRACK1>AB</TRACK1><TRACK2>12</TRACK2><TRACK3></TRACK3>" gives {"AB", "12", ""}. A missing
	 * opening tag gives a start of -1, and substring then throws StringIndexOutOfBoundsException,
	 * which ReadMagCard passes on.
	 */
	private String[] getStrMagCard() {
		String[] str = new String[3];
		int start = strMagCard.indexOf("<TRACK1>");
		int last = strMagCard.indexOf("</TRACK1>");
		str[0] = strMagCard.substring(start, last).replace("<TRACK1>", "");
		start = strMagCard.indexOf("<TRACK2>");
		last = strMagCard.indexOf("</TRACK2>");
		str[1] = strMagCard.substring(start, last).replace("<TRACK2>", "");
		start = strMagCard.indexOf("<TRACK3>");
		last = strMagCard.indexOf("</TRACK3>");
		str[2] = strMagCard.substring(start, last).replace("<TRACK3>", "");
		return str;
	}

	private String getStrAtr() {
		return strAtr;
	}

	private String getStrApduResult() {
		return strApduResult;
	}

	private String getStrCardUid() {
		return strCardUid;
	}

	private String getStrBlockData() {
		return strBlockData;
	}

	private int getiCardStatus() {
		return iCardStatus;
	}

	private int getiCardType() {
		return iCardType;
	}

	private int getiCardSak() {
		return iCardSak;
	}

	private long getlMifareVal() {
		return lMifareVal;
	}

	private int getiErrorCounter4442() {
		return iErrorCounter4442;
	}

	private void setiErrorCounter4442(int iErrorCounter4442) {
		this.iErrorCounter4442 = iErrorCounter4442;
	}

	private String getStrData4442() {
		return strData4442;
	}

	private void setStrData4442(String strData4442) {
		this.strData4442 = strData4442;
	}

	private String getStrPassword4442() {
		return strPassword4442;
	}

	private void setStrPassword4442(String strPassword4442) {
		this.strPassword4442 = strPassword4442;
	}

	private int getiErrorCounter4428() {
		return iErrorCounter4428;
	}

	private void setiErrorCounter4428(int iErrorCounter4428) {
		this.iErrorCounter4428 = iErrorCounter4428;
	}

	private String getStrData4428() {
		return strData4428;
	}

	private void setStrData4428(String strData4428) {
		this.strData4428 = strData4428;
	}

	private String getStrPassword4428() {
		return strPassword4428;
	}

	private void setStrPassword4428(String strPassword4428) {
		this.strPassword4428 = strPassword4428;
	}

	private String getStrData102() {
		return strData102;
	}

	private int getiCounter102() {
		return iCounter102;
	}

	private String getStrPassword102() {
		return strPassword102;
	}

	private String getStrData1608() {
		return strData1608;
	}

	private int getiCounter1608() {
		return iCounter1608;
	}

	private String getStrPassword1608() {
		return strPassword1608;
	}

	private String getStrData153() {
		return strData153;
	}

	private int getiCounter153() {
		return iCounter153;
	}

	private String getStrPassword153() {
		return strPassword153;
	}

	private String getStrData1604() {
		return strData1604;
	}

	private int getiCounter1604() {
		return iCounter1604;
	}

	private String getStrPassword1604() {
		return strPassword1604;
	}

	private long getDevHandle() {
		return devHandle;
	}	
	
	private String getStrPort() {
		return strPort;
	}
	
	private String getStrParas() {
		return strParas;
	}
	
	/**
	 * Manual smoke test. It opens over "usb", prints the hardware version and a type B UID, then
	 * resets slot 0 and sends one APDU. A failure in either half is printed and does not stop the
	 * other half.
	 */
	public static void main(String[] args) {
		Reader readers = new Reader();
		try {
			readers.openReader("usb", "");
			System.out.println(readers.getHardwareVer());
			System.out.println("typeB="+readers.openCardTypeB(0));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			readers.smartCardReset(0,0);
			readers.smartCardCommand(0, "0084000008");
			System.out.print(0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Card-service natives; the public wrappers above read strpOutInfo after each of them returns.
	 */
	private native    int iChangePIN38(int iENV) ;

	private native    int iVerifyPIN38(int iENV) ;
	private native    int iVerifyPIN_zj38(int iENV, String strUserInData);

	private native 	 int iReloadPIN38(int iENV, String strUserInData) ;

	private native 	 int iUnblockPIN38(int iENV, String strUserInData) ;

	private native	 int iReloadPINHSMStep1(int iENV, String strUserInData);

	private native	 int iReloadPINHSMStep2(String strUserInData);

	private native	 int iReloadPINHSMStep3(String strUserInData);

	private native 	 int iUnblockPINHSMStep1(int iENV, String strUserInData) ;

	private native	 int iUnblockPINHSMStep2(String strUserInData);

	private native	 int iUnblockPINHSMStep3(String strUserInData);

	private native 	 int iWriteCard38(int iSec, String strGID, String strAID, String strKeyS) ;

	private native	 int iWriteCardHSMStep1(int iENV, String strGID, String strAID);

	private native	 int iWriteCardHSMStep2(String strKeyS, String strUserInData);

	private native	 int iReadCard38(int iENV, int iSec, String strGID, String strAID) ;

	private native	 int iReadCardHSMStep1(int iENV, String strGID, String strAID);

	private native	 int iReadCardHSMStep2(String strUserInData);

	private native 	 int iReadCardBas38(int iENV) ;

	private native 	 int iReadSFZ38() ;

	private native	 int iReadCardBasHSMStep1(int iSec);

	private native	 int iReadCardBasHSMStep2(String strUserInData);

	private native    int iDoDebit38(int iENV, String strUserInData, String strUserOutData1) ;

	private native    int iDoDebitHSMStep1(int iENV, String strUserInData, String strUserOutData1);

	private native	 int iDoDebitHSMStep2(String strUserInData);

	private native	 int iReadDebitRecord38(int iENV);
	
	private native    int iGetPassword38(int iENV,int ittype) ;
	
	private native    int iGetReaderInfo38() ;
	
	private native    int iReadBankNO38(int iENV) ;


	/*****************新风格**************************/
	private native    int SIReaderBankCard(long hDev) ;
	
	//关闭
	private native  int mwDevClose(long hDev);
	/**
	 * mwDevClose is called by closeReader and mwCloseDev by CloseDev.
	 */
	private native  int mwCloseDev(long hDev);
	
	//控制
	private native  int mwDevBeep(long hDev, int intBeepFreq, int msOn, int msOff);
	private native  int mwDevLed(long hDev, int nLED, int msOn, int msOff, int nCounter);
	private native  int mwDevRFControl(long hDev, int iStatus);
	
	//设备参数
	private native  int mwDevGetHardwareVer(long hDev);
	private native  int mwDevGetSerialNumber(long hDev);
	private native  int mwDevGetRemark(long hDev);
	private native  int mwDevSetTransferMode(long hDev, int iMode);
	private native  int mwDevSetBaud(long hDev, int iBaud);
	private native  int mwDevConfigBLE(long hDev, int iMode, String strNewName);
	
	//配置文件
	private native  int mwDevReadConfig(long hDev, long pBuffer, long lMaxLen);
	private native  int mwDevWriteConfig(long hDev, long pBuffer, String strPassword);	
	
	//卡操作
	private native  int mwCheckCard(long hDev);
	private native  int mwAnticoll(long hDev);
	private native  int mwAuth(String strHexKey, int intBlockNo);
	private native  int mwEntrdesHEX(long hDev, int BlockNo, String strHexKey, String strHexData);

	//存储卡密码
	private native  int csc4442hex(long hDev, int iLength, String strHexPassword);
	private native  int mwChangePassword4442(long hDev, String strNewPassword);
	private native  int mwChangePassword4428(long hDev, String strNewPassword);
	private native  int mwChangePassword102(long hDev, int iZone, String strNewPassword);
	private native  int mwChangePassword1604(long hDev, int iZone, int iType, String strNewPassword);
	private native  int mwCheckPwd1608(long hDev, int iZone, int iType, String strPassword);
	private native  int mwCheckPwd153(long hDev, int iZone, int iType, String strPassword);

	
	// 卡口设备
	private native  int mwDetectCard(long hDev);
	private native  int mwDetectCard2(long hDev);
	private native  int mwDetectCardRF(long hDev);
    /**
     * Returns the long handle that openReader stores in devHandle.
     */
    public native long mwDevOpen(String szCOM, String szReserve);
    private native int mwOpenDev(int nOpenMode, long lpdwDeviceHandle);
    private native int mwOpenCard(long dwDeviceHandle, int nDataLen);
    private native int mwGetReadMode();
    private native int mwSetReadMode(int nMode, int nReadMode);
    private native int mwOpenCardTypeB(long dwDeviceHandle, int nType);
    private native int mwGetStatus(long dwDeviceHandle);
    private native int mwGetCardStatus(long dwDeviceHandle, int nReadMode);
    private native int mwHalt(long dwDeviceHandle);
    private native int mwMifareAuth(long dwDeviceHandle, int nKeyMode, int nBlock, String sKey);
    private native int mwMifareBlockAbs(int nBlockNo);
    private native int mwMifareInitVal(long dwDeviceHandle, int nBlockNo, long lValue);
    /**
     * Returns a long; mifareReadVal tests it for a negative value before reading lMifareVal.
     */
    private native long mwMifareReadVal(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareIncrement(long dwDeviceHandle, int nBlockNo, long lValue);
    private native int mwMifareDecrement(long dwDeviceHandle, int nBlockNo, long lValue);
    private native int mwMifareTransfer(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareRestore(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareRead(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareWrite(long dwDeviceHandle, int nBlockNo, String hexData);
    private native int mwRequest(long dwDeviceHandle, int nReadMode);
    private native int mwSelect(long dwDeviceHandle, String sSel);
    private native int mwReadFuse153(long dwDeviceHandle);
    private native int mwPersonalization102(long dwDeviceHandle);
    private native int mwSimulationPersonalization102(long dwDeviceHandle, int nSector);
    private native int mwRead102(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWrite102(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadPartition102(long dwDeviceHandle, int nPartition, int nOffset, int nCount);
    private native int mwWritePartition102(long dwDeviceHandle, int nPartition, int nStart, String hexData);
    private native int mwReadEraseCount102(long dwDeviceHandle);
    private native int mwReadErrorCount102(long dwDeviceHandle);
    private native int mwVerifyPassword102(long dwDeviceHandle, int nGroup, String sPassword);
    private native int mwReadPassword102(long dwDeviceHandle, int nGroup);
    private native int mwInitReadControl102(long dwDeviceHandle, int nContact);
    private native int mwInitWriteControl102(long dwDeviceHandle, int nContact);
    private native int mwErase102(long dwDeviceHandle, int nCount, int nStart);
    private native int mwRead153(long dwDeviceHandle, int nOffset, int nCount, int nType);
    private native int mwWrite153(long dwDeviceHandle, int nStart, int nType, String hexData);
    private native int mwReset153(long dwDeviceHandle);
    private native int mwReadPAC153(long dwDeviceHandle, int nGroup, int nLength);
    private native int mwModifyPwd153(long dwDeviceHandle, int nGroup, int nLength, String sPassword);
    private native int mwReadFuse1608(long dwDeviceHandle);
    private native int mwWriteFuse1608(long dwDeviceHandle);
    private native int mwSelectMemoryCard(long dwDeviceHandle, int nMemory);
    private native int mwPersonalization1604(long dwDeviceHandle);
    private native int mwSimulationPersonalization1604(long dwDeviceHandle, int nSector);
    private native int mwRead1604(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWrite1604(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadPartition1604(long dwDeviceHandle, int nPartition, int nOffset, int nCount);
    private native int mwWritePartition1604(long dwDeviceHandle, int nPartition, int nStart, String hexData);
    private native int mwReadCount1604(long dwDeviceHandle, int nPacCount, int nBase);
    private native int mwInitReadControl1604(long dwDeviceHandle, int nContact);
    private native int mwInitWriteControl1604(long dwDeviceHandle, int nContact);
    private native int mwErase1604(long dwDeviceHandle, int nCount, int nBase);
    private native int mwVerifyPassword1604(long dwDeviceHandle, int nPartition, int nBase, String sPassword);
    private native int mwReadPassword1604(long dwDeviceHandle, int nKeyType, int nBase);
    private native int mwSelectZone1608(long dwDeviceHandle, int nZone);
    private native int mwReadUserZone1608(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWriteUserZone1608(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadConfigZone1608(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWriteConfigZone1608(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadAccess153(long dwDeviceHandle, int nGroup);
    private native int mwWriteAccess153(long dwDeviceHandle, int nStart, int nLength);
    private native int mwWriteFuse153(long dwDeviceHandle, int nState);
    private native int mwReadAccess1608(long dwDeviceHandle, int nGroup);
    private native int mwWriteAccess1608(long dwDeviceHandle, int nStart, int nLength);
    private native int mwReset1608(long dwDeviceHandle);
    private native int mwReadPAC1608(long dwDeviceHandle, int nOffset, int nLength);
    private native int mwModifyPwd1608(long dwDeviceHandle, int nGroup, int nLength, String sPassword);
    private native int mwRats(long dwDeviceHandle);

    private native int mwPWrite4442(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPWrite4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwReadPassword4428(long dwDeviceHandle);
    private native int mwReadPassword4442(long dwDeviceHandle);
    private native int mwVerifyPassword4428(long dwDeviceHandle, String hexKey);
    private native int mwVerifyPassword4442(long dwDeviceHandle, String hexKey);
    private native int mwPWriteData4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPReadData4428(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwRead4442(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwRead4428(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwWrite4442(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwWrite4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPRead4442(long dwDeviceHandle, int nAddr, int nLength);
    private native int srd4442hex(long dwDeviceHandle, int nAddr, int nLength);
    private native int wsc4442hex(long dwDeviceHandle, int nAddr, String hexData);
    private native int rsc4442hex(long dwDeviceHandle, int nAddr);
    private native int swr4442hex(long dwDeviceHandle, int nAddr, int nLength, String hexPassword);
    private native int mwGetErrorCounter4442(long dwDeviceHandle);
    private native int mwGetErrorCounter4428(long dwDeviceHandle);

    private native int mwSmartCardCommandHEX(long dwDeviceHandle, int nAPDULen, String hexCmd);
    private native int mwFelicaCardCommandHEX(long dwDeviceHandle, int nAPDULen, String hexCmd);

    private native int mwRead24CXX(long dwDeviceHandle, int nType, int nAddr, int nLength);
    private native int mwWrite24CXX(long dwDeviceHandle, int nType, int nAddr, String strData);
    private native int mwVoiceControl(long dwDeviceHandle, int nState);
    private native int mwSmartCardResetHex(long dwDeviceHandle, int nVoltage, int nSlot);
    private native int mwSmartCardPowerDown(long dwDeviceHandle, int nSlot);
    private native int mwKeyBCancel(long dwDeviceHandle);
    private native int mwKeyBGet(long dwDeviceHandle);
    private native int mwKeyBGetInputExt(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen);
    private native int mwKeyBGetInput(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen, String strData);
    private native int mwKeyBIn(long dwDeviceHandle, int nMode, int nMaxLen, String strData);
    private native int mwKeyPadActiveKey(long dwDeviceHandle, int nTimeout, int nMode);
    private native int mwKeyPadDownLoadMasterKey(long dwDeviceHandle, int nTime, String strData);
    private native int mwKeyPadDownLoadWorkkey(long dwDeviceHandle, int nTime, String strData);
    private native int mwKeyboardInputDecode(long dwDeviceHandle, String strData, String strKey, String strDecodedData);
    private native int mwLcdCtlBackLight(long dwDeviceHandle, int nTime);
    private native int mwLcdDispFixedInfo(long dwDeviceHandle, int nParam1, int nParam2, int nParam3);
    private native int mwLcdClear(long dwDeviceHandle, int nTime);
    private native int mwLcdDispInfo(long dwDeviceHandle, int nParam1, int nParam2, String strData);
    private native int mwPassCancel(long dwDeviceHandle);
    private native int mwPassGet(long dwDeviceHandle);
    private native int mwPassGetInputExt(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen);
    private native int mwPassGetInput(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen, String strData);
    private native int mwPassIn(long dwDeviceHandle, int nMode, int nMaxLen, String strData);

    private native int mwNT3H1101SelectSectorNo(long dwDeviceHandle, int nAddress);
    private native int mwNT3H1101ReadPageData(long dwDeviceHandle, int nAddress);
    private native int mwNT3H1101ReadPagesData(long dwDeviceHandle, int nAddress, int nLen);
    private native int mwNT3H1101WritePageData(long dwDeviceHandle, int nAddress, String strData);
    private native int mwNT3H1101GetLableInfo(long dwDeviceHandle);
    /**
     * Takes no device handle; GetCardInfo calls it.
     */
    private native int mwGetCardInfo();

    private native int mwIDCardPhysicalUid(long dwDeviceHandle);
    private native int mwIDCardInfoB(long dwDeviceHandle);
    private native int mwIDCardInfo(long dwDeviceHandle);
    private native int mwIDCardRequest(long dwDeviceHandle);
    private native int mwIDCardSelect(long dwDeviceHandle);
    private native int mwIDCardSet(long dwDeviceHandle, int nProtocol);
    private native int mwIDCardRead(long dwDeviceHandle);
    private native int mwIDCardReadAll(long dwDeviceHandle);
    private native int mwReadMagCard(long dwDeviceHandle, int nRule);
    private native int mwQRCodeSetLed(long dwDeviceHandle, int nParam);
    private native int mwQRCodeSetVoctips(long dwDeviceHandle, int nParam);
    private native int mwQRCodeOprate(long dwDeviceHandle, int nParam);
    private native int mwQRCodeShow(long dwDeviceHandle, int nParam1, int nParam2, String strData);
    private native int mwQRCodeSetDMable(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSetBarCode(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSetQRable(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSendVoctips(long dwDeviceHandle, int nMode);
    private native int mwQRCodeSendTrans(long dwDeviceHandle, int nLength, int nTimeout, String strData);
    private native int mwQRCodeEndTrans(long dwDeviceHandle);
    private native int mwReadIDCardInfo(long dwDeviceHandle, String strPath);
    private native int mwReadYCTCardInfo(long dwDeviceHandle);
    private native int mwReadSSCardInfo(long dwDeviceHandle);
    private native int mwReadSSCardInfoRF(long dwDeviceHandle);
    private native int mwReadSSCardEF08(long dwDeviceHandle);
    private native int mwReadSSCardInfo3(long dwDeviceHandle);
    private native int mwReadM1(long dwDeviceHandle);
    private native int mwReadEF05(long dwDeviceHandle);
    private native int mwReadEF06(long dwDeviceHandle);
    private native int mwReadJKCardInfo(long dwDeviceHandle);

    /**
     * Returns "" without calling the device.
     */
    public String ReadIDCardSamA()
    {
        return "";
    }

    //功能：根据取得的错误代码返回错误信息
    //参数：
    //      errcode 错误代码
    //      languageid 语言选择
    //返回：
    //      返回错误信息
    public native String getErrDescription(int errcode, int languageid);
}
