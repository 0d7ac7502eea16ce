/*
 * Static helpers for the POS core: lenient text-to-number parsing that yields 0 on bad input,
 * BigDecimal-based rounding and formatting of money and quantities, date parsing and comparison,
 * soft-keyboard and full-screen view control, and bitmap capture, scaling and storage at the
 * external storage root. It also exposes feature flags read from system parameters through DbDao.
 * No state is kept between calls; each method builds its own formatters and reads parameters
 * fresh. setSaleMoney ties these together: it checks the productVersion-driven flags, multiplies
 * price by quantity, and picks round or roundDown to set sale_money.
 */
package com.sylalin.sspos.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sylalin.sspos.core.common.BillNoUtil;
import com.sylalin.sspos.core.common.Constant;
import com.sylalin.sspos.core.common.GCFunc;
import com.sylalin.sspos.core.dao.Payment;
import com.sylalin.sspos.core.dao.SaleFlow;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields.
 */
public class ExtFunc {
    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, so a real 0 and a parse
     * failure look the same to callers; for example, "12a" prints a stack trace and gives 0.
     */
    public static int parseInt(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Same contract as parseInt over the long range: null, empty or malformed text gives 0 after
     * the stack trace is printed.
     */
    public static long parseLong(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Accepts anything Double.parseDouble does, such as "1e3" or "NaN"; null, empty or malformed
     * text gives 0.0.
     */
    public static double parseDouble(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Double.parseDouble(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0.0;
    }

    public static int random3Num() {
        // nextInt(900) yields 0..899, so adding 100 gives a three-digit value in 100..999
        // inclusive.
        return (new Random().nextInt(900) + 100);
    }

    public static double multiply(double v1, double v2, int scale) {
        // Going through Double.toString gives BigDecimal the shortest decimal form of each double,
        // so multiply(1.005, 1, 2) works on 1.005 exactly and rounds half-up to 1.01 instead of
        // using the binary value just below 1.005.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double round(double value, int scale) {
        // Rounds half-up on the decimal string of value, so round(2.345, 2) gives 2.35 even though
        // the binary double lies slightly below 2.345.
        BigDecimal b1 = new BigDecimal(Double.toString(value));

        double amt = b1.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        // A nonzero input that rounds to 0, such as 0.00002 at scale 2, is written to the database
        // log before 0 is returned.
        if (amt == 0 && value != 0) {
            // 四舍五入 value ： 0.00002
            DbLog.writeLog("四舍五入", "round", "value：" + value + " amt :" + amt + " scale : " + scale);
        }

        return amt;
    }

    public static double roundDown(double value, int scale) {
        try {
            // ROUND_DOWN truncates toward zero, so 2.349 at scale 2 gives 2.34 and -2.349 gives
            // -2.34; NaN or infinite input makes the BigDecimal constructor throw, which is caught
            // and gives 0.0.
            BigDecimal b1 = new BigDecimal(Double.toString(value));
            return b1.setScale(scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0.0;
        }
    }

    public static String formatDoubleValue(double value) {
        double damt = round(value, 2);
        // "0.##" drops trailing zeros, so 2.50 becomes "2.5" and 3.0 becomes "3". The value is
        // already half-up rounded, so the format does not round again.
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(damt);
    }

    /**
     * @param value value
     * @return 保留4位小数
     */
    public static String formatDoubleValue4(double value) {
        // Rounds half-up to 4 places first, then "0.####" drops trailing zeros, so 1.23456 prints
        // as "1.2346" and 2.5 prints as "2.5".
        double damt = round(value, 4);
        DecimalFormat df = new DecimalFormat("0.####");
        return df.format(damt);
    }

    /**
     * @param value    value
     * @param decimals decimals
     * @return 保留多位小数
     */
    public static String formatDoubleValueN(double value, int decimals) {
        try {
            // The pattern gets exactly decimals zeros after the point, so decimals 3 builds
            // "0.000" and 1.5 prints "1.500"; DecimalFormat rounds with its default HALF_EVEN
            // mode, not half-up like the helpers above, and a negative count makes nCopies throw,
            // so the plain double text is returned.
            String str = "0." + String.join("", Collections.nCopies(decimals, "0"));
            DecimalFormat df = new DecimalFormat(str);
            return df.format(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            return value + "";
        }
    }

    public static String formatDoubleValueEx(double value) {
        // Always shows two decimals, for example 3 prints "3.00".
        double damt = round(value, 2);
        DecimalFormat df = new DecimalFormat("0.00");
        String string = df.format(damt);
        // If formatting still yields "0.00" for a nonzero rounded value, the case is logged and
        // the plain double text is returned instead.
        if (string.equalsIgnoreCase("0.00") && damt != 0) {
            DbLog.writeLog("formatDoubleValueEx", "", "value：" + damt + " amt :" + string);
            string = damt + "";
        }
        return string;
    }

    public static String getDateStr(Date dtDate, String sDateFmt) {
        // A new SimpleDateFormat with the default locale is built on each call, so no formatter is
        // shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(sDateFmt);
        return formatter.format(dtDate);
    }

    public static boolean isWithin45Minutes(String paytime, String getPaytime) {
        // Both strings must match "yyyy-MM-dd HH:mm:ss"; argument order does not matter because
        // the absolute difference is used, and exactly 45 minutes (2,700,000 ms) counts as within.
        // Unparseable input gives false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            Date date1 = dateFormat.parse(paytime);
            Date date2 = dateFormat.parse(getPaytime);
            long diffInMillis = Math.abs(date1.getTime() - date2.getTime());
            return diffInMillis <= 45 * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        // A null view is ignored; the keyboard is hidden using the view's application window
        // token, and only while the input method reports active.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public static void showKeyboard(final View view) {

        if (view == null) { return; }
        // Focus and showSoftInput run 200 ms later on a Handler created for the calling thread's
        // Looper, so the caller must be on a thread that has one, such as the UI thread;
        // SHOW_FORCED asks the input method to show even without an explicit user request.
        new Handler().postDelayed(() -> {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    public static void disableShowSoftInput(EditText v) {
        if (v == null) {
            return;
        }
        // Tries two method names by reflection, each in its own try block, so failure of the first
        // does not skip the second; both get false so that focusing the field does not raise the
        // keyboard. Only the first failure is printed.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(v, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(v, false);
        } catch (Exception ignored) {
        }

    }

    public static Bitmap loadBitmapFromView(View view) {
        // Renders the view at its current size into an ARGB_8888 bitmap; a view that has not been
        // laid out has zero size, and Bitmap.createBitmap throws for zero width or height.
        final int w = view.getWidth();
        final int h = view.getHeight();
        final Bitmap.Config config = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);  //这里必须要设置，否则会是黑色
        // Laying out at (0,0) makes drawing start at the bitmap's top-left corner regardless of
        // where the view sits in its parent.
        view.layout(0, 0, w, h);
        view.draw(canvas);

        return bitmap;
    }

    public static void saveFileToDataDir(String fileName, byte[] content) {
        try {
            // Replaces any file of that name at the external storage root; "rwd" mode makes each
            // content write reach the storage device synchronously. IOExceptions are only printed,
            // so the caller gets no failure signal.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmapToDataDir(String fileName, Bitmap bitmap) {
        try {
            // Writes the bitmap as PNG at the external storage root, replacing any earlier file;
            // the quality argument 100 has no effect on lossless PNG.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Bitmap readBitmapFromDataDir(String fileName) {
        try {
            // Reads back by name a file written by the save helpers above;
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        try {
            // Fits origin inside newWidth x newHeight while keeping the aspect ratio: the larger
            // shrink ratio is applied to both axes. For example, 800x600 into 400x400 gives ratios
            // 2.0 and 1.5; both become 2.0, and the result is 400x300.
            int height = origin.getHeight();
            int width = origin.getWidth();
            // Past this check at least one ratio is 1 or more, so the image is only ever shrunk or
            // kept at its size, never enlarged.
            if (width < newWidth && height < newHeight) {
                return origin;
            }

            double scaleX, scaleY;
            scaleX = ((double) width) / ((double) newWidth);
            scaleY = ((double) height) / ((double) newHeight);
            if (scaleX > scaleY) {
                scaleY = scaleX;
            } else {
                scaleX = scaleY;
            }
            Matrix matrix = new Matrix();
            matrix.postScale((float) (1 / scaleX), (float) (1 / scaleY)); // 长和宽放大缩小的比例
            // Passing filter true smooths the scaled pixels; any exception, such as one from a
            // null origin, is printed and null is returned.
            return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static void setStickFullScreen(View decorView) {
        // Applies only on API 24 and above or on the three listed device models. The flags hide
        // the status and navigation bars and lay content out behind them, and IMMERSIVE_STICKY
        // lets bars that are swiped in hide again on their own.
        if ((Build.VERSION.SDK_INT >= 24) || Build.MODEL.equalsIgnoreCase("RK3288_ZKYT") || Build.MODEL.equalsIgnoreCase("K1-MY") || Build.MODEL.equalsIgnoreCase("K1")) {
            try {
                int uiOptions = decorView.getSystemUiVisibility();

                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                decorView.setSystemUiVisibility(uiOptions);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    public static String setEmptyIfNull(String value) {
        if (null == value) {
            return "";
        }
        return value;
    }

    public static String getAppVersion(Context context) {
        // Returns the versionName of the running package, or a fixed unknown-version text when the
        // package lookup fails.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "未知版本号";
        }
    }

    public static String getAppVersionCode(Context context) {
        // Returns versionCode as text; codes longer than 6 digits are cut to their first six and
        // prefixed with "20", so 2405201 becomes "20240520".
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String ver = info.versionCode + "";
            if (ver.length() > 6) {
                ver = "20" + ver.substring(0, 6);
            }

            return ver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "未知版本号";
        }
    }

    public static String MD5(String str) {
        // Hashes the string's bytes in the platform default charset and renders each of the 16
        // digest bytes as two uppercase hex digits, giving 32 characters; null or empty input
        // returns "" without hashing.
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String f = "%02X";
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "FF" instead of the sign-extended "FFFFFFFF".
                result.append(String.format(f, b & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String flatStrCenter2Start(String str) {
        // Keeps the length and replaces a middle run with '*'. For example, "12345678901" (length
        // 11) masks indexes 3..6 to give "123****8901", "abcdef" masks 2..4 to give "ab***f", and
        // "ab" masks index 1 to give "a*".
        if (!TextUtils.isEmpty(str)) {
            int startPos, endPos;

            StringBuilder builder = new StringBuilder();
            // 按长度决定中间打星的区间 [endPos, startPos]
            if (str.length() > 7) {
                endPos = 3;
                startPos = 6;
            } else if (str.length() > 5) {
                startPos = 4;
                endPos = 2;
            } else if (str.length() > 3) {
                startPos = 2;
                endPos = 1;
            } else if (str.length() > 1) {
                startPos = 1;
                endPos = 1;
            } else {
                // A single character gets a range that starts past its end, so it is returned
                // unmasked.
                startPos = str.length();
                endPos = str.length();
            }

            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (i >= endPos && i <= startPos) {
                    builder.append('*');

                } else {
                    builder.append(ch);
                }
            }
            return builder.toString();
        }
        // Null becomes "" and "" stays "", so the method never returns null.
        return setEmptyIfNull(str);
    }

    public static String flatStrCenter2Start1(String str) {
        // Delegates unchanged to flatStrCenter2Start.
        return flatStrCenter2Start(str);
    }

    public static boolean isHp(Context context) {
        // True when the display width is at least its height, so a square screen counts as
        // landscape.
        if (context.getResources().getDisplayMetrics().widthPixels >= context.getResources().getDisplayMetrics().heightPixels) {
            return true;
        }

        return false;
    }

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, for example
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float dpValue) {
        // Same rounding as dip2px, but uses scaledDensity, which includes the user's font-size
        // setting.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    public static Date ConverToDate(String strDate) {
        // Chooses "-" or "/" separators from the input; inputs longer than 10 characters get
        // HH:mm:ss appended directly to the date pattern. A parse failure returns the current time
        // rather than null.
        String pattern = "yyyy-MM-dd";
        if (strDate.contains("-") == false) {
            pattern = "yyyy/MM/dd";
        }

        SimpleDateFormat format = null;
        if (strDate.length() > 10) {
            pattern = pattern.concat("HH:mm:ss");
            format = new SimpleDateFormat(pattern);
        } else {
            format = new SimpleDateFormat(pattern);
        }

        try {
            return format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    /**
     * validate of China mobile phone number
     *
     * @param mobileNums mobileNums
     * @return boolean
     */
    public static boolean isMobileNO(String mobileNums) {

        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        }
        // Matches the whole string: one of the listed prefixes such as 13, one character from that
        // prefix's bracket class, then exactly eight digits, so accepted input is 11 characters
        // long.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[1,2,3,8,9]))\\d{8}$";
        return mobileNums.matches(telRegex);

    }

    public static boolean isNumber(String str) {
        // Only ASCII digits 0-9 pass, with no sign, point or spaces; the empty check runs first
        // because "[0-9]*" alone would match "".
        if (TextUtils.isEmpty(str)) return false;

        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 是否启用一卡通收单
     *
     * @return true 是否启用一卡通收单
     */
    public static boolean isOneCardVip() {
        // All three must hold: productVersion (default "5") is 5, 20 or 24, a payment with code
        // OCT exists, and Oct_Status is "1"; all three lookups run before the test.
        String ProductVersion = DbDao.getSysParam("productVersion", "5");
        Payment exist = DbDao.getPayment("OCT");

        final String OctStatus = DbDao.getSysParam("Oct_Status", "");
        return (TextUtils.equals(ProductVersion, "5") || TextUtils.equals(ProductVersion, "20") || TextUtils.equals(ProductVersion, "24")) && (exist != null) && TextUtils.equals("1", OctStatus);
    }

    public static boolean isPrintHhAndPm() {
        // True only when PrintItem1stOther2nd is exactly "1"; a missing parameter defaults to "".
        return TextUtils.equals("1", DbDao.getSysParam("PrintItem1stOther2nd", ""));
    }

    public static boolean isShowPb() {
        // Only an exact, case-sensitive "Y" enables it; the default is "N".
        return DbDao.getSysParam("isShowPb", "N").equals("Y");
    }

    public static ByteArrayOutputStream getFileBytes(File file) throws IOException {
        // Reads the whole file into memory in 1 KB chunks until read returns -1. The returned
        // stream is already closed, but close has no effect on ByteArrayOutputStream, so
        // toByteArray still works.
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        while ((len = in.read(buff)) != -1) {
            bos.write(buff, 0, len);
        }
        in.close();
        bos.close();
        return bos;
    }

    public static String getNum() {
        // Builds an id from the branch number forced to exactly 4 characters, then the bill
        // number, then a random suffix in 100..999; a branch number longer than 4, such as
        // "123456", is cut to "1234".
        String num = GCFunc.getBranchNo();
        if (num.length() > 4)
            num = num.substring(0, 4);
        else
            // 不足4位时左补0
            while (num.length() < 4)
                num = "0" + num;

        String bNo = BillNoUtil.getBillNo();
        return num + bNo + ((int) (Math.random() * 900) + 100);
    }

    public static boolean deleteSingleFile(String filePath) {
        // Returns true only when the path names an existing regular file and the delete succeeds;
        // directories and missing paths return false. Every outcome, including success, is logged
        // at error level.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--delete--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                Log.e("--delete--", "删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            Log.e("--delete--", "删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 是否启用多门店共用
     *
     * @return true 是/false 否
     */
    public static boolean isYKDSC() {
        // Compares with "1" ignoring case; a missing parameter defaults to "", which gives false.
        return DbDao.getSysParam("MultShopID", "").equalsIgnoreCase("1");
    }

    /**
     * 生鲜数量保留小数位数，缺省为4
     *
     * @return 4
     */
    public static String SelfFreshQtyDecimal() {
        // Returns the raw parameter text, not a number, so callers must parse it.
        return DbDao.getSysParam("SelfFreshQtyDecimal", "4");
    }

    /**
     * 参数Pos18NtimesValue的值，缺省为0
     *
     * @return Double
     */
    public static double Pos18NtimesValue() {
        // Double.valueOf throws NumberFormatException if the stored value is not numeric, unlike
        // parseDouble above.
        return Double.valueOf(DbDao.getSysParam("Pos18NtimesValue", "0"));
    }

    public static boolean isMiCheckPwd() {
        // True for productVersion 20 or 24; the default "5" gives false.
        String ProductVersion = DbDao.getSysParam("productVersion", "5");
        return TextUtils.equals(ProductVersion, "20") || TextUtils.equals(ProductVersion, "24");
    }

    /**
     * 是否显示三种价格
     *
     * @return true 是
     */
    public static boolean isShow3Price() {
        String ProductVersion = DbDao.getSysParam("productVersion", "5");
        // Needs both a productVersion in {20, 24, 16, 14, 9} and pos_salemoneydecs equal to "1"
        // ignoring case.
        return (TextUtils.equals(ProductVersion, "20")
                || TextUtils.equals(ProductVersion, "24")
                || TextUtils.equals(ProductVersion, "16")
                || TextUtils.equals(ProductVersion, "14")
                || TextUtils.equals(ProductVersion, "9"))
                && DbDao.getSysParam("pos_salemoneydecs", "0").equalsIgnoreCase("1");
    }

    public static boolean isZxDownPrice() {
        // True only for productVersion "73"; it gates the truncation branch in setSaleMoney.
        String ProductVersion = DbDao.getSysParam("productVersion", "5");
        return TextUtils.equals(ProductVersion, "73");
    }

    public static boolean isSYXDownPrice() {
        // True only for productVersion "17"; it selects the weight-truncation branch in
        // setSaleMoney.
        String ProductVersion = DbDao.getSysParam("productVersion", "5");
        return TextUtils.equals(ProductVersion, "17");
    }

    public static int getZxDownPrice() {
        // Gives the number of decimals setSaleMoney truncates to; a missing or non-integer value
        // gives 0, which selects half-up rounding to 2 places instead.
        return parseInt(DbDao.getSysParam("SelfPosPLUAmtDesc", "0"));
    }

    public static boolean isCancelItemConfirm() {
        // A "1" in cancel_item, compared ignoring case, enables it; the default is "0".
        return DbDao.getSysParam("cancel_item", "0").equalsIgnoreCase("1");
    }

    public static int compareDate(SimpleDateFormat format, String argFrom, String argTo) {
        Date dt1 = null;
        Date dt2 = null;

        // Returns 1, -1 or 0 like a comparator; if either string fails to parse with the given
        // format, the result is also 0, so a parse failure looks the same as equal dates.
        try {
            dt1 = format.parse(argFrom);
            dt2 = format.parse(argTo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dt1 != null && dt2 != null) {
            if (dt1.after(dt2)) return 1;
            if (dt1.before(dt2)) return -1;
        }

        return 0;
    }

    public static boolean isRealFailPay(String respText) {
        // Treats the response as a definite failure when it contains any fixed message from four
        // groups: invalid or wrong payment code or missing order, unusable bank card, disabled
        // merchant account, and disallowed transaction or a request to refresh the code. Null,
        // empty or other text gives false.
        if (!TextUtils.isEmpty(respText)) {
            if (respText.contains("无效的付款码") || respText.contains("付款码无效") || respText.contains("付款码错误") || respText.contains("订单不存在")) {
                return true;
            }

            if (respText.contains("暂无可用的支付方式.请绑定其它银行卡完成支付") || respText.contains("您的银行卡暂不支持该业务")) {
                return true;
            }

            if (respText.contains("思迅Pay商户号已停用或有其它异常，请联系当地代理商") || respText.contains("已停用或有其它异常，请联系当地代理商")) {
                return true;
            }

            if (respText.contains("不允许交易") || respText.contains("内部控制-不允许进行的交易") || respText.contains("请消费者刷新付款码")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSpecialProduct() {
        // The productVersion default here is "15", not "5"; the result requires version 20 and
        // SelfPosSpecSav equal to "1".
        String ProductVersion = DbDao.getSysParam("productVersion", "15");
        return TextUtils.equals(ProductVersion, "20") && TextUtils.equals("1", DbDao.getSysParam("SelfPosSpecSav", "0"));//默认为0
    }

    public static String getMobileAppName() {
        // Joins the name Constant.ProductVersionName returns for productVersion with a fixed
        // self-checkout suffix.
        return Constant.ProductVersionName(DbDao.getSysParam("productVersion", "5")) + "-安卓自助收银";
    }

    //"yyyy-MM-dd HH:mm:ss"
    //判断与当前时间相差是否在100分钟以内
    public static boolean checkTwoTime(String orderTime) {
        try {
            // The current time is re-parsed through the same second-precision format, so neither
            // side keeps milliseconds. The absolute difference must be strictly under 6,000,000
            // ms, so exactly 100 minutes gives false, and a future time counts too. Empty or
            // unparseable input gives false.
            if (TextUtils.isEmpty(orderTime)) {
                return false;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d2 = sdf.parse(orderTime);
            long l = sdf.parse(getTodayTime()).getTime() - d2.getTime();
            if (Math.abs(l) < 100 * 60 * 1000) {
                System.out.println("时间差小于两小时");
                return true;
            } else {
                System.out.println("时间差大于或等于两小时");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    //获取当天时间格式："yyyy-MM-dd HH:mm:ss"
    public static String getTodayTime() {
        // Formats the current time with the default locale and logs it at error level on each
        // call; checkTwoTime parses this output back with the same pattern.
        Date date = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = sdf1.format(date);
        Log.e("ExtFunc", "getDateOfToday-today = " + today);
        return today;
    }

    public static void setSaleMoney(SaleFlow saleFlow, boolean down) {

        // Sets sale_money from sale_price times sale_qnty, and the first matching branch decides
        // truncation or half-up. For example, price 3 and quantity 1.125 give 3.375, which
        // truncates to 3.37 but rounds to 3.38. Version 73 with down false fails every later check
        // and ends in plain half-up rounding to 2 places.
        if (isZxDownPrice() && down) {
            // 保留位数大于0时按该位数截断，否则四舍五入保留2位
            int down_opt = getZxDownPrice();//为保留位数
            if (down_opt > 0) {
                saleFlow.sale_money = roundDown(saleFlow.sale_price * saleFlow.sale_qnty, down_opt);
            } else {
                saleFlow.sale_money = round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            }

        } else if (isSYXDownPrice()) {
            //重量截断
            boolean isCutWeight = TextUtils.equals("1", DbDao.getSysParam("pos_pluweightwtrunc", "0"));
            // A 13-character fresh code is truncated only when both IsPluBarWght and
            // pos_plu13wtrunc are "1".
            boolean is13WeightCut = TextUtils.equals("1", DbDao.getSysParam("IsPluBarWght", "0")) && TextUtils.equals("1", DbDao.getSysParam("pos_plu13wtrunc", "0"));
            if (saleFlow.item_pricetype == 1 && isCutWeight) {//计价方式为1时截断到2位
                saleFlow.sale_money = roundDown(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            } else if (!TextUtils.isEmpty(saleFlow.item_no_Fresh) && saleFlow.item_no_Fresh.trim().length() == 13 && is13WeightCut) {//13位码截余
                saleFlow.sale_money = roundDown(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            } else {
                saleFlow.sale_money = round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            }
        } else if (isShow3Price()) {
            // Versions in the three-price set with pos_salemoneydecs on always truncate to 2
            // places.
            saleFlow.sale_money = roundDown(saleFlow.sale_price * saleFlow.sale_qnty, 2);
        } else {

            saleFlow.sale_money = round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
        }
    }

    public static String getSafeAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the branch number followed by the POS id when the secure ANDROID_ID is
        // null, empty or equal to the one listed constant value.
        if (androidId == null || androidId.length() == 0 || "9774d56d682e549c".equals(androidId))
            androidId = GCFunc.getBranchNo() + GCFunc.getPosID();
        return androidId;
    }

    /**
     * 解析返回的数据
     *
     * @param data 字符串
     * @return JSONObject
     */
    public static JSONObject parseRespToJson(String data) {
        JSONObject responeJsonObject = new JSONObject();
        try {
            if (data != null && data.length() != 0) {
                // Splits on the literal separator "|$|" and stores each "key=value" segment split
                // at its first '=', with both sides trimmed; for example, "a=1|$|b=x=y" gives
                // {a:"1", b:"x=y"}.
                String[] stringArray = data.split("\\|\\$\\|");
                int index;
                for (String AStr : stringArray) {
                    index = AStr.indexOf('=');
                    //取这段的起始位置和结束位置的子串
                    if (index > 0) {
                        // Segments with no '=', or that start with one, are skipped, and a later
                        // duplicate key overwrites the earlier value.
                        responeJsonObject.put(AStr.substring(0, index).trim(), AStr.substring(index + 1).trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responeJsonObject;
    }


    /**
     * 获取本机IP
     *
     * @return string
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or ""
            // when none is found or the enumeration throws.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        ipAddress = addr.getHostAddress();
                        return ipAddress;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ipAddress;
    }

}
