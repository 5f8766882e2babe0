/*
 * Wraps the native AZTMobileSSL library through JNA for key creation, encryption, decryption,
 * hashing, signing, verification and certificate requests. Each public method copies its Java byte
 * arrays into newly allocated native Memory and passes an output buffer with an IntByReference
 * sized to match. When the status is 0, it copies back as many bytes as the native side reports.
 * Results come back as Base64 text, plain strings, or status-plus-value arrays and lists, and
 * parseResult treats only status 0 as success. Several encrypt and sign paths retry once with a
 * larger buffer when the first call returns a too-small code, 13 or 26. ukCreateKey stores a key
 * buffer, its length reference and the key type in static fields that getPKCS10 and getPKCS10Ex
 * read, so key creation must succeed before either of them is called.
 */
package azt.com.aztmobilesslsdk;

import android.content.Context;
import android.util.Log;

import azt.com.tools.InfoUtil;

import com.fenmevo.yxd.common.Base64Utils;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import app.util2.Helpers;

import java.util.ArrayList;

/**
* This class is easy to call jna interface method
*/
public class AZTMobileInterface {

	/**
	 * Set only by a successful ukCreateKey: the key type, the third output buffer of UKCreateKey,
	 * and the reference holding that buffer's filled length. Both PKCS10 methods read all three.
	 */
	private static int mType;
	private static Pointer mPublicKey;
	private static IntByReference mPublicKeyLength;

	/**
	 * The key and IV are turned into bytes with getBytes() in the platform charset, so the AES
	 * methods size their native buffers by byte length, not character count.
	 */
	private static String ENC_AES_KEY="AES_KEY_PLACEHOLDER_0123456789AB";
	private static String ENC_AES_IV="AES_IV_PLACEHOLD";

	/**
	 * The three key parts and the IV are copied into four separate native buffers on every 3DES
	 * call, and both the encrypt and decrypt paths use them.
	 */
	private static String ENC_3DES_KEY1="DESKEY01";
	private static String ENC_3DES_KEY2="DESKEY02";
	private static String ENC_3DES_KEY3="DESKEY03";
	private static String ENC_3DES_IV="DES_IV00";

	public static String UKDecryptDataRSAKey(byte[] encode,byte [] key,int len){

		// The input buffer is twice the data length, but only encode.length bytes are written into
		// it.
		Memory pointerData=new Memory(encode.length*2);
		pointerData.write(0, encode, 0, encode.length);
		Log.e(">>:",""+encode.length);

		String result="";
		// The key buffer holds exactly len bytes, so key must have at least len bytes or the write
		// fails. The output capacity is 2*len; for example, len 256 gives a 512-byte area and
		// reference value.
		Memory pointerKey=new Memory(len);
		Memory enData=new Memory(len*2);
		IntByReference intByReference=Helpers.newIntByReference(len*2);
		pointerKey.write(0,key,0,len);
		int status=AZTMobileSSL.INSTANCE.UKDecryptDataRSAKey(pointerData,pointerKey,len,enData,intByReference);
		// On any nonzero status this returns the empty string rather than null, so callers cannot
		// tell a failure from an empty result by the return value alone.
		if(parseResult(status)){
			byte[] outData= new byte[intByReference.getValue()];
			enData.read(0, outData, 0, intByReference.getValue());
			result=Base64Utils.getFromBASE64StringEncode(outData);

		}
		return result;
	}


	public static String UKDecryptDataSM2Key(byte[] encode,byte [] sm2Key,int len){

		Log.e(">>:","解密数据长度:"+len);
		// The content buffer is at least 2048 bytes, so short input gets a fixed-size area and
		// longer input gets exactly its own length.
		Memory pointercontent=new Memory(Math.max(2048, encode.length));
		Memory pointersm2EnKey=new Memory(len);
		Memory pointerData=new Memory(len*2);
		IntByReference intByReference=Helpers.newIntByReference(len*2);
		pointercontent.write(0,encode,0,encode.length);
		pointersm2EnKey.write(0,sm2Key,0,len);
		int status=AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(pointercontent,pointersm2EnKey,len,pointerData,intByReference);
		parseResult(status);
		return null;
	}

	public static String UKDecryptDataSM2Key1(byte[] encode,byte [] key,int len){

		// Same flow as UKDecryptDataRSAKey, but the key and output buffers are fixed at 2048 bytes
		// whatever len is. The output capacity passed to the native call is therefore always 2048,
		// and len above 2048 makes the key write fail.
		Memory pointerData=new Memory(Math.max(1024, encode.length));
		pointerData.write(0, encode, 0, encode.length);
		Log.e(">>:",""+encode.length);

		String result="";
		Memory pointerKey=new Memory(2048);
		Memory enData=new Memory(2048);
		IntByReference intByReference=Helpers.newIntByReference(2048);
		pointerKey.write(0,key,0,len);
		int status=AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(pointerData,pointerKey,len,enData,intByReference);
		if(parseResult(status)){
			byte[] outData= new byte[intByReference.getValue()];
			enData.read(0, outData, 0, intByReference.getValue());
			result=Base64Utils.getFromBASE64StringEncode(outData);

		}
		return result;
	}

	public static String UKDecryptDataSM2KeyTest(){

		// Calls a native entry that takes no arguments and only logs its status; the method
		// returns the empty string on every path.
		int status=AZTMobileSSL.INSTANCE.UKDecryptDataSM2KeyTest();
		parseResult(status);
		return "";
	}


	/**
	 *解密数据
	 * @param prirvateKey 私钥
	 * @param inkeyLength 私钥长度
	 * @param encdata 可拟解密数据
	 * @param inDataLength 原数据长度
	 * @param certSn  算法类型 RSA 或 SM2
	 */
	public static String[] decryptData(String prirvateKey, String inkeyLength,byte[] encdata,int inDataLength,String certSn){

		// Index 0 always holds the status as decimal text. Index 1 holds the Base64 plaintext only
		// when the status is 0, and otherwise stays null.
		String result[]=new String[2];
		// Both native buffers use inDataLength, so the plaintext capacity equals the ciphertext
		// length. encdata must hold at least inDataLength bytes for the write to succeed.
		Memory inData=new Memory(inDataLength);
		Memory outData=new Memory(inDataLength);
		IntByReference intByReference=Helpers.newIntByReference(inDataLength);
		inData.write(0L,encdata,0,inDataLength);
		// Starts at 1, so an algorithm name other than "RSA" or "SM2" skips the native call and
		// reports status 1 with no value. A null certSn throws NullPointerException at the equals
		// check.
		int status = 1;
		if(certSn.equals("RSA")){
			status=AZTMobileSSL.INSTANCE.UKDecryptDataRSA(prirvateKey,inkeyLength,inData,inDataLength,outData,intByReference);
		}else if(certSn.equals("SM2")){
			status=AZTMobileSSL.INSTANCE.UKDecryptDataSM2(prirvateKey,inkeyLength,inData,inDataLength,outData,intByReference);
		}

		result[0]=status+"";
		if(parseResult(status)){
			byte[] deBbyte= new byte[intByReference.getValue()];
			outData.read(0,deBbyte,0,intByReference.getValue());
			result[1]=Base64Utils.getFromBASE64StringEncode(deBbyte);
		}
		return result;
	}

	/**
	* 加密数据
    * @param encData 可拟加密数据
	* @param keyLen   密钥长度
	* @param keyData 公钥
	* @param sn 算法类型 RSA 或 SM2
	 */
	public static String[] encryptData(byte[] encData, byte [] keyData,int keyLen,String sn){

		String result[]=new String[2];

		// The plaintext area is fixed at 2048 bytes, so encData longer than that makes the JNA
		// write throw IndexOutOfBoundsException before any native call. Only encData.length bytes
		// are passed as the data length.
		Memory pointercontent=new Memory(2048);
		Memory pointersm2EnKey=new Memory(keyLen);
		// The first output capacity is twice the key length; for example, keyLen 64 gives a
		// 128-byte buffer and a reference starting at 128.
		Memory enData=new Memory(keyLen*2);
		IntByReference intByReference=Helpers.newIntByReference(keyLen*2);
		int status = 1;
		pointercontent.write(0,encData,0,encData.length);
		pointersm2EnKey.write(0,keyData,0,keyLen);
		if(sn.equals("RSA")){
			status=AZTMobileSSL.INSTANCE.UKEncryptDataRSA(pointercontent,encData.length,pointersm2EnKey,keyLen,enData,intByReference);
		}else if(sn.equals("SM2")){
			status=AZTMobileSSL.INSTANCE.UKEncryptDataSM2(pointercontent,encData.length,pointersm2EnKey,keyLen,enData,intByReference);
		}

		// Status 13 means the output buffer was too small. The value the native side left in
		// intByReference is taken as the required size, a buffer of exactly that size is
		// allocated, and the same algorithm is called once more. For example, a reported 300
		// yields a 300-byte buffer, and the second call's status is the one stored in result[0].
		if(status==13){ //内存不足  继续申请内存 在此请求申请
			Memory moreEnData=new Memory(intByReference.getValue());
			IntByReference moreintByReference=new IntByReference();
			moreintByReference.setValue(intByReference.getValue());
			if(sn.equals("RSA")){
				status=AZTMobileSSL.INSTANCE.UKEncryptDataRSA(pointercontent,encData.length,pointersm2EnKey,keyLen,moreEnData,moreintByReference);
			}else if(sn.equals("SM2")){
				status=AZTMobileSSL.INSTANCE.UKEncryptDataSM2(pointercontent,encData.length,pointersm2EnKey,keyLen,moreEnData,moreintByReference);
			}

			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData= new byte[moreintByReference.getValue()];
				moreEnData.read(0,outData,0,moreintByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData);
			}

		}else{
			// No retry was needed, so the first call's status and buffer decide the result.
			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData= new byte[intByReference.getValue()];
				enData.read(0,outData,0,intByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData);
			}
		}

		return result;
	}


	/**
	 * base64
	 * @param endata  可拟解密数据
	 * @param enLen 长度
	 */
	public static String[] get3DESDecrypt(byte endata[],int enLen){

		// Same status/value layout as decryptData: index 1 is the Base64 plaintext on success and
		// null otherwise.
		String[] result=new String[2];
		Memory e3DESkey1=new Memory(AZTMobileInterface.ENC_3DES_KEY1.getBytes().length);
		Memory e3DESkey2=new Memory(AZTMobileInterface.ENC_3DES_KEY2.getBytes().length);
		Memory e3DESkey3=new Memory(AZTMobileInterface.ENC_3DES_KEY3.getBytes().length);
		Memory e3DESiv=new Memory(AZTMobileInterface.ENC_3DES_IV.getBytes().length);
		Memory enData=new Memory(enLen);
		// The output capacity is twice enLen; for example, 16 ciphertext bytes allow 32 output
		// bytes. endata must hold at least enLen bytes.
		Memory outData=new Memory(enLen*2);
		IntByReference intByReference=Helpers.newIntByReference(enLen*2);
		e3DESkey1.write(0, AZTMobileInterface.ENC_3DES_KEY1.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY1.getBytes().length);
		e3DESkey2.write(0, AZTMobileInterface.ENC_3DES_KEY2.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY2.getBytes().length);
		e3DESkey3.write(0, AZTMobileInterface.ENC_3DES_KEY3.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY3.getBytes().length);
		e3DESiv.write(0, AZTMobileInterface.ENC_3DES_IV.getBytes(), 0, AZTMobileInterface.ENC_3DES_IV.getBytes().length);
		enData.write(0,endata,0,enLen);


		// Unlike the encrypt path, this does not retry on a too-small-buffer status; whatever
		// status comes back is reported as is.
		int status=AZTMobileSSL.INSTANCE.UKDecrypt3DES(e3DESkey1,e3DESkey2,e3DESkey3,e3DESiv,enData,enLen,outData,intByReference);
		result[0]=status+"";
		if(parseResult(status)){
			byte[] outData1= new byte[intByReference.getValue()];
			outData.read(0, outData1, 0, intByReference.getValue());
			result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
		}

		return result;
	}


	/**
	 * base64
	 * @param data  可拟加密数据
	 * @param len  可拟加密数据长度
	 */
	public static String[] get3DESEncrypt(byte data[],int len){

		String[] result=new String[2];
		Memory e3DESkey1=new Memory(AZTMobileInterface.ENC_3DES_KEY1.getBytes().length);
		Memory e3DESkey2=new Memory(AZTMobileInterface.ENC_3DES_KEY2.getBytes().length);
		Memory e3DESkey3=new Memory(AZTMobileInterface.ENC_3DES_KEY3.getBytes().length);
		Memory e3DESiv=new Memory(AZTMobileInterface.ENC_3DES_IV.getBytes().length);
		Memory enData=new Memory(len);
		// The first output area is twice the plaintext length; for example, len 24 gives 48 bytes
		// before any retry.
		Memory outData=new Memory(len*2);
		IntByReference intByReference=Helpers.newIntByReference(len*2);
		e3DESkey1.write(0, AZTMobileInterface.ENC_3DES_KEY1.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY1.getBytes().length);
		e3DESkey2.write(0, AZTMobileInterface.ENC_3DES_KEY2.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY2.getBytes().length);
		e3DESkey3.write(0, AZTMobileInterface.ENC_3DES_KEY3.getBytes(), 0, AZTMobileInterface.ENC_3DES_KEY3.getBytes().length);
		e3DESiv.write(0, AZTMobileInterface.ENC_3DES_IV.getBytes(), 0, AZTMobileInterface.ENC_3DES_IV.getBytes().length);
		enData.write(0,data,0,len);
		int status=AZTMobileSSL.INSTANCE.UKEncrypt3DES(e3DESkey1,e3DESkey2,e3DESkey3,e3DESiv,enData,len,outData,intByReference);
		// Status 13 triggers one retry into a buffer of the size the native side reported in
		// intByReference, mirroring encryptData.
		if(status==13){
			Memory moreEnData=new Memory(intByReference.getValue());  //内存过小
			IntByReference moreintByReference=new IntByReference();
			moreintByReference.setValue(intByReference.getValue());
			status=AZTMobileSSL.INSTANCE.UKEncrypt3DES(e3DESkey1,e3DESkey2,e3DESkey3,e3DESiv,enData,len,moreEnData,moreintByReference);
			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData1= new byte[moreintByReference.getValue()];
				moreEnData.read(0,outData1,0,moreintByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
			}
		}else{
			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData1= new byte[intByReference.getValue()];
				outData.read(0, outData1, 0, intByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
			}
		}

		return result;
	}

	/**
	 * base64
	 * @param encode  可拟解密数据
	 * @param enLen 长度
	 */
	public static String[] getAESDecrypt(byte encode[],int enLen){

		String[] result=new String[2];
		Memory aesKey=new Memory(AZTMobileInterface.ENC_AES_KEY.getBytes().length);
		Memory afiv=new Memory(AZTMobileInterface.ENC_AES_IV.getBytes().length);
		Memory enData=new Memory(enLen);
		// The plaintext capacity is 2*enLen, and there is no second attempt if it proves too
		// small.
		Memory deBdata=new Memory(enLen*2);
		IntByReference intByReference=Helpers.newIntByReference(enLen*2);
		aesKey.write(0,ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
		afiv.write(0,ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
		enData.write(0,encode,0,enLen);
		// The key and IV buffers are sized to the byte lengths of the two constants and passed as
		// pointers only, with no separate length arguments.
		int status=AZTMobileSSL.INSTANCE.UKDecryptAES(aesKey,afiv,enData,enLen,deBdata,intByReference);
		result[0]=status+"";
		if(parseResult(status)){
			byte[] deBbyte= new byte[intByReference.getValue()];
			deBdata.read(0,deBbyte,0,intByReference.getValue());
			result[1]=Base64Utils.getFromBASE64StringEncode(deBbyte);
		}

		return result;
	}
	/**
	 * base64
	 * @param data 可拟加密数据
	 * @param len 可拟加密数据长度
	 */
	public static String[] getAESEncrypt(byte data[],int len){


		String[] result=new String[2];
		Memory aesKey=new Memory(AZTMobileInterface.ENC_AES_KEY.getBytes().length);
		Memory afiv=new Memory(AZTMobileInterface.ENC_AES_IV.getBytes().length);
		Memory enData=new Memory(len);
		Memory outData=new Memory(len*2);
		IntByReference intByReference=Helpers.newIntByReference(len*2);
		aesKey.write(0,ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
		afiv.write(0,ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
		enData.write(0,data,0,len);
		int status=AZTMobileSSL.INSTANCE.UKEncryptAES(aesKey,afiv,enData,len,outData,intByReference);
		// Status 13 means the 2*len buffer was too small. The reported size allocates a new buffer
		// for one more call, and that call's status replaces the first in result[0].
		if(status==13){
			Memory moreEnData=new Memory(intByReference.getValue());  //内存过小
			IntByReference moreintByReference=new IntByReference();
			moreintByReference.setValue(intByReference.getValue());
			status=AZTMobileSSL.INSTANCE.UKEncryptAES(aesKey,afiv,enData,len,moreEnData,moreintByReference);
			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData1= new byte[moreintByReference.getValue()];
				moreEnData.read(0,outData1,0,moreintByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
			}
		}else{
			result[0]=status+"";
			if(parseResult(status)){
				byte[] outData1= new byte[intByReference.getValue()];
				outData.read(0,outData1,0,intByReference.getValue());
				result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
			}
		}

		return result;
	}

	/**
	 * 获取证书信息
	 * @param pubCert  证书
	 * @param iType 证书信息类型
	 */
	public static String getCertInfo( byte []  pubCert,int  iType){

		// Returns null on failure. On success the native bytes are decoded with the platform
		// default charset rather than Base64.
		String result=null;
		Memory inputCert=new Memory(pubCert.length);
		// The output capacity is fixed at 2048 bytes. iType is passed straight through to the
		// native call, which chooses which certificate field to return.
		Memory outCertInfo=new Memory(2048);
		IntByReference intByReference=Helpers.newIntByReference(2048);
		inputCert.write(0,pubCert,0,pubCert.length);
		int status=AZTMobileSSL.INSTANCE.UKGetCertInfo(inputCert,pubCert.length,iType,outCertInfo,intByReference);
		if(parseResult(status)){
			byte[] outData1= new byte[intByReference.getValue()];
			outCertInfo.read(0,outData1,0,intByReference.getValue());
			result=new String(outData1);
		}
		return result;
	}

	/**
	 *
	 * @param data 可拟加密数据
	 * @param dataLen 可拟加密数据长度
	 * @param intType hash类型
	 */
	public static String[] getHashData(byte []  data,int dataLen,int  intType){


		String result[]=new String[2];
		// The digest buffer is 1024 bytes with no retry path. The buffer named outData carries the
		// input data into the native call.
		Memory hashData=new Memory(1024);
		IntByReference intByReference=Helpers.newIntByReference(1024);
		Memory outData=new Memory(dataLen);
		outData.write(0,data,0,dataLen);
		int status=AZTMobileSSL.INSTANCE.UKGetHashData(outData,dataLen,intType, hashData, intByReference);
		result[0]=status+"";
		if(parseResult(status)){
			byte[] outData1= new byte[intByReference.getValue()];
			hashData.read(0, outData1, 0, intByReference.getValue());
			result[1]=Base64Utils.getFromBASE64StringEncode(outData1);
		}

		return result;
	}

	/**
	 * 生成一个PKCS10请求文件
	 * @param pin  私钥pin
	 */
	public static String getPKCS10(String pin,String keySign){


		String result=null;
		Memory outpkcS10=new Memory(2048);
		IntByReference intByReference=Helpers.newIntByReference(2048);
		// Reads the key buffer, length reference and key type saved by ukCreateKey. If no key was
		// created yet, mPublicKeyLength is null and getValue throws NullPointerException. The
		// subject fields passed here are fixed literals.
		int status=AZTMobileSSL.INSTANCE.UKGetPKCS10(pin,keySign,mPublicKey,mPublicKeyLength.getValue(),mType,"SJ","CN","ExampleOrg","ExampleOrg",outpkcS10,intByReference);

		if(parseResult(status)){
			byte[] outData1= new byte[intByReference.getValue()];
			outpkcS10.read(0, outData1, 0, intByReference.getValue());
			result=new String(outData1);
		}
		return result;
	}


	/**
	 *  生成一个PKCS10扩展请求文件
	 * @param pin  pin
	 * @param keyUsage  密钥用途
	 */
	public static String getPKCS10Ex(String pin,String keySign,String keyUsage){


		String result=null;
		Memory outpkcS10=new Memory(2048);
		IntByReference intByReference=Helpers.newIntByReference(2048);
		// Same preconditions as getPKCS10; keyUsage goes to the native call in place of the fixed
		// subject literals.
		int status=AZTMobileSSL.INSTANCE.UKGetPKCS10Ex(pin,keySign,mPublicKey,mPublicKeyLength.getValue(),mType,keyUsage,outpkcS10,intByReference);
		if(parseResult(status)){
			byte[] outData1= new byte[intByReference.getValue()];
			outpkcS10.read(0, outData1, 0, intByReference.getValue());
			result=new String(outData1);
		}
		return result;
	}


	/**
	 *  ZSM3值计算
	 * @param cardNo
	 * @param apdu
	 * @param signLen
	 */
	public static byte[] getZSM3Data(byte[] apdu,int signLen,ArrayList<String> cardNo){

		byte[] outZSM3Data=null;
		// cardNo must have at least two entries. Index 1 holds Base64 key material, which is
		// decoded into a 1024-byte buffer, so a decoded length above 1024 makes the write throw.
		byte[] contentEnk=Base64Utils.getFromBASE64Byte(cardNo.get(1));
		Memory memorysm2Key=new Memory(1024);
		memorysm2Key.write(0,contentEnk,0,contentEnk.length);

		Memory memoryApdupdu=new Memory(signLen);
		memoryApdupdu.write(0, apdu, 0, signLen);

		Memory memorzsm3Data=new Memory(256);
		IntByReference intValuezsm3=Helpers.newIntByReference(256);
		int status=AZTMobileSSL.INSTANCE.UKGetZSM3Data(memoryApdupdu,signLen,memorysm2Key,contentEnk.length,memorzsm3Data,intValuezsm3);

		Log.d(">>","getZSM3Data result:"+status );
		Log.d(">>","getZSM3Data.getValue() :"+intValuezsm3.getValue());
		// Any nonzero status returns null; the first call's status is the only one tested.
		if(status==0){

			// A zero status with a reported length above the 256-byte first buffer means the data
			// did not fit. A buffer of the reported size is allocated, the call is repeated, and
			// the length written back by that second call decides how many bytes are read.
			if(intValuezsm3.getValue()>256){
				Memory memorzsm3ChangeData=new Memory(intValuezsm3.getValue());
				AZTMobileSSL.INSTANCE.UKGetZSM3Data(memoryApdupdu,signLen,memorysm2Key,contentEnk.length,memorzsm3ChangeData,intValuezsm3);
				outZSM3Data=new byte[intValuezsm3.getValue()];
				memorzsm3ChangeData.read(0,outZSM3Data,0,intValuezsm3.getValue());
			}else{   //初始化内存足够 不需重新申请内存

				outZSM3Data=new byte[intValuezsm3.getValue()];
				memorzsm3Data.read(0,outZSM3Data,0,intValuezsm3.getValue());
			}

		}

		return outZSM3Data;
	}



	/**
	 * 初始化SDK
	 * @param context 上下文
	 * @return 初始化结果
	 */
	public static boolean initKey(Context context){

		String gtInfo= InfoUtil.getPhoneIMEI(context);  //以手机IMEI初始化
		// Returns true only when the native initialisation reports status 0.
		int status=AZTMobileSSL.INSTANCE.initKey(gtInfo);
		return parseResult(status);
	}




	//合成私钥
	public static String mergePrivateKey(String KEYLeft,String KEYRight){

		// Both halves go in as Java strings. The merged key comes back in a 2048-byte buffer and
		// is decoded with the default charset; on failure the method returns the empty string.
		Memory memorymerpriKey=new Memory(2048);

		IntByReference reference=Helpers.newIntByReference(2048);

		int status=AZTMobileSSL.INSTANCE.mergePrivateKey(KEYLeft,KEYRight,memorymerpriKey,reference);
		String result="";
		if(parseResult(status)){
		    byte[] outData1= new byte[reference.getValue()];
			memorymerpriKey.read(0, outData1,0,reference.getValue());
		    result=new String(outData1);
		}

		return result;
	}


	//解析返回结果
	private static boolean parseResult(int result){

		// Every status is logged at error level, including successes, before being reduced to a
		// boolean. Each caller in this class treats only 0 as success.
		Log.e(">>","result:"+result);
		return result==0;
	}

	/**
	 * 签名数据
	 * @param signPin   签名 pin
	 */
	public static ArrayList<String> signData(String signPin,byte[] data,int signLen,int bla,ArrayList<String> cardNo){

		// The list always gets the status first and gets the Base64 signature second only on
		// success, so its size is 1 on failure and 2 on success.
		ArrayList<String> signtData=new ArrayList<String>();
		Memory  memorySN= new Memory(2048);
		Memory  memtoryInValue= new Memory(signLen);
		Memory  memtoryGetSignValue=new Memory(4096);  //返回数据长度 max
		IntByReference intValue=	Helpers.newIntByReference(4096);
		// cardNo index 1 is Base64-decoded into the 2048-byte identifier buffer, and decoded again
		// for its length in the native call. Index 0 is passed as a plain string.
		memorySN.write(0, Base64Utils.getFromBASE64Byte(cardNo.get(1)),0,Base64Utils.getFromBASE64Byte(cardNo.get(1)).length);
		memtoryInValue.write(0, data, 0, signLen);
		int status=AZTMobileSSL.INSTANCE.UKSignData(memorySN,Base64Utils.getFromBASE64Byte(cardNo.get(1)).length,
				memtoryInValue,signLen,signPin,cardNo.get(0),memtoryGetSignValue,intValue);

		// Status 26 means the 4096-byte signature buffer was too small. The length reported in
		// intValue sizes a new buffer for one retry; for example, a reported 5000 gives a
		// 5000-byte buffer and a reference starting at 5000.
		if(status==26){   //签名过程中，内存不足， 重新申请内存
			Memory  memtoryGetSignmoreValue=new Memory(intValue.getValue());
			IntByReference intValue1=new IntByReference();
			intValue1.setValue(intValue.getValue());
			status=AZTMobileSSL.INSTANCE.UKSignData(memorySN,Base64Utils.getFromBASE64Byte(cardNo.get(1)).length,
					memtoryInValue,signLen,signPin,cardNo.get(0),memtoryGetSignmoreValue,intValue1);
			signtData.add(status+"");
			if(parseResult(status)){
				String signValue=null;
				byte[] outData1= new byte[intValue1.getValue()];
				memtoryGetSignmoreValue.read(0,outData1,0,intValue1.getValue());
				signValue=Base64Utils.getFromBASE64StringEncode(outData1);
				signtData.add(signValue);
			}

		}else { //内存足够
			signtData.add(status + "");
			if (parseResult(status)) {
				String signValue = null;
				byte[] outData1 = new byte[intValue.getValue()];
				memtoryGetSignValue.read(0, outData1, 0, intValue.getValue());
				signValue = Base64Utils.getFromBASE64StringEncode(outData1);
				signtData.add(signValue);
			}
		}

		return  signtData;
	}




	/**
	 *签名 hash摘要
	 * @param pin  私钥pin
	 * @param hashData hash 摘要
	 * @param len   长度
	 * @param hashType hash类型
	 */
	public static ArrayList<String> signHash(String pin,byte[] hashData,int len,int hashType,ArrayList<String> cardNo){

		// Same list layout as signData: the status first, and the Base64 signature second only on
		// success.
		ArrayList<String> signHash = new ArrayList<String>();
		Memory  memorySN= new Memory(2048);
		Memory  memtoryInValue= new Memory(len);
		Memory  memtoryGetSignValue=new Memory(4096);  //正常签名数据
		IntByReference intValue=Helpers.newIntByReference(4096);

		memorySN.write(0, Base64Utils.getFromBASE64Byte(cardNo.get(1)),0,Base64Utils.getFromBASE64Byte(cardNo.get(1)).length);
		memtoryInValue.write(0, hashData, 0, len);

		// The identifier bytes and their length both come from decoding cardNo index 1, and
		// hashType selects the digest algorithm the native side assumes for the input.
		int ret = AZTMobileSSL.INSTANCE.UKSignHash(memorySN, Base64Utils.getFromBASE64Byte(cardNo.get(1)).length, memtoryInValue, len,
				hashType, pin, cardNo.get(0), memtoryGetSignValue, intValue);

		Log.d(">>","signHash result:"+ret );
		// Status 26 triggers one retry with a buffer of the length the first call reported; the
		// retry's status is the one added to the list.
		if(ret==26){   //签名过程中，内存不足， 重新申请内存
			Memory  memtoryGetSignmoreValue=new Memory(intValue.getValue());
			IntByReference intValue1=new IntByReference();
			intValue1.setValue(intValue.getValue());
			ret=AZTMobileSSL.INSTANCE.UKSignHash(memorySN,Base64Utils.getFromBASE64Byte(cardNo.get(1)).length,
					memtoryInValue,len,hashType,pin,cardNo.get(0),memtoryGetSignmoreValue,intValue1);
			signHash.add(ret+"");
			if(parseResult(ret)){
				String signValue=null;
				byte[] outData1= new byte[intValue1.getValue()];
				memtoryGetSignmoreValue.read(0,outData1,0,intValue1.getValue());
				signValue=Base64Utils.getFromBASE64StringEncode(outData1);
				signHash.add(signValue);
			}

		}else { //内存足够
			signHash.add(ret + "");
			if (parseResult(ret)) {
				String signValue = null;
				byte[] outData1 = new byte[intValue.getValue()];
				memtoryGetSignValue.read(0, outData1, 0, intValue.getValue());
				signValue = Base64Utils.getFromBASE64StringEncode(outData1);
				signHash.add(signValue);
			}
		}


        return  signHash;
	}


	/**
	 * 签名数字值
	 * @param pin  私钥pin
	 * @param value  签名数据
	 * @param valLen  长度
	 * @param nPadding 填充模式
	 * @param nKeySpec 密钥类型
	 */
	public static ArrayList<String> signValue(String pin,byte [] value,int valLen,ArrayList<String> cardNo,int nPadding,int nKeySpec){

			ArrayList<String> signValues = new ArrayList<String>();
			Memory  memtoryInValue= new Memory(valLen);
			// The signature buffer starts at 256 bytes. Unlike signData and signHash, an overflow
			// here is detected from a zero status with a reported length above 256, not from a
			// special code.
			Memory  memtoryGetSignValue=new Memory(256);
			IntByReference intValue=Helpers.newIntByReference(256);
			memtoryInValue.write(0,value, 0, valLen);
			int ret=AZTMobileSSL.INSTANCE.UKSignValue(memtoryInValue,valLen,pin,cardNo.get(0),nPadding,nKeySpec,memtoryGetSignValue,intValue);

		    Log.d(">>","signValue result:"+ret );
			signValues.add(ret+"");
		    Log.d(">>","intByReference1.getValue() :"+intValue.getValue());
			if(ret==0){
				String values=null;
				// A reported length above 256 means the result did not fit, so the call is
				// repeated into a buffer of that size. The length written back by the second call
				// decides how many bytes become Base64.
				if(intValue.getValue() > 256){
					Memory memorZSM3ChangeData=new Memory(intValue.getValue());
					AZTMobileSSL.INSTANCE.UKSignValue(memtoryInValue,valLen,pin,cardNo.get(0),nPadding,nKeySpec,memorZSM3ChangeData,intValue);

					byte[] outData1= new byte[intValue.getValue()];
					memorZSM3ChangeData.read(0,outData1,0,intValue.getValue());
					values=Base64Utils.getFromBASE64StringEncode(outData1);
				}else{
					byte[] outData1= new byte[intValue.getValue()];
					memtoryGetSignValue.read(0,outData1,0,intValue.getValue());
					values=Base64Utils.getFromBASE64StringEncode(outData1);
				}

				signValues.add(values);
			}

		return  signValues;
	}



	/**
	 * 生成密钥对
	 * @param nKeySpec 密钥类型
	 */
	public static  String[]  ukCreateKey(int nKeySpec){

		// Index 0 and index 1 come from the first two native buffers and index 2 from the third,
		// each decoded as default-charset text. The method returns null on failure and leaves the
		// static fields unchanged.
		String[] pubKey=new String[3];
		Memory memoryPri=new Memory(2048);
		Memory memorypublickey=new Memory(2048);
		Memory memorykeyencrypy=new Memory(2048);
		IntByReference prilength=Helpers.newIntByReference(2048);
		IntByReference pubkeylength=Helpers.newIntByReference(2048);
		IntByReference keyencrypylength=Helpers.newIntByReference(2048);
		int status= AZTMobileSSL.INSTANCE.UKCreateKey(nKeySpec,memoryPri,prilength,memorypublickey,pubkeylength,memorykeyencrypy,keyencrypylength);
		if(parseResult(status)){
		    byte[] outData1= new byte[prilength.getValue()];
		    byte[] outData2= new byte[pubkeylength.getValue()];
		    byte[] outData3= new byte[keyencrypylength.getValue()];
    		memoryPri.read(0,outData1,0,prilength.getValue());
			memorypublickey.read(0,outData2,0,pubkeylength.getValue());
			memorykeyencrypy.read(0,outData3,0,keyencrypylength.getValue());
			pubKey[0]=new String(outData1);
			pubKey[1]=new String(outData2);
			pubKey[2]=new String(outData3);

			// The reference object itself is kept, so the PKCS10 methods read the length
			// UKCreateKey wrote. A later successful call replaces all three fields together.
			mPublicKeyLength=keyencrypylength;  //获取公钥长度 与 公钥
			mPublicKey=memorykeyencrypy;
			mType=nKeySpec;
			return pubKey;
		}
		return null;

	}


	/**
	 * 验证签名数据
	 * 原始数据，签名数据
	 */
	public static boolean verifyData(byte[] oringData,int lenOringData,byte[] SignData,int lenSignData){

		// There is no output buffer, so the result is only whether the native check returned
		// status 0. Both arrays must hold at least their stated lengths for the writes to succeed.
		Memory memoryInValue= new Memory(lenOringData);
		Memory memoryOutValue=new Memory(lenSignData);

		memoryInValue.write(0L,oringData,0,lenOringData);
		memoryOutValue.write(0L,SignData,0,lenSignData);

		int status=AZTMobileSSL.INSTANCE.UKVerifyData(memoryInValue,lenOringData,memoryOutValue,lenSignData);

		return parseResult(status);
	}






}
