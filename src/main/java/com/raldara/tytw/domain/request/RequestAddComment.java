/*
 * Request for adding a comment; it inherits every field and default from BaseRequest unchanged.
 */
package com.raldara.tytw.domain.request;

import com.raldara.tytw.domain.BaseRequest;

/**
 * 增加评论
 */
public class RequestAddComment extends BaseRequest {

	public RequestAddComment() {
		super();
	}
}
