/*
 * Wraps a card reader behind one API and forwards each operation to either an HID-backed or a
 * serial-backed implementation. The constructor scans the attached USB devices once. If it finds
 * one with vendor 0x0416 and product 0x7012, it creates only the HID backend; otherwise it creates
 * only the serial backend. Every public method then branches on the stored flag and returns the
 * chosen backend's result unchanged.
 */
package com.example.longfly_sdk_rf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

public class Longfly_RF 
{
  private Context mContext;
  /**
   * After construction exactly one of these two backends is non-null, and g_bHidFlg says which.
   */
  private Longfly_RF_Com tLongfly_RF_Com = null; 
  private Longfly_RF_Hid tLongfly_RF_Hid = null; 
  /**
   * This flag is assigned only in the constructor, so the backend choice stays fixed for the
   * object's lifetime.
   */
  private boolean g_bHidFlg = false;  //false=串口,true=HID
  
  //读卡器初始化
  public Longfly_RF(Context context) 
  {
    // The context must be stored first, because IsHidDev reads it to obtain the USB service.
    mContext = context;
    //判断是串口读卡器还是HID读卡器
    if(IsHidDev())
       g_bHidFlg = true;
    
    // Detection runs once here, so a reader attached after construction is not noticed unless a
    // new instance is created.
    if( true == g_bHidFlg )
    {
      //HID读卡器
      tLongfly_RF_Hid = new Longfly_RF_Hid(mContext);
    }
    else
    {
      //串口读卡器
      tLongfly_RF_Com = new Longfly_RF_Com(mContext);
    }
    
    return; 
  }
  
  //判断是否连接了HID读卡器(按USB厂商ID和产品ID查找)
  private boolean IsHidDev()
  {
    boolean blRecv = false;
    UsbManager musbManager;
    UsbDevice tUsbDevice;
    Iterator<?> deviceIterator;
    HashMap<String,UsbDevice> devMap;
    
    // getDeviceList returns the currently attached USB devices keyed by device name.
    musbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
    devMap = musbManager.getDeviceList();
    
    // With no USB devices attached, blRecv stays false and the caller falls back to the serial
    // reader.
    if(!(devMap.isEmpty()))
    {
      deviceIterator = (Iterator<?>)(devMap.values().iterator());
      while(deviceIterator.hasNext())
      { 
        tUsbDevice = (UsbDevice)deviceIterator.next();
        // Both IDs must match: a device with vendor 0x0416 but product 0x7013 is skipped. The loop
        // stops at the first match.
        if((tUsbDevice.getVendorId() == 0x0416)&&
          (tUsbDevice.getProductId() == 0x7012))
        {
          blRecv = true;
          break;
        }
      }
    }
    
    return (blRecv);
  }
  
  //打开设备
  //返回:0=成功,其他=失败
  public int OpenDev()
  {
    int nRet;
    // Each public method repeats this dispatch and returns the backend's status code as is.
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.OpenDev();
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.OpenDev();
    }
    
    return (nRet);
  }
  
  //关闭设备
  //返回:0=成功,其他=失败
  public int CloseDev()
  {
    int nRet;
    
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.CloseDev();
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.CloseDev();
    }
    
    return (nRet);
  }
  
  //寻卡
  //返回:0=成功,其他失败
  public int SerchCard()
  {
    int nRet;
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.SerchCard();
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.SerchCard();
    }
    
    return (nRet);
  }
  
  //寻卡
  //返回:0=成功,其他失败
  public int SerchCard_Ex(byte[] pCardID)
  {
    int nRet;
    // pCardID is handed to the backend unchanged; the buffer size it needs is decided there.
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.SerchCard_Ex(pCardID);
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.SerchCard_Ex(pCardID);
    }
    
    return (nRet);
  }
  
  //加载密码
  //输入:nPswMode(密钥类型),nBlockAddr(块地址),pKey8Byte(密码)
  //返回:0=成功,其他失败
  public int LoadPSW(int nPswMode,int nBlockAddr,byte[] pKey8Byte)
  {
    int nRet;
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.LoadPSW(nPswMode,nBlockAddr,pKey8Byte);
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.LoadPSW(nPswMode,nBlockAddr,pKey8Byte);
    }
    
    return (nRet);
  }
  
  //修改密码
  //输入:nBlockAddr(块地址),p16ByteBlock(密码块)
  //返回:0=成功,其他失败
  public int ModifyPSW(int nBlockAddr,byte[] p16ByteBlock)
  {
    int nRet;
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.ModifyPSW(nBlockAddr,p16ByteBlock);
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.ModifyPSW(nBlockAddr,p16ByteBlock);
    }
    
    return (nRet);
  }
  
  //读块
  //输入:nBlockAddr(块地址),nReadMode(读模式),pDataBuffer(输出读取的数据内容)
  //返回:0=成功,其他失败
  public int ReadBlock(int nBlockAddr,int nReadMode,byte pDataBuffer[])
  {
    int nRet;
    // pDataBuffer is passed through to the backend, which supplies the block data.
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.ReadBlock(nBlockAddr,nReadMode,pDataBuffer);
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.ReadBlock(nBlockAddr,nReadMode,pDataBuffer);
    }
    
    return (nRet);
  }
  
  //写块
  //输入:nBlockAddr(块地址),nWriteMode(写模式),p16ByteBlock(要写入的数据内容)
  //返回:0=成功,其他失败
  public int WriteBlock(int nBlockAddr,int nWriteMode,byte[] p16ByteBlock)
  {
    int nRet;
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.WriteBlock(nBlockAddr,nWriteMode,p16ByteBlock);
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.WriteBlock(nBlockAddr,nWriteMode,p16ByteBlock);
    }
    
    return (nRet);
  }
  
  //蜂鸣器
  public int Buzzer()
  {
    int nRet;
    // The buzzer result code also comes straight from whichever backend was chosen at
    // construction.
    if( true == g_bHidFlg )
    {
      //HID读卡器
      nRet = tLongfly_RF_Hid.Buzzer();
    }
    else
    {
      //串口读卡器
      nRet = tLongfly_RF_Com.Buzzer();
    }
    
    return (nRet);
  }
}
