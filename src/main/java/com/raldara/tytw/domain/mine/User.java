/*
 * Serializable user profile passed between screens and services: login and contact data, an
 * Avatar, age, sex, city, tags, a followed flag and two counts. Every field is set and read
 * through plain accessors with no checks. None is transient, so all of them, password included, go
 * into the serialized form, for example when a User is put into an Intent as a Serializable extra.
 */
package com.raldara.tytw.domain.mine;

import com.raldara.tytw.domain.other.Avatar;
import com.raldara.tytw.domain.other.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class User implements Serializable {

    private long id;
    private String loginName;
    private String name;
    private String phone;
    private String password;
    private Avatar avatar;
    private int age;
    private String sex;
    private String city;
    /**
     * Stored by reference: getTags returns this same list, so edits made through it change this
     * user.
     */
    private List<Tag> tags;
    private boolean followed;
    /**
     * These counts are stored as given and are not derived from any list in this class, so they
     * need not match the size of tags or of anything else.
     */
    private int followersSize;
    private int promotersSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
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

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getFollowersSize() {
        return followersSize;
    }

    public void setFollowersSize(int followersSize) {
        this.followersSize = followersSize;
    }

    public int getPromotersSize() {
        return promotersSize;
    }

    public void setPromotersSize(int promotersSize) {
        this.promotersSize = promotersSize;
    }
}
