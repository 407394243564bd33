/*
 * Static helpers that produce Base64 text for XML signing. getSHA1Hash serializes a DOM node and
 * hashes its bytes with SHA-1. calculateRFC2104HMAC computes HMAC-SHA1 over given bytes using a
 * Base64-encoded key. Both encode with Base64.DEFAULT, whose output ends in a newline, and both
 * log their results.
 */
package android.mmnet.mmodal.com.activeauthentication;

import android.mmnet.mmodal.com.activeauthentication.util.RequestUtil;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Node;

public class XMLSignature {

    /**
     * Any failure, including a key that is not valid Base64 or a Mac init error, is rethrown as
     * SignatureException carrying only the original message text.
     */
    public static String calculateRFC2104HMAC(byte[] data, String hmacKey)
            throws java.security.SignatureException {

        String result = "";

        try {

            // get an hmac_sha1 key from the base64-decoded key bytes

            SecretKeySpec signingKey = new SecretKeySpec(Base64.decode(hmacKey, Base64.DEFAULT), "HmacSHA1");

            // get an hmac_sha1 Mac instance and initialize with the signing key

            Mac mac = Mac.getInstance("HmacSHA1");

            mac.init(signingKey);

            // compute the hmac on input data bytes

            byte[] rawHmac = mac.doFinal(data);

            // base64-encode the hmac

            result = Base64.encodeToString(rawHmac, Base64.DEFAULT);

            Log.i("HMAC VALUE : ", result);


        } catch (Exception e) {

            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());

        }

        return result;

    }

    public static String getSHA1Hash(Node uTimeStampNode) throws NoSuchAlgorithmException {

        String uTimeStamp = RequestUtil.nodeToString(uTimeStampNode);
        Log.i("NODE VALUE", uTimeStamp);

        // The hash covers the string exactly as nodeToString produces it, with no canonicalization
        // step here, so any change in serialization changes the digest.
        byte[] data = uTimeStamp.getBytes();

        MessageDigest md = MessageDigest.getInstance("SHA-1");

        md.reset();

        md.update(data);

        byte[] digest = md.digest();

        String digValue = Base64.encodeToString(digest, Base64.DEFAULT);

        Log.i("HASH 1 BASE64 - ", digValue);

        return digValue;

    }
}
