/*
 * Decrypts a stream with AES in CBC mode with PKCS5 padding and writes the plaintext to a file,
 * creating parent directories as needed. decryptToFile closes both streams itself; createCipher
 * builds the cipher from the caller's key string and a fixed IV.
 */
package com.bridetra.compass.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoFileUtil {
	
	/**
	 * 解密文件到指定的文件名目录中
	 * 返回file是指定目录的path路径,如果file.getParentFile()文件目录不存在,则会创建
	 */
	public static File decryptToFile(String pwd, InputStream input, String path){
		// The input stream is always closed here, even on failure. On IOException the partly
		// written file is deleted, so the returned file does not exist.
		File file = null;
		FileOutputStream output = null;
		try {
			file = new File(path);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			// createNewFile leaves an existing file as it is, but the FileOutputStream then
			// truncates it, so no old content survives.
			file.createNewFile();

			output = new FileOutputStream(file);
			Cipher c = createCipher(pwd, Cipher.DECRYPT_MODE);
			// Decrypts as bytes are written; the close at the end flushes the final block and
			// strips the padding, and without it the output is incomplete.
			CipherOutputStream cos = new CipherOutputStream(output, c);
			byte[] b = new byte[1024];
			int i;
			while((i = input.read(b)) >= 0){
				cos.write(b, 0, i);
			}
			cos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}finally {
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
	
	/**
	 * 根据密码创建cipher
	 * @param mode，当加密时为Cipher.ENCRYPT_MODE;当解密时为Cipher.DECRYPT_MODE
	 */
	private static Cipher createCipher(String pwd, int mode){
		Cipher cipher = null;
		try {
			IvParameterSpec  ps;  
            ps=new IvParameterSpec("P@B2#wXv;gjy*ss%".getBytes());
			// The key bytes come from pwd in the platform default charset; AES accepts 16, 24 or
			// 32 bytes, so a 16-character ASCII string gives AES-128.
			SecretKeySpec keySpec = new SecretKeySpec(pwd.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
			cipher.init(mode, keySpec,ps);
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return cipher;
	}
	
}
