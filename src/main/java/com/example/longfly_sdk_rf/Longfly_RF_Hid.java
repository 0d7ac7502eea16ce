/*
 * Drives a USB HID device that accepts card commands (search, key load, key change, block read and
 * write, buzzer) through Android's USB host API. OpenDev finds the device by vendor and product
 * ID, checks permission and stores it in g_UsbDevice, which every command method requires. Each
 * command frames a packet (two lead bytes, command, status, length, payload, 16-bit additive
 * checksum), prefixes it with hid_package_add, and passes it to print_Hid_Ret, which sends it as a
 * HID report and reads the answer. Replies are shifted by Hid_GetBuff, verified by ResultChecksum
 * and count as success when they start with "OK"; otherwise reply byte 4 becomes the result.
 */
package com.example.longfly_sdk_rf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps no open connection between calls: only the Context and the found UsbDevice persist, and
 * print_Hid_Ret opens and closes a connection for each exchange.
 */
public class Longfly_RF_Hid {
	
	/**
	 * When true, LOG forwards messages to Lf_rf_log.e; setting it false silences LOG but not the
	 * Log.i and Log.e calls inside print_Hid_Ret.
	 */
	boolean g_bDebugFlg = true;
	
	/**
	 * Command bytes that are placed at index 2 of each request packet.
	 */
	int CMD_SEARCHCARD = 0x80;		// 寻卡
	int CMD_READCARD = 0x81;		// 读卡 (全部信息)
	int CMD_READCARD_BLOCK = 0x91;	// 读块
	int CMD_WRITECARD_BLOCK = 0x92;	// 写块
	int CMD_WRITECARD = 0x82;		// 写卡
	int CMD_MODIFYPWD = 0x83;		// 修改密码 (全部密码)
	int CMD_MODIFYPWD_SECTOR = 0x93;// 修改密码 (单一密码)
	int CMD_LOADPWD = 0x84;			// 输入密码
	int CMD_INITEARE = 0x85;		// 初始化区
	int CMD_HALTCARD = 0x86;		// 休眠
	int CMD_SOUND = 0x87;			// 声音
	int CMD_GETVERSION = 0xa0;		// 获取版本号
	
	Context mContext;
	/**
	 * Set by OpenDev to the first attached device matching the IDs; each command method returns -3
	 * (Buzzer returns -1) without sending while it is null.
	 */
	UsbDevice g_UsbDevice = null;
	UsbInterface g_UsbInterf = null;
	UsbDeviceConnection g_usb_connection = null;
	UsbEndpoint g_end_out = null;
	UsbEndpoint g_end_int = null;

	/**
	 * Looks for the device at construction; CloseDev only logs, so a device found here stays in
	 * g_UsbDevice and commands work without a separate OpenDev call.
	 */
	public Longfly_RF_Hid(Context mContext_)
	{
		mContext = mContext_;	
		Lf_rf_log.LogInit(true, true);
		if (OpenDev()==0) CloseDev();
	}

	private void Thread_loop(int nMs)
	{
		// An interrupt ends the sleep early and is swallowed, and Thread.sleep clears the thread's
		// interrupt status when it throws.
		try {	Thread.sleep(nMs);	} catch (InterruptedException e) {e.printStackTrace();}
	}
	/**
	 * Adds the first leng bytes as unsigned values; e.g. 0x1b and 0xff give 27 + 255 = 282
	 * (0x011A). The sum is not masked here; callers keep only its low 16 bits.
	 */
	private int get_check_num(byte[] data, int leng)
    {
    	int check_num=0;
    	for(int i=0;i<leng;i++)
    	{
    		// Java bytes are signed, so adding 256 maps -128..-1 back to 128..255.
    		if(data[i]<0)
    		{
    			check_num += data[i]+256;
    		}
    		else
    		{
    			check_num += data[i];
    		}
    	}
    	return check_num;
    }
	/**
	 * leng counts the reply including its two trailing checksum bytes, which must equal the
	 * big-endian low 16 bits of the sum of all earlier bytes; returns 0 on a match, -1 on a
	 * mismatch or when fewer than three bytes leave no room for data plus checksum.
	 */
	private int ResultChecksum(byte[] data, int leng)
    {
    	if(leng>=3)//包括后面的xx xx
    	{
    		int checknum = get_check_num(data, leng-2);
    		
    		if ( (byte)((checknum&0xff00)>>8) != data[leng-2] ) return -1;
    		if ( (byte)(checknum&0xff) != data[leng-1] ) return -1;
    	}
    	else
    	{ return	-1;}
    	return 0;
    }
	// 去掉报头第一个字节, 返回剩余长度
	private int Hid_GetBuff(byte[] data, int leng)
	{
		// Copies the first leng bytes aside, zeroes the whole buffer, then writes them back one
		// place to the left, so everything from index leng-1 on reads as 0 afterwards; leng must
		// not exceed data.length. The reply's 'O' and 'K' then sit at indices 0 and 1.
		byte[] tmpdata = new byte[leng];
		for(int i=0;i<leng;i++)
		{ tmpdata[i] = data[i];	}
		for(int i=0;i<data.length;i++)
		{ data[i]=0;}

		for(int i=0; i<(leng-1);i++)
		{	data[i] = tmpdata[i+1];	}
		return leng-1;
	}
	// cur_length 是参数data中数据的个数
	private byte[] make_package(int cmd, byte[] data, int status, int cur_length)
	{
		// Size is header 5 + payload + checksum 2. Index 4 is the size minus 2. E.g. cmd 0x80 with
		// no payload: 7 bytes, index 4 = 5, sum 27+16+128+0+5 = 176, giving 1b 10 80 00 05 00 b0.
		byte[] contact_data = new byte[5 + cur_length + 2];
		int check_num;
		contact_data[0]=0x1b;
		contact_data[1]=0x10;
		contact_data[2]=(byte)cmd;
		contact_data[3]=(byte)status;
		contact_data[4]=(byte)(contact_data.length-2);
		if(cur_length!=0)
		{
			for(int i=0;i<cur_length;i++)
			{
				contact_data[5+i]=data[i];
			}
		}
		else
		{
			// With no payload the array is only seven bytes, so index 5 is also the checksum's
			// high byte and is overwritten a few lines below.
			contact_data[5]=0x00;
		}
		check_num = get_check_num(contact_data, contact_data.length-2);
		contact_data[contact_data.length-2]=(byte)((check_num&0xff00)>>8);
		contact_data[contact_data.length-1]=(byte)(check_num&0xff);
		return contact_data;
	}
	/**
	 * Prefixes the packet with 0x01 and its own length, which must fit in one byte; the 7-byte
	 * search packet becomes 01 07 1b 10 80 00 05 00 b0.
	 */
	private byte[] hid_package_add(byte[] data)
	{
		byte[] contact_data = new byte[1 + 1 + data.length];

		contact_data[0] = (byte)0x01;
		contact_data[1] = (byte)data.length;
		
		for(int i=0; i<data.length; i++)
		{
			contact_data[i+2] = data[i];
		}
		
		return contact_data;
	}
	
	// HID 枚举设备
	public int OpenDev()
	{
		// Only a device with exactly these vendor and product IDs is accepted.
		int HidUSB_VID = 1046;	
		int HidUSB_PID = 28690;
		
		// Cleared first so that a failed search does not leave a device from an earlier call in
		// place.
		g_UsbDevice = null;
		int ret = -1; // -1是没找到 0是是找到

		// 获取USB设备
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		// 列出全部连接的USB设备
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		if (!deviceList.isEmpty()) {
			for (UsbDevice device : deviceList.values())
			{
				// The first match in the device map's iteration order wins when several matching
				// devices are attached.
				if ((device.getVendorId() == HidUSB_VID)
					&& (device.getProductId() == HidUSB_PID)) {
					// 找到设备
					g_UsbDevice = device;
					LOG("OpenDev", "found dev");
					ret = 0;
					break;
				}
			}
		}
		
		if(ret==0)
		{
			// Returns -2 when permission is missing, but g_UsbDevice stays set, so later commands
			// pass their null check and still reach print_Hid_Ret.
			if(GetUsbPermission(g_UsbDevice)==false)
			{
				LOG("OpenDev", "dev not permission");
				ret = -2;
			}
		}
		
		return ret;
	}
	
	/**
	 * Only logs and returns 1; it leaves g_UsbDevice set, and there is no connection to release
	 * because print_Hid_Ret closes one after each exchange.
	 */
	public int CloseDev()
	{
		LOG("CloseDev", "CloseDev");
		return 1;
	}
	
	// 寻卡
	public int SerchCard() {	
		// Sends the search packet up to four times. An OK reply ends the loop with 0. A valid
		// reply without OK stores its status byte and waits 500 ms before retrying. A bad checksum
		// or transport failure retries at once. The last attempt's code is returned.
		byte[] contect=null;
		int ret = -1;
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
		// Without a Context or found device nothing is sent and -3 is returned.
		if ((mContext != null) && (g_UsbDevice != null))
		{
			for(int ii=0;ii<4;ii++)
			{
				byte[] recv_buf = new byte[64];
				int size = 0;
				byte[] buf = make_package(CMD_SEARCHCARD, contect, 0, 0);
				byte[] out_buf=hid_package_add(buf);
				LOG("SerchCard", "SendData "+ bytesToHexString(out_buf,0) );
				size = print_Hid_Ret(mContext, g_UsbDevice, out_buf, recv_buf);
				LOG("SerchCard", "GetData "+ bytesToHexString(recv_buf,size) + " size:"+size );
				// Replies of two bytes or fewer go to the else branch: print_Hid_Ret's -1 (send
				// failed) becomes -4, -2 (read failed) becomes -5, and anything else, including -3
				// or a short read, becomes -6.
				if (size>2) // 收到数据 必须大于2个
				{
					try
					{
						size = Hid_GetBuff(recv_buf, size);
						if (ResultChecksum(recv_buf,  size) == 0)
						{  	
							byte[] temp = new byte[3];
							// Byte 2 is forced to a newline so the comparison with "OK\n" tests
							// only the first two reply bytes; non-ASCII bytes decode to
							// replacement characters and never match.
							temp[0]=recv_buf[0];temp[1]=recv_buf[1];temp[2]=0x0a;
							// new String with a charset name declares
							// UnsupportedEncodingException, a subclass of IOException, which is
							// what this catch handles.
							try 
							{ 
								String pp = new String(temp,"utf-8");
								String ck = new String(check,"utf-8");
								if (pp.equals(ck))
								{
									ret = 0x00; // 读卡成功
									break;
								}	
								else
								{
									ret = recv_buf[4];
									Thread_loop(500);
								}
							} 
							catch (IOException e)
							{	e.printStackTrace();}
						}
						else
						{ ret = -2;}
					}
					catch (Exception e)
					{	e.printStackTrace();	}
				}
				else
				{
					if(size==-1)
					{	ret = -4;	// usb send 数据发送失败
					}
					else if(size==-2)
					{	ret = -5;}	
					else
					{	ret = -6;	}
				}
			}
		}
		else
		{
			ret = -3;
		}
	    
		LOG("SerchCard", "return "+ret);
		// Every value ret can take here already fits in a signed byte, so the cast leaves it
		// unchanged.
		return (byte)ret;
	
	}
	
	/**
	 * Same four-try search as SerchCard, but success also fills cardnum, which must hold at least
	 * six bytes; on failure cardnum is left untouched.
	 */
	public int SerchCard_Ex(byte[] cardnum) {
		
		byte[] contect=null;
		int ret = -1;
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
		if ((mContext != null) && (g_UsbDevice != null))
		{
			for(int ii=0;ii<4;ii++)
			{
				byte[] recv_buf = new byte[64];
				int size = 0;
				byte[] buf = make_package(CMD_SEARCHCARD, contect, 0, 0);

				// 加报头
				byte[] out_buf = hid_package_add(buf);
				
				LOG("SerchCard_Ex", "SendData "+ bytesToHexString(out_buf,0) );
				size = print_Hid_Ret(mContext, g_UsbDevice, out_buf, recv_buf);
				LOG("SerchCard_Ex", "GetData "+ bytesToHexString(recv_buf,size) + " size:"+size );
				if (size>2) // 收到数据 必须大于2个
				{	
					try
					{
						size = Hid_GetBuff(recv_buf, size);
						if (ResultChecksum(recv_buf,  size) == 0)
						{  	
							byte[] temp = new byte[3];
							temp[0]=recv_buf[0];temp[1]=recv_buf[1];temp[2]=0x0a;
							try 
							{ 
								String pp = new String(temp,"utf-8");
								String ck = new String(check,"utf-8");
								if (pp.equals(ck))
								{
									ret = 0x00;
									// cardnum receives 0x15, the four reply bytes at indices 5 to
									// 8, then 0x39.
									cardnum[0] = 0x15;		// "21"+"9"
									cardnum[1] = recv_buf[5];
									cardnum[2] = recv_buf[6];
									cardnum[3] = recv_buf[7];
									cardnum[4] = recv_buf[8];
									cardnum[5] = 0x39;
									break;
								}	
								else
								{
									ret = recv_buf[4];
									Thread_loop(500);
								}
							} 
							catch (IOException e)
							{	e.printStackTrace();}
						}
						else
						{ ret = -2;}
					}
					catch (Exception e)
					{	e.printStackTrace();	}
				}
				else
				{
					if(size==-1)
					{	ret = -4;	// usb send 数据发送失败
					}
					else if(size==-2)
					{	ret = -5;}	
					else
					{	ret = -6;	}
				}
			}
			
		}
		else
		{
			ret = -3;
		}
	    
		LOG("SerchCard_Ex", "return "+ret);
		return (byte)ret;
		
	}
		
	// 输入密码
	public int LoadPSW(int block, int passwordA, byte[] SR) {	
		// Builds its 13-byte packet by hand: header, the six bytes of SR at indices 5 to 10,
		// checksum at 11 and 12. Only SR enters the packet; block and passwordA are not read. SR
		// must hold six bytes, and a shorter array throws before any try block. It is sent once,
		// with no retry.
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
		byte[] temp = new byte[3];
		int size = 0;
		int ret = -1;
		int cmd = CMD_LOADPWD;
		int sta = 0;
		if ((mContext != null) && (g_UsbDevice != null))
		{
			byte[] contect = new byte[6+5+2];
			int len = 6;
			for(int i=0;i<len;i++)
			{
				contect[5+i]=SR[i];
			}	
		
			contect[0]=0x1b;
			contect[1]=0x10;
			contect[2]=(byte)cmd;
			contect[3]=(byte)sta;
			contect[4]=(byte)(contect.length-2);//总共多少长 -最后的校验
		
			int check_num = get_check_num(contect, contect.length-2);
			contect[contect.length-2]=(byte)((check_num&0xff00)>>8);
			contect[contect.length-1]=(byte)(check_num&0xff);
			byte[] buf=hid_package_add(contect);
			
			byte[] recv_buf = new byte[64];
			size = 0;
			LOG("LoadPSW", "SendData "+ bytesToHexString(buf,contect.length) );
			size = print_Hid_Ret(mContext, g_UsbDevice, buf, recv_buf);
			LOG("LoadPSW", "GetData "+ bytesToHexString(recv_buf,size) + " size:"+size );
			ret = 0x00;
	
			if (size>2) // 收到数据 必须大于2个
			{	
				try
				{
					size = Hid_GetBuff(recv_buf, size);
					if (ResultChecksum(recv_buf,  size) == 0)
					{	
						temp[0]=recv_buf[0];temp[1]=recv_buf[1];temp[2]=0x0a;
						try 
						{ 
							String pp = new String(temp,"utf-8");
							String ck = new String(check,"utf-8");
							if (pp.equals(ck))
							{
								ret = 0;
							}	
							else
							{	ret = recv_buf[4];	}
						} 
						catch (IOException e)
						{	e.printStackTrace(); ret = -1;}
					}
					else
					{	ret = -2;	}
				}
				catch (Exception e)
				{	e.printStackTrace(); ret = -1;	}
			}
			else
			{
				if(size==-1)
				{
					ret = -4;
				}
				else if(size==-2)
				{	ret = -5;}	
				else
				{	ret = -6;	}
			}
		}
		else
		{
			ret = -3;
		}
		
		LOG("LoadPSW", "return "+ret);
		return (byte)ret;	
	}
	// 修改密码
	public int ModifyPSW(int block, byte[] SR) {	
		// Sends one 14-byte packet with command 0x93: header, the low byte of block at index 5,
		// six key bytes from SR at 6 to 11, then the checksum; the length byte at index 4 is 12.
		// Single attempt, with the same result codes as LoadPSW.
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
		byte[] temp = new byte[3];	
		int size = 0;
		int ret = -1;		// 错误码
		int cmd = CMD_MODIFYPWD_SECTOR;
		int sta = 0;			// 状态
		byte[] contect = null;
		int check_num = 0;
		
		if ((mContext != null) && (g_UsbDevice != null))
		{
			contect = new byte[5+1+6+2];// 5字节包头 + 扇区号 + 6字节密码 + 2字节校验
			int len = 6;// 密码长度
			contect[0]=0x1b;
			contect[1]=0x10;
			contect[2]=(byte)cmd;
			contect[3]=(byte)sta;
			contect[4]=(byte)(contect.length-2);//总共多少长 -最后的校验
			
			contect[5]=(byte)block;
			for(int i=0;i<len;i++)
			{
				contect[5+1+i]=SR[i];
			}	
				
			check_num = get_check_num(contect, contect.length-2);
			contect[contect.length-2]=(byte)((check_num&0xff00)>>8);
			contect[contect.length-1]=(byte)(check_num&0xff);
	
			byte[] buf=hid_package_add(contect);		
			byte[] recv_buf = new byte[64];
			size = 0;
			ret = 0x00;
			LOG("ModifyPSW", "SendData "+ bytesToHexString(buf,contect.length) );
			size = print_Hid_Ret(mContext, g_UsbDevice, buf, recv_buf);
			LOG("ModifyPSW", "GetData "+ bytesToHexString(recv_buf,size)+" size:"+size  );
			
			if (size>2) // 收到数据 必须大于2个
			{	
				try
				{
					size = Hid_GetBuff(recv_buf, size);
					if (ResultChecksum(recv_buf,  size) == 0)
					{	
						temp[0]=recv_buf[0];temp[1]=recv_buf[1];temp[2]=0x0a;
						try 
						{ 
							String pp = new String(temp,"utf-8");
							String ck = new String(check,"utf-8");
							if (pp.equals(ck))
							{
								ret = 0;
							}	 
							else
							{	ret = recv_buf[4];	}
						} 
						catch (IOException e)
						{	e.printStackTrace(); ret = -1;}
					}
					else
					{	ret = -2;	}
				}
				catch (Exception e)
				{	e.printStackTrace(); ret = -1;	}
			}
			else
			{
				if(size==-1)
				{
					ret = -4;
				}
				else if(size==-2)
				{	ret = -5;}	
				else
				{	ret = -6;	}
			}
		}
		else
		{
			ret = -3;
		}
		
		LOG("ModifyPSW", "return "+ret);
		return (byte)ret;
		
	}
	// 读块
	public int ReadBlock(int block, int type, byte[] dat) {
		// The payload is the block number and type, each cut to one byte.
		byte[] contect = new byte[2];
		int ret = -1;		// 错误
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
		if ((mContext != null) && (g_UsbDevice != null))
		{
			contect[0] = (byte)block;
			contect[1] = (byte)type;
			byte[] buf = make_package(CMD_READCARD_BLOCK, contect, 0, 2);
			byte[] out_buf = hid_package_add(buf);
			
			// 最多尝试两次
			int rets=1;
			// rets counts attempts. It goes from 1 to 2 after the first try, followed by a 500 ms
			// pause, then from 2 to 3 and is reset to 0 after the second try. So the loop makes at
			// most two attempts with one pause between them.
			for(int ii=0;ii<2;ii++)
			{	
				if(rets!=0)
				{
					try
					{
						byte[] recv_buf = new byte[64];
						int size = 0;

						LOG("ReadBlock", "SendData " + bytesToHexString(out_buf,0));
				
						size = print_Hid_Ret(mContext, g_UsbDevice, out_buf, recv_buf);
						LOG("ReadBlock", "GetData " + bytesToHexString(recv_buf,size)+ " size:"+size );
						if (size > 2) // 收到数据 必须大于2个
						{
							size = Hid_GetBuff(recv_buf, size);
							if (ResultChecksum(recv_buf, size) == 0) 
							{
								byte[] temp = new byte[3];
								temp[0] = recv_buf[0];temp[1] = recv_buf[1];temp[2] = 0x0a;
								
								try 
								{ 
									String pp = new String(temp,"utf-8");
									String ck = new String(check,"utf-8");
									if (pp.equals(ck))
									{
										// Reply byte 3 is read as a length that counts four bytes
										// before the data, so data starts at index 4; e.g. 0x14
										// copies 16 bytes into dat, which must be large enough. A
										// value below 5 copies nothing.
										int lengt = recv_buf[3] - 4;
										for (int i = 0; i < lengt; i++)
										{	dat[i] = recv_buf[i+4];	}
										ret = 0;		// 读卡成功
										break;
									}	
									else
									{ 
										ret = recv_buf[4];
										// Status 12 stops further attempts and is returned as it
										// is.
										if(ret == 12)
										{
											break;
										}
									}
								}
								catch (IOException e)
								{	e.printStackTrace();	}
							}
							else
							{ ret = -2;	}
						}
						else
						{
							if (size == -1)
							{ ret = -4;	}
							else if (size == -2)
							{	ret = -5;	}
							else
							{	ret = -6;	}
						}
					}
					catch (Exception e)
					{	e.printStackTrace();	 }
					
					rets++;
					if(rets>2)
					{ rets=0;}
					else
					{	Thread_loop(500);	}
				}
				else
				{ ii=1;}
			}
		}
		else
		{
			ret = -3;
		}
		
		LOG("ReadBlock", "return "+ret);
		return (byte)ret;
	}	
	
	// 写块
	public int WriteBlock(int block, int type, byte[] OpData) {
		
		// The payload is block, type and 16 data bytes. A shorter OpData leaves the rest zero, and
		// a longer one is cut at 16. The packet is 25 bytes with length byte 23, and 27 bytes
		// after hid_package_add.
		byte[] contect = new byte[16+2];
		int ret = -1;		// 错误 
		int len = 16;		// 写入长度
		byte[] check = {(byte)'O',(byte)'K',(byte)'\n'};
			
		// A null OpData returns -4, the same code as a failed send, before the device is even
		// checked.
		if(OpData==null) {LOG("WriteBlock", "return "+-4);return -4;}
		
		if ((mContext != null) && (g_UsbDevice != null))
		{
			contect[0] = (byte)block;
			contect[1] = (byte)type;
			for(int i=0;(i<len)&&(i<OpData.length);i++)
			{
				contect[2+i]=OpData[i];
			}
		
			byte[] buf = make_package(CMD_WRITECARD_BLOCK, contect, 0, contect.length);
			byte[] out_buf = hid_package_add(buf);

			// 最多尝试两次
			int rets=1;
			// Same two-attempt scheme as ReadBlock: success or status 12 ends it, and any other
			// failure retries once after 500 ms.
			for(int ii=0;ii<2;ii++)
			{	
				if(rets!=0)
				{	
					try 
					{
						byte[] recv_buf = new byte[64];
						int size = 0;
						LOG("WriteBlock", "SendData "+bytesToHexString(out_buf,0));
						size = print_Hid_Ret(mContext, g_UsbDevice, out_buf, recv_buf);
						LOG("WriteBlock", "GetData "+bytesToHexString(recv_buf,size)+ " size:"+size );
						if (size>2) // 收到数据 必须大于2个
						{	
							size = Hid_GetBuff(recv_buf, size);

							if (ResultChecksum(recv_buf,  size) == 0)
							{              	
								byte[] temp = new byte[3];
								temp[0]=recv_buf[0];temp[1]=recv_buf[1];temp[2]=0x0a;
							
								try 
								{ 
									String pp = new String(temp,"utf-8");
									String ck = new String(check,"utf-8");
									if (pp.equals(ck))
									{
										ret = 0;		// 写卡成功
										break;
									}	
									else
									{
										ret = recv_buf[4];
										if(ret == 12)
										{	break;	}
									}
								} 
								catch (IOException e)
								{	e.printStackTrace();	}
							}
							else
							{	ret = -2;	}
						}
						else
						{
							if(size==-1)
							{ret = -4;}
							else if(size==-2)
							{	ret = -5;	}
							
							else
							{	ret = -6;	}
						}
					}
					catch (Exception e)
					{e.printStackTrace();	 }
					
					rets++;
					if(rets>2)
					{ rets=0;}
					else
					{	Thread_loop(500);	}
				}
				else
				{ ii=1;}
			}
		}
		else
		{
			ret = -3;
		}
		
		LOG("WriteBlock", "return "+ret);
		return (byte)ret;
	}	
	

	/**
	 * Sends command 0x87 with payload 00 64 once and does not parse the reply. It returns 0 when
	 * the exchange reported a positive byte count, the raw print_Hid_Ret value otherwise, and -1
	 * without a device.
	 */
	public int Buzzer()
	{
        byte[] contect = new byte[2];
        contect[1] = 100;
        int cmd = CMD_SOUND;
        int status = 0;
        int rt = 0;
		byte[] out_data= make_package(cmd, contect, status, contect.length);
		byte[] Outbuffer=hid_package_add(out_data);
		
		byte[] recv = new byte[64];
		
		if ((mContext != null) && (g_UsbDevice != null))
		{
			LOG("Buzzer", "SendData "+  bytesToHexString(Outbuffer,0));
			rt = print_Hid_Ret(mContext, g_UsbDevice, Outbuffer, recv);
			if(rt>0)
			{rt = 0;}
		}
		else
		{
			rt = -1;
		}
		return rt;
	}
	

	// USB 权限
	private boolean GetUsbPermission(UsbDevice dev) {

		// requestPermission only starts an asynchronous prompt, so the final hasPermission reports
		// the state at this moment. For a device not yet approved the first call returns false,
		// and a later OpenDev sees the user's answer.
		Context context = mContext;
		PendingIntent permissionIntent = null;
	    Intent intent = new Intent();
	    String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	    intent.addCategory(ACTION_USB_PERMISSION);
		intent.addCategory(Intent.ACTION_MEDIA_MOUNTED);
		intent.addCategory(Intent.ACTION_MEDIA_UNMOUNTED);
	    // The PendingIntent is what UsbManager broadcasts with the user's answer; no code here
	    // registers a receiver for it.
	    permissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		
	    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	    usbManager.hasPermission(dev);
	    if (!usbManager.hasPermission(dev))
		{
	        // 没有权限，询问用户是否授予权限
	        usbManager.requestPermission(dev, permissionIntent);
		}
		return usbManager.hasPermission(dev);
	}
	
	// 发送数据并读取应答, 成功时返回收到的字节数
	private int print_Hid_Ret(Context mContext, UsbDevice dev,byte[] out_data, byte[] ret_data) {
		// Returns the reply byte count from the read on success, -1 when the send fails, -2 when
		// the read fails, -3 when opening fails, when no HID interface exists or on an exception,
		// and 0 when out_data is null or empty.
		byte[] Outbuffer = out_data;
		byte[] inputArray = ret_data;
		byte[] USB_CONFIG = new byte[1024];
		int ret = -3;
		int errorCode = 0;
		try
		{
			UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			// 打开USB设备
			UsbDeviceConnection conn = manager.openDevice(dev);
			if (conn != null)
			{
				UsbInterface iface = null;					
				
				// 查找HID接口
				int cc = dev.getInterfaceCount();
				int index = 0;
				// Picks the first interface of class 3 (HID); its index is also the wIndex of
				// every control transfer below.
				for(index=0;index<cc;index++)
				{
					if(dev.getInterface(index).getInterfaceClass()==3)
					{	break;	}
				}
				if(index == cc)
				{ return ret; }

				iface = dev.getInterface(index);
				// 尝试获取独占权限
				try
				{
					// force=true lets Android detach any kernel driver bound to the interface
					// before claiming it.
					conn.claimInterface(iface, true);
					errorCode = 0;
				}
				catch (NullPointerException e)
				{	e.printStackTrace();	errorCode = -3;	}
				
				if ((errorCode == 0) && (Outbuffer != null) && (Outbuffer.length > 0)) 
				{
					// A GET_REPORT into a 1024-byte scratch buffer with a 10 ms timeout comes
					// before the send; its result is discarded.
					conn.controlTransfer(0xA1, 0x01, 0x0301, index, USB_CONFIG, USB_CONFIG.length, 10);
	
					Log.i("print_Hid_Ret", "printString:" + bytesToHexString(Outbuffer,Outbuffer.length) +" size:"+(Outbuffer.length));
					// 0x21 with 0x09 is the HID class SET_REPORT request; a negative result means
					// the send failed.
					errorCode = conn.controlTransfer(0x21, 0x09, 0x0301, index, Outbuffer,Outbuffer.length,1000);
					Log.i("print_Hid_Send:","" + errorCode);
					if (errorCode < 0) 
					{
						Log.e("print_Hid_Ret", "usb send fail!");
						errorCode = -1;
					}
					else if (inputArray != null) 
					{
						// 0xA1 with 0x01 is GET_REPORT; the reply fills ret_data and the returned
						// count becomes the method's result.
						errorCode = conn.controlTransfer(0xA1, 0x01, 0x0301, index,inputArray, inputArray.length, 1000);
						Log.i("print_Hid_Ret:","" + errorCode);
						// Replies whose first byte is 0x00 or 0xff are not logged here.
						if((inputArray[0]!=0x00)&&(inputArray[0]!=(byte)0xff))
						{ Log.i("print_Hid_Ret","printString_Ret:"+ bytesToHexString(inputArray,errorCode) + " size:"+(errorCode));}
						if (errorCode < 0)
						{	errorCode = -2;	}
					}
				} 
				// Closing here means no connection or interface claim is held between calls.
				conn.close();
				return errorCode;
			} 
		}
		catch (Exception e)
		{
			Log.e("print_Hid_Ret", "usb send Exception!");
		}

		return ret;
	}

    private void LOG(String fName , String msg)
    {		
			if(g_bDebugFlg==true)
			{	 Lf_rf_log.e("Longfly_RF_Hid"+"-"+fName, msg);	}
    }
    
    /**
     * Renders each byte as two lowercase hex digits, e.g. 0x0a as "0a". A num of 0 or larger than
     * the array means the whole array, and a null or empty array gives null.
     */
    private String bytesToHexString(byte[] src,int num){   
        
    	StringBuilder stringBuilder = new StringBuilder("");   
        if (src == null || src.length <= 0) {   
        return null;   
        }   
        if(num==0 || num>src.length){num = src.length;}
        for (int i = 0; i < num; i++) {   
        int v = src[i] & 0xFF;   
        String hv = Integer.toHexString(v);   
        if (hv.length() < 2) {   
            stringBuilder.append(0);   
        }   
        stringBuilder.append(hv);   
     }   
     return stringBuilder.toString();   
    }   
}
