/*
 * Static zlib compression helpers over byte arrays and streams, built on Deflater and Inflater
 * with default settings. compress produces a complete zlib stream that either decompress method
 * can read back. compressAddHexLen writes the same stream after an 8-byte length header, so those
 * 8 bytes must be removed before decompressing. Each method calls end on its Deflater or Inflater
 * to free native memory.
 */
package com.sylalin.sspos.core.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * ZLIB压缩解压缩器
 */
public abstract class ZlibUtils {

    /**
     * 压缩
     *
     * @param data byte[] 待压缩的原始字节数组
     * @return 压缩后的字节数组
     * @throws Exception 压缩中的异常
     */
    public static byte[] compress(byte[] data) throws Exception {
        byte[] output;

        Deflater compresser = new Deflater();

        compresser.reset();
        compresser.setInput(data);
        // Calling finish before the loop marks all input as given, so deflate keeps going until
        // the trailer is written and finished() turns true.
        compresser.finish();
        // Sized to the input length as a first guess; the stream grows if the output is larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            output = bos.toByteArray();
        } finally {
            bos.close();
        }
        compresser.end();
        return output;
    }

    /**
     * 压缩 并将原始数据长度 转成16进制补足8字节 加在返回数据头部
     *
     * @throws Exception 压缩中的异常
     */
    public static byte[] compressAddHexLen(byte[] data) throws Exception
    {
        byte[] output;

        Deflater compresser = new Deflater();

        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length + 8);

        try {

            // 添加头部16进制数据长度
            byte[] lenBuf = String.format("%x",data.length).getBytes();
            // The length is lowercase hex ASCII, left-aligned and padded with zero bytes rather
            // than '0' characters. For example, 300 becomes "12c" followed by five 0x00 bytes. An
            // int length never needs more than 8 hex digits.
            byte[] lenHex = new byte[8];
            System.arraycopy(lenBuf,0,lenHex,0,lenBuf.length);
            bos.write(lenHex);

            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }

            output = bos.toByteArray();
        } finally {
            bos.close();
        }

        compresser.end();
        return output;
    }

    /**
     * 压缩
     *
     * @param data byte[] 待压缩的原始字节数组
     * @param output 压缩后的字节流
     * @throws Exception 压缩中的异常
     */
    public static void compress(byte[] data, OutputStream output) throws Exception {
        Deflater deflater = new Deflater();
        DeflaterOutputStream compresser = new DeflaterOutputStream(output, deflater);
        try {
            compresser.write(data, 0, data.length);
            // finish writes the remaining data and the trailer. The caller's stream is flushed but
            // not closed, so the caller still owns it.
            compresser.finish();
            compresser.flush();
        } finally {
            // DeflaterOutputStream does not end a Deflater it was handed, so it is ended here.
            deflater.end();
        }
    }


    /**
     * 解压缩
     *
     * @param data byte[] 待解压缩的字节数组
     * @return 解压后的字节数组
     * @throws Exception 解压缩中的异常
     */
    public static byte[] decompress(byte[] data) throws Exception {
        // Expects one complete zlib stream, as compress() produces; the loop ends when that
        // stream's end is reached, and throws if the data stops before it.
        Inflater decompressor = new Inflater();

        decompressor.reset();
        decompressor.setInput(data);
        byte[] output;

        ByteArrayOutputStream output_byff = new ByteArrayOutputStream(data.length);
        try {
            byte[] read_buff = new byte[1024];
            while (!decompressor.finished()) {
                int i = decompressor.inflate(read_buff);
                // Zero output while the inflater needs more input or a preset dictionary means the
                // stream cannot go on. Without this check the loop would never end.
                if (i == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    throw new DataFormatException("Incomplete zlib data");
                }
                output_byff.write(read_buff, 0, i);
            }
            output = output_byff.toByteArray();
        } finally {
            output_byff.close();
            decompressor.end();
        }

        return output;
    }

    /**
     * 解压缩
     *
     * @param data byte[] 待解压缩的字节流
     * @return 解压后的字节数组
     * @throws Exception 解压缩中的异常
     */
    public static byte[] decompress(InputStream data) throws Exception {
        Inflater inflater = new Inflater();
        InflaterInputStream decompressor = new InflaterInputStream(data, inflater);

        ByteArrayOutputStream output_byff = new ByteArrayOutputStream(1024);
        byte[] output;

        output_byff.reset();
        byte[] buffer = new byte[1024];

        int read_len = 0;
        try {
            // InflaterInputStream returns -1 at the end of the stream, which stops the loop; the
            // input stream itself is left open for the caller.
            while ((read_len = decompressor.read(buffer, 0, buffer.length)) > 0) {
                output_byff.write(buffer, 0, read_len);
            }
            output = output_byff.toByteArray();
        } finally {
            output_byff.close();
            // Ended here because the stream does not end an Inflater it was handed.
            inflater.end();
        }

        return output;
    }
}
