package com.android.fm.lock.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * RSA加密，用服务器公钥加密，结果为Base64
 */
public class Rsa {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCfA5SnPbYomZif+pJxlJJF2fUscPpjmcGDYTNbppaJLJXFn9LlhmZp/dTyDHuClKViQVBz3HS8A85P9d5AyyxMHX7AXxBsAZ8gPzHH0zDuSzP3uhG22a3Oa1nBcjyXJeN/6T2cF7MqfXkKSi0+7N7kghI7LLcqXLxfnGoGG7JhUQIDAQAB";

	public static String encryptByPublic(String content) {
		try {
			byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
