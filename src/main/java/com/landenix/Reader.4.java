package com.landenix;

import android.util.Log;

import java.util.Arrays;

/**
 * 读卡器控制类
 */
public class Reader {
    /**
     * Handle passed to every device call in this class. All wrappers use whatever value it holds
     * at call time.
     */
    protected long devHandle;

    /**
     * text, picture and finger are zero-filled by clearData. getCardFinger copies the first 1024
     * bytes of finger.
     */
    private byte[] text = new byte[256];
    private byte[] picture = new byte[1024];
    private byte[] finger = new byte[1024];
    /**
     * Gates getCardFinger. clearData sets it to false.
     */
    private Boolean isfinger = false;
    public String reveDataT = "";
    public String reveDataP = "";

    /**
     * 读身份证获得的信息
     */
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
    /**
     * Target buffer for unpack in setCardPic and the source for getCardPicture. Its length fixes
     * the minimum size of the caller's array.
     */
    byte[] bmpBufPicture = new byte[38862];
    public byte[] gs_vecFinger = new byte[1024];
    private String strData24C = "";
    private String strAuthdata = "";

    /**
     * 将收到的照片数据解码到照片缓冲区。
     *
     * @param picDataSrc 照片压缩数据
     * @return "1" 解码成功，"-1" 解码失败，"-3" 解码异常
     */
    private String setCardPic(byte[] picDataSrc) {
        // The log tag and text say getCardPic, while the method is setCardPic. Search the logs for
        // that text.
        Log.i("landenix", "getCardPic: 开始获取照片");
        LogToFile.i("landenix", "getCardPic: 开始获取照片");
        String nCompDataLa = "";
        int ret;
        try {

            // unpack writes into bmpBufPicture, which getCardPicture copies out later. Only a
            // result of exactly 1 counts as success; any other value, including 0 or a positive
            // code, maps to "-1".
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
        // res is never changed, so this method has no failure return value.
        int res=0;
        // Always copies all 38862 bytes of bmpBufPicture, so picData must hold at least that many
        // bytes or arraycopy throws ArrayIndexOutOfBoundsException. The result is 0 whether or not
        // a photo was decoded; after clearData the copy is all zeros.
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
        // Returns 1 and leaves fpData untouched while isfinger is false. Returns 0 only after
        // copying exactly 1024 bytes, so fpData must hold at least 1024 bytes.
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
        // Resets every decoded ID field and zero-fills all byte buffers. It also clears isfinger,
        // so getCardFinger returns 1 until fingerprint data is marked present again. strData24C
        // and strAuthdata are not reset here.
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
        // Only a result of exactly 0 makes auth return strAuthdata; any other result gives an
        // empty string rather than an exception.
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
        // Every device wrapper follows this shape. An exception from the native call is rethrown
        // as a plain Exception whose message is the method name plus the original message, so the
        // original type and cause are lost. A negative return code becomes an exception with its
        // text from getErrDescription(iRet, 1). Zero or positive codes are returned to the caller.
        int iRet = -1;
        try {
            iRet = mwKeyPadDownLoadMasterKey(devHandle, iMasterKeyIndex, strMasterKey);
        } catch (Exception ex) {
            throw new Exception("(keyPadDownLoadMasterKey)" + ex.getMessage());
        }
        if (iRet < 0) {
            // The second argument to getErrDescription is 1 in every wrapper in this class.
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
            iRet = mwKeyPadActiveKey(devHandle, iWorkKeyIndex, iWorkKeyIndex);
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
        // The password text is fetched only after a non-negative device result. On failure the
        // method throws before reaching this line, so no stale value is returned.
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
        int iRet = -1;
        try {
            // This only starts entry. The PIN is collected afterwards with getPass, or abandoned
            // with cancelGetPass.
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
        int iRet = -1;
        String strErrPassword = "";
        try {
            // Must follow a successful beginGetPass on the same devHandle.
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
        int iRet = -1;
        try {
            // This only starts entry on keyboard B. The PIN is collected with getPassB or
            // abandoned with cancelGetPassB.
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
        int iRet = -1;
        String strErrPassword = "";
        try {
            iRet = mwKeyBGet(devHandle);
        } catch (Exception ex) {
            throw new Exception("(getPassB)" + ex.getMessage());
        }
        if (iRet < 0) {
            // Unlike getPass and the other PIN readers, a negative device result here gives an
            // empty string instead of an exception. Callers must treat "" as failure. A thrown
            // exception from mwKeyBGet is still wrapped and rethrown.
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
        int iRet = -1;
        try {
            iRet = mwLcdDispInfo(devHandle, iRow, iCol, strMessage);
        } catch (Exception ex) {
            throw new Exception("(lcdShow)" + ex.getMessage());
        }
        // A negative return from the display call becomes an exception. Zero or positive values
        // are passed back unchanged.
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
        // The array layout is described in the method comment; its contents come from
        // getStrMagCard after the read succeeds.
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
        // The 24CXX and 4442 calls below are not wrapped in try/catch. A runtime exception from
        // the native call reaches the caller unprefixed, while a negative code is turned into an
        // exception as elsewhere.
        int iRet = mwRead24CXX(devHandle, iMemType, iAddressHigh, iAddressLow);
        if (iRet < 0) {
            throw new Exception("(read24CXX)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        // Returns the strData24C field as it stands after a non-negative result from mwRead24CXX.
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
        // write24CXX returns nothing, so a non-negative device result is discarded. Failure shows
        // up only as an exception.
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
        int iRet = mwRead4442(devHandle, iAddr, iLen);
        if (iRet < 0) {
            throw new Exception("(read4442)错误代码=" + iRet + ",错误描述:" + getErrDescription(iRet, 1));
        }
        // read4442, pRead4442 and srd all return through getStrData4442, so each read replaces
        // what the previous one returned.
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
        // readPassword4442 and rsc both return through getStrPassword4442.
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
        // Returns the counter from getiErrorCounter4442, not iRet. A non-negative iRet only means
        // the read itself succeeded.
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
        // The address is halved with integer division before it reaches srd4442hex, so 10 and 11
        // both become 5. The length is passed unchanged. csc and rsc below pass their address
        // without halving.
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
        // Same halving as srd: iAddress 20 reaches swr4442hex as 10, and 21 also becomes 10. iLen
        // and strWriten are passed as given.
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
        // iAddr is passed as given. Only srd and swr halve their address.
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
        return getStrPassword4442();
    }
    //#endregion

}
