// Stand-in support (not a vendor class): the one paper roll of every printer SDK stand-in in stubs/java.
// Each printer stand-in hands its text, or the ESC/POS bytes it is given, to this class. The printed text is
// appended (UTF-8) to the file named by system property "stub.printer.out" (default
// <java.io.tmpdir>/stub-printer.txt) and kept in memory, so a run or a test can read what was printed.
// QR codes, barcodes, images and cuts appear as [QR:...], [BARCODE:...], [IMAGE wxh] and [CUT] lines.
// System property "stub.printer.present" (default "true") set to "false" makes every printer stand-in
// report that no printer is there.
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class PrinterOut {
    private static final StringBuilder printed = new StringBuilder();
    private static String lastText = "";

    private PrinterOut() {
    }

    /** Whether the printer stand-ins find their printer. */
    public static boolean present() {
        return !"false".equalsIgnoreCase(System.getProperty("stub.printer.present", "true"));
    }

    public static File file() {
        return new File(System.getProperty("stub.printer.out",
                new File(System.getProperty("java.io.tmpdir"), "stub-printer.txt").getPath()));
    }

    /** Everything printed since the start or the last clear(). */
    public static synchronized String text() {
        return printed.toString();
    }

    /** The last piece of text a printer was given. */
    public static synchronized String lastText() {
        return lastText;
    }

    public static synchronized void clear() {
        printed.setLength(0);
        lastText = "";
    }

    public static synchronized void text(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        lastText = text;
        printed.append(text);
        try (OutputStream out = new FileOutputStream(file(), true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void line(String mark) {
        text(mark + "\n");
    }

    public static void image(int width, int height) {
        line("[IMAGE " + width + "x" + height + "]");
    }

    /** Prints ESC/POS bytes: their text (GBK) is kept; commands are dropped or shown as marks. */
    public static void escpos(byte[] data) {
        escpos(data, Charset.forName("GBK"));
    }

    public static synchronized void escpos(byte[] data, Charset charset) {
        if (data == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        java.io.ByteArrayOutputStream run = new java.io.ByteArrayOutputStream();
        String qrData = "";
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            if (b >= 0x20 || b == '\n' || b == '\t') {
                run.write(b);
                i++;
                continue;
            }
            out.append(new String(run.toByteArray(), charset));
            run.reset();
            if (b != 0x1b && b != 0x1d && b != 0x1c || i + 1 >= data.length) {
                i++;
                continue;
            }
            int c = data[i + 1] & 0xff;
            int at = i + 2;
            if (b == 0x1b) {
                i = at + escArgs(c);
            } else if (b == 0x1c) {
                i = at + (c == 'S' ? 2 : (c == '-' || c == 'W' || c == '!' || c == 'C') ? 1 : 0);
            } else if (c == 'V' && at < data.length) {
                int m = data[at] & 0xff;
                i = at + (m == 65 || m == 66 ? 2 : 1);
                out.append("[CUT]\n");
            } else if (c == 'k' && at < data.length) {
                int m = data[at] & 0xff;
                int start;
                int end;
                if (m <= 6) {
                    start = at + 1;
                    end = start;
                    while (end < data.length && data[end] != 0) {
                        end++;
                    }
                    i = end + 1;
                } else {
                    start = at + 2;
                    end = Math.min(data.length, start + (at + 1 < data.length ? data[at + 1] & 0xff : 0));
                    i = end;
                }
                out.append("[BARCODE:").append(new String(data, start, Math.max(0, Math.min(end, data.length) - start), charset)).append("]\n");
            } else if (c == '(' && at + 3 < data.length && data[at] == 'k') {
                int len = (data[at + 1] & 0xff) + ((data[at + 2] & 0xff) << 8);
                int fn = len >= 2 ? data[at + 4] & 0xff : 0;
                int end = Math.min(data.length, at + 3 + len);
                if (fn == 80 && len > 3) {
                    qrData = new String(data, at + 6, end - (at + 6), charset);
                } else if (fn == 81) {
                    out.append("[QR:").append(qrData).append("]\n");
                }
                i = end;
            } else if (c == 'v' && at + 5 < data.length) {
                int widthBytes = (data[at + 2] & 0xff) + ((data[at + 3] & 0xff) << 8);
                int height = (data[at + 4] & 0xff) + ((data[at + 5] & 0xff) << 8);
                i = at + 6 + widthBytes * height;
                out.append("[IMAGE ").append(widthBytes * 8).append('x').append(height).append("]\n");
            } else {
                i = at + ("!BHLWfhwaEr".indexOf(c) < 0 ? 0 : (c == 'L' || c == 'W') ? 2 : 1);
            }
        }
        out.append(new String(run.toByteArray(), charset));
        text(out.toString());
    }

    private static int escArgs(int c) {
        switch (c) {
            case '$':
            case '\\':
                return 2;
            case '@':
            case '2':
            case 'i':
            case 'm':
            case '<':
                return 0;
            default:
                return 1;
        }
    }
}
