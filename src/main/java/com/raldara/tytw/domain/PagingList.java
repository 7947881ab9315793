/*
 * Holds one page of results: its items, plus flags saying whether it is the first page and whether
 * it is the last.
 */
package com.raldara.tytw.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表
 */
public class PagingList<T> implements Serializable {

    /**
     * Null until set. Serializing a PagingList needs every element of content to be Serializable.
     */
    private List<T> content;
    private boolean first;
    private boolean last;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
