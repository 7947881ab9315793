/*
 * Serializable event comment holding its text, a long creation date and the participating User.
 */
package com.raldara.tytw.domain.other;

import com.raldara.tytw.domain.mine.User;

import java.io.Serializable;

/**
 * 活动评论
 */
public class Comment implements Serializable {

    private String comment;
    private long createDate;
    /**
     * A whole User object is embedded, so serializing a comment also writes every field of that
     * user.
     */
    private User participant;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public User getParticipant() {
        return participant;
    }

    public void setParticipant(User participant) {
        this.participant = participant;
    }
}
