/*
 * Serializable, so it can travel inside an Intent or Bundle. Its fields are plain mutable text
 * with no checks, each null until set; modDate is kept as read.
 */
package org.melrodex.ui.viewer;

import java.io.Serializable;

/**
 * 批注信息（作者、内容、修改时间），由 DecodeService.getCommentannotInfo 读出
 */
public class AnnotInfo implements Serializable {
	private String author;
	private String contents;
	private String modDate;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getModDate() {
		return modDate;
	}

	public void setModDate(String modDate) {
		this.modDate = modDate;
	}
}
