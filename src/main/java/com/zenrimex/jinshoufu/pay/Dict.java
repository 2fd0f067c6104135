/*
 * Id-and-label pair with no setters; toString returns the label so a list adapter shows the text.
 */
package com.zenrimex.jinshoufu.pay;

/**
 * 下拉框的一项：编号和显示的文字
 */
public class Dict {
	private Integer id;
	private String text;

	public Dict(int id, String text) {
		// The int is boxed, so getId never returns null.
		this.id = id;
		this.text = text;
	}

	public Integer getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	// 下拉框显示的文字
	@Override
	public String toString() {
		return text;
	}
}
