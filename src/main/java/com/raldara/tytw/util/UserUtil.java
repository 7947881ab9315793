/*
 * Keeps the current User in a static cache backed by an encrypted JSON file, tytw.txt, in the
 * app's files directory, and init must run first to set that directory. getCurrentUser returns the
 * cached user or, on a miss, reads the file, decrypts it with AESUtils and parses it with
 * fastjson. setInstance replaces the cache, then either encrypts and writes the user or, for null,
 * deletes the file. Errors are only printed: a failed read returns null, and a failed write keeps
 * the new user in memory only.
 */
package com.raldara.tytw.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.raldara.tytw.domain.mine.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 获取当前用户信息
 */
public class UserUtil implements Serializable {
    private static User userInfo = null;
    /** 保存用户信息的应用私有目录, 其他应用读不到 */
    private static File dir;

    public static void init(Context context) {
        dir = context.getFilesDir();
    }

    public static User getCurrentUser() {
        // While the cache is non-null the file is never read again; only setInstance changes the
        // cached user.
        if (userInfo != null) {
            return userInfo;
        }
        // 从应用私有目录读取并解密用户信息, 读完才返回
        File saveFile = new File(dir, "tytw.txt");

        FileInputStream inStream = null;
        try {
            // A missing file leaves userInfo null, so callers get null when no user has been
            // saved.
            if (saveFile.exists()) {
                inStream = new FileInputStream(saveFile);

                String encrypt = getString(inStream);
                inStream.close();
                String jsonUser = AESUtils.decrypt("com.raldara.tytw.file", encrypt);
                userInfo = JSON.parseObject(jsonUser, User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static void setInstance(final User user) {
        // The cache is set before the write, so this process sees the new user even if encryption
        // or saving fails.
        userInfo = user;
        // 与读取一样在当前线程写入或删除, 之后的读取不会读到旧文件
        if (user != null) {
            try {
                String s = JSON.toJSONString(user);
                String json = AESUtils.encrypt("com.raldara.tytw.file", s);

                saveData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clearData();
        }
    }

    private static void clearData() {
        File file = new File(dir,"tytw.txt");
        // The result of delete is ignored, so a file that is already missing causes no error.
        file.delete();
    }

    private static void saveData(String userJson) {
        try {

            // 存入应用私有目录, 与有无SD卡无关
            File saveFile = new File(dir, "tytw.txt");

            FileOutputStream outStream = new FileOutputStream(saveFile);
            outStream.write(userJson.getBytes());
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream line by line as UTF-8 and appends a newline after each line, so "abc" comes
     * back as "abc\n" and empty input as "".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
