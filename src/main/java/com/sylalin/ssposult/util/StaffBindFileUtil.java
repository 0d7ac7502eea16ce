/*
 * Keeps one staff payment binding JSON object in a fixed file in the app's internal files
 * directory. writeJson replaces the file with the object's text. readFileContent returns the raw
 * text, or an empty string when the file is missing or cannot be read. readBindInfo turns that
 * text into a StaffPayBindResult. deleteFile removes the file. Every method finds the file through
 * ApplicationEx.getGlobalContext().getFilesDir().
 */
package com.sylalin.ssposult.util;

import com.sylalin.ssposult.ApplicationEx;
import com.sylalin.ssposult.bean.StaffPayBindResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 员工支付绑定信息到文件
 **/
public class StaffBindFileUtil {

    // 文件名
    private static final String FILE_NAME = "staffBind.txt";

    /**
     * 保存JSON数据到应用私有目录
     */
    public static boolean writeJson(JSONObject jsonObject) {
        // A null object returns false and leaves any existing file alone.
        if (jsonObject == null) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // 1. 获取应用私有目录（其他应用不可读写）
            File dataDir = ApplicationEx.getGlobalContext().getFilesDir();
            // 2. 拼接完整文件 绝对路径位置 + 文件名
            File file = new File(dataDir, FILE_NAME);
            // 3. 开流 第二个参数：是否追加
            os = new FileOutputStream(file, false);
            // 4. 写数据 字符串 -> 字节 getBytes
            os.write(jsonObject.toString().getBytes("UTF-8"));
            // 5. 把缓冲区的数据刷入文件中
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during open or write returns false. The file was already truncated when
            // it was opened for overwrite.
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        // Returns true only after the write and flush succeed. Errors from close are ignored.
        return true;
    }

    /**
     * 从应用私有目录读取JSON文件内容
     *
     * @return 文件内容，如果文件不存在或读取失败返回空字符串
     */
    public static String readFileContent() {
        FileInputStream fis = null;
        try {
            // 1. 获取应用私有目录（其他应用不可读写）
            File dataDir = ApplicationEx.getGlobalContext().getFilesDir();
            // 2. 拼接完整文件路径
            File file = new File(dataDir, FILE_NAME);
            // A missing file gives the same empty string as a read failure, so callers cannot tell
            // the two apart.
            if (!file.exists()) {
                return "";
            }
            // 3. 开流读取文件
            fis = new FileInputStream(file);
            // The buffer is sized to the file's length in bytes, and one read call fills it before
            // it is decoded as UTF-8.
            byte[] buffer = new byte[(int) file.length()];
            // 4. 读取文件内容
            fis.read(buffer);
            // 5. 将字节转换为字符串
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
    }


    public static StaffPayBindResult readBindInfo() {
        String result = readFileContent();
        // An empty result, whether from no file or a failed read, gives null instead of an object.
        if (result.length() == 0) {
            return null;
        }
        JSONObject resultObj;
        try {
            resultObj = new JSONObject(result);
            StaffPayBindResult staffPayBindResult = new StaffPayBindResult();
            // optString returns an empty string for any missing key, so a partial JSON object
            // still gives a result with blank fields.
            staffPayBindResult.RESULT = resultObj.optString("RESULT");
            staffPayBindResult.MERFLAG = resultObj.optString("MERFLAG");
            staffPayBindResult.MERCHANTID = resultObj.optString("MERCHANTID");
            staffPayBindResult.POSID = resultObj.optString("POSID");
            staffPayBindResult.BRANCHID = resultObj.optString("BRANCHID");
            staffPayBindResult.SCODE = resultObj.optString("SCODE");
            staffPayBindResult.ERRCODE = resultObj.optString("ERRCODE");
            staffPayBindResult.ERRMSG = resultObj.optString("ERRMSG");
            return staffPayBindResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text that is not a valid JSON object ends here and returns null.
        return null;
    }


    /**
     * 删除JSON文件
     *
     * @return 是否删除成功
     */
    public static boolean deleteFile() {
        try {
            // 1. 获取应用私有目录（其他应用不可读写）
            File dataDir = ApplicationEx.getGlobalContext().getFilesDir();
            // 2. 拼接完整文件路径
            File file = new File(dataDir, FILE_NAME);
            // A file that is already absent counts as a successful delete.
            return file.exists() ? file.delete() : true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
