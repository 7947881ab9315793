/*
 * Serializable result of an image upload, holding only a boxed Long id that stays null until it is
 * set.
 */
package com.raldara.tytw.domain.other;

import java.io.Serializable;

/**
 * 上传后的图片
 */
public class Img implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
