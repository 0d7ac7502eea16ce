/*
 * Drives a USB serial bag dispenser. initGWDUsb finds the matching device, opens it at 9600 baud,
 * starts a background reader and sends an init command, and GWD sends fixed hex commands for sold
 * items. Received bytes go from the reader thread to the main thread, where parseData cuts them
 * into 9-byte frames that start with AA BB. parseDatas then logs each frame and shows a dialog
 * when a bag jam or empty stock is reported. The port is static and shared, while isConnect, the
 * reader and the receive buffer belong to one instance. onStop releases all of it and clears the
 * singleton.
 */
package com.sylalin.ssposult.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.Collections2;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.HexDump;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.sylalin.sspos.core.dao.ItemInfo;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.Log;
import com.sylalin.ssposult.ByteUtil;
import com.sylalin.ssposult.fragment.SylalinAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GWDUsbUtil {

	/** GWD购物筐 */
	private Activity activity;
	/**
	 * Static, so it outlives a new instance; onStop closes it, and that instance drops sends until
	 * initGWDUsb sets its own isConnect.
	 */
	private static UsbSerialPort sPort;
	/**
	 * Once an instance exists, getInstance ignores its activity argument, so the first caller's
	 * activity is kept until onStop clears the instance.
	 */
	private static GWDUsbUtil instance;

	/**
	 * A single thread runs one reader at a time, and later tasks wait behind it, so the old reader
	 * must be stopped before a new one is submitted.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private SerialInputOutputManager mSerialIoManager;

	/** 主板是否连接成功 */
	private boolean isConnect = false;// GWD购物筐

	private boolean flag_mode = false;
	/**
	 * Holds received bytes not yet consumed, including a partial frame carried over to the next
	 * chunk.
	 */
	private List<Byte> finalBuffer = new ArrayList<>();

	// SerialInputOutputManager 所需要的 Listener
	private final SerialInputOutputManager.Listener mSerialInputOutputListener = new SerialInputOutputManager.Listener() {

		@Override
		public void onRunError(Exception e) {
			e.printStackTrace();
		}

		@Override
		public void onNewData(final byte[] data) {
			// onNewData runs on the reader thread; posting to the main looper keeps parsing, the
			// buffer and the dialogs on the UI thread.
			new Handler(Looper.getMainLooper()).post(() -> updateReceivedData(data));
		}
	};

	public static GWDUsbUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new GWDUsbUtil(activity);
		}
		return instance;
	}

	public GWDUsbUtil() {

	}

	public GWDUsbUtil(Activity activity) {
		this.activity = activity;
	}

	// 按售出商品出袋
	public void GWD(ArrayList<SaleFlow> saleFlows) {
		// This only checks that a port was found; sendPortData still drops the command while
		// isConnect is false.
		if (sPort != null) {
			ArrayList<ItemInfo> itemInfos = DbDao.getItemInfos();
			if (itemInfos != null) {
				if (itemInfos.size() >= 1) {
					// Collections2.filter gives a view whose size() counts matching flows, so any
					// number of matches sends the command once.
					Collection<SaleFlow> flows = Collections2.filter(saleFlows, saleFlow -> saleFlow.item_no.equalsIgnoreCase(itemInfos.get(0).item_no));
					if (flows.size() > 0) {
						sendPortData("aabb090501010000ff");
					}
				}
				// Checked independently of the first item, so when both items were sold both
				// commands go out; with one stored item only the first can be sent.
				if (itemInfos.size() >= 2) {
					Collection<SaleFlow> flows = Collections2.filter(saleFlows, saleFlow -> saleFlow.item_no.equalsIgnoreCase(itemInfos.get(1).item_no));
					if (flows.size() > 0) {
						sendPortData("aabb090502010000ff");
					}
				}
			}
		}
	}

	/**
	 * 重新初始化GWD购物筐
	 */
	public void initGWDUsb() {
		if (activity == null)
			return;
		UsbManager manager = null;
		try {
			manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
			List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
			for (UsbSerialDriver usbSerialDriver : availableDrivers) {
				// The break statements below leave only the port loop, so scanning continues over
				// any other driver with the same ids.
				if (usbSerialDriver.getDevice().getVendorId() == 0x0403   //vendor_id=1027
						&& usbSerialDriver.getDevice().getProductId() == 0x6001) {  //product_id=24577
					for (UsbSerialPort port : usbSerialDriver.getPorts()) {
						UsbDeviceConnection connection = manager.openDevice(port.getDriver().getDevice());
						// openDevice returns null when the device cannot be opened (for example,
						// without USB permission); the next port is then tried.
						if (connection != null) {
							sPort = port;
							try {
								sPort.open(connection);
								sPort.setParameters(9600, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
								// isConnect must be true before the init command below, or
								// sendPortData would drop it.
								isConnect = true;
								onDeviceStateChange();
								// 主板初始化
								sendPortData("AABB090B55000000FF");
								break;
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopIoManager() {
		if (mSerialIoManager != null) {
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	private void startIoManager() {
		if (sPort != null) {
			mSerialIoManager = new SerialInputOutputManager(sPort, mSerialInputOutputListener);
			mExecutor.submit(mSerialIoManager);
		}
	}

	/**
	 * Restarts the reader on the current sPort; stopping first frees the single executor thread
	 * for the new reader.
	 */
	private void onDeviceStateChange() {
		stopIoManager();
		startIoManager();
	}

	private void updateReceivedData(byte[] data) {
		parseData(data);
	}

	// 主板发送数据
	private void sendPortData(String sendStr) {
		try {
			if (isConnect) {
				byte[] dataToSend = HexDump.hexStringToByteArray(sendStr);
				// Writes with a 1000 ms timeout; an IOException is only printed, and the caller is
				// not told.
				sPort.write(dataToSend, 1000);
			} else {
				Log.debug("串口未打开");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ================下面是解说GWD购物筐数据=================== //
	private synchronized void parseData(byte[] byteArray) {
		try {
			finalBuffer.addAll(ByteUtil.arrayToList(byteArray));
			try {
				// Example: with a buffer of 0x11, AA, BB and 9 more bytes, the 0x11 is dropped,
				// one 9-byte frame is parsed, and 2 bytes wait for the next chunk.
				while (finalBuffer.size() >= 9) {
					if (finalBuffer.get(0) == (byte) 0xAA && finalBuffer.get(1) == (byte) 0xBB) {
						byte[] contentByte = new byte[9];
						byte[] bytes = ByteUtil.listToArray(finalBuffer);
						System.arraycopy(bytes, 0, contentByte, 0, contentByte.length);
						//开始解析
						parseDatas(contentByte);
						System.out.println("************ onDataReceived " + ByteUtil.BinaryToHexString(contentByte));
						// The tail is copied into a new list so the parsed frame's bytes are
						// released and not kept through a subList view.
						finalBuffer = new ArrayList<>(finalBuffer.subList(9, finalBuffer.size()));
					} else {
						// 丢弃帧头之前的无效字节
						finalBuffer.remove(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void parseDatas(byte[] contentByte) {
		if (activity == null)
			return;
		StringBuffer sb = new StringBuffer();
		byte[] data = new byte[5];
		// Bytes 3 to 7 of the frame form the payload; data[0] selects the message type and the
		// next bytes are its fields.
		System.arraycopy(contentByte, 3, data, 0, data.length);
		sb.append("原数据：" + ByteUtil.BinaryToHexString(data));
		sb.append("  [解析]  ");

		// Unknown types fall to default and are only logged; types 0x01 and 0x02 share the same
		// bag-bin status handling.
		switch (data[0]) {
			case 0x01:
			case 0x02:
				sb.append("袋仓");
				if (ByteUtil.formatHexString(data[1]).equals("00")) {
					sb.append("1:" + "有购物袋");
				} else {
					sb.append("1:" + "无购物袋");
				}
				sb.append(" " + "袋仓");
				if (ByteUtil.formatHexString(data[2]).equals("00")) {
					sb.append("2:" + "有购物袋");
				} else {
					sb.append("2:" + "无购物袋");
				}
				break;
			case 0x03:
				sb.append("开关门状态：");
				if (ByteUtil.formatHexString(data[1]).equals("00")) {
					sb.append("1:" + "开门");
				} else {
					sb.append("1:" + "关门");
				}
				if (ByteUtil.formatHexString(data[2]).equals("00")) {
					sb.append("2:" + "开门");
				} else {
					sb.append("2:" + "关门");
				}
				break;
			case 0x06:
				sb.append("出袋结果：");
				if (ByteUtil.formatHexString(data[1]).equals("01")) {
					sb.append("袋仓1");
				} else {
					sb.append("袋仓2");
				}
				sb.append("发出" + ByteUtil.formatHexString(data[2]) + "个袋子正常");
				// A set jam or empty flag both logs and shows a dialog on the current activity,
				// which is why parseDatas returns early when activity is null.
				if (ByteUtil.formatHexString(data[3]).equals("01")) {
					sb.append("--堵袋");
					SylalinAlertDialog.show(activity, "购物袋机器堵住了，出袋失败，请联系店员", null);
				}
				if (ByteUtil.formatHexString(data[4]).equals("01")) {
					sb.append("--缺袋");
					SylalinAlertDialog.show(activity, "购物袋已经没有了，出袋失败，请联系店员", null);
				}
				break;

			case 0x0c:
				if (ByteUtil.formatHexString(data[1]).equals("01")) {
					sb.append("成功");
				} else {
					sb.append("失败");
				}
				break;
			case 0x0d:
				if (ByteUtil.formatHexString(data[1]).equals("01")) {
					sb.append("袋仓1");
				} else {
					sb.append("袋仓2");
				}
				if (ByteUtil.formatHexString(data[2]).equals("00")) {
					sb.append("开始出袋");
				} else {
					sb.append("完成出袋");
				}

				break;

			case 0x0e:
				if (ByteUtil.formatHexString(data[1]).equals("01")) {
					sb.append("袋仓1开门");
				} else {
					sb.append("袋仓2开门");
				}
				break;

			case 0x0f:

				if (ByteUtil.formatHexString(data[1]).equals("01")) {
					sb.append("袋仓1关门");
				} else {
					sb.append("袋仓2关门");
				}
				break;

			default:
				sb.append("未正常解析");
				break;
		}
		// Each frame produces one debug log line, whatever its type.
		Log.debug(sb.append("\r\n\n").toString());
	}

	/**
	 * Stops the reader and closes the port, and incoming frames are no longer parsed once
	 * activity is null.
	 */
	public void onStop() {
		stopIoManager();
		// An executor that has been shut down takes no new reader; clearing instance below makes
		// getInstance build a new object with a fresh executor.
		mExecutor.shutdown();
		if (sPort != null) {
			try {
				sPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isConnect = false;
		activity = null;
		instance = null;
	}
}
