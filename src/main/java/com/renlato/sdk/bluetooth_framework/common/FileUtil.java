/*
 * Reads and appends GB2312-encoded text files on external storage, and supplies a timestamp-based
 * file name, a mounted-storage check and a config folder path. The folder path ends with a
 * separator, so it can be passed straight to Write as filePath, which then appends the name and
 * ".txt". Failures are logged and turned into an empty string, null or false rather than thrown to
 * the caller.
 */
package com.renlato.sdk.bluetooth_framework.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件处理类
 * 实现存储文件的读取、写入、文件夹的创建
 */
public class FileUtil {
    /**
     * Computed once when the class loads. The trailing separator lets callers append a file name
     * without adding one.
     */
    private static final String Path = Environment.getExternalStorageDirectory() + File.separator + "RenlaTo_Config"
            + File.separator;

    /**
     * 写入文件数据
     *
     * @param res      写入的数据
     * @param fileName 文件名
     * @param filePath 文件路径
     * @return 写入文件的完整路径，失败时为空字符串
     */
    @SuppressWarnings("finally")
    public static String Write(String res, String fileName, String filePath) {
        String fileFullName = "";
        try {
            // The true flag opens in append mode, so repeated writes to the same name accumulate
            // rather than overwrite.
            FileOutputStream fout = new FileOutputStream(filePath + fileName + ".txt", true);
            OutputStreamWriter osw = new OutputStreamWriter(fout, "gb2312");
            osw.write(res);
            osw.flush();
            osw.close();
            fout.close();
            fileFullName = filePath + fileName + ".txt";

        } catch (Exception e) {
            fileFullName = "";
            Log.e("Write", "\u93c3\u72b3\u7876\u9350\u6b0f\u53c6\u9286\u509a\u7d13\u752f\u9769\u7d30" + e.toString());
        } finally {
            // Returning from finally discards any exception still in flight, so the caller only
            // ever sees the full path or an empty string.
            return fileFullName;
        }
    }

    /**
     * 读文件数据
     *
     * @param path 文件路径
     * @return 文件内容，文件不存在或出错时为null
     */
    public static String Read(String path) {
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "gb2312");
                BufferedReader br = new BufferedReader(isr);
                String lineTxt = null;
                String res = "";
                // readLine strips line terminators, so a file holding "a", a newline, then "b"
                // comes back as "ab".
                while ((lineTxt = br.readLine()) != null) {
                    res += lineTxt;
                }
                isr.close();
                return res;

            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("ReadFile", e.toString());

        }
        return null;
    }

    /**
     * 获取文件名
     *
     * @return 文件名
     */
    public static String GetFileName() {
        String fileName = "";
        try {
            Date curDate = new Date();
            // Uses the default locale and time zone. The result is used as a file name, so it holds
            // no colons, which storage file systems such as FAT refuse.
            fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(curDate);
        } catch (Exception e) {
            fileName = "";
        }

        return fileName;
    }

    /**
     * 判断sd卡是否存在
     *
     * @return sd卡是否存在
     */
    public static boolean isExistSDCard() {
        // Only the plain mounted state counts. A read-only mount reports a different state and
        // gives false.
        boolean exists = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return exists;
    }

    /**
     * 获得存储路径
     *
     * @return 文件存储路径
     */
    public static String getResourceFolderPath() {
        File dir = new File(Path);
        if (!dir.exists()) {
            // mkdir creates just the last folder and its result is ignored, so the path is
            // returned whether or not the folder now exists.
            dir.mkdir();
        }
        return Path;
    }

}
