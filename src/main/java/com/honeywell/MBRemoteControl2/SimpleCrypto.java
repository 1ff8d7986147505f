package com.honeywell.MBRemoteControl2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// =================================================== //
// This class implements encryption/decryption in
// AES algorithm using symmetric key
// =================================================== //

public class SimpleCrypto
{ 
	private static StringBuffer 		sBuf;
    private static byte[] 				sRawKey, sEnc;
    private static Cipher 				sCipherEncrypt;
    private static Cipher 				sCipherDecrypt;   
    private static SecretKeySpec 		sKeySpec;

   
	private static byte[] 				sResultEnc, sResultDec, sResToByte, sBy;
	private static byte[] 				sResultEnc2, sResultDec2;
	private static int 					sLen, sNumber;
	private static final String 		HEX = "0123456789ABCDEF";

	public static void initCiphers(String key) {
        try {
            // convert the hex key string into raw key bytes
            sRawKey = 			keyToByte(key);
            sKeySpec = 			new SecretKeySpec(sRawKey, "AES");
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
  	 sBuf = new StringBuffer(binary.length * 2);
  	 for (int i = 0; i < binary.length; i++) 
  	 {
  		appendHex(sBuf, binary[i]);  		
  	 }
  	 return (sBuf.toString());
    }
    
    private static byte[] keyToByte(String key) throws Exception
    {
   	 sNumber 	= key.length();
   	 sBy 		= new byte[sNumber/2];
   	 int k		= 0;
   	 for (int i = 0; i < key.length(); i = i + 2)
   	 {
   		 String string = key.substring(i, i+2);
   		 sBy[k] = (byte) Integer.parseInt(string, 16);
   		 k++;
		}    	 
   	 return sBy;
    }
   

    // encrypt a plaintext, in the panel's charset Cp1250 as decrypt reads it
    public static byte[] encrypt(String cleartext) throws Exception 
    {
        sResultEnc =  encrypt(cleartext.getBytes("Cp1250"));
 	   return sResultEnc;
    }
    
    // decrypt a hex-string
    public static String decrypt(String encrypted) throws Exception
    {
 	   sEnc =  toByte(encrypted);
 	   sResultDec = decrypt(sEnc);
        return new String(sResultDec , "Cp1250");
    }
     
   

    // do encryption by byte.
    // in:  clear, plaintext in bytes
    // out: encrypted bytes
    private static byte[] encrypt(byte[] clear) throws Exception
    {
        sResultEnc2 = sCipherEncrypt.doFinal(clear);
        return sResultEnc2;
    }
   
    private static byte[] decrypt(byte[] encrypted) throws Exception
    {
        sResultDec2 = sCipherDecrypt.doFinal(encrypted);
        return sResultDec2;
    }
   
    private static byte[] toByte(String hexString)
    {
        sLen 		= hexString.length()/2;
        sResToByte = new byte[sLen];
        for (int i = 0; i < sResToByte.length; i++)
        {
        	sResToByte[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }  
       
        return sResToByte;
    }
   
    private static void appendHex(StringBuffer sb, byte b) 
    {
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
   
   
}
