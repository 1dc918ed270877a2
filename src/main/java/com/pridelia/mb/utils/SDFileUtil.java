/*
 * Static helpers that create directories and files under the external storage root and copy
 * streams or strings into them. SDPath is captured once, when the class loads, and each relative
 * name is appended to it directly, so folder names need their own trailing separator.
 * writeStringInSDCard feeds writeInSDCard, which creates the target through createSDFile and
 * createSDDir before copying. readFileFromSDCard reads a whole file back by full path.
 */
package com.pridelia.mb.utils;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

/**
 * @desc 在SD卡上创建文件和目录
 */
public class SDFileUtil {

    private static String SDPath = Environment.getExternalStorageDirectory()
            + "/";

    public String getSDRootPath() {

        return SDPath;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public static File createSDDir(String dirName) {
        File dir = new File(SDPath + dirName);
        if (!dir.exists()) {
            // mkdir creates only the last level, so a missing parent leaves the directory
            // uncreated, and the File is returned anyway.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * @desc 在SD卡上创建多个目录如/mnt/sdcard/a/b/c/
     * @param dir
     * @return
     */
    public static File createSDDirs(String dir) {
        File dirFile = new File(SDPath + dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    /**
     * 在SD卡根目录上创建文件
     *
     * @param fileName
     * @return
     * @throws IOException
     */
    public static File createSDFileInRootPath(String fileName) throws IOException {
        File file = new File(SDPath + fileName);
        // createNewFile returns false for an existing file, which is ignored here, so the same
        // File comes back either way. A missing parent directory makes it throw IOException.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡的指定目录上创建文件
     *
     * @param folderPath
     * @param fileName
     * @return
     * @throws IOException
     */
    public static File createSDFile(String folderPath, String fileName)
            throws IOException {
        createSDDir(folderPath);
        // folderPath and fileName are joined with no separator: "logs/" and "a.txt" give SDPath +
        // "logs/a.txt".
        File file = new File(SDPath + folderPath + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName
     * @return
     */
    public static boolean isFileExits(String fileName) {
        File file = new File(SDPath + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream写入到SD卡的指定路径
     *
     * @param path
     * @param fileName
     * @param input
     * @return
     */
    public static File writeInSDCard(String path, String fileName,
                                     InputStream input) {
        File file = null;
        OutputStream output = null;
        // Copies in 4 KB chunks until read returns -1. On an IOException the partly written File
        // is still returned, or null if createSDFile failed. Both streams, including the caller's
        // input, are closed in every case.
        try {
            file = createSDFile(path, fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 读取文本文件中的内容
     *
     * @param strFilePath 文件路径
     * @param encoding （为null或者""默认为utf-8）
     * @return
     */
    public static String readFileFromSDCard(String strFilePath, String encoding) {
        String result = "";
        String strCharcode = "utf-8";
        if (encoding != null && !"".equals(encoding)) {
            strCharcode = encoding;
        }
        FileInputStream fis = null;

        try {
            File file = new File(strFilePath);
            fis = new FileInputStream(file);

            // The whole file is read into one array sized from its length, cast to int. On any
            // error the method returns the empty string.
            int length = (int) file.length();

            byte[] temp = new byte[length];

            fis.read(temp, 0, length);

            result = EncodingUtils.getString(temp, strCharcode);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将String 写入到SD卡指定路径
     *
     * @param path
     * @param fileName
     * @param output
     */
    public static void writeStringInSDCard(String path, String fileName,
                                           String output) {
        // getBytes with no argument uses the platform default charset, while readFileFromSDCard
        // falls back to utf-8.
        InputStream inputStream = new ByteArrayInputStream(output.getBytes());
        writeInSDCard(path, fileName, inputStream);
    }
}
