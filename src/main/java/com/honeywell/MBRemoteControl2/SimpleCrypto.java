/*
 * Encrypts and decrypts strings with AES under one key held in static ciphers. initCiphers must
 * run first: it turns a hex key string into key bytes and builds one encrypt and one decrypt
 * cipher, and until then both ciphers are null. Plaintext becomes Cp1250 bytes, and encrypt
 * returns raw cipher bytes. turnToAscii renders bytes as uppercase hex, and decrypt parses such a
 * hex string back to bytes before decrypting.
 */
package com.honeywell.MBRemoteControl2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// =================================================== //
// This class implements encryption/decryption in
// AES algorithm using symmetric key
// =================================================== //

public class SimpleCrypto
{ 
    private static Cipher 				sCipherEncrypt;
    private static Cipher 				sCipherDecrypt;   
    private static SecretKeySpec 		sKeySpec;

	private static final String 		HEX = "0123456789ABCDEF";

	/**
	 * Exceptions are only printed, so a bad key leaves the fields unset or still holding values
	 * from an earlier call.
	 */
	public static void initCiphers(String key) {
        try {
            // convert the hex key string into raw key bytes
            sKeySpec = 			new SecretKeySpec(keyToByte(key), "AES");
            sCipherEncrypt = 	Cipher.getInstance("AES");
            sCipherEncrypt.init(Cipher.ENCRYPT_MODE, sKeySpec);
            sCipherDecrypt =	Cipher.getInstance("AES/ECB/PKCS7Padding");
            sCipherDecrypt.init(Cipher.DECRYPT_MODE, sKeySpec);
        }
        catch (Exception e) {
			e.printStackTrace();
		}
    }
	
   
    public static String turnToAscii(byte[] binary) throws Exception
    {
  	 // Two characters per byte, so the capacity is exact.
  	 StringBuffer buf = new StringBuffer(binary.length * 2);
  	 for (int i = 0; i < binary.length; i++) 
  	 {
  		appendHex(buf, binary[i]);  		
  	 }
  	 return (buf.toString());
    }
    
    private static byte[] keyToByte(String key) throws Exception
    {
   	 // Two hex digits make one byte, so key "0A1F" gives {0x0A, 0x1F}; an odd length makes the
   	 // last substring run past the end and throw.
   	 byte[] bytes = new byte[key.length()/2];
   	 int k		= 0;
   	 for (int i = 0; i < key.length(); i = i + 2)
   	 {
   		 String string = key.substring(i, i+2);
   		 bytes[k] = (byte) Integer.parseInt(string, 16);
   		 k++;
		}    	 
   	 return bytes;
    }
   

    // encrypt a plaintext, in the panel's charset Cp1250 as decrypt reads it
    public static byte[] encrypt(String cleartext) throws Exception 
    {
        return encrypt(cleartext.getBytes("Cp1250"));
    }
    
    // decrypt a hex-string
    public static String decrypt(String encrypted) throws Exception
    {
        return new String(decrypt(toByte(encrypted)), "Cp1250");
    }
     
   

    // do encryption by byte.
    // in:  clear, plaintext in bytes
    // out: encrypted bytes
    private static byte[] encrypt(byte[] clear) throws Exception
    {
        return sCipherEncrypt.doFinal(clear);
    }
   
    private static byte[] decrypt(byte[] encrypted) throws Exception
    {
        return sCipherDecrypt.doFinal(encrypted);
    }
   
    private static byte[] toByte(String hexString)
    {
        byte[] bytes = new byte[hexString.length()/2];
        for (int i = 0; i < bytes.length; i++)
        {
        	// bytes.length rounds down, so a trailing odd digit is ignored, and "FF" parses to
        	// 255, which byteValue turns into -1.
        	bytes[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }  
       
        return bytes;
    }
   
    private static void appendHex(StringBuffer sb, byte b) 
    {
        // High nibble first, then low; masking with 0x0f strips sign extension, so byte -1 gives
        // "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
   
   
}
