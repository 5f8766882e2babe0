/*
 * Mutable holder filled by Xmlread.sealImgAnalysis. Every field stays null when the reply can't be
 * parsed, and sealImg holds the decoded image bytes, or null when their Base64 is undecodable.
 */
package org.melrodex.pdfdroid.entiy;

/**
 * 服务器返回的印章：编号、名称、类型和图片
 */
public class SealImag {
	private String sealId;
	private String sealName;
	private String sealType;
	private byte[] sealImg;

	public String getSealId() {
		return sealId;
	}

	public void setSealId(String sealId) {
		this.sealId = sealId;
	}

	public String getSealName() {
		return sealName;
	}

	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	public String getSealType() {
		return sealType;
	}

	public void setSealType(String sealType) {
		this.sealType = sealType;
	}

	public byte[] getSealImg() {
		return sealImg;
	}

	public void setSealImg(byte[] sealImg) {
		this.sealImg = sealImg;
	}
}
