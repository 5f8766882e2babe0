/*
 * One seal entry, filled from a SEAL element's sealId and name attributes; either may be null.
 */
package org.melrodex.pdfdroid.entiy;

/**
 * 印章列表中的一项
 */
public class SealList {
	private String sealId;
	private String name;

	public String getSealId() {
		return sealId;
	}

	public void setSealId(String sealId) {
		this.sealId = sealId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
