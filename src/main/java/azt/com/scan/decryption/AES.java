/*
 * AES-CBC string encryption with a fixed key and IV, plus Base64 helpers. jiami turns text into
 * Base64, ends it with ';', pads it with 'i' to a multiple of 32 characters, encrypts it with
 * PKCS5 padding and Base64-encodes the result. jiemi reverses this through Decrypt, which uses no
 * padding, and keeps only the text before the last ';'. jiemi therefore returns the Base64 form of
 * the original text, which getFromBASE64String can turn back into text.
 */
package azt.com.scan.decryption;

import android.util.Base64;

import app.util2.Helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	private static final String SEED ="AES_KEY_16_BYTES";
	private  static final String IvParameterSpec ="Aze@tmf09~SdfdsL";
	public  static String   Decrypt(String encryptedBase64){//解密
		try {
			byte[] rawKey = SEED.getBytes();
				SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
				// With NoPadding the decrypted text keeps the trailing PKCS5 bytes that Encrypt
				// added, so the result ends with those bytes rather than with ';'.
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				// The field named IvParameterSpec hides the class only in expressions, so the
				// constructor is the class and the argument is the string field. Its bytes must
				// give a 16-byte IV, or init throws and Decrypt returns null.
				cipher.init(Cipher.DECRYPT_MODE,secretKeySpec,new IvParameterSpec(IvParameterSpec.getBytes()));	
				
			byte [] encrypted=getFromBASE64Byte(encryptedBase64);
				try { 
					// Any failure, including Base64 input that was malformed and came back null,
					// is only printed, and the method falls through to return null.
					byte [] original =cipher.doFinal(encrypted);
					return new String(original, "GBK");
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * AES的方式对字节加密
	 * @param byte_encode	要加密的内容
	 * @return Base64编码后的密文
	 */
	public static String    Encrypt (byte[] byte_encode) 
			throws InvalidAlgorithmParameterException, InvalidKeyException, 
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		byte[] rawKey = SEED.getBytes();
		SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
		// Input from coverBase64To32 is already a multiple of 16 bytes, so PKCS5 padding adds one
		// whole extra block.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec,new IvParameterSpec(IvParameterSpec.getBytes()));	
		byte [] result =cipher.doFinal(byte_encode);//加密，返回加密后的byte流
		String encoded=new String(Base64.encode(result,Base64.DEFAULT));//然后进行Base64编码，返回编码后的字符串
		return encoded;
	}
	/**
	 * 32位对齐
	 */
	private static byte[] coverBase64To32(byte []bt){		
		// Base64.DEFAULT ends the text with a newline. For 3 input bytes that gives 4 characters
		// plus the newline, plus ';', so 6 characters; 6 % 32 = 6, so 26 'i' characters are added
		// to reach 32.
		bt=Base64.encode(bt,Base64.DEFAULT);
		String str=new String(bt).concat(";");
		int right =str.length()%32;
		if(right>0){
			int num =32- right;
			for(int i=0; i<num; i++){
				str =Helpers.concatChar(str, 'i');	
			}
		   } 
		  bt =str.getBytes();            
		return bt;	
	}
	/**
	 * base64解码
	 * @param data
	 * @return
	 */
    public static byte[] getFromBASE64Byte(String data) {  
        // Null is returned for null input and for input that Base64 cannot decode.
        if (data == null) return null;  
        try {  
        	return Base64.decode(data.getBytes(),Base64.DEFAULT);  
        } catch (Exception e) {  
            return null;  
        }  
    }  

	public static String getFromBASE64String(String data) {  
        if (data == null) return null;  
        try {  
        byte[] value=Base64.decode(data.getBytes(),Base64.DEFAULT);  
            return new String (value,"gbk");  
        } catch (Exception e) {  
            return null;  
        }    
	}
	/**
	 * 加密 输入string 输出string
	 * @param plainText
	 * @return
	 */
	public static String jiami(String plainText){
		// On any failure, including a null plainText, the empty string is returned instead of
		// ciphertext.
		String msg="";
		try {
			InputStream in=new ByteArrayInputStream(plainText.getBytes());
			byte []byt=null;
			byt=transInputstreamToBytes(in);
			byte [] str_byte=coverBase64To32(byt);
			msg=Encrypt(str_byte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * 解密 输入string 输出string
	 * @param encryptedBase64
	 * @return 
	 */
	public static String jiemi(String encryptedBase64) {
        
        try {
        	InputStream in = new ByteArrayInputStream(encryptedBase64.getBytes());
			byte []byt=transInputstreamToBytes(in);
			String src =new String(byt);
			String deco = AES.Decrypt(src);
			// Output from jiami never ends with ';' here, because of the trailing padding bytes,
			// so the else branch does the trimming.
			if (deco.endsWith(";")) {
				deco =deco.substring(0, deco.length()-1);
			} 
			else  {
				// 去掉最后一个";"之后的填充部分
				String[] strArray =deco.split(";");
				long number=strArray.length;
				// With no ';' present, split gives one piece and the whole decrypted text is
				// returned unchanged.
				if (number ==1) {
					return deco;
				} else {
					String strr ="";
					// This joins every piece but the last with ';'. For example, "abc;xyz;pad"
					// becomes "abc;xyz".
					for (int i=0; i<number-1; i++) {
						if (i ==number-2) {
							strr =strr+strArray[i];						
						} else {
							strr =strr+strArray[i]+";";
						}
					}
					deco = strr;
				}
			}
			return deco;
        } catch (Exception e) {
            e.printStackTrace();
            // A null from Decrypt makes endsWith throw, so failed decryption ends here with null.
            return null;
        }
    }
    /**
	 * 将inputStream转换成byte
	 */
	public  static byte[]  transInputstreamToBytes(InputStream in){
		byte[] bytes=null;
	    ByteArrayOutputStream outStream = null;
		try {
			//字节数组输出流 ---其实是一个字节数组
		       outStream = new ByteArrayOutputStream();  	       
		        //缓冲存储设备
		        byte[] buffer = new byte[4096];
		        int len = 0;
		        // The loop runs until read returns -1 at end of stream, so empty input gives an
		        // empty array.
		        while ((len = in.read(buffer,0,4096)) > 0) {
		            // 将内存缓冲区中的数据,写入到字节数组中
		            outStream.write(buffer, 0, len);
		            //刷新此缓冲区的输出流
		            outStream.flush();
		        }
		        
		        bytes = outStream.toByteArray();//将outStream字节数组转换成byte数组      
		} catch (IOException e) {
			   e.printStackTrace();
			   }finally{
				 
				     if(outStream != null){
				         //关闭流
				         try {
				             outStream.close();
				         } catch (IOException e) {
				        	 
				             e.printStackTrace();
				         }
				     }
				 
				}  
		// Null is returned only when reading throws an IOException.
		return bytes;
	}

  }
