/*
 * Base for receipt printers that turns text and commands into raw bytes and hands them to the
 * subclass's SendData. Commands are stored as comma-separated decimal byte lists, which
 * SendCommand parses. bigFontCom and outTextCom may contain a ',d,' marker that splits them into a
 * before-command and an after-command wrapped around the text. The constructor reads the line
 * width, copy count and big-font command from system parameters. Layout helpers pad by byte length
 * in encodingType, so under GB2312 a Chinese character takes two columns. Subclasses open the
 * device, send bytes, and print QR codes and bar codes.
 */
package com.sylalin.sspos.core.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.util.ExtFunc;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public abstract class PrintBase {
    protected Context mContext;

    /**
     * 编码类型
     */
    public String encodingType;
    /**
     * 初始化指令
     */
    public String initCom;
    /**
     * 大字体
     */
    public String bigFontCom = "27,33,16,d,27,33,0";
    /**
     * 输出编码格式
     */
    public String outTextCom;
    /**
     * 剪切纸指令
     */
    public String cutCom;
    /**
     * Line width counted in bytes of encodingType, not in characters; every padding helper
     * measures against it.
     */
    public int bytesOfLine;//每行字节数
    public int printCount = 1;//打印份数
    public String headTitle;//打印标题

    /**
     * Implemented by each device class to report whether output can be written.
     */
    public abstract boolean Open() throws Exception;

    /**
     * Sole path by which bytes leave this class; every command and text helper ends here.
     */
    protected abstract void SendData(byte[] buffer);


    public PrintBase(Context context) {
        this.mContext = context;
        // Any exception stops setup at that step: fields assigned after it keep their initializers
        // or stay null, for example outTextCom and cutCom if reading printInstructions fails.
        try {
            encodingType = "GB2312";
            initCom = "27,64";
            // A stored value replaces the default big-font command only when it is non-empty.
            String tmp = DbDao.getSysParam("printInstructions", "27,33,16,d,27,33,0");//大字体指令
            if (!TextUtils.isEmpty(tmp)){
                bigFontCom =tmp;
            }
            outTextCom = "d";//输出编码格式
            cutCom = "27,105";//剪切指令
            //FounPad 设备的切刀指令不同
            if (Build.BRAND.equals("FounPad") && Build.MODEL.equals("FounPad")
                    || Build.MODEL.contains("Founpad")) {
                // Taken when brand and model both equal FounPad, or when the model contains
                // Founpad, because && binds tighter than ||.
                cutCom = "29,86,66,0";
            }
            // Width comes from SelfPos_xp_prt_len, with 48 passed as the default to getSysParam.
            bytesOfLine = ExtFunc.parseInt(DbDao.getSysParam("SelfPos_xp_prt_len", "48"));
            headTitle = "欢迎光临";
            tmp = DbDao.getSysParam("printCount", "1");// 打印份数
            if (!(TextUtils.isEmpty(tmp))) {
                // Integer.parseInt throws on non-numeric text; the catch below swallows it and
                // printCount keeps its value of 1.
                printCount = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 设置初始化命令
     *
     * @return
     */
    public boolean InitPrinter() {
        return SendCommand(initCom);
    }

    /**
     * 设置打印指令,分割指令以","
     */
    private boolean SendCommand(String command) {
        try {
            // Each comma-separated token becomes one byte, so '27,105' gives {0x1B, 0x69}. The
            // (byte) cast keeps only the low 8 bits, so 256 would become 0.
            String[] tmp = command.split(",");
            byte[] buffer = new byte[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                int value = ExtFunc.parseInt(tmp[i]);
                buffer[i] = (byte) value;
            }
            Log.v("发送指令", command);
            // Any exception from parsing or from SendData is caught and reported as false instead
            // of being thrown.
            SendData(buffer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("发送指令失败", "发送打印指令失败");
            return false;
        }
    }

    /**
     * 打印标题
     *
     * @param value
     */

    public boolean PrintTitle(String value) {
        // With the default '27,33,16,d,27,33,0', '27,33,16' is sent before the centered title and
        // '27,33,0' after it, so only the title is enlarged. A command without ',d,' sends the
        // text alone. Centering still uses the normal line width, and the method returns true
        // whatever the sends return.
        String[] tmp = bigFontCom.split(",d,");
        if (tmp.length >= 2) {
            SendCommand(tmp[0]);
        }

        SendLineText(makeAlignCenter(value));
        if (tmp.length >= 2) {
            SendCommand(tmp[1]);
        }
        return true;
    }

    /**
     * 设置打印倍高
     */
    public void setPrint2Y() {
        // Sends only the part before ',d,', so enlarged printing stays on for every following line
        // until setPrint1Y sends the part after it.
        String[] tmp = bigFontCom.split(",d,");
        if (tmp.length >= 2) {
            SendCommand(tmp[0]);
        }
    }

    /**
     * 恢复普通打印
     */
    public void setPrint1Y() {
        // Counterpart of setPrint2Y; does nothing when bigFontCom has no ',d,' marker.
        String[] tmp = bigFontCom.split(",d,");
        if (tmp.length >= 2) {
            SendCommand(tmp[1]);
        }
    }

    /**
     * 打印内容居中显示
     *
     * @param value
     * @return
     */
    public boolean PrintCenterString(String value) {
        SendLineText(makeAlignCenter(value));
        return true;
    }

    /**
     * 打印一行文本
     *
     * @param text
     * @return
     */
    public boolean SendLineText(String text) {
        Log.e("打印发送内容:", text);
        try {
            // The newline is added before encoding, so each call ends exactly one printed line.
            byte[] value = (text + "\n").getBytes(encodingType);
            // An empty value or 'd' means plain output. A value containing ',d,' wraps the text
            // between its two commands, and any other value falls back to plain output.
            if (outTextCom.length() == 0 || outTextCom.equalsIgnoreCase("d")) {
                SendData(value);
            } else {
                String[] tmp = outTextCom.split(",d,");
                if (tmp.length == 2) {
                    SendCommand(tmp[0]);//先执行前面的指令
                    SendData(value);
                    SendCommand(tmp[1]);//后执行
                } else {
                    SendData(value);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("发送文本指令失败原因", e.getMessage());
            return false;
        }
    }


    /**
     * 生成文本居中序列
     *
     * @param value
     * @return
     */
    public String makeAlignCenter(String value) {
        return makeAlignCenter(bytesOfLine, value);
    }

    public String makeAlignCenter(int blen, String value) {
        StringBuilder sb = new StringBuilder(value);
        try {
            int len = blen;
            // Half the spare bytes go on the left, rounded down: a width of 48 and a 10-byte text
            // give 19 spaces. The right side is never padded, and text as wide as the line or
            // wider gets no padding.
            len = (len - value.getBytes(encodingType).length) / 2;
            while (len > 0) {
                sb.insert(0, " ");
                len--;
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.v("makeAlignCenter", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 生成文本左右对齐串,右侧全局对齐
     */
    public String makeAlignSideLeft(String leftPart, String rightPart) {
        String encoding = encodingType;

        StringBuilder sb = new StringBuilder("");
        try {

            // Spare bytes between the two parts, for example 48 - 10 - 6 = 32. When no spare byte
            // is left, zero included, the right part moves to a new line and starts at column
            // zero, because the loop adds nothing.
            int space = bytesOfLine
                    - leftPart.getBytes(encoding).length
                    - rightPart.getBytes(encoding).length;
            if (space > 0) {
                sb.append(rightPart);
            } else {
                sb.append("\n" + rightPart);//文本超长,另起一行显示右侧内容
            }
            while (space > 0) {
                sb.insert(0, " ");
                space--;
            }
            sb.insert(0, leftPart);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("makeAlignSideLeft", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 打印分割线
     */
    public String makeListLine() {
        StringBuilder sb = new StringBuilder("");
        // One dash per byte, so the rule spans exactly the line width.
        int spaceNum = bytesOfLine;
        while (spaceNum > 0) {
            sb.insert(0, "-");
            spaceNum--;
        }
        return sb.toString();
    }

    /**
     * 生成全部为空格的文本
     *
     * @param spaceNum 字节数
     * @return
     */
    public String GetSpaceWithNum(int spaceNum) {
        StringBuilder sb = new StringBuilder("");
        int len = spaceNum;
        // Capped at the line width; a zero or negative count gives an empty string.
        if (len > bytesOfLine) {
            len = bytesOfLine;
        }
        while (len > 0) {
            sb.append(" ");
            len--;
        }
        return sb.toString();
    }

    /**
     * 按小数位数生成数字串
     *
     * @param value        数值
     * @param ignoreAppend 忽略0补齐
     * @return
     */
    public String GetNumberString(double value, boolean ignoreAppend) {
        // When ignoreAppend is set, the two-decimal text picks the final pattern: 3.00 gives '3',
        // 3.50 gives '3.5', and 3.25 stays '3.25'.
        DecimalFormat df = new DecimalFormat("###0.00");
        String tmp = df.format(value);
        if (ignoreAppend) {
            if (tmp.endsWith(".00")) {
                df.applyPattern("###0");
            } else if (tmp.endsWith("0")) {
                df.applyPattern("###0.0");
            } else {
                df.applyPattern("###0.00");
            }
        }
        return df.format(value);
    }

    /**
     * 生成文本居右对齐串
     *
     * @param value
     * @return
     */
    public String makeAlignRight(String value) {
        StringBuilder sb = new StringBuilder(value);
        try {
            int len = bytesOfLine;
            // Pads on the left to fill the line, so 48 - 8 gives 40 spaces. Text at or beyond the
            // width is returned unchanged.
            len = len - value.getBytes(encodingType).length;
            while (len > 0) {
                sb.insert(0, " ");
                len--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 打印内容左对齐显示
     *
     * @param value
     * @return
     */
    public boolean PrintLeftString(String value) {
        SendLineText(value);
        return true;
    }

    /**
     * 生成一定长度的字符串
     *
     * @param value
     * @param spaceNum
     * @return
     */
    public String GetStringWithChar(String value, int spaceNum) {
        // Repeats value spaceNum times with no width cap, unlike GetSpaceWithNum, so ('-', 3)
        // gives '---'.
        StringBuilder sb = new StringBuilder("");
        int len = spaceNum;
        while (len > 0) {
            sb.append(value);
            len--;
        }
        return sb.toString();
    }

    /**
     * 剪切纸
     *
     * @return
     */
    public boolean PrintCut() {
        // Sends nothing when cutCom is null or empty, yet still returns true.
        if (cutCom != null && !cutCom.equalsIgnoreCase("")) {
            SendCommand(cutCom);
        }
        return true;
    }

    /**
     * 打印一根分割线
     *
     * @return
     */
    public boolean PrintOneLine() {
        PrintLeftString(makeListLine());
        return true;
    }

    /**
     * 打印左右文本
     *
     * @param leftText
     * @param rightText
     * @return
     */
    protected boolean Print2LeftString(String leftText, String rightText) {
        SendLineText(make2AlignSideLeft(leftText, rightText));
        return true;
    }


    /**
     * 生成文本左右对齐串
     *
     * @param leftPart
     * @param rightPart
     * @return
     */
    protected String make2AlignSideLeft(String leftPart, String rightPart) {
        StringBuilder sb = new StringBuilder("");
        try {
            // The right part always starts at half the line: a width of 48 and a 6-byte left part
            // give 24 - 6 = 18 spaces. A left part of half the width or more gets no gap at all.
            int space = bytesOfLine / 2 - leftPart.getBytes(encodingType).length;
            sb.append(rightPart);
            while (space > 0) {
                sb.insert(0, " ");
                space--;
            }
            sb.insert(0, leftPart);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 生成全是空格的文本
     *
     * @param spaceNum
     * @return
     */
    protected String getSpaceWithNum(int spaceNum) {
        // Behaves the same as GetSpaceWithNum. The column builder below uses this one, so negative
        // counts yield empty padding.
        StringBuilder sb = new StringBuilder("");
        int len = spaceNum;
        if (len > bytesOfLine) {
            len = bytesOfLine;
        }
        while (len > 0) {
            sb.append(" ");
            len--;
        }
        return sb.toString();
    }

    /**
     * 生成一行数据
     *
     * @param texts   每列的取值文本
     * @param aligns  每列的对齐方式
     * @param lengths 每列的长度
     * @return
     */
    protected String makeListItemGeneral(String[] texts, String[] aligns,
                                         int[] lengths) {
        String encoding = encodingType;
        StringBuilder sb = new StringBuilder("");
        try {
            // aligns and lengths must be at least as long as texts; otherwise the exception is
            // caught and the row built so far is returned. Columns with a length of zero or less
            // are skipped.
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                String alignType = aligns[i];
                int curLength = lengths[i];
                if (curLength <= 0) {
                    continue;
                }
                //对齐方式,默认为右对齐
                if (alignType.equalsIgnoreCase("L")) {
                    //左对齐
                    int space = curLength - text.getBytes(encoding).length;
                    if (space < 0) {
                        String tmp = text;
                        // Shortens the text one character at a time until its encoded bytes fit,
                        // so a two-byte character crossing the edge is dropped. For example, a
                        // width of 5 and '中文字' (6 bytes) keep '中文' (4 bytes) plus one space.
                        int len = text.length();
                        while (len > 0) {
                            tmp = text.substring(0, len);
                            if ((curLength - tmp.getBytes(encoding).length) < 0) {
                                len--;
                                continue;
                            } else {
                                break;
                            }
                        }
                        space = curLength - tmp.getBytes(encoding).length;
                        sb.append(tmp).append(getSpaceWithNum(space));
                    } else {
                        sb.append(text).append(getSpaceWithNum(space));
                    }
                } else if (alignType.equalsIgnoreCase("C")) {
                    //居中
                    int space = (curLength - text.getBytes(encoding).length) / 2;
                    if (space >= 0) {
                        sb.append(getSpaceWithNum(space)).append(text).append(
                                getSpaceWithNum(space));
                        if ((curLength - text.getBytes(encoding).length) % 2 == 1) {
                            //长度不足时在末尾补空格
                            sb.append(" ");
                        }
                    } else {
                        // A text that is too wide is kept whole and overflows into later columns,
                        // since a negative count gives no spaces. A text only one byte too wide
                        // truncates to 0 and takes the branch above, also unpadded.
                        sb.append(text).append(getSpaceWithNum(space));
                    }
                } else {
                    //右对齐
                    int space = curLength - text.getBytes(encoding).length;
                    // Longer text is not cut and shifts later columns to the right.
                    sb.append(getSpaceWithNum(space)).append(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 生成指定条码的序列代码
     *
     * @param content
     * @param codeType  0-Code 128,1-EAN13,2-EAN8,3-UPC-A,4-UPC-E,5-39 码,6-25 码 7-ITF 码,8-special code128
     * @param barHeight 条码高度
     * @param wide      2-6
     * @param textPos   0,1,2,3
     * @return
     */
    public static byte[] GetBarCodeBytes(String content, int codeType, int barHeight, int wide,
                                         int textPos) {
        // An unknown type yields only a line feed. An out-of-range width, text position or height
        // falls back to 2, 0 or 0xA2 (162) respectively.
        if (codeType < 0 || codeType > 8) return new byte[]{0x0A};
        if (wide < 2 || wide > 6) {
            wide = 2;
        }
        if (textPos < 0 || textPos > 3) {
            textPos = 0;
        }
        if (barHeight < 1 || barHeight > 255) {
            barHeight = 0xA2;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            byte[] setLine = new byte[]{0x1D, 0x66, 0x01};
            output.write(setLine);            //条码文本字体
            byte[] setTextPostion = new byte[]{0x1D, 0x48, (byte) textPos};
            output.write(setTextPostion); // 条码文本打印位置
            byte[] setWide = new byte[]{0x1D, 0x77, (byte) wide};
            output.write(setWide);// 条码打印宽度
            byte[] setHeight = new byte[]{0x1D, 0x68, (byte) barHeight};
            output.write(setHeight);
            output.write(0x0A);
            // Encoded with the platform default charset, not encodingType. The length bytes below
            // count these bytes and wrap past 255 through the cast.
            byte[] contentBytes = content.getBytes();
            byte[] barBytes;
            if (codeType == 8) {
                // Type 8 declares the content length plus 2, because the two bytes '{' and 'B' are
                // sent ahead of the content.
                byte[] setTcontent = new byte[]{0x1D, 0x6B, 0x49, (byte) (contentBytes.length + 2), '{', 'B'};
                output.write(setTcontent);
            } else {
                // Types 0 to 7 select 0x41 plus the type, so 0 gives 0x41 and 7 gives 0x48.
                barBytes = new byte[]{0x1D, 0x6B, (byte) (codeType + 0x41), (byte) contentBytes.length};
                output.write(barBytes);
            }
            output.write(contentBytes);
            output.write(0x0A);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return output.toByteArray();
    }

    /**
     * Does nothing here; SerialPortPrinter overrides it to release its port.
     */
    public void Close() {

    }


    /**
     * @return 返回打印机当前的状态
     */
    public long getPrinterStatus() {
        return 0;
    }

    /**
     * 打印二维码
     *
     * @param content 二维码内容
     */
    protected abstract void PrintQrCode(String content);

    /**
     * 打印条形码
     *
     * @param content 条码内容
     */
    protected abstract void PrintBarCode(String content);

    /**
     * 打印二维码图片
     *
     * @param bitmap 二维码图片
     */
    public abstract void printQrCode(Bitmap bitmap);

}
