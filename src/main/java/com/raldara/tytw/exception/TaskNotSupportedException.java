/*
 * Unchecked exception for an unsupported asynchronous task, so code that throws it needs no throws
 * clause.
 */
package com.raldara.tytw.exception;

/**
 * 不支持该异步任务异常
 */
public class TaskNotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1912363420923895117L;

	public TaskNotSupportedException() {
		super();
	}
}
