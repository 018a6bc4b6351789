/*
 * Computes the MD5 digest of a string as uppercase hexadecimal, with a lazily created shared
 * instance; md5 hashes the bytes and toHex formats them.
 */
package app.auth.singleuser;

import java.security.MessageDigest;

public final class Md5Helper {
	public static Md5Helper instance;
	
	public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	public final String algorithm;

	
	public Md5Helper(){
		algorithm = "MD5";
	}
	
	public static Md5Helper getInstance() {
            if(instance == null){
                instance = new Md5Helper();
            }
            return instance;
	}

	/**
	 * Returns null for null input and an empty string if hashing throws; the bytes come from the
	 * platform default charset.
	 */
	public String md5(String data) {
		if (data == null) return null;
			try {
				MessageDigest md5 = MessageDigest.getInstance(algorithm);
				md5.update(data.getBytes());
				return toHex(md5.digest());
			} catch (Exception e) {
	            e.printStackTrace();
	            return "";
			}
	}

	public final String toHex(final byte[] digest) {
		StringBuilder sb = new StringBuilder(2 * digest.length);
		for (int i = 0; i < digest.length; i++) {
			// High nibble first: byte 0xAB (-85) gives 'A' then 'B', and & 0x0f drops the sign
			// bits that >> 4 shifts in.
			sb.append(HEX_DIGITS[(digest[i] >> 4) & 0x0f]).append(HEX_DIGITS[digest[i] & 0x0f]);
		}
		return sb.toString();
	}
}
