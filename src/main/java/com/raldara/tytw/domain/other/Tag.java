/*
 * A Tag is a Category with nothing added; EventUtil reads its name for labels.
 */
package com.raldara.tytw.domain.other;

public class Tag extends Category{

	public Tag() {
		super();
	}
}
