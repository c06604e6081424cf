/*
 * Encrypts and decrypts strings with triple DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. Both directions take the key bytes and IV bytes from NativeSet's
 * native methods and build a new cipher on every call. Any exception is logged and turned into an
 * empty string. Empty or null input also returns an empty string, so callers cannot tell a failure
 * from empty input.
 */
package com.elretia.commonlibrary.safety;

import android.text.TextUtils;
import android.util.Base64;

import com.elretia.commonlibrary.utils.LogUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密工具类
 */
public class Des3Encrypt {

	private static final LogUtils logger = LogUtils
			.getLogUtils(Des3Encrypt.class);
	private static final String encoding = "utf-8";
	private static NativeSet nativeSet = new NativeSet();

	/**
	 * 加密
	 * @param src
	 *            待加密内容
	 * @return
	 */
	public static String encode(String src) {
		if(TextUtils.isEmpty(src)){
			return "";
		}
		try {
			// DESedeKeySpec needs at least 24 key bytes, and the IV must be exactly 8 bytes, the
			// DES block size. Otherwise the constructor or init throws and the method returns an
			// empty string. Both byte arrays come from getBytes with the platform default charset.
			byte[] keybyte = nativeSet.getPrivateKey().getBytes();
			DESedeKeySpec spec = new DESedeKeySpec(keybyte);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			Key deskey = keyfactory.generateSecret(spec);
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			IvParameterSpec ivSpec = new IvParameterSpec(nativeSet.getSecretKey()
					.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, deskey, ivSpec);
			byte[] encrypted = cipher.doFinal(src.getBytes(encoding));
			// Example: 6 bytes of input are padded to one 8-byte block, which encodes to 12 Base64
			// characters. Base64.DEFAULT also adds line breaks and a trailing newline, which
			// decode accepts.
			return new String(Base64.encode(encrypted, Base64.DEFAULT));
		} catch (Exception e) {
			logger.error("使用des3加密失败"+e.getMessage());
			return "";
		}
	}

	/**
	 * 解密
	 *
	 * @param src
	 *            待解密内容
	 * @return
	 */
	public static String decode(String src) {
		if(TextUtils.isEmpty(src)){
			return "";
		}
		try {
			byte[] keybyte = nativeSet.getPrivateKey().getBytes();
			DESedeKeySpec spec = new DESedeKeySpec(keybyte);
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
			Key deskey = keyfactory.generateSecret(spec);
			Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			IvParameterSpec ivSpec = new IvParameterSpec(nativeSet.getSecretKey()
					.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, deskey, ivSpec);
			// Malformed Base64 throws IllegalArgumentException, and a padding mismatch after
			// decryption throws BadPaddingException. Both end in the catch with an empty result.
			byte[] decrypted = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
			return new String(decrypted, encoding);
		} catch (Exception e) {
			logger.error("使用des3解密失败"+e.getMessage());
			return "";
		}
	}

	/**
	 * Encrypts a sample string, prints it, then prints it decrypted again. It only runs where
	 * NativeSet's native library can be loaded.
	 */
	public static void main(String[] args) {
		String str = "jiushi";
		try {
			String des3 = encode(str);
			System.out.println("aaa=" + des3);
			System.out.println("bbb=" + decode(des3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
