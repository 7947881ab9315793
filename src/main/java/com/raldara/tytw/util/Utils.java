/*
 * Static formatting helpers: one turns braces in a string resource into highlighted HTML on a
 * TextView, one picks a fallback format argument, and the rest format timestamps as dates or as
 * countdown text in days or h:m:s. timeFormatFull and timeCalculateUtilEnd share one static
 * SimpleDateFormat fixed to the China locale, while the other date methods create their own each
 * call.
 */
package com.raldara.tytw.util;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.raldara.tytw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 *
 */
public class Utils {
	/**
	 * 日志使用TAG
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "Utils";

	/**
	 * Shared by timeFormatFull and timeCalculateUtilEnd; Locale.CHINA fixes the locale, while the
	 * time zone is the device default.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);

    public static final void stringFormat(TextView tv, int resid, String addStr){
        Context ctx = tv.getContext();
        // Formats the resource with addStr, then replaces each "{" with a line break and opening
        // bold and font tags and each "}" with closing tags, so "Total {5}" shows 5 on a new line
        // in bold #ED7950.
        tv.setText(Html.fromHtml(ctx.getString(resid, addStr).
                replace("{", "<br/><b><font color='#ED7950' size='28'>").
                replace("}", "</b></font>")));
    }

    public static final String stringFormat(Context ctx, int resid, Object addValue, Object defaultValue){
        // A null addValue is replaced by defaultValue as the format argument, so the resource
        // never shows "null" for a missing value.
        if (addValue == null){
            return ctx.getString(resid, defaultValue);
        }
        return ctx.getString(resid, addValue);
    }

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static final String timeFormatFull(long time){
		return simpleDateFormat.format(new Date(time));
	}

	/**
	 * yyyy-MM-dd
	 */
	public static final String timeFormatDay(long time){
		// A new formatter on each call, using the default locale and time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(new Date(time));
	}
	
	
	/**
	 * MM-dd HH:mm:ss
	 */
	public static final String timeFormatDayDetail(long time){
		// A new formatter on each call; the year is left out, e.g. "03-15 18:30:05".
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sf.format(new Date(time));
	}
	
	
	/**
	 * 距结束的剩余时间: 超过一天显示天数, 否则显示 h:m:s
	 */
	public static final String timeCalculateUtil(Context context, long endTime){
		
		//当前时间
		final Date currentTime = new Date();
		
		// Milliseconds left until endTime; zero or a negative value keeps the ended text.
		long displayTime = endTime - currentTime.getTime();
		String s = "拍卖结束";

        if (displayTime > 0){
            // Whole days, e.g. 90,000,000 ms gives 1 and shows "1天"; below 86,400,000 ms d is 0.
            long d = displayTime / (1000 * 60 * 60 * 24);
            if (d > 0){
                s = d + "天";
            }else {
                // d is always 0 in this branch, so the day terms subtract nothing; 3,725,000 ms
                // gives h 1, m 2 and seconds 5, shown as "1:2:5" without zero padding.
                long h = displayTime / (1000 * 60 * 60) - 24 * d;
                long m = displayTime / (1000 * 60) - 24 * d * 60 - 60 * h;
                long seconds = displayTime / (1000) - 24 * d * 60 * 60 - 60 * h * 60 - 60 * m;
                s = h + ":" + m + ":" + seconds;
            }
        }
		
		return s;
	}

    /**
     * 距开始的剩余时间: 超过一天显示天数, 否则显示 h:m:s
     */
    public static final String timeCalculateUtilBegin(Context context, long endTime){

        //当前时间
        final Date currentTime = new Date();

        // Same arithmetic as timeCalculateUtil; only the text for a time already reached differs.
        long displayTime = endTime - currentTime.getTime();
        String s = "未拍卖";

        if (displayTime > 0){
            // Example: 172,800,000 ms ahead gives 2 and shows "2天", and the hour part is never
            // shown when a day or more remains.
            long d = displayTime / (1000 * 60 * 60 * 24);
            if (d > 0){
                s = d + "天";
            }else {
                long h = displayTime / (1000 * 60 * 60) - 24 * d;
                long m = displayTime / (1000 * 60) - 24 * d * 60 - 60 * h;
                long seconds = displayTime / (1000) - 24 * d * 60 * 60 - 60 * h * 60 - 60 * m;
                s = h + ":" + m + ":" + seconds;
            }
        }

        return s;
    }

    /**
     * 订单在结束时间七天后关闭, 未关闭时显示关闭时间
     */
    public static final String timeCalculateUtilEnd(Context context, long endTime){

        //结束时间加七天
        endTime += 1000 * 60 * 60 * 24 * 7;
        String s = "订单已关闭";

        // Seven days is 604,800,000 ms, which still fits in an int; while endTime plus that is
        // after now, the close time goes into the order_last_time template, otherwise the closed
        // text is returned.
        if (endTime > System.currentTimeMillis()){
            Date endTimeDate = new Date(endTime);
            String format = simpleDateFormat.format(endTimeDate);
            s = context.getString(R.string.order_last_time, format);
        }

        return s;
    }

	
	
}
