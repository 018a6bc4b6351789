/*
 * Signs a string with an RSA private key given as Base64 text of a PKCS#8 key. It returns the
 * signature as Base64, or null when any step throws.
 */
package do_.if_.for_.new_.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    public static String sign(String data, String keyString, String charset) {
        try {
            Signature sign = null;
            byte[] signed = null;
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(keyString));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey keyPriv = kf.generatePrivate(spec);
            sign = Signature.getInstance("");
            sign.initSign(keyPriv);
            // The signature covers the text's bytes in the given charset, so the verifying side
            // has to encode the text the same way.
            sign.update(data.getBytes(charset));
            signed = (sign.sign());
            String ret = Base64.encode(signed);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
