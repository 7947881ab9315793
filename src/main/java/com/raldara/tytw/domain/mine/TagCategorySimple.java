/*
 * Serializable holder for a tag category: an int id, a name and the list of Tag objects under it.
 * The getters hand back the stored references, so editing the returned list edits this object.
 */
package com.raldara.tytw.domain.mine;

import com.raldara.tytw.domain.other.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * 标签分类及其标签
 */
public class TagCategorySimple implements Serializable {

    private int id;
    private String name;
    private List<Tag> tags;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
