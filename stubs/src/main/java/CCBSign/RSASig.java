// Stand-in for the CCB bank SDK's RSA signature check (CCBSign.RSASig), done with java.security
package CCBSign;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RSASig {

    private String publicKey;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /** True when sign (hex or base64) is a SHA256withRSA or MD5withRSA signature of content under the public key (hex or base64 X.509). */
    public boolean verifySigature(String sign, String content) {
        if (publicKey == null || sign == null || content == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(publicKey)));
            byte[] signature = decode(sign);
            for (String algorithm : new String[] {"SHA256withRSA", "MD5withRSA"}) {
                Signature verifier = Signature.getInstance(algorithm);
                verifier.initVerify(key);
                verifier.update(content.getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(signature)) {
                    return true;
                }
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log.warn("验签失败: {}", e.getMessage());
        }
        return false;
    }

    private static byte[] decode(String text) {
        String s = text.trim();
        return s.matches("([0-9a-fA-F]{2})+") ? HexFormat.of().parseHex(s) : Base64.getMimeDecoder().decode(s);
    }
}
