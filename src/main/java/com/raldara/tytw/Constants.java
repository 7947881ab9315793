package com.raldara.tytw;

import com.raldara.tytw.domain.other.Category;

import java.util.List;

/**
 * 常量
 */
public class Constants {

    /** 启动时加载的数据 */
    public static class CONSTANTS_DATA {
        /** 活动分类字典 */
        public static List<Category> CATEGORY;
    }
}
