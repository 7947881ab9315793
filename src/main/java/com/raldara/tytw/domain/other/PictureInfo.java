/*
 * Serializable picture reference with a boxed Long id, which may be null, and a path string; the
 * accessors only store and return them.
 */
package com.raldara.tytw.domain.other;

import java.io.Serializable;

/**
 * 图片信息
 */
public class PictureInfo implements Serializable {

    private Long id;
    private String path;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
