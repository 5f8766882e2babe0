/*
 * Holds the details of one signature annotation, as returned by
 * DecodeService.findCurPageAnnotation and read by readSignInfo, in plain fields with getters and
 * setters and no validation.
 */
package org.melrodex.ui.viewer;

import android.graphics.Rect;

public class SignInfo {
	/**
	 * Boxed so it can stay null until set; getFlag then returns null, and unboxing that value
	 * throws.
	 */
	private Integer flag;
	private Rect rect;
	private String signer_name;
	private String Location;
	private String cert_subject;
	private String cert_issuer;
	private String signReason;
	private String signDate;
	private String contactInfo;
	
	
	public Integer getFlag()
	{
		return flag;
	}
	public Rect getRect()
	{
		return rect;
	}
	public String getSigner_name()
	{
		return signer_name;
	}
	public String getLocation()
	{
		return Location;
	}
	public String getCert_subject()
	{
		return cert_subject;
	}
	public String getCert_issuer()
	{
		return cert_issuer;
	}
	
	public void setCert_subject(String cert_subject )
	{
		this.cert_subject = cert_subject;
	}
	public void setCert_issuer(String cert_issuer )
	{
		this.cert_issuer = cert_issuer;
	}
	public void setLocation(String location )
	{
		this.Location = location;
	}
	public void setSigner_name(String signer_name )
	{
		this.signer_name = signer_name;
	}
	public void setRect(Rect rect )
	{
		this.rect = rect;
	}

	/**
	 * Builds a fresh Rect rather than editing the current one, so a Rect obtained earlier from
	 * getRect keeps its old values.
	 */
	public void setRect(int left, int top, int right, int bottom )
	{

		this.rect = new Rect();
		this.rect.left = left;
		this.rect.top = top;
		this.rect.right = right;
		this.rect.bottom = bottom;
	}
	/**
	 * Both overloads store the same field: this one autoboxes, and the Integer one may store null.
	 */
	public void setFlag(int flag )
	{
		this.flag = flag;
	}
	public void setFlag(Integer flag )
	{
		this.flag = flag;
	}
	public String getSignReason() {
		return signReason;
	}
	public void setSignReason(String signReason) {
		this.signReason = signReason;
	}
	public String getSignDate() {
		return signDate;
	}
	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}
	public String getContactInfo() {
		return contactInfo;
	}
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
	
	
}
