package com.landenix;

/**
 * Thin wrapper over the MW reader calls. Each call returns an int status, and any payload is read
 * afterwards from an instance field through a getter. Those fields hold only the result of the
 * latest call that filled them.
 */
public class Reader {

    /**
     * 0 means success and every failure code is negative, from -1 down to -62. The wrappers below
     * treat any negative return as an error and pass it to getErrDescription. Zero and positive
     * values count as success.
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
		// Runs once when the class is first loaded, before any instance or static use, so the
		// native library is loaded before the first native call.
		Native.loadNativeDispatchLibrary();
	}

    //Handle to dev

    protected long devHandle;
    private String strInfo ="";
    private String strErrMsg = "";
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
    public byte[] gs_vecPicture = new byte[1024];
    byte[] bmpBufPicture = new byte[38862];
    byte[] BGRbuf = new byte[38556];
    public byte[] gs_vecFinger = new byte[1024];

    private int ret = -1;
    private String strData24C = "";
    private int iErrorCounter4442 = 0;
    private String strData4442 = "";
    private String strPassword4442 = "";
    private int iErrorCounter4428 = 0;
    private String strData4428 = "";
    private String strPassword4428 = "";
    private String strData102 = "";
    private int iCounter102 = 0;
    private String strPassword102 = "";
    private String strData1608 = "";
    private int iCounter1608 = 0;
    private String strPassword1608 = "";
    private String strData153 = "";
    private int iCounter153 = 0;
    private String strPassword153 = "";
    private String strNT3H1101LableInfo = "";
    private String strNT3H1101PageData = "";
    private String strNT3H1101PagesData = "";
    private String strcardNom = "";
    private String stridNumber = "";
    private String strname = "";
    private int strsexCode = 0;
    private String strRecvshowData = "";
    private String strIDCardInfo = "";
    private String strIDCardInfoText = "";
    private String strIDCardInfoPic = "";
    private String strIDCardInfoFinger = "";
    private String strAuthdata = "";
    private String strpOutInfo = "";
    private String strNetOutInfo = "";
    private int strcardtype = 0;
    private int strreadMode = 0;
    private int struploadMode = 0;
    private String strGetStatus = "";
    private String strDetectCard = "";
    private String strData1604 = "";
    private int iCounter1604 = 0;
    private String strPassword1604 = "";
    private String strHardwardVer = "";
    private String strSerialNumber = "";
    private String strRemark = "";
    private String strConfigData = "";
    private String strPassword = "";
    private String strMagCard = "";
    private String strAtr = "";
    private String strApduResult = "";
    private String strCardUid = "";
    private String strBlockData = "";
    private int iCardStatus = 0;
    private int iCardType = 0;
    private int iCardSak = 0;
    private long lMifareVal = 0L;
    private String strJKCardInfo = "";
    private String strBankNo = "";
    private String strPhysicalUid = "";
    private String strYCTCardInfo = "";
    private String strSSCardEF08 = "";

    /////////////////////////READER////////////////
    protected String strPort;
    /**
     * strPort and strParas are kept so that openReader() with no arguments reopens the device with
     * the last settings given.
     */
    protected String strParas;

    public int openReader(){
        // The full long handle is kept in devHandle for all later calls. The int returned is only
        // its low 32 bits, so it should not be used as the handle.
        devHandle = mwDevOpen(strPort,strParas);
        return (int)devHandle;
    }

    public int openReader(String port, String paras){
        strPort = port;
        strParas = paras;
        return openReader();
    }

    public int closeReader(){
        return mwDevClose(devHandle);
    }

    public String getHardwareVer(){
        // Unlike most wrappers, a negative status here yields an empty string rather than an
        // exception.
        if(mwDevGetHardwareVer(devHandle) < 0) return "";
        return strHardwardVer;
    }

    public String getSerialNumber(){
        if(mwDevGetSerialNumber(devHandle) < 0) return "";
        return strSerialNumber;
    }

    public String getRemark() throws Exception {
        int iRet;
        // Exceptions from the native call are rethrown with the method name as a prefix. A
        // negative status becomes an exception carrying the code and its description. This pattern
        // repeats in the wrappers below.
        try {
            iRet = mwDevGetRemark(devHandle);
        } catch (Exception e) {
            throw new Exception("(getRemark)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(getRemark)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return strRemark;
    }

    public int beep(int onTime, int offTime, int times){
        // Returns the raw status without throwing, so callers must check for a negative value
        // themselves.
        return mwDevBeep(devHandle,onTime,offTime,times);
    }

    public int led(int color, int state, int device, int times) throws Exception {
        // There is no try block, so an exception from the native call reaches the caller without
        // the "(led)" prefix. The same holds for smartCardPowerDown, mifareAuth, mifareWrite and
        // the value operations.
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
        // The returned string is whatever strConfigData holds after the call; iRet only decides
        // success or failure.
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

    public int getCardStatus(int mode) throws Exception {
        int iRet;
        try {
            iRet = mwGetCardStatus(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(getCardStatus)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(getCardStatus)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns the status held in iCardStatus after the call, not iRet.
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
        int iRet;
        try {
            iRet = mwSmartCardResetHex(devHandle, slot, voltage);
        } catch (Exception e) {
            throw new Exception("(smartCardReset)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(smartCardReset)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // strAtr is also what rats() returns, so this value is the latest ATR from either call.
        return getStrAtr();
    }

    public int smartCardPowerDown(int slot) throws Exception {
        int iRet  = mwSmartCardPowerDown(devHandle, slot);
        if(iRet < 0) throw new Exception("(smartCardPowerDown)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public String smartCardCommand(int slot, String data) throws Exception {
        // Runs of spaces are removed first, so "00 A4 04 00" is sent as "00A40400". A null data
        // throws NullPointerException here, before the device is touched.
        data = data.replaceAll(" +","");
        int iRet;
        try {
            // The choice of call depends on the stored iCardType, the value request() also
            // returns, and not on the slot argument.
            if(getiCardType()== 12)  //Felica
                iRet = mwFelicaCardCommandHEX(devHandle, slot, data);
            else
                iRet = mwSmartCardCommandHEX(devHandle, slot, data);
        } catch (Exception e) {
            throw new Exception("(smartCardCommand)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(smartCardCommand)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return getStrApduResult();
    }

    // -------------TYPE B--------------------
    public String openCardTypeB(int mode) throws Exception {
        int iRet;
        try {
            iRet = mwOpenCardTypeB(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(openCardTypeB)" + e.getMessage());
        }
        if (iRet < 0) throw new Exception("(openCardTypeB)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        // strCardUid is also what openCard() and anticoll() return, so each call replaces the UID
        // the others reported.
        return getStrCardUid();
    }

    public String openCard(int mode) throws Exception{
        int iRet;
        try {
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
        int iRet;
        try {
            iRet = mwRequest(devHandle, mode);
        } catch (Exception e) {
            throw new Exception("(request)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(request)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // A Type A card is usually handled by request, anticoll, select, then mifareAuth before
        // block reads and writes. This returns the stored card type rather than iRet.
        return getiCardType();
    }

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

    public int select(String snr) throws Exception {
        int iRet;
        try {
            iRet = mwSelect(devHandle, snr);
        } catch (Exception e) {
            throw new Exception("(select)" + e.getMessage());
        }
        if(iRet < 0) throw new Exception("(select)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        // Returns the SAK held in iCardSak after selection; iRet only says whether the select
        // succeeded.
        return getiCardSak();
    }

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
        int iRet = mwMifareAuth(devHandle, block, keyType, key);
        if(iRet < 0) throw new Exception("(mifareAuth)错误代码="+iRet+",错误描述:" + getErrDescription(iRet, 1));
        return iRet;
    }

    public int mifareBlockAbs(int block) throws Exception {
        // A conversion with no device handle. Its error message carries only the description, not
        // the code.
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
        return getStrBlockData();
    }

    public int mifareWrite(int block, String data) throws Exception {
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
            // This call returns a long, so the negative check is done on the long value. That
            // value is then narrowed to int for getErrDescription, which here gets 0 as its second
            // argument instead of 1.
            lRet = mwMifareReadVal(devHandle, block);
        } catch (Exception e) {
            throw new Exception("(mifareReadVal)" + e.getMessage());
        }
        if(lRet < 0L) throw new Exception("(mifareReadVal)错误代码="+lRet+",错误描述:" +  getErrDescription((int)lRet, 0));
        // The value comes from lMifareVal, not from lRet.
        return getlMifareVal();
    }

    public int mifareIncrement(int block, long value) throws Exception {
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
}
