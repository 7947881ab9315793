/*
 * Builds image-server addresses from a path and a size, and turns a picked image Uri into a file
 * path through the media store.
 */
package com.raldara.tytw.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raldara.coretool.net.NetworkHttpRequest;

/**
 * 图片地址与图片文件工具
 */
public class ImageUtil {

    private static final String FILE_ADDRESS = "http://203.0.113.10/tytw/api/v1/file/";

    /**
     * 指定尺寸的图片地址
     *
     * @param path 图片路径
     * @param size 尺寸, 如 "300x300"
     */
    public static String getScaleImageAddress(String path, String size) {
        return NetworkHttpRequest.toServer(FILE_ADDRESS + path + "?size=" + size);
    }

    /**
     * 指定尺寸的3倍图片地址
     */
    public static String getScale3ImageAddress(String path, String size) {
        // The scale parameter is appended after toServer has handled the address built from
        // FILE_ADDRESS, the path and the size query.
        return getScaleImageAddress(path, size) + "&scale=3";
    }

    /**
     * 选取的图片uri转为文件路径
     */
    public static String uri2filePath(Uri uri, Context context) {
        // Non-content uris, such as file uris, are read straight from their path. Content uris are
        // looked up in the DATA column, and a null cursor or an empty result gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on every return and when
            // getColumnIndexOrThrow throws.
            cursor.close();
        }
    }
}
