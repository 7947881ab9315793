/*
 * Serializable bean carrying editable profile values: name, age, sex, city, avatar id and a list
 * of tags.
 */
package com.raldara.tytw.domain.mine;

import java.io.Serializable;
import java.util.List;

/**
 * 修改用户信息的请求内容
 */
public class EditeUser implements Serializable {

    private String name;
    /**
     * Integer rather than int, so an age never set stays null and can be told apart from 0;
     * avatarId works the same way.
     */
    private Integer age;
    private String sex;
    private String city;
    private Integer avatarId;
    /**
     * Null until set; a null list and an empty list are different values.
     */
    private List<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(Integer avatarId) {
        this.avatarId = avatarId;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
