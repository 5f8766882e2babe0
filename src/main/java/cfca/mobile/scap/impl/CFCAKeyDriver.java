package cfca.mobile.scap.impl;

import android.content.Context;

import cfca.mobile.exception.CodeException;

import java.io.Serializable;
import java.util.List;

/**
 * 一信盾设备驱动需要实现的接口.
 */
public interface CFCAKeyDriver extends Serializable {

	/**
	 * 判断是否已经插入KEY设备.
	 * @return 连接成功 true，否则 false
	 */
	public boolean isConnected();

	/**
	 * 创建公私钥对.
	 */
	public byte[] createRSAKey(String devId, Context context, int keyLength) throws CodeException;

	/**
	 * 导入X509证书.
	 */
	public void importX509Certificate(byte[] cert, Context context) throws CodeException;

	/**
	 * 对数据进行签名.
	 */
	public byte[] signMessage(byte[] cert, String pin, Context context, byte[] srcData, String verifyCode, int mode, String sealType) throws CodeException;

	/**
	 * 得到图片.
	 */
	public byte[] getViewImage();

	/**
	 * 获取一信盾设备序列号.
	 */
	public String getDeviceSerialNumber(Context context) throws CodeException;

	/**
	 * 用户口令修改.
	 */
	public void changePassword(byte[] cert, String oldPin, String newPin, Context context) throws CodeException;

	/**
	 * 得到所有的数字证书.
	 */
	public List<byte[]> getX509Certificates(Context context) throws CodeException;

	/**
	 * 数字信封解密.
	 */
	public byte[] decyptEnvelope(byte[] cert, String pin, Context context, byte[] envelopeData) throws CodeException;

	/**
	 * 获得一信盾设备上的口令剩余次数.
	 */
	public int getPasswordCanRetries(byte[] cert);

}
