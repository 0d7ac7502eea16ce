package com.landenix;

import android.util.Log;

import java.util.Arrays;

public class Reader {
	protected long devHandle;
	private String strInfo = "";
	private String strErrMsg = "";
	
	private byte[] text = new byte[256];
	private byte[] picture = new byte[1024];
	public String reveDataT = "";
	public String reveDataP = "";
	private int ret = -1;
	private String strIDCardInfoText = "";
	private String strIDCardInfoPic = "";
	
	protected String strPort;
	protected String strParas; 

	private String strNT3H1101LableInfo = "";
	/**
	 * 传输NFC
	 * 
	 * @return 0 成功
	 * @throws Exception
	 *             抛出错误
	 */
	public int mifareTransfer(int handle) throws Exception {
		// Negative codes become exceptions carrying the code and its description. Non-negative
		// codes are returned as they are. The same pattern repeats through the class.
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
		// The field is cleared before the call and returned after it, so the result is only what
		// this call stored, or "" if it stored nothing.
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
		// Cleared first so an earlier page's data is never returned.
		strNT3H1101PageData = "";
		int iRet = mwNT3H1101ReadPageData(devHandle, pageNo);
		if (iRet < 0) {
			throw new Exception("(NT3H1101ReadPageData)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return strNT3H1101PageData;
	}

	private String strNT3H1101PageData = "";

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
		// Cleared first for the same reason. Per the doc, the page range must stay within one
		// sector.
		strNT3H1101PagesData = "";
		int iRet = mwNT3H1101ReadPagesData(devHandle, pageNo,
				pageCount);
		if (iRet < 0) {
			throw new Exception("(mwNT3H1101ReadPagesData)错误代码=" + iRet
					+ ",错误描述:" + getErrDescription(iRet, 1));
		}
		return strNT3H1101PagesData;
	}

	private String strNT3H1101PagesData = "";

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
	 * Decodes GBK text up to the first 0x00 byte. With no zero byte the whole array is used, and a
	 * zero at index 0 gives "". Any exception, including one from a null array, also gives "".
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
		// Upper-casing happens after padding, so toByte only ever sees upper-case digits and the
		// appended '0'.
		char[] inputCharArray = b.toUpperCase().toCharArray();
		for (int i = 0; i < resultLenght; i++) {
			result[i] = (byte) ((toByte(inputCharArray[i * 2]) << 4) | toByte(inputCharArray[i * 2 + 1]));
		}

		return result;
	}

	private String strcardNom = "";
	private String stridNumber = "";
	private String strname = "";
	private int strsexCode = 0;

	/**
	 * 读取社会保障卡卡信息
	 * 
	 * @return 文本数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadSSCardInfo() throws Exception {
		// The fields are reset first so values from an earlier card cannot end up in this result
		// if the read leaves some of them unset.
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		try {
			Log.i("landenix", "ReadSSCardInfo old");
			int iRet = mwReadSSCardInfo(devHandle);
			// A failed read gives an empty string rather than an exception. Only exceptions thrown
			// during the read are rethrown, with the method name as a prefix.
			if (iRet < 0) {
				return "";
			} else {
				// strname holds hex-encoded GBK bytes after the read. Converting it here means the
				// returned name is already text.
				strname = gbktostr(hexStringToByte0(strname));
				// The result is four fields joined by '|': strcardNom, stridNumber, strname,
				// strsexCode.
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
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		try {
			Log.i("landenix", "ReadSSCardInfo new");
			int iRet = mwReadSSCardInfo(devHandle);
			// Negative codes are returned unchanged and sb is left untouched. On success the
			// method returns 0, whatever non-negative code the read gave.
			if (iRet < 0) {
				return iRet;
			} else {
				strname = gbktostr(hexStringToByte0(strname));
				sb.append(strcardNom + "|" + stridNumber + "|" + strname + "|"
						+ strsexCode);
				return 0;
			}
		} catch (Exception e) {
			// Any exception is reported as -1 instead of propagating.
			return -1;
		}
	}

	/**
	 * 读取社会保障卡卡信息(根据现场环境改变)
	 * @param sb 数据
	 * @return 0 成功
	 */
	public int ReadSSCardInfoRF(StringBuilder sb) {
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
		strcardNom = "";
		stridNumber = "";
		strname = "";
		strsexCode = 0;
		Log.i("landenix", "ReadSSCardInfo3 new");
		// Unlike the other two overloads, this one has no try block, so an exception from the read
		// reaches the caller.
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

	private String strJKCardInfo = "";

	/**
	 * 读取健康卡卡信息
	 * 
	 * @return 文本数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadJKCardInfo() throws Exception {
		// Exceptions from the call and negative codes both surface as exceptions prefixed with the
		// method name.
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

	private String strBankNo = "";

	/**
	 * 银行卡读取
	 * 
	 * @return 卡号数据
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadBankCard() throws Exception {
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
		return strBankNo;
	}

	private String strPhysicalUid = "";

	public String IDCardPhysicalUid() throws Exception {
		// Cleared first so an earlier card's UID is never returned.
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

	private String strYCTCardInfo = "";

	public String ReadYCTCardInfo() throws Exception {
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
		// The raw code is returned with no check, so callers must test for negative values
		// themselves.
		return mwIDCardSet(devHandle, handle);

	}

	private String strSSCardEF08 = "";

	/**
	 * 读取公共安全
	 * 
	 * @return 公共安全内容
	 * @throws Exception
	 *             抛出错误
	 */
	public String ReadSSCardEF08() throws Exception {
		// Cleared first so an earlier read's content is never returned.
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

	private String strRecvshowData = "";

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
		// strRecvshowData holds the scanned data as hex. It is cleared first so nothing from an
		// earlier scan is returned.
		strRecvshowData = "";
		int iRet = mwQRCodeOprate(devHandle, QRable);
		if (iRet < 0) {
			throw new Exception("(QRCodeOprate)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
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
			int iRet = mwQRCodeOprate(devHandle, i);
			// Errors come back as negative codes here, not exceptions. QRCodeData is appended to
			// only on success.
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
		// Same data as QRCodeOprate, returned as bytes via toByteHex instead of as text.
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
		int iRet = mwQRCodeSendTrans(devHandle, qrcNo, iPlainLen,
				pPlainQrcode);
		if (iRet < 0) {
			throw new Exception("(QRCodeSendTrans)错误代码=" + iRet + ",错误描述:"
					+ getErrDescription(iRet, 1));
		}
		return iRet;
	}

	public int QRCodeSendVoctips(int voctips) throws Exception {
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
		// The default connection is USB with no extra parameters.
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
		// A non-negative result is the device handle. It is kept in devHandle, which every other
		// call on this object passes on, so OpenDev has to succeed before any of them.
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
		// devHandle keeps its value after closing.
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
		int iRet = mwReadEF06(devHandle);
		if (iRet < 0) {
			// strErrMsg is cleared above, so only text set during this read is appended. Success
			// returns 0 instead of the raw code.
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
			// Negative codes are returned, not thrown. Only exceptions from the call itself are
			// wrapped.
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
		// A thin wrapper: the raw code passes through with no check and no exception wrapping.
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
			clearData();
			// ret is overwritten at each step and the request and select results are only logged.
			// Only the read's code decides whether data is decoded and which error is thrown.
			ret = mwIDCardRequest(devHandle);
			Log.i("landenix", "A二代证寻卡ret: " + ret);
			ret = mwIDCardSelect(devHandle);
			Log.i("landenix", "A二代证选卡ret: " + ret);
			ret = mwIDCardRead(devHandle);
			Log.i("landenix", "A二代证读卡ret: " + ret);
			if (ret == 0) {
				// Runs only when the read returned 0. The hex text and picture fields are then
				// decoded into reveDataT and reveDataP.
				mwIDCardInfo(devHandle);
				Arrays.fill(text, (byte) 0);
				Arrays.fill(picture, (byte) 0);
				text = Utils.hexStringToBytes(strIDCardInfoText);
				picture = Utils.hexStringToBytes(strIDCardInfoPic);
				reveDataT = getCardText(text);
				Log.i("landenix", "reveDataT: " + reveDataT);
				reveDataP = setCardPic(picture);
				Log.i("landenix", "reveDataP: " + reveDataP);
			}
		} catch (Exception e) {
			throw new Exception("(ReadSSCardInfo)" + e.getMessage());
		}

		if (ret < 0) {
			throw new Exception("(ReadIDCardInfo)错误代码=" + ret + ",错误描述:"
					+ getErrDescription(ret, 0));
		} else {
			// A positive ret also lands here and returns reveDataT without the decode step above
			// having run.
			return reveDataT;
		}
	}
}
