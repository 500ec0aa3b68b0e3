// Stand-in for the sign-in service's test user-signature helper: signs the user id with HMAC-SHA256
// under the secret key below (a placeholder: set the application's own key beside its SDKAppID).
package com.tencent.liteav.debug;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GenerateTestUserSig {
    public static final int SDKAPPID = 0;
    public static final String SECRETKEY = "secret-key-placeholder";

    /**
     * Unlike the SDK's genTestUserSig, which packs the id, SDKAppID, expiry and signing time into
     * a compressed base64-based ticket, this stub returns standard base64 of an HMAC over
     * "SDKAPPID:userId" alone, so a user always gets the same value.
     */
    public static String genTestUserSig(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((SDKAPPID + ":" + userId).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
