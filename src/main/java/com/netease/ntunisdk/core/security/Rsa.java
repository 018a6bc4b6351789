/*
 * Wraps two RSA operations on Base64 text: decrypt() turns a Base64 ciphertext into a string with
 * a PKCS#8 private key, and doCheck() verifies a SHA1withRSA signature over UTF-8 content with an
 * X.509 public key. Both decode with Base64 flag 0 (DEFAULT), share no state, and report failure
 * by printing the stack trace and returning null or false rather than throwing.
 */
package com.netease.ntunisdk.core.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Rsa {
        
	 /** 
	     * RSA签名算法签名 
	     */  
	    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";  
	   
	    /** 
	     * RSA方式解密数据 
	     */   
	    public static String decrypt(String passcode, String key) {     
	          
	        // Stays null unless every step succeeds, so a bad key, bad Base64 or a failed block
	        // makes the method return null.
	        String result = null; 
	        ByteArrayOutputStream outputStream = null;    
	        try    
	        {  
                        // The key text must be Base64 of a DER-encoded PKCS#8 private key, so PEM
                        // header and footer lines must be stripped beforehand.
                        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(Base64.decode(key,0));
                        KeyFactory factory = KeyFactory.getInstance("RSA");
                        PrivateKey privateKey = factory.generatePrivate(pkcs8KeySpec);

                        // With ECB each ciphertext block is decrypted on its own, which is why the
                        // loop below feeds them to doFinal one at a time.
                        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.DECRYPT_MODE, privateKey);   
                        byte[] encryptedData = Base64.decode(passcode,0);     
                        int inputLen = encryptedData.length;    
                             
                        outputStream = new ByteArrayOutputStream();    
                        int offset = 0;    
                        byte[] cache;    
                        int i = 0;    
                        // The chunk size comes from the cipher; if it is 128, a 300-byte input is
                        // read at offsets 0, 128 and 256 with lengths 128, 128 and 44.
                        int MAX_DECRYPT_BLOCK = cipher.getBlockSize();    
                        // 对数据分段解密    
                        while (inputLen - offset > 0)    
                        {    
                            if (inputLen - offset > MAX_DECRYPT_BLOCK)    
                            {    
                                cache = cipher.doFinal(encryptedData, offset, MAX_DECRYPT_BLOCK);    
                            }    
                            else    
                            {    
                                cache = cipher.doFinal(encryptedData, offset, inputLen - offset);    
                            }    
                            outputStream.write(cache);    
                            i++;    
                            offset = i * MAX_DECRYPT_BLOCK;   
                        }    
                        byte[] decryptedData = outputStream.toByteArray();    
                              
                        // Plaintext blocks are joined in input order and decoded with the platform
                        // default charset.
                        result = new String(decryptedData);    
                                   
                    }    
                                  
                    catch (Exception e)    
                    {    
                        e.printStackTrace();    
                    }   
                         
                    finally    
                    {    
                        if (outputStream != null)    
                        {    
                            try  
                            {    
                                outputStream.close();    
                            }    
                      
                            catch (IOException e)    
                            {    
                                e.printStackTrace();  
                            }    
                        }    
                    }    
        return  result;  
          
    }    
	 
	
	 /** 
     * RSA验签名检查 
     *  
     * @param content 待签名数据 
     * @param sign 签名值 
     * @param publicKey 公钥 
     * @return 布尔值 
     */  
    public static boolean doCheck(String content, String sign, String publicKey)   
    {    
        try   
        {    
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");    
            byte[] encodedKey = Base64.decode(publicKey,0);     
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));    
      
            java.security.Signature signature = java.security.Signature    
            .getInstance(SIGN_ALGORITHMS);   
                 
            signature.initVerify(pubKey);    
            // The content is checked as UTF-8 bytes, so the signer must have used the same
            // encoding for verification to pass.
            signature.update( content.getBytes("utf-8") );    
      
            // A well-formed signature over different content returns false; malformed Base64 or
            // keys throw and also end in false below.
            boolean bverify = signature.verify( Base64.decode(sign,0) );    
            return bverify;    
                 
        }   
        catch (Exception e)    
        {    
            e.printStackTrace();    
        }    
        return false;    
    }    
}
