/*
 * Event request that adds a boxed Boolean participated to what BaseRequest carries, so the filter
 * can be null as well as true or false.
 */
package com.raldara.tytw.domain.request;

import com.raldara.tytw.domain.BaseRequest;

/**
 * 获取活动
 */
public class RequestGetEvent extends BaseRequest {

    private Boolean participated;

    public Boolean getParticipated() {
        return participated;
    }

    public void setParticipated(Boolean participated) {
        this.participated = participated;
    }
}
