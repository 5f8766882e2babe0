/*
 * Seal list reply: seList starts empty and Xmlread adds to the returned list directly, and error
 * is "1" when the reply is unparsable.
 */
package org.melrodex.pdfdroid.entiy;

import java.util.ArrayList;

/**
 * 服务器返回的印章列表，error 为 "0" 表示成功
 */
public class SignSealList {
	private String error;
	private ArrayList<SealList> seList = new ArrayList<SealList>();

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ArrayList<SealList> getSeList() {
		return seList;
	}
}
