package com.example.longfly_sdk_rf;

import android.content.Context;

import com.sylalin.sspos.core.printer.SerialPort;
import com.sylalin.sspos.core.printer.SerialPortFinder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial-port reader: the same commands and frames as Longfly_RF_Hid (1b 10 cmd status len,
 * data, 2-byte big-endian sum), written to a serial port without the HID report header. A reply
 * starts "OK" on success, else carries the device status in byte 4; byte 3 is its length without
 * the sum. Return codes match the HID reader: 0 success, -2 bad checksum, -3 no device, -4 send
 * failed, -5 no reply, -6 short reply, a positive device status otherwise.
 * <p>
 * OpenDev takes the port from the system property "longfly.rf.port"; without it, it tries each
 * serial port of the system and keeps the first that answers the version command.
 */
public class Longfly_RF_Com {

	int CMD_SEARCHCARD = 0x80;		// 寻卡
	int CMD_READCARD_BLOCK = 0x91;	// 读块
	int CMD_WRITECARD_BLOCK = 0x92;	// 写块
	int CMD_MODIFYPWD_SECTOR = 0x93;// 修改密码 (单一密码)
	int CMD_LOADPWD = 0x84;			// 输入密码
	int CMD_SOUND = 0x87;			// 声音
	int CMD_GETVERSION = 0xa0;		// 获取版本号
	private static final int BAUD = 9600;
	private static final int REPLY_TIMEOUT_MS = 1000;

	Context mContext;
	private SerialPort mSerialPort = null;
	private InputStream mIn = null;
	private OutputStream mOut = null;

	public Longfly_RF_Com(Context mContext_)
	{
		mContext = mContext_;
		Lf_rf_log.LogInit(true, true);
	}

	// 打开串口, 0=成功, -1=没找到读卡器
	public int OpenDev()
	{
		if (mSerialPort != null) return 0;
		String port = System.getProperty("longfly.rf.port");
		String[] paths = port != null ? new String[]{port} : new SerialPortFinder().getAllDevicesPath();
		for (String path : paths)
		{
			try
			{
				mSerialPort = new SerialPort(new File(path), BAUD, 0);
				mIn = mSerialPort.getInputStream();
				mOut = mSerialPort.getOutputStream();
				int ret = command(CMD_GETVERSION, new byte[0], new byte[64]);
				LOG("OpenDev", path + " version return " + ret);
				if (ret >= 0) return 0;
			}
			catch (Exception e)
			{	LOG("OpenDev", path + " " + e.getMessage());	}
			CloseDev();
		}
		return -1;
	}

	public int CloseDev()
	{
		LOG("CloseDev", "CloseDev");
		if (mSerialPort != null) mSerialPort.close();
		mSerialPort = null;
		mIn = null;
		mOut = null;
		return 1;
	}

	// 寻卡, 最多 4 次
	public int SerchCard()
	{
		return SerchCard_Ex(new byte[6]);
	}

	// 寻卡, cardnum 收到 0x15 + 4 字节卡号 + 0x39
	public int SerchCard_Ex(byte[] cardnum)
	{
		int ret = -1;
		for (int ii = 0; ii < 4; ii++)
		{
			byte[] reply = new byte[64];
			ret = command(CMD_SEARCHCARD, new byte[0], reply);
			if (ret == 0)
			{
				cardnum[0] = 0x15;
				System.arraycopy(reply, 5, cardnum, 1, 4);
				cardnum[5] = 0x39;
				break;
			}
			if (ret > 0) Thread_loop(500);
		}
		LOG("SerchCard", "return " + ret);
		return (byte) ret;
	}

	// 输入密码: 6 字节密钥
	public int LoadPSW(int block, int passwordA, byte[] SR)
	{
		byte[] key = new byte[6];
		System.arraycopy(SR, 0, key, 0, 6);
		int ret = command(CMD_LOADPWD, key, new byte[64]);
		LOG("LoadPSW", "return " + ret);
		return (byte) ret;
	}

	// 修改密码: 扇区号 + 6 字节密码
	public int ModifyPSW(int block, byte[] SR)
	{
		byte[] data = new byte[7];
		data[0] = (byte) block;
		System.arraycopy(SR, 0, data, 1, 6);
		int ret = command(CMD_MODIFYPWD_SECTOR, data, new byte[64]);
		LOG("ModifyPSW", "return " + ret);
		return (byte) ret;
	}

	// 读块, 最多两次; 状态 12 不再重试
	public int ReadBlock(int block, int type, byte[] dat)
	{
		int ret = -1;
		for (int ii = 0; ii < 2; ii++)
		{
			byte[] reply = new byte[64];
			ret = command(CMD_READCARD_BLOCK, new byte[]{(byte) block, (byte) type}, reply);
			if (ret == 0)
			{
				System.arraycopy(reply, 4, dat, 0, Math.max(reply[3] - 4, 0));
				break;
			}
			if (ret == 12) break;
			Thread_loop(500);
		}
		LOG("ReadBlock", "return " + ret);
		return (byte) ret;
	}

	// 写块: 块号 + 模式 + 16 字节数据, 最多两次
	public int WriteBlock(int block, int type, byte[] OpData)
	{
		if (OpData == null) {LOG("WriteBlock", "return " + -4); return -4;}
		byte[] data = new byte[18];
		data[0] = (byte) block;
		data[1] = (byte) type;
		System.arraycopy(OpData, 0, data, 2, Math.min(16, OpData.length));
		int ret = -1;
		for (int ii = 0; ii < 2; ii++)
		{
			ret = command(CMD_WRITECARD_BLOCK, data, new byte[64]);
			if (ret == 0 || ret == 12) break;
			Thread_loop(500);
		}
		LOG("WriteBlock", "return " + ret);
		return (byte) ret;
	}

	public int Buzzer()
	{
		if (mSerialPort == null) return -1;
		int ret = command(CMD_SOUND, new byte[]{0, 100}, new byte[64]);
		return ret == -4 || ret == -5 ? ret : 0;
	}

	// 发送一帧并读取应答, 应答存入 reply
	private int command(int cmd, byte[] data, byte[] reply)
	{
		if (mSerialPort == null) return -3;
		byte[] frame = new byte[5 + data.length + 2];
		frame[0] = 0x1b;
		frame[1] = 0x10;
		frame[2] = (byte) cmd;
		frame[3] = 0;
		frame[4] = (byte) (frame.length - 2);
		System.arraycopy(data, 0, frame, 5, data.length);
		int sum = get_check_num(frame, frame.length - 2);
		frame[frame.length - 2] = (byte) ((sum & 0xff00) >> 8);
		frame[frame.length - 1] = (byte) (sum & 0xff);
		int size;
		try
		{
			while (mIn.available() > 0) mIn.read(new byte[mIn.available()]);	// 丢弃旧数据
			mOut.write(frame);
			mOut.flush();
		}
		catch (Exception e)
		{	return -4;	}
		size = readReply(reply);
		if (size <= 0) return -5;
		if (size < 5) return -6;
		int sum2 = get_check_num(reply, size - 2);
		if ((byte) ((sum2 & 0xff00) >> 8) != reply[size - 2] || (byte) (sum2 & 0xff) != reply[size - 1]) return -2;
		if (reply[0] == 'O' && reply[1] == 'K') return 0;
		return reply[4];
	}

	// 读一帧应答: 第 4 字节是去掉校验的长度; 超时返回已读字节数
	private int readReply(byte[] reply)
	{
		long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
		int size = 0;
		int total = reply.length;
		try
		{
			while (size < total && System.currentTimeMillis() < deadline)
			{
				if (mIn.available() <= 0) { Thread_loop(10); continue; }
				int n = mIn.read(reply, size, total - size);
				if (n < 0) break;
				size += n;
				if (size >= 4) total = Math.min(reply.length, (reply[3] & 0xff) + 2);
			}
		}
		catch (Exception e)
		{	LOG("readReply", e.getMessage());	}
		return Math.min(size, total);
	}

	private int get_check_num(byte[] data, int leng)
	{
		int check_num = 0;
		for (int i = 0; i < leng; i++) check_num += data[i] & 0xff;
		return check_num;
	}

	private void Thread_loop(int nMs)
	{
		try {	Thread.sleep(nMs);	} catch (InterruptedException e) {e.printStackTrace();}
	}

	private void LOG(String fName, String msg)
	{
		Lf_rf_log.e("Longfly_RF_Com" + "-" + fName, msg);
	}
}
