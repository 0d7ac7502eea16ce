package com.landenix;

import java.util.Date;

public class Reader {
	
	/**
	 * Handle passed to the mw* native calls such as mwGetStatus, mwDetectCard and mwDetectCardRF.
	 */
	protected long devHandle;
	
	private int iErrorCounter4442 = 0;//4442错误次数
	private String strData4442 = "";//4442卡内数据
	private String strPassword4442 = "";//4442密码

	private int iErrorCounter4428 = 0;//4428错误次数
	private String strData4428 = "";//4428卡内数据
	private String strPassword4428 = "";//4428密码

	private String strData102 = "";//102卡内数据
	private int iCounter102 = 0;//102计数
	private String strPassword102 = "";//102密码

	private String strData1608 = "";//1608卡内数据
	private int iCounter1608 = 0;//1608计数
	private String strPassword1608 = "";//1608密码

	private String strData153 = "";//153卡内数据
	private int iCounter153 = 0;//153计数
	private String strPassword153 = "";//153密码

	
	/**
	 * Shared output slot for the wrapper methods. Each clears it, makes its native call, then
	 * reads it back, so calls on one instance must not overlap or they will read each other's
	 * output.
	 */
	private String strpOutInfo = "";//出参
	
	private String strNetOutInfo = "";//卡片信息出参
	private int strcardtype = 0;// 	0 时出参为16进制串，需转换
	private int strreadMode = 0;		
	private int struploadMode = 0;		
	
	//获取读头状态
	private String strGetStatus = "";
	
	private String strDetectCard = "";	
	
	private String strData1604 = "";//1604卡内数据
	private int iCounter1604 = 0;//1604计数
	private String strPassword1604 = "";//1604密码
	private String strHardwardVer = "";//硬件版本信息
	private String strSerialNumber = "";//产品序列号
	private String strRemark = "";//设备说明
	private String strConfigData = "";//配置信息
	private String strPassword = "";//密码
	private String strMagCard = "";//磁条卡信息
	
	
	private String strAtr = "";//接触式IC卡复位信息
	private String strApduResult = "";//接触式IC卡命令回复信息
	private String strCardUid = "";//UID
	private String strBlockData = "";//M1卡数据
	private int iCardStatus = 0;//卡状态
	private int iCardType = 0;//卡类型
	private int iCardSak = 0;//Mifare:SAK
	private long lMifareVal = 0;//Mifare:值
	
	protected String strPort;
	protected String strParas;

	/**
	 * 重装密钥第二步
	 */
	public int iReloadPIN_HSM_Step2(String strUserInData,
			StringBuilder strUserOutData) throws Exception {
		// Cleared first so a call that leaves the slot untouched returns an empty result rather
		// than the previous call's output. Success is only iRet == 0. Any other code appends the
		// text from getMessage instead.
		this.strpOutInfo = "";
		try {
			// Unlike the step 1 wrappers, this does not call openReader() first. It runs on
			// whatever connection is already open.
			int iRet = this.iReloadPINHSMStep2(strUserInData);
			if (iRet == 0) {
				strUserOutData.append(this.strpOutInfo.toString());
			} else {
				strUserOutData.append(this.getMessage(iRet));
			}
			return iRet;
		} catch (Exception e) {
			// Only the message survives, prefixed with the method name so callers can tell which
			// step failed.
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
			// The reader is opened before the card operation. An exception from opening is
			// rethrown with the "(iUnblockPIN)" prefix, like a failure in the native call.
			this.openReader();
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
			// strUserOutData1 is passed into the native call as an input string. Only
			// strUserOutData receives the result.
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
			// No openReader() here. Output goes to strUserOutData1, which is the builder in this
			// method, unlike in step 1.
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
		String strRet = "";
		for (int i = 0; i < str.length(); i++) {
			// Digits are not padded. 'A' gives "41" but '\n' gives "a", and chars above 0xFF give
			// three or four digits. So the result cannot be split back into fixed pairs.
			String tmpStr = Integer.toHexString(str.charAt(i));
			strRet += tmpStr;
		}
		return strRet;
	}

	/**
	 * 16进制字符串转UTF-8字符串
	 */
	public static String toStringHex1(String src) {
		// An odd trailing character is dropped. "4869" gives "Hi", and "486" decodes only "48".
		byte[] baKeyword = new byte[src.length() / 2];
		for (int i = 0; i < baKeyword.length; i++) {
			try {
				baKeyword[i] = (byte) (0xff & Integer.parseInt(
						src.substring(i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				// A pair that is not hex is logged and leaves that byte as 0, and the loop
				// continues.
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
		// Same parsing as toStringHex1 but returns the raw bytes. "0aFF" gives {0x0A, (byte)
		// 0xFF}, and both cases of hex digit are accepted.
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
		// The initial capacity is only a hint. The buffer grows to two chars per byte.
		StringBuffer strbuf = new StringBuffer(buf.length);
		for (int i = 0; i < buf.length; i++) {
			// The & 0xff keeps byte -1 as "ff" instead of the sign-extended "ffffffff". Single
			// digits get a leading 0, so every byte is exactly two uppercase chars: {0x0A, -1}
			// gives "0AFF".
			String tmp = Integer.toHexString(buf[i] & 0xff);
			if (tmp.length() < 2) {
				strbuf.append(0);
			}
			strbuf.append(tmp.toUpperCase());
		}
		return strbuf.toString();
	}

	public static byte[] HexString2byte(String src) {
		// An odd trailing char is ignored. "1F" gives {0x1F}.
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
		// Only '0'-'9' and uppercase 'A'-'F' map. Any other char, including lowercase, gives
		// indexOf -1, which sets all bits of the combined byte. So input must be upper-cased
		// first.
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
		// Both fields are reset so a stale card type cannot choose the decoding for this call.
		strNetOutInfo = "";
		strcardtype = 0;
		try {
			int iRet = this.mwGetCardInfo();
			// Here success is iRet > 0, not 0 as in the PIN wrappers, so a return of 0 is reported
			// through getMessage.
			if (iRet > 0) {
				// Type 0 means the info arrives as a hex string and is decoded as UTF-8 bytes. Any
				// other type is passed through unchanged.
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
		// Both are reset so a call that sets neither reports "0|0", not the previous values.
		strreadMode = 0;	
		struploadMode = 0;	
		
		try {
			int iRet = this.mwGetReadMode();
			// Zero and positive codes both count as success here.
			if (iRet >= 0) {
				// Output is "readMode|uploadMode", for example "1|0".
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
		strGetStatus = "";		
		
		try {
			// Passes the stored devHandle. iRet >= 0 is success, and strGetStatus is appended as
			// it stands after the call.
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
		strDetectCard = "";		
		
		try {
			// strDetectCard was just cleared, so on success the output is only what this detection
			// left in it.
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
		// Stays -1 if an exception is thrown before the native call returns. The caller then gets
		// -1 and nothing appended to out.
		int iRet = -1;
		this.strDetectCard = "";
		try
		{

			// Wall-clock time around the native call only. gaps is in milliseconds and is added to
			// the end log line.
			Date firstt = new Date();
			// Each line is written both to the Android log and through LogToFile.
			android.util.Log.i("landenix","=======================DetectCardRF start========================");
			LogToFile.i("landenix","=======================DetectCardRF start========================");
		
			iRet = this.mwDetectCardRF(this.devHandle);

			android.util.Log.i("landenix","DetectCardRF-st:" + iRet);
			LogToFile.i("landenix","DetectCardRF-st:" + iRet);

			Date lastt = new Date();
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
		// Passes the flag to LogToFile.init. writeToFile goes through the same LogToFile calls.
		LogToFile.init(bfileout);
	}
	
	public void writeToFile(char level, String tag,String msg)
	{		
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
        // Any level char other than i, d, v, w or e is logged at info level.
        default:
        	LogToFile.i(tag, msg); 
            break;
        }			
	}	
		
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

	private String[] getStrMagCard() {
		// Index 0, 1 and 2 hold tracks 1, 2 and 3.
		String[] str = new String[3];
		// All three TRACK tag pairs must be present with each opening tag before its close. A
		// missing tag gives indexOf -1 and substring throws. The substring keeps the opening tag,
		// which replace then strips, so "<TRACK1>abc</TRACK1>" gives "abc".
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
	 * Manual check: opens over "usb", prints the hardware version and type B result, then resets
	 * slot 0 and sends one command. Each block has its own try, so the second runs even if opening
	 * fails.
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
			// The command is passed as a hex string.
			readers.smartCardCommand(0, "0084000008");
			System.out.print(0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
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
}
