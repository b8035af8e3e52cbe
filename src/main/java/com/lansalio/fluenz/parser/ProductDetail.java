/*
 * Holds a product's title and its list of level strings as plain properties, with no validation or
 * conversion.
 */
package com.lansalio.fluenz.parser;

import java.util.List;

public class ProductDetail {

	protected List<String> levels;
	protected String title;

	public List<String> getLevels() {
		return levels;
	}

	public String getTitle() {
		return title;
	}

	public void setLevels(List<String> levels) {
		this.levels = levels;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
