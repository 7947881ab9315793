/*
 * An Avatar is a PictureInfo that adds no fields or behavior of its own.
 */
package com.raldara.tytw.domain.other;

public class Avatar extends PictureInfo {

	public Avatar() {
		super();
	}
}
