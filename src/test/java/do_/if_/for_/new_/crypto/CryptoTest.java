/*
 * Checks the package's Base64 against a known encoded sample and that AesUtil.decrypt returns its
 * input unchanged when the text cannot be decrypted, whether it looks like hex or not.
 */
package do_.if_.for_.new_.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CryptoTest {

	@Test
	public void base64RoundTrip() {
		byte[] data = "any carnal pleasure.".getBytes(StandardCharsets.UTF_8);
		String encoded = Base64.encode(data);
		assertEquals("YW55IGNhcm5hbCBwbGVhc3VyZS4=", encoded);
		assertArrayEquals(data, Base64.decode(encoded));
	}

	@Test
	public void aesDecryptGivesBackInputWhenDecryptionFails() {
		assertEquals("0a1b2c3d", AesUtil.decrypt("0a1b2c3d"));
		assertEquals("not hex", AesUtil.decrypt("not hex"));
	}
}
