/*
 * Static helpers that turn event data into display values: a type icon from the category id, a
 * label string from at most the first two tags, and a short month-day time string.
 */
package com.raldara.tytw.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.raldara.tytw.R;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.other.Tag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventUtil {
    //解析活动的类型
    public static void parseType(ImageView type, EventInfo eventInfo) {
        // 1.运动  2.演艺 3.亲子
        switch (eventInfo.getCategory().getId()) {
            case 1:
                type.setImageResource(R.drawable.type_sports);
                break;
            case 2:
                type.setImageResource(R.drawable.type_music);
                break;
            case 3:
                type.setImageResource(R.drawable.type_parent_child);
                break;

            // Any other category id leaves the ImageView's current image unchanged, so a reused
            // view may keep an earlier icon.
            default:
                break;
        }
    }

    // 解析标签
    public static String parseTags(Context context, List<Tag> tags) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            // Breaks once i reaches 2, so only the first two tags are formatted; each one, the
            // last included, is followed by two tab characters.
            if (i > 1) {
                break;
            }
            Tag tag = tags.get(i);
            String s = context.getString(R.string.tags_template, tag.getName());
            result.append(s).append("\t\t");
        }
        return result.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String parseTime(long time) {
        Date date = new Date(time);

        // A new formatter is made on each call and uses the device's default time zone, e.g.
        // "03.15 18:30".
        SimpleDateFormat sdf = new SimpleDateFormat(
                "MM.dd HH:mm");
        return sdf.format(date);
    }

}
