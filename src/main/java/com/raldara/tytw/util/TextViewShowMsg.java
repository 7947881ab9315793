/*
 * Sets a TextView's text, and shows the no-data placeholder when the message is null; an empty
 * string is still shown as it is.
 */
package com.raldara.tytw.util;

import android.widget.TextView;

/**
 *编写个工具方法,优化文本返回
 */
public class TextViewShowMsg {

    public  static void ShowView(String msg,TextView textView){

        if (msg != null){
            textView.setText(msg);
        }else {
            textView.setText("暂无数据");
        }
    }
}
