/*
 * Keeps one TCP socket to a network printer. connect opens it with 20-second connect and read
 * timeouts and stores its streams; socketSend and socketReceive use those stored streams, so
 * connect must run first, and close releases the streams and then the socket.
 */
package com.sylalin.sspos.core.printer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
    private Socket socket = null;
    private InputStream in = null;
    private OutputStream out = null;

    public final int BufferSize = 1024;

    public SocketClient() {

    }

    /**
     * Returns true whenever it returns at all, because every failure, including a port string that
     * does not parse as an integer, is logged and rethrown.
     */
    public boolean connect(String strServerIP, String strServerPort) throws Exception {
        boolean result = false;
        try {
            int nServerPort = Integer.valueOf(strServerPort);
            socket = new Socket();
            socket.connect(new InetSocketAddress(strServerIP, nServerPort), 1000 * 20);
            socket.setSendBufferSize(BufferSize);
            socket.setReceiveBufferSize(BufferSize);
            socket.setSoTimeout(1000 * 20);// 超时时间
            in = socket.getInputStream();
            out = socket.getOutputStream();
            Log.v("TAG", "connected To Server!");
            result = true;
        } catch (UnknownHostException e) {
            Log.v("UnknownHostException", "connectToServer", e);
            // An unresolvable host is rethrown as a plain Exception with a readable message
            // instead of its own type.
            throw new Exception("未知的服务器主机！");
        } catch (Exception e) {
            Log.v("Exception", "connectToServer", e);
            throw e;
        }
        return result;
    }


    /**
     * Streams and socket are closed in separate try blocks, so a failure closing a stream still
     * lets the socket close; only the socket reference is reset to null.
     */
    public void close() {
        try {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            Log.v("Exception", "close", e);
        }
        Log.v("TAG", "disconnected To Server!");
    }


    public void socketSend(byte[] data) throws Exception {
        if (!socket.isConnected()) {
            throw new Exception("打印尚未连接,不能打印!");
        }
        out.write(data);
        out.flush();
    }

    /**
     * 接收服务器发回的数据
     **/
    public byte[] socketReceive() throws IOException {
        if (!socket.isConnected()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The 2-second limit counts from this moment and only applies while nothing has arrived;
        // once a byte is buffered, the first pass with nothing available ends the reply.
        long nStartTime = System.currentTimeMillis();
        while (socket.isConnected()) {
            if (in.available() == 0) {
                if (socket.isInputShutdown()) {
                    return null;
                }
                if (baos.size() > 0) {
                    Log.v("TAG", "Receive 接收完成:" + baos.size());
                    return baos.toByteArray();
                }
                if (System.currentTimeMillis() - nStartTime > 1000 * 2) {//等待2秒,超时
                    Log.v("TAG", "socketCommSend " + "通迅超时!");
                    return null;
                }
                continue;

            } else {
                // Reads only when available() is non-zero, so this read does not sit on the
                // 20-second read timeout.
                baos.write(in.read());
            }
        }
        return null;
    }


}
