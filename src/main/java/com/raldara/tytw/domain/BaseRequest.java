/*
 * Holds paging and custom fields shared by request subclasses; page size defaults to 20 and status
 * to 1, and neither has a setter here.
 */
package com.raldara.tytw.domain;

import java.io.Serializable;

/**
 * 请求的创建基类
 */
public class BaseRequest implements Serializable{
	
	private Long customId;
	
	private Integer page;
	
	private Integer pageSize = 20;
	
	private Object customData;
	
	private int status = 1;
	
	public BaseRequest() {
	}

	public Long getCustomId() {
		return customId;
	}

	public void setCustomId(Long customId) {
		this.customId = customId;
	}

	public int getPage() {
		// An unset page reads as 0, because unboxing the null Integer would throw a
		// NullPointerException.
		return page == null ? 0 : page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}
	
	public Object getCustomData() {
		return customData;
	}

	public void setCustomData(Object customData) {
		this.customData = customData;
	}

	public int getStatus() {
		return status;
	}
}
