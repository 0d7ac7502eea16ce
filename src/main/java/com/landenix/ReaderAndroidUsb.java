/*
 * Drives a USB HID identity-card reader on Android. openReader binds a UsbDevice, picks one of two
 * transfer schemes from its vendor and product IDs, and stores the connection's file descriptor in
 * devHandle and strParas before calling the no-argument openReader. Each card command builds a
 * fixed 8-byte frame and passes it to sendReadUsb. sendReadUsb writes the frame with writeData,
 * then gathers readData packets into readerRecvData until it reaches the length announced in the
 * first packet. The read methods slice that reply into text, photo and fingerprint buffers;
 * getCardText fills the public gs_str fields and setCardPic decodes the photo through RAW2BMP.
 * Every command shares readerRecvData, ret and the gs_str fields, so calls on one instance must
 * not overlap.
 */
package com.landenix;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.example.libdecodewlt.RAW2BMP;
import com.huashi.otg.sdk.HsOtgApi;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ReaderAndroidUsb extends Reader
{
    /**
     * Label passed to the base Reader as this reader's interface name.
     */
    private static final String INTERFACE_USB = "AndroidUSB";
	/**
	 * Payload bytes per HID report in protocol 0; the report on the wire is one byte longer
	 * because index 0 carries the report number. Being public and non-final, changing it changes
	 * how writeData splits commands.
	 */
	public static int HID_REPORT_SIZE_254 = 254; // 报文长度
	/**
	 * Payload bytes per interrupt packet in protocol 1, which also carries a leading report byte
	 * (64 bytes in all). sendReadUsb uses this value for either protocol to decide when the last
	 * packet has arrived.
	 */
	public static int HID_REPORT_SIZE_63 = 63; // 报文长度
	HsOtgApi api = null;
	String filepath = "/storage/emulated/0/wltlib";

	/** USB设备管理器 */
	private UsbManager m_manager;

	/** 连接的USB读卡器设备 */
	private UsbDevice m_hidReader;
	/**
	 * USB读卡器设备的通讯句柄，相当于一个通讯会话，通过其进行控制传输或者中断传输，以及接口控制
	 */
	private UsbDeviceConnection m_hidCom;
	/**
	 * Reused receive request for protocol 1; readData closes and re-initializes it on every call,
	 * and WaiterThread blocks until it completes.
	 */
	private UsbRequest urReceive = new UsbRequest();
	private int m_timeouts = 5600;

	/**
	 * Created fresh by each protocol-1 readData call to wait on the queued receive, so the caller
	 * can bound the wait with join(timeout).
	 */
	private WaiterThread mWaiterThread;
	private WaiterRun mCurRun = new WaiterRun();
	private Thread mThread = new Thread(mCurRun);

	/**
	 * Returns true only for the two vendor/product ID pairs that openReader maps to a protocol
	 * type. Example: vendor 1155 with product 19799 is accepted, while vendor 1155 with any other
	 * product is rejected.
	 */
	public static boolean isSupported(UsbDevice hidReader)
	{
		int IdVendor = hidReader.getVendorId();
		int IdProduct = hidReader.getProductId();

		if ((IdVendor == 1155 && IdProduct == 19799)
				|| (IdVendor == 4292 && IdProduct == 33485))
			return true;

		return false;
	}

	
	// 0:第二种情况的USB口  1:第三种情况的USB口
	private int protocolType=0;
	
	/** 构造器 */
	public ReaderAndroidUsb(UsbManager manager)
	{
		// Passes a fixed interface name and parameter string to Reader; the USB connection itself
		// is made later in openReader.
		super(INTERFACE_USB, "115200");

		m_manager = manager;
	}

	/**
	 * 打开USB读卡器
	 * 
	 * @param hidReader
	 *            待打开的读卡器对应的UsbDevice
	 * @return -1 - USB管理器无效或设备无有效接口 <br>
	 *         设备连接成功时返回openReader()的结果，否则返回接口个数
	 */
	public int openReader(UsbDevice hidReader)
	{
		// 上下文无效或资源管理器空，返回失败
		if (m_manager == null)
			return -1;

		// Reopening on the same instance first closes the earlier connection, so only one handle
		// is held.
		if (m_hidCom != null)
			this.closeReader(); 
		

		m_hidReader = hidReader;

		// claim, release, writeData and readData all use interface 0 later, so a device with no
		// interfaces is rejected here.
		int interfaceCount = m_hidReader.getInterfaceCount();
		Log.i("landenix","接口个数: "+interfaceCount);

		// 输入设备无效，返回失败
		if (interfaceCount <= 0)
			return -1;

		int IdVendor = hidReader.getVendorId();
		int IdProduct = hidReader.getProductId();

		// Same ID pairs as isSupported; the chosen protocolType decides packet size and transfer
		// type for every later exchange.
		if ((IdVendor == 1155 && IdProduct == 19799))
		{
			//这是第三种情况的USB口
			protocolType = 1;
		}
		else if ((IdVendor == 4292 && IdProduct == 33485))
		{
			//这是第二种情况的USB口
			protocolType = 0;
		}
		
		// 打开USB主机连接，将主机与接口绑定
		m_hidCom = m_manager.openDevice(m_hidReader);
		// On success the descriptor is stored as a number and as text, then the no-argument
		// openReader runs and its result replaces the interface count as the return value. If
		// openDevice returns null, the positive interface count is returned instead.
		if (m_hidCom != null) {
			Log.i("landenix","m_hidCom开始: ");
			        devHandle = m_hidCom.getFileDescriptor();
					strParas=Long.toString(devHandle);
					interfaceCount = openReader();
					Log.i("landenix","m_hidCom结束: "+interfaceCount);
		}

		return interfaceCount;

	}

	/**
	 * Set by the read methods: reveDataT holds getCardText's pipe-joined raw values, and reveDataP
	 * holds setCardPic's status string ("1", "-1" or "-3").
	 */
	public String reveDataT ="";	 //接收到二代证文本数据
	public String reveDataP = "";   //接收到二代证照片数据
	/**
	 * Formatted card fields filled by getCardText and joined with '|' by the read methods;
	 * clearData resets each to an empty string.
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
	 * Destination of the decoded photo written by unpack; clearData zeroes it.
	 */
	byte[] bmpBufPicture = new byte[38862];
	public byte[] gs_vecFinger = new byte[1024];
	/**
	 * Result of the latest sendReadUsb call: the reply length on success or a negative code.
	 * ReadIDCardInfo and both ReadIDCardInfoB methods test it again after their try blocks.
	 */
	private int ret = -1;
	@Override
	public String ReadIDCardSamA()
	{
		// Stays empty if the exchange fails. Otherwise the result is built as "a.b-c-d-e" from
		// five reply fields at offsets 16, 18, 20, 24 and 28.
		String tmpResult = "";
		try 
		{
              // Fixed 8-byte command frame; the other commands in this class share bytes 0 to 3
              // and byte 7 and differ only in bytes 4 to 6.
              byte[] send= new byte[8];
              byte[] tmpBuf = new byte[4];
              send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x67;send[5] = 2;send[6] = (byte) 0x87;send[7] = 3;

              // The last argument is the pause in milliseconds before each packet read inside
              // sendReadUsb.
              ret = sendReadUsb(send, readerRecvData, timeout,10);
              if (ret < 0) return tmpResult;

              // tmpBuf holds 4 bytes, but only 2 are copied for the first two fields, so zeroing
              // it first keeps bytes of the previous field out of the conversion.
              Arrays.fill(tmpBuf, (byte) 0);
              System.arraycopy(readerRecvData, 16, tmpBuf, 0, 2);
              tmpResult = Utils.byteToIntString(tmpBuf).trim();
              tmpResult = tmpResult + ".";

              Arrays.fill(tmpBuf, (byte) 0);
              System.arraycopy(readerRecvData, 18, tmpBuf, 0, 2);
              tmpResult = tmpResult + Utils.byteToIntString(tmpBuf).trim();
              tmpResult = tmpResult + "-";

              Arrays.fill(tmpBuf, (byte) 0);
              System.arraycopy(readerRecvData, 20, tmpBuf, 0, 4);
              tmpResult = tmpResult + Utils.byteToIntString(tmpBuf).trim();
              tmpResult = tmpResult + "-";

              Arrays.fill(tmpBuf, (byte) 0);
              System.arraycopy(readerRecvData, 24, tmpBuf, 0, 4);
              tmpResult = tmpResult + Utils.byteToIntString(tmpBuf).trim();
              tmpResult = tmpResult + "-";

              Arrays.fill(tmpBuf, (byte) 0);
              System.arraycopy(readerRecvData, 28, tmpBuf, 0, 4);
              tmpResult = tmpResult + Utils.byteToIntString(tmpBuf).trim();
              
		} catch (Exception  e) {
			// An exception is only printed, so the caller receives whatever part of the string was
			// built before it.
			e.printStackTrace();
		}
		return tmpResult;
	}

	@Override
	public int RequestIDCard() throws Exception 
	{
		try
		{
				// Clears the previous card's fields before searching, so a failed search leaves
				// them empty.
				clearData();
				byte[] send= new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x68;send[5] = 0x6a;send[6] = (byte) 0xf5;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证寻卡ret: "+ret);
				LogToFile.i("landenix","二代证寻卡ret: "+ret);
				// Success needs a positive reply length and zero status bytes at offsets 3 and 4.
				// Any other outcome, including a negative sendReadUsb code, is reported as -2.
				if(ret > 0 && readerRecvData[3]==0 && readerRecvData[4]==0){
					 return 0;
				}
				return -2;

		}catch (Exception e){
			// Any exception is rethrown as a plain Exception carrying a fixed prefix and the
			// original message only.
			Exception ex = new Exception("(ReadSSCardInfo)" + e.getMessage());
			throw ex;
		}
	}

	@Override
	public int SelectIDCard() throws Exception 
	{
		try
		{
				clearData();
				byte[] send= new byte[8];
				// Same flow and return codes as RequestIDCard; only the frame differs.
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x69;send[5] = 0x6c;send[6] = (byte) 0x1f;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证选卡ret: "+ret);
				LogToFile.i("landenix","二代证选卡ret: "+ret);
				if(ret > 0 && readerRecvData[3]==0 && readerRecvData[4]==0){
					 return 0;
				} 
				return -2;

		}catch (Exception e){
			Exception ex = new Exception("(ReadSSCardInfo)" + e.getMessage());
			throw ex;
		}
	}

	@Override
	public String ReadIDCardInfo() throws Exception 
	{
		
		try 
		{    
				// Runs search, select and read in one call. The search and select replies are only
				// logged, so the read frame is sent whatever their status.
				clearData();
				byte[] send= new byte[8];

				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x68;send[5] = 0x6a;send[6] = (byte) 0xf5;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,30);
				Log.i("landenix","二代证寻卡ret: "+ret);
				LogToFile.i("landenix","二代证寻卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
					 
				} 

				send = new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x69;send[5] = 0x6c;send[6] = (byte) 0x1f;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证选卡ret: "+ret);
				LogToFile.i("landenix","二代证选卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
					 
				} 
				send=new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x6a;send[5] = 0x6d;send[6] = (byte) 0x32;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout, 30);
				Log.i("landenix","二代证读卡ret: "+ret);
				LogToFile.i("landenix","二代证读卡ret: "+ret);
				// A 1303-byte reply is the only length parsed here: text is the 256 bytes from
				// offset 20 and the photo the 1024 bytes from offset 276, ending at byte 1300.
				if(ret == 1303)	{
					Arrays.fill(text, (byte) 0);
					Arrays.fill(picture, (byte) 0);
					System.arraycopy(readerRecvData, 20, text, 0, 256);
					System.arraycopy(readerRecvData, 276, picture, 0, 1024);

					reveDataT = getCardText(text);
					Log.i("landenix","reveDataT: "+reveDataT);
					LogToFile.i("landenix","reveDataT: "+reveDataT);
					Arrays.fill(readerRecvIDCardData,(byte)0);
					// Keeps 1295 bytes of the reply, starting at offset 6, in
					// readerRecvIDCardData.
					System.arraycopy(readerRecvData, 6, readerRecvIDCardData, 0, 1295);
					reveDataP = setCardPic(picture);
					Log.i("landenix","reveDataP: "+reveDataP);
					LogToFile.i("landenix","reveDataP: "+reveDataP);
				} else if(ret >= 0) {
					return gs_strName + "|"+ gs_strChineseName + "|"
							+ gs_strSex + "|" + gs_strNation + "|"
							+ gs_strNationCode + "|" + gs_strBirthday + "|"
							+ gs_strAddress + "|" + gs_strCardId + "|"
							+ gs_strPolice + "|" + gs_strValidStart + "|"
							+ gs_strPassNumber + "|" + gs_strPoliceNumber ;
				}
	        
		} catch (Exception e) {
			Exception ex = new Exception("(ReadSSCardInfo)" + e.getMessage());
			throw ex;
		}
		
		// A negative sendReadUsb code becomes an exception carrying the code and
		// getErrDescription's text; after a 1303-byte reply the parsed fields are returned below.
		if (ret < 0) {
			throw new Exception("(ReadSSCardInfo)错误代码=" + ret + ",错误描述:" + getErrDescription(ret, 0));
		}
		return gs_strName + "|" + gs_strChineseName + "|" + gs_strSex
				+ "|" + gs_strNation + "|" + gs_strNationCode + "|"
				+ gs_strBirthday + "|" + gs_strAddress + "|" + gs_strCardId
				+ "|" + gs_strPolice + "|" + gs_strValidStart + "|" + gs_strPassNumber
				+ "|" + gs_strPoliceNumber;
	}

	@Override
	public String ReadIDCardInfoB() throws Exception
	{
		try
		{
				// Same search, select and read sequence as ReadIDCardInfo, but with a different
				// read frame. Its reply is parsed at 1305 bytes (no fingerprint) or 2329 bytes
				// (with fingerprint).
				clearData();
				byte[] send= new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x68;send[5] = 0x6a;send[6] = (byte) 0xf5;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证寻卡ret: "+ret);
				LogToFile.i("landenix","二代证寻卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
				}
				send=new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x69;send[5] = 0x6c;send[6] = (byte) 0x1f;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证选卡ret: "+ret);
				LogToFile.i("landenix","二代证选卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
				}
			send = new byte[8];
			send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x6b;send[5] = (byte) 0xc5;send[6] = 0x21;send[7] = 3;
			ret = sendReadUsb(send, readerRecvData, timeout, 30);
			Log.i("landenix","二代证读卡ret: "+ret);
			LogToFile.i("landenix","二代证读卡ret: "+ret);
				// Without fingerprint data, text and photo sit two bytes later than in the
				// 1303-byte reply (offsets 22 and 278). finger is zeroed and isfinger cleared, so
				// getCardFinger reports no fingerprint.
				if(ret == 1305)	{
					Arrays.fill(text, (byte) 0);
					Arrays.fill(picture, (byte) 0);
					System.arraycopy(readerRecvData, 22, text, 0, 256);
					System.arraycopy(readerRecvData, 278, picture, 0, 1024);
					Arrays.fill(finger, (byte) 0);
					isfinger = false;
					reveDataT = getCardText(text);
					Log.i("landenix","reveDataT: "+reveDataT);
					LogToFile.i("landenix","reveDataT: "+reveDataT);
					Arrays.fill(readerRecvIDCardData,(byte)0);
					System.arraycopy(readerRecvData, 6, readerRecvIDCardData, 0, 1297);
					reveDataP = setCardPic(picture);
					Log.i("landenix","reveDataP: "+reveDataP);
					LogToFile.i("landenix","reveDataP: "+reveDataP);
				} else if(ret == 2329){
					Arrays.fill(text, (byte) 0);
					Arrays.fill(picture, (byte) 0);
					System.arraycopy(readerRecvData, 22, text, 0, 256);
					System.arraycopy(readerRecvData, 278, picture, 0, 1024);
					System.arraycopy(readerRecvData, 1302, finger, 0, 1024);
					isfinger=true;
					Log.i("landenix","reveDataT-start: "+reveDataT);
					reveDataT = getCardText(text);
					Log.i("landenix","reveDataT: "+reveDataT);
					LogToFile.i("landenix","reveDataT: "+reveDataT);
					Arrays.fill(readerRecvIDCardData,(byte)0);
					System.arraycopy(readerRecvData, 6, readerRecvIDCardData, 0, 2321);

					reveDataP = setCardPic(picture);
					Log.i("landenix","reveDataP: "+reveDataP);
					LogToFile.i("landenix","reveDataP: "+reveDataP);
				} else if(ret >= 0){
					return gs_strName + "|"+ gs_strChineseName + "|"
							+ gs_strSex + "|" + gs_strNation + "|"
							+ gs_strNationCode + "|" + gs_strBirthday + "|"
							+ gs_strAddress + "|" + gs_strCardId + "|"
							+ gs_strPolice + "|" + gs_strValidStart + "|"
							+ gs_strPassNumber + "|" + gs_strPoliceNumber ;
				}

		} catch (Exception e) {
			Exception ex = new Exception("(ReadSSCardInfo)" + e.getMessage());
			throw ex;
		}

		// Negative codes are thrown with their description; after 1305- and 2329-byte replies the
		// parsed fields are returned.
		if (ret < 0) {
			throw new Exception("(ReadSSCardInfo)错误代码=" + ret + ",错误描述:" + getErrDescription(ret, 0));
		}
		return gs_strName + "|" + gs_strChineseName + "|" + gs_strSex
				+ "|" + gs_strNation + "|" + gs_strNationCode + "|"
				+ gs_strBirthday + "|" + gs_strAddress + "|" + gs_strCardId
				+ "|" + gs_strPolice + "|" + gs_strValidStart + "|" + gs_strPassNumber
				+ "|" + gs_strPoliceNumber;
	}


	@Override
	public int ReadIDCardInfoB(StringBuilder sb)
	{

		// Same exchange as the string-returning ReadIDCardInfoB, but failures come back as return
		// codes instead of exceptions, and the joined fields are appended to the caller's builder.
		try
		{
				clearData();
				byte[] send= new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x68;send[5] = 0x6a;send[6] = (byte) 0xf5;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证寻卡ret: "+ret);
				LogToFile.i("landenix","二代证寻卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
				}
				send=new byte[8];
				send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x69;send[5] = 0x6c;send[6] = (byte) 0x1f;send[7] = 3;
				ret = sendReadUsb(send, readerRecvData, timeout,10);
				Log.i("landenix","二代证选卡ret: "+ret);
				LogToFile.i("landenix","二代证选卡ret: "+ret);
				if(readerRecvData[3]==0 && readerRecvData[4]==0){
				}
			send = new byte[8];
			send[0] = 2;send[1] = 0;send[2] = 3;send[3] = (byte) 0xc1;send[4] = 0x6b;send[5] = (byte) 0xc5;send[6] = 0x21;send[7] = 3;
			ret = sendReadUsb(send, readerRecvData, timeout, 30);
			Log.i("landenix","二代证读卡ret: "+ret);
			LogToFile.i("landenix","二代证读卡ret: "+ret);
				if(ret == 1305)	{
					Arrays.fill(text, (byte) 0);
					Arrays.fill(picture, (byte) 0);
					System.arraycopy(readerRecvData, 22, text, 0, 256);
					System.arraycopy(readerRecvData, 278, picture, 0, 1024);
					Arrays.fill(finger, (byte) 0);
					isfinger = false;
					reveDataT = getCardText(text);
					Log.i("landenix","reveDataT: "+reveDataT);
					LogToFile.i("landenix","reveDataT: "+reveDataT);
					Arrays.fill(readerRecvIDCardData,(byte)0);
					System.arraycopy(readerRecvData, 6, readerRecvIDCardData, 0, 1297);
					reveDataP = setCardPic(picture);
					Log.i("landenix","reveDataP: "+reveDataP);
					LogToFile.i("landenix","reveDataP: "+reveDataP);
				} else if(ret == 2329){
					Arrays.fill(text, (byte) 0);
					Arrays.fill(picture, (byte) 0);
					System.arraycopy(readerRecvData, 22, text, 0, 256);
					System.arraycopy(readerRecvData, 278, picture, 0, 1024);
					System.arraycopy(readerRecvData, 1302, finger, 0, 1024);
					isfinger=true;
					Log.i("landenix","reveDataT-start: "+reveDataT);
					reveDataT = getCardText(text);
					Log.i("landenix","reveDataT: "+reveDataT);
					LogToFile.i("landenix","reveDataT: "+reveDataT);
					Arrays.fill(readerRecvIDCardData,(byte)0);
					System.arraycopy(readerRecvData, 6, readerRecvIDCardData, 0, 2321);

					reveDataP = setCardPic(picture);
					Log.i("landenix","reveDataP: "+reveDataP);
					LogToFile.i("landenix","reveDataP: "+reveDataP);
				} else{
					sb.append( gs_strName + "|"+ gs_strChineseName + "|"
							+ gs_strSex + "|" + gs_strNation + "|"
							+ gs_strNationCode + "|" + gs_strBirthday + "|"
							+ gs_strAddress + "|" + gs_strCardId + "|"
							+ gs_strPolice + "|" + gs_strValidStart + "|"
							+ gs_strPassNumber + "|" + gs_strPoliceNumber );
				}

		} catch (Exception e) {
			// Any exception, including one raised while parsing the card text, is logged and
			// reported as -55.
			Log.e("landenix","ReadIDCardInfoB异常了: "+e.getMessage());
			LogToFile.e("landenix","ReadIDCardInfoB异常了: "+e.getMessage());
			return -55;
		}

		// A negative sendReadUsb code is passed straight back to the caller without touching sb.
		if (ret < 0) {
			return ret;
		}
		sb.append( gs_strName + "|" + gs_strChineseName + "|" + gs_strSex
				+ "|" + gs_strNation + "|" + gs_strNationCode + "|"
				+ gs_strBirthday + "|" + gs_strAddress + "|" + gs_strCardId
				+ "|" + gs_strPolice + "|" + gs_strValidStart + "|" + gs_strPassNumber
				+ "|" + gs_strPoliceNumber);
				// 0 means the joined fields were appended to sb.
				return 0;
	}

	private  String getCardText(byte[] bufPack)
	{
		// Byte 248 of the 256-byte text block picks the layout; any value other than 0x49 or 0x4A
		// uses the third layout. Each branch fills the gs_str fields with formatted values and
		// returns the raw trimmed values joined by '|'.
		byte typeTmp = bufPack[248];
		if(typeTmp == 0x49)//0x49 标识外国人永居证 J 标识港澳台居住证  0x4A
		{
			// In this layout the name field is 120 bytes long, so the sex code follows at offset
			// 120 instead of 30.
			byte[] nameTmp = new byte[120];
			Arrays.fill(nameTmp,(byte)0);
		    System.arraycopy(bufPack,0,nameTmp,0,120);
			String sName = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","姓名: "+sName);
			LogToFile.i("landenix","姓名: "+sName);
		    gs_strName = sName;
		//性别
            nameTmp = new byte[2];
		    Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,120,nameTmp,0,2);
			String sSex = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","性别: "+sSex);
			LogToFile.i("landenix","性别: "+sSex);
			gs_strSex = sSex;
			// Sex codes "1" and "2" are mapped to bilingual labels; any other code is kept as
			// read.
			if(sSex.equals("1")){
				gs_strSex = "男/M";
			} else if(sSex.equals("2")){
				gs_strSex = "女/F";
			} 
			
        //证件号码
			nameTmp = new byte[30];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack, 122, nameTmp, 0, 30);
			String sCardId = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","身份证号: "+sCardId);
			LogToFile.i("landenix","身份证号: "+sCardId);
			gs_strCardId = sCardId;
			
		//民族
			nameTmp = new byte[6];
		    Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,152,nameTmp,0,6);
			String sNation = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","民族: "+sNation);
			LogToFile.i("landenix","民族: "+sNation);
			gs_strNation = sNation;
			// gs_strNationCode becomes the name from Utils.getNationalName, then '/', then the raw
			// field.
			gs_strNationCode = Utils.getNationalName(sNation) + "/" + gs_strNation;

		//中文名
			nameTmp = new byte[36];
			Arrays.fill(nameTmp,(byte)0);
			// Starts at offset 152, the same as the nation field, and drops the first three
			// characters for gs_strChineseName. A value shorter than three characters throws
			// StringIndexOutOfBoundsException, which the read methods report as an error.
			System.arraycopy(bufPack,152,nameTmp,0,36);
			String sChineseName = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","外国人中文名: "+sChineseName);
			LogToFile.i("landenix","外国人中文名: "+sChineseName);
			gs_strChineseName = sChineseName.substring(3);

        //住址
			nameTmp = new byte[30];
		    Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,158,nameTmp,0,30);
			String sAddress = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","住址: "+sAddress);
			LogToFile.i("landenix","住址: "+sAddress);
			// The address bytes are only logged and returned raw; this layout leaves gs_strAddress
			// empty.
			gs_strAddress = "";

		//有效期
		    nameTmp = new byte[32];
		    Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,188,nameTmp,0,32);
			String sValidStart = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","有效期: "+sValidStart);
			LogToFile.i("landenix","有效期: "+sValidStart);
			gs_strValidStart = sValidStart;
			// The substring indexes need at least 16 characters, start date then end date, or 8
			// when the value contains "长期". Example: "AAAABBCCDDDDEEFF" becomes
			// "AAAA.BB.CC-DDDD.EE.FF". A shorter value throws StringIndexOutOfBoundsException.
			if(sValidStart.indexOf("长期") != -1){
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ "长期";
			} else {
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ gs_strValidStart.substring(8,12) + "."
						+ gs_strValidStart.substring(12,14) + "."
						+ gs_strValidStart.substring(14,16);
			}

			nameTmp = new byte[16];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,220,nameTmp,0,16);
			String sIssued = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","出生日期: "+sIssued);
			LogToFile.i("landenix","出生日期: "+sIssued);
			gs_strBirthday = sIssued;
			// Keeps the first eight characters as year-month-day: "AAAABBCC" becomes "AAAA-BB-CC".
			gs_strBirthday = gs_strBirthday.substring(0,4) + "-"
					+ gs_strBirthday.substring(4,6) + "-" +
					gs_strBirthday.substring(6,8);
		//签发机关
			nameTmp = new byte[4];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,236,nameTmp,0,4);
			String sNumber = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","签发机关: "+sNumber);
			LogToFile.i("landenix","签发机关: "+sNumber);
			// The 4 bytes at 236 are logged and returned raw, but gs_strPolice gets a fixed issuer
			// label in this layout; pass number and issue count stay empty.
			gs_strPolice = "公安部/Ministry of Public Security";
			gs_strPassNumber = "";
			gs_strPoliceNumber = "";

			nameTmp=new byte[8];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,240,nameTmp,0,8);
			String sAppendMsg = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","追加信息: "+sAppendMsg);
			LogToFile.i("landenix","追加信息: "+sAppendMsg);
			gs_strAppendMsg = sAppendMsg;
			// Twelve raw values in this order: name, sex, ID number, nation, Chinese name,
			// address, validity, birth date, issuer field, pass number, issue count, appended
			// info.
			return sName + "|" + sSex + "|" + sCardId + "|"
					+ sNation + "|" + sChineseName + "|" + sAddress +"|"
					+ sValidStart + "|" + sIssued + "|" + sNumber
					+ "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|"
					+ sAppendMsg;
		}
		else if(typeTmp == 0x4A)//0x49 标识外国人永居证 J 标识港澳台居住证  0x4A
		{
			// This layout and the default one share offsets: name 30 bytes at 0, sex 2 at 30, a
			// 4-byte field at 32, birth date 16 at 36, address 70 at 52, issuer 30 at 158 and ID
			// number 36 at 122.
			byte[] nameTmp = new byte[30];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,0,nameTmp,0,30);
			String sName = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","姓名: "+sName);
			LogToFile.i("landenix","姓名: "+sName);
			gs_strName = sName;
			//性别
			nameTmp = new byte[2];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,30,nameTmp,0,2);
			String sSex = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","性别: "+sSex);
			LogToFile.i("landenix","性别: "+sSex);
			gs_strSex = sSex;
			if(sSex.equals("1")){
				gs_strSex = "男";
			} else if(sSex.equals("2")){
				gs_strSex = "女";
			}

			//证件号码
			nameTmp = new byte[36];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,122,nameTmp,0, 36);
			String sCardId = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","身份证号: "+sCardId);
			LogToFile.i("landenix","身份证号: "+sCardId);
			gs_strCardId = sCardId;

			//民族
			nameTmp = new byte[4];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,32,nameTmp,0,4);
			String sNation = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","民族: "+sNation);
			LogToFile.i("landenix","民族: "+sNation);
			// This layout clears nation, nation code and Chinese name; the 4-byte field is only
			// logged and returned raw.
			gs_strNation = "";
			gs_strNationCode = "";
			gs_strChineseName = "";

			//住址
			nameTmp = new byte[70];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,52,nameTmp,0,70);
			String sAddress = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","住址: "+sAddress);
			LogToFile.i("landenix","住址: "+sAddress);
			gs_strAddress = sAddress;

			//有效期
			nameTmp = new byte[32];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,188,nameTmp,0,32);
			String sValidStart = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","有效期: "+sValidStart);
			LogToFile.i("landenix","有效期: "+sValidStart);
			gs_strValidStart = sValidStart;
			if(sValidStart.indexOf("长期") != -1){
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ "长期";
			} else {
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ gs_strValidStart.substring(8,12) + "."
						+ gs_strValidStart.substring(12,14) + "."
						+ gs_strValidStart.substring(14,16);
			}

			nameTmp = new byte[16];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,36,nameTmp,0,16);
			String sIssued = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","出生日期: "+sIssued);
			LogToFile.i("landenix","出生日期: "+sIssued);
			gs_strBirthday = sIssued;
			gs_strBirthday = gs_strBirthday.substring(0,4) + "-"
					+ gs_strBirthday.substring(4,6) + "-" +
					gs_strBirthday.substring(6,8);
			//签发机关
			nameTmp = new byte[30];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,158,nameTmp,0,30);
			String sNumber = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","签发机关: "+sNumber);
			LogToFile.i("landenix","签发机关: "+sNumber);
			gs_strPolice = sNumber;

		    // Pass number is 18 bytes at 220 and issue count 4 bytes at 238; the appended-info
		    // field below reads 36 bytes from 220, so it spans both.
		    nameTmp=new byte[18];
		    Arrays.fill(nameTmp,(byte)0);
	        System.arraycopy(bufPack,220,nameTmp,0,18);
		    String sPassNumber = Utils.byteToString(nameTmp).trim();
		    Log.i("landenix","通行证号码: "+sPassNumber);
		    LogToFile.i("landenix","通行证号码: "+sPassNumber);
		    gs_strPassNumber = sPassNumber;
        
		    nameTmp=new byte[4];
		    Arrays.fill(nameTmp,(byte)0);
		    System.arraycopy(bufPack,238,nameTmp,0,4);
		    String sPoliceNumber = Utils.byteToString(nameTmp).trim();
		    Log.i("landenix","签发次数: "+sPoliceNumber);
			LogToFile.i("landenix","签发次数: "+sPoliceNumber);
		    gs_strPoliceNumber = sPoliceNumber;

			nameTmp=new byte[36];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,220,nameTmp,0,36);
			String sAppendMsg = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","追加信息: "+sAppendMsg);
			LogToFile.i("landenix","追加信息: "+sAppendMsg);
			gs_strAppendMsg = sAppendMsg;
			return sName + "|" + sSex + "|" + sCardId + "|"
					+ sNation + "|" + gs_strChineseName + "|" + sAddress +"|"
					+ sValidStart + "|" + sIssued + "|" + sNumber
					+ "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|"
					+ sAppendMsg;
		}        
        else
        {
			byte[] nameTmp = new byte[30];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,0,nameTmp,0,30);
			String sName = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","姓名: "+sName);
			LogToFile.i("landenix","姓名: "+sName);
			gs_strName = sName;
			//性别
			nameTmp = new byte[2];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,30,nameTmp,0,2);
			String sSex = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","性别: "+sSex);
			LogToFile.i("landenix","性别: "+sSex);
			gs_strSex = sSex;
			if(sSex.equals("1")){
				gs_strSex = "男";
			} else if(sSex.equals("2")){
				gs_strSex = "女";
			}

			//身份证号码
			nameTmp = new byte[36];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,122,nameTmp,0, 36);
			String sCardId = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","身份证号: "+sCardId);
			LogToFile.i("landenix","身份证号: "+sCardId);
			gs_strCardId = sCardId;

			//民族
			nameTmp = new byte[4];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,32,nameTmp,0,4);
			String sNation = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","民族: "+sNation);
			LogToFile.i("landenix","民族: "+sNation);
			gs_strNation = sNation;
			// The first two characters become gs_strNationCode, and Utils.getNation maps that code
			// to the name stored in gs_strNation; a field under two characters throws.
			gs_strNationCode = sNation.substring(0,2);
			gs_strNation = Utils.getNation(gs_strNationCode);
			gs_strChineseName = "";

			//住址
			nameTmp = new byte[70];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,52,nameTmp,0,70);
			String sAddress = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","住址: "+sAddress);
			LogToFile.i("landenix","住址: "+sAddress);
			gs_strAddress = sAddress;

			//有效期
			nameTmp = new byte[32];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,188,nameTmp,0,32);
			String sValidStart = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","有效期: "+sValidStart);
			LogToFile.i("landenix","有效期: "+sValidStart);
			gs_strValidStart = sValidStart;
			if(sValidStart.indexOf("长期") != -1){
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ "长期";
			} else {
				gs_strValidStart = gs_strValidStart.substring(0,4) + "."
						+ gs_strValidStart.substring(4,6) + "."
						+ gs_strValidStart.substring(6,8) + "-"
						+ gs_strValidStart.substring(8,12) + "."
						+ gs_strValidStart.substring(12,14) + "."
						+ gs_strValidStart.substring(14,16);
			}

			nameTmp = new byte[16];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,36,nameTmp,0,16);
			String sIssued = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","出生日期: "+sIssued);
			LogToFile.i("landenix","出生日期: "+sIssued);
			gs_strBirthday = sIssued;
			gs_strBirthday = gs_strBirthday.substring(0,4) + "-"
					+ gs_strBirthday.substring(4,6) + "-" +
					gs_strBirthday.substring(6,8);
			//签发机关
			nameTmp = new byte[30];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,158,nameTmp,0,30);
			String sNumber = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","签发机关: "+sNumber);
			LogToFile.i("landenix","签发机关: "+sNumber);
			gs_strPolice = sNumber;
			// Pass number and issue count stay empty in this layout.
			gs_strPassNumber = "";
			gs_strPoliceNumber = "";

			nameTmp=new byte[36];
			Arrays.fill(nameTmp,(byte)0);
			System.arraycopy(bufPack,220,nameTmp,0,36);
			String sAppendMsg = Utils.byteToString(nameTmp).trim();
			Log.i("landenix","追加信息: "+sAppendMsg);
			LogToFile.i("landenix","追加信息: "+sAppendMsg);
			gs_strAppendMsg = sAppendMsg;

			return sName + "|" + sSex + "|" + sCardId + "|"
					+ sNation + "|" + gs_strChineseName + "|" + sAddress +"|"
					+ sValidStart + "|" + sIssued + "|" + sNumber
					+ "|" + gs_strPassNumber + "|" + gs_strPoliceNumber + "|"
					+ sAppendMsg;
        }
	}

	/**
	 * Decodes the raw photo with HS_RAW2BMP into a 102*126*3 = 38556-byte intermediate buffer,
	 * then BGR2BMP writes the result into pdst. Only HS_RAW2BMP's return value is passed back.
	 */
	private int unpack(byte[] psrc, byte[] pdst, String wlt_path) {
		int rlt = 0;
		final byte[] buf = new byte[102 * 126 * 3];
		rlt = RAW2BMP.HS_RAW2BMP(psrc, buf, 602);
		RAW2BMP.BGR2BMP(buf, pdst, wlt_path);
		return rlt;
	}

	private  String setCardPic(byte[] bufPack)
	{
		Log.i("landenix","getCardPic: 开始获取照片");
		LogToFile.i("landenix","getCardPic: 开始获取照片");
			try
		{
    		// Logs the whole 1024-byte photo block in hex before decoding.
    		Log.i("landenix","getCardPic: 照片bmpBuf:"+Utils.bytesToHexString(bufPack,0,1024));
            LogToFile.i("landenix","getCardPic: 照片bmpBuf:"+Utils.bytesToHexString(bufPack,0,1024));
    		// Returns "1" when unpack reports 1, "-1" for any other result and "-3" if decoding
    		// throws. The read methods store this string in reveDataP without acting on it.
    		if (1 == unpack(bufPack, bmpBufPicture, "")) {
              Log.i("landenix","getCardPic: 照片解码成功");
			  LogToFile.i("landenix","getCardPic: 照片解码成功");
    		  return "1";
    		} else {
    		  Log.i("landenix","getCardPic: 照片解码失败");
			  LogToFile.i("landenix","getCardPic: 照片解码失败");
    		  return "-1";
    		}
        }
		catch (Exception e)
		{
     		Log.i("landenix","getCardPic: 照片解码异常2"+e);
			LogToFile.i("landenix","getCardPic: 照片解码异常2"+e);
     		return "-3";
		}
	}

	@Override
	public int getCardFinger(byte[] bOutBuf) {
		// bOutBuf must hold at least 1024 bytes. Returns 0 when the last read carried fingerprint
		// data and 1 otherwise; the copied bytes are all zero after a 1305-byte reply or
		// clearData.
		for (int i = 0; i < 1024; i++) {
			bOutBuf[i] = finger[i];
		}
		if(isfinger) {
			return 0;
		} else {
			return 1;
		}
	}


	
	@Override
	public void clearData() {
		// gs_vecPicture and gs_vecFinger become null; isfinger, text and picture keep their values
		// until the next read overwrites them.
		reveDataT ="";	 //接收到二代证文本数据
		reveDataP = "";   //接收到二代证照片数据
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
		gs_vecPicture = null;
		gs_vecFinger = null;
		Arrays.fill(bmpBufPicture,(byte)0);
		Arrays.fill(finger,(byte)0);
	}
	@Override
	public int closeReader()
	{
		// Closes the USB connection before the base Reader's own close; m_hidCom keeps its
		// reference.
		if (m_hidCom != null)
			m_hidCom.close();
		
		return super.closeReader();
	}
	
	/**返回当前设备的通讯协议类型*/
	public int getProtocolType() {return protocolType;}

    /**占用通讯接口*/
    public int claim() 
    { 
    	// Claims interface 0 with force set, so Android detaches any kernel driver bound to it.
    	// Needs a successful openReader first, since m_hidCom and m_hidReader are dereferenced.
    	// Returns 1 on success, 0 otherwise.
    	if(m_hidCom.claimInterface(m_hidReader.getInterface(0), true)){return 1;}else{return 0;}
    }
    /**释放通讯接口*/
    public int release()
    {
    	// Releases interface 0 with the same 1/0 result convention as claim.
    	if(m_hidCom.releaseInterface(m_hidReader.getInterface(0))){return 1;}else{return 0;}
    }
    
    public int writeData(byte[] Out, int iTimeOut)
    {
    	Log.i(TAG,"Send: "+Utils.bytesToHexString(Out, 0, Out.length));
    	LogToFile.i(TAG,"Send: "+Utils.bytesToHexString(Out, 0, Out.length));
    	// iLen counts bytes still to send and iPos the next source offset; each loop pass sends
    	// one report.
    	int iLen = Out.length;
		int iPos = 0;
		// Protocol 0 sends each chunk as a HID SET_REPORT control request: request type 0x21,
		// request 9, value 0x0306 (report type 3, report ID 6). Example: a 300-byte command goes
		// as 254 bytes, then 46 bytes padded with zeros to the 255-byte report.
		if(protocolType==0)
		{		

			while (true) 
			{
				byte[] sendMBuf = new byte[255];
				sendMBuf[0] = 0x06;
				if (iLen <= HID_REPORT_SIZE_254) {
					System.arraycopy(Out, iPos, sendMBuf, 1, iLen);
					iLen = 0;
				} else {
					System.arraycopy(Out, iPos, sendMBuf, 1, HID_REPORT_SIZE_254);
					iLen -= HID_REPORT_SIZE_254;
					iPos += HID_REPORT_SIZE_254;
				}
				// A zero or negative transfer result returns -5 at once, leaving later chunks
				// unsent.
				int result = m_hidCom.controlTransfer(0x21, 0x09,0x0306,0,sendMBuf,sendMBuf.length, iTimeOut);
				if (result <= 0) {
					return -5;
				}
				if(iLen == 0) break;
			}
		}
		else
		{
			// Protocol 1 writes through an interrupt OUT request on endpoint 1 of interface 0; a
			// request that fails to initialize gives -5.
			UsbRequest ur = new UsbRequest();
			if(ur.initialize(m_hidCom, m_hidReader.getInterface(0).getEndpoint(1)) == false)
			{
				Log.i("landenix","初始化中断传输失败");
				return -5;
			}

			while (true)
			{
				// Each packet is 64 bytes: report byte 0x02, then up to 63 payload bytes, so the
				// 8-byte commands in this class fit in one packet.
				byte[] sendMBuf = new byte[HID_REPORT_SIZE_63+1];
				sendMBuf[0] = 0x02;
				if (iLen <= HID_REPORT_SIZE_63) {
					System.arraycopy(Out, iPos, sendMBuf, 1, iLen);
					iLen = 0;
				} else {
					System.arraycopy(Out, iPos, sendMBuf, 1, HID_REPORT_SIZE_63);
					iLen -= HID_REPORT_SIZE_63;
					iPos += HID_REPORT_SIZE_63;
				}
				
				boolean result = ur.queue(ByteBuffer.wrap(sendMBuf, 0, HID_REPORT_SIZE_63+1),HID_REPORT_SIZE_63+1);
				if (!result)
				{
					Log.i("landenix","写一包失败");
					ur.close();
					return -5;
				}
				// requestWait blocks until a queued request completes, so packets go out one after
				// another.
				m_hidCom.requestWait();
				if(iLen == 0) break;
			}
			// The request is closed after the last packet; a failed queue closes it before
			// returning -5.
			ur.close();
		}

		return 0;
    }
    
    public byte[] readData(int iLen, int iTimeOut)
    {
    	byte[] inBuffer = null;
    	if(protocolType==0)
    	{
    		byte[] pSendBuf = new byte[HID_REPORT_SIZE_254 + 1];
	    	// Sleeps 100 ms before every GET_REPORT attempt (request type 0xa1, request 1, value
	    	// 0x0306). It retries while the transfer fails and fewer than iTimeOut ms have passed
	    	// since the first try; each attempt can itself wait up to iTimeOut.
	    	long mCurrentTime = System.currentTimeMillis();
			try {
				int result;
				// 读取失败时在超时时间内重试
				do {
					Thread.sleep(100);
					pSendBuf[0] = 0x06;
					result = m_hidCom.controlTransfer(0xa1, 0x01, 0x0306, 0,pSendBuf, pSendBuf.length, iTimeOut);
				} while (result < 0 && (System.currentTimeMillis() - mCurrentTime) < iTimeOut);
				if (result < 0) {
					return null;
				}
				inBuffer = new byte[HID_REPORT_SIZE_254];
				System.arraycopy(pSendBuf, 1, inBuffer, 0, HID_REPORT_SIZE_254);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	else
    	{
        	// The receive is queued for the endpoint's max packet size, while the 64-byte buffer
        	// holds the report byte plus 63 bytes.
        	int mPacketSize = m_hidReader.getInterface(0).getEndpoint(0).getMaxPacketSize();
        	byte[] sendRBuf = new byte[HID_REPORT_SIZE_63 + 1];
        	sendRBuf[0] = 0x03;
           	// urReceive is closed and re-initialized on endpoint 0 every call, so each read starts
           	// from a freshly initialized request.
           	urReceive.close();
           	if(urReceive.initialize(m_hidCom,m_hidReader.getInterface(0).getEndpoint(0)) == false)
        	{	
        		return null;
        	}
        	ByteBuffer bufferR=ByteBuffer.wrap(sendRBuf,0,sendRBuf.length);
        	int len = 0;
        	len = sendRBuf.length;
        	if (len > 0) {
        		bufferR.clear();
        		// The waiter thread is started before queue so its requestWait is already
        		// blocking. join(iTimeOut) bounds the wait; if that much time has passed, the
        		// request is cancelled, the thread interrupted and null returned.
        		mWaiterThread = new WaiterThread();
				mWaiterThread.start();
        		if (urReceive.queue(bufferR, mPacketSize)) 
        		{
        			try {
        				long mCurTime = System.currentTimeMillis();
        				mWaiterThread.join(iTimeOut);

    					long mCurPoc = System.currentTimeMillis();
    					if ((mCurPoc - mCurTime) >= iTimeOut) 
    					{
    						urReceive.cancel();
    						mWaiterThread.interrupt();

    						return null;
    					}

                	} catch (Exception e) {
                		return null;
                	}
        			
        			// Drops the report byte at index 0 and returns the 63 bytes after it.
        			inBuffer = new byte[HID_REPORT_SIZE_63];
        			System.arraycopy(sendRBuf, 1, inBuffer, 0, HID_REPORT_SIZE_63);
        		}
        		else
        		{
        			return null;
        		}
        	}
    	}
		Log.i(TAG,"Receive: "+Utils.bytesToHexString(inBuffer, 0, inBuffer.length));
		LogToFile.i(TAG,"Receive: "+Utils.bytesToHexString(inBuffer, 0, inBuffer.length));
		return inBuffer;
    }
    
    public int sendReadUsb(byte[] pszIn, byte[] pszOut, int iTimeOut, int ms) {
    	try
    	{
        	int iResult = 0;
        	int iLen = 0;
        	int iPos = 0;
        	int iTotal = 0;
        	// Releases and re-claims interface 0 before every exchange; both return values are
        	// overwritten below.
        	iLen = release();            	//释放usb接口
        	iLen = claim();                 //占用usb接口

        	// A failed write does not return at once: the loop keeps reading every ms milliseconds
        	// and returns -5 only once iTimeOut has passed.
        	iResult = writeData(pszIn, iTimeOut); //发送命令

			Arrays.fill(readerRecvData, (byte) 0);
			long lTimeTemp = 0L;
			lTimeTemp = System.currentTimeMillis();
				while(true)
				{
					// The pause before each packet read; the card commands pass 10 or 30.
					Thread.sleep(ms);
					if (bArrayReceive == null) bArrayReceive = new byte[readerRecvData.length];
					Arrays.fill(bArrayReceive, (byte)0);
					// bArrayReceive is replaced by readData's packet, so after the first pass its
					// length is the packet size rather than 2548. A null packet makes the
					// dereference below throw, and the catch returns -55.
					bArrayReceive = readData(bArrayReceive.length, iTimeOut);

					if(iResult < 0)
					{
						if (System.currentTimeMillis() - lTimeTemp > iTimeOut)
						{
							return -5;
						}
						continue;
					 }                    
                    
					// 首包中解析应答总长度
					if(iTotal <= 0)
					{
						// The first packet must start with STX_RECV (0x02), otherwise -55. Bytes 1
						// and 2 give a big-endian length, and 5 more bytes are added. Example:
						// 0x05 0x12 gives 5*256 + 18 + 5 = 1303, the reply size ReadIDCardInfo
						// parses.
						if (bArrayReceive[0] != STX_RECV) {
							Log.e(TAG,"STX_RECV is error -55");
							LogToFile.init(true);
							LogToFile.e(TAG,"STX_RECV is error -55");
							LogToFile.e(TAG,"Recv"+iResult+": "+Utils.bytesToHexString(bArrayReceive, 0, bArrayReceive.length));
							return -55;
						}
			            iLen = Utils.toUnsigned(bArrayReceive[1]) * 256
			                    + Utils.toUnsigned(bArrayReceive[2]) + 5;
						Log.i(TAG,"reveiveLen: "+iLen);
						LogToFile.i(TAG,"reveiveLen: "+iLen);
						iTotal = iLen;
					}

					// Each packet is appended at iPos until at most 63 bytes remain; that packet
					// is copied in full and ends the exchange. Example with 63-byte packets and a
					// 1303-byte reply: after 20 packets iPos is 1260 and 43 bytes remain, so the
					// 21st completes it.
					if (iLen <= HID_REPORT_SIZE_63) {
						System.arraycopy(bArrayReceive, 0, readerRecvData, iPos, bArrayReceive.length);
						iLen = 0;
					} else {
						System.arraycopy(bArrayReceive, 0, readerRecvData, iPos, bArrayReceive.length);
						iPos += bArrayReceive.length;
						iLen -= bArrayReceive.length;
					}

					if (iLen <= 0) {
						if(iTotal > 0)
						{
							// Copies exactly iTotal bytes to pszOut and returns that length as the
							// command's result.
							System.arraycopy(readerRecvData, 0, pszOut, 0, iTotal);
						}
						return iTotal;
					}
				}
         } catch (Exception e) {
        	 // Any exception, including an interrupted sleep or a failed copy, is logged after
        	 // LogToFile.init(true) and mapped to -55.
        	 Log.e(TAG,"sendReadUsb:" +e.getMessage());
			 LogToFile.init(true);
        	 LogToFile.e(TAG,"sendReadUsb:" +e.getMessage());
        	 return -55;
         }
	}

    public static void main(String[] args) {}
 
    /**
     * Same body as WaiterThread, wrapped by mThread.
     */
    private class WaiterRun implements Runnable {
        @Override
        public void run() {
            try {
                if (m_hidCom == null) {
                            return;
                }

                m_hidCom.requestWait();
                UsbRequest request = urReceive;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Blocks in requestWait until a queued request on the connection completes, and returns at
     * once if no connection exists. Exceptions are swallowed, so an interrupt just ends the
     * thread.
     */
    private class WaiterThread extends Thread {
        public boolean mStop;

        @Override
        public void run() {
            try {
                if (m_hidCom == null) {
                            return;
                }

                m_hidCom.requestWait();
                UsbRequest request = urReceive;
            } catch (Exception e) {
            }
        }
    }

    private static final String TAG = "landenix";

	/**
	 * Assembly buffer for one reply, cleared before each exchange; 2548 bytes covers the largest
	 * parsed reply of 2329 bytes.
	 */
	private byte[] readerRecvData = new byte[2548];
	private byte[] readerRecvData1303 = new byte[1303];
	/**
	 * Copy of the last card reply from offset 6, filled by the read methods.
	 */
	private byte[] readerRecvIDCardData = new byte[2548];
    /**
     * Required first byte of every reply, checked by sendReadUsb.
     */
    private final byte STX_RECV = 0x02;
    private byte[] bArraySend = new byte[HID_REPORT_SIZE_254 + 1];
    private byte[] bArrayReceive = new byte[2548];

    /**
     * These equal the literals used in writeData and readData: 161 = 0xa1 for GET_REPORT, 33 =
     * 0x21 for SET_REPORT, requests 1 and 9, and value 774 = 0x0306.
     */
    private final int HID_GETREPORT_TYPE = 0x80 | 0x20 | 0x01;// 161
    private final int HID_SETREPORT_TYPE = 0x20 | 0x01;// 33
    private final int HID_GETREPORT_REQUEST = 1;
    private final int HID_SETREPORT_REQUEST = 9;
    private final int HID_GETREPORT_VALUE = 0x03 << 8 | 0x06; ////774
    private final int HID_SETREPORT_VALUE = 0x03 << 8 | 0x06; ////774
    
    /**
     * Milliseconds given to sendReadUsb by every card command, used both per transfer and as the
     * limit of the whole read loop.
     */
    private int timeout = 2500;

	/**
	 * Per-read slices of the reply: text is the 256-byte field block parsed by getCardText,
	 * picture the 1024-byte raw photo and finger the 1024-byte fingerprint block.
	 */
	private byte[] text = new byte[256];
	private byte[]picture = new byte[1024];
	private byte[]finger = new byte[1024];
	/**
	 * True only after a 2329-byte reply; getCardFinger returns 0 in that case.
	 */
	private Boolean isfinger = false;
}
