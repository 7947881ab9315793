/*
 * Serializable description of one event as the client shows it. It holds text fields, a start and
 * end date as longs, a price, several counts and two boolean flags, plus nested objects for the
 * cover picture, category, promoter, tags, participants and comments. The class only stores
 * values: no field is computed from another and no setter checks its input, so related fields are
 * only consistent if whoever fills the object makes them so.
 */
package com.raldara.tytw.domain.other;

import com.raldara.tytw.domain.mine.User;

import java.io.Serializable;
import java.util.List;

/**
 * 活动信息
 */
public class EventInfo implements Serializable {

    private long id;
    private String name;
    private String slogon;
    private String description;
    private String address;
    /**
     * Both dates are plain longs with no unit or ordering enforced here, so nothing stops endDate
     * from being earlier than startDate.
     */
    private long startDate;
    private long endDate;
    /**
     * A double, so amounts are kept as binary floating-point values rather than exact decimals.
     */
    private double price;
    private int plannedEnrollment;
    /**
     * These counts are separate fields, not the sizes of the lists below, so topParticipants need
     * not hold activityParticipantsSize entries, and changing one does not update the other.
     */
    private int activityParticipantsSize;
    private int activityLogsSize;
    private int likes;
    private int followers;
    /**
     * Primitive booleans default to false, so an object built without these values reads as not
     * followed and not participated.
     */
    private boolean followed;
    private boolean participated;
    private PictureInfo cover;
    private Category category;
    /**
     * Embedding a full User means a serialized event carries the promoter's complete profile, and
     * each entry in topParticipants and topComments carries one too.
     */
    private User promoter;
    private List<Tag> activityTags;
    private List<User> topParticipants;
    private List<Comment> topComments;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogon() {
        return slogon;
    }

    public void setSlogon(String slogon) {
        this.slogon = slogon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPlannedEnrollment() {
        return plannedEnrollment;
    }

    public void setPlannedEnrollment(int plannedEnrollment) {
        this.plannedEnrollment = plannedEnrollment;
    }

    public int getActivityParticipantsSize() {
        return activityParticipantsSize;
    }

    public void setActivityParticipantsSize(int activityParticipantsSize) {
        this.activityParticipantsSize = activityParticipantsSize;
    }

    public int getActivityLogsSize() {
        return activityLogsSize;
    }

    public void setActivityLogsSize(int activityLogsSize) {
        this.activityLogsSize = activityLogsSize;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isParticipated() {
        return participated;
    }

    public void setParticipated(boolean participated) {
        this.participated = participated;
    }

    public PictureInfo getCover() {
        return cover;
    }

    public void setCover(PictureInfo cover) {
        this.cover = cover;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public User getPromoter() {
        return promoter;
    }

    public void setPromoter(User promoter) {
        this.promoter = promoter;
    }

    /**
     * The list getters return the stored reference, not a copy, so a caller that edits the
     * returned list edits this event.
     */
    public List<Tag> getActivityTags() {
        return activityTags;
    }

    public void setActivityTags(List<Tag> activityTags) {
        this.activityTags = activityTags;
    }

    public List<User> getTopParticipants() {
        return topParticipants;
    }

    public void setTopParticipants(List<User> topParticipants) {
        this.topParticipants = topParticipants;
    }

    public List<Comment> getTopComments() {
        return topComments;
    }

    public void setTopComments(List<Comment> topComments) {
        this.topComments = topComments;
    }
}
