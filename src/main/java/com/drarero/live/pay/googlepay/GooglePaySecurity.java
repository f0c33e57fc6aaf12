package com.drarero.live.pay.googlepay;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import tv.miroro.zues.utils.JsonUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods for Google Play purchases.
 */
public class GooglePaySecurity {
    /**
     * Shared by every call to verifyPurchase. It counts the retries of the purchase being checked
     * and goes back to 0 whenever a call ends in success or in a report.
     */
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static int retryCount = 0;

    /**
     * Verifies the purchase with the server, retrying a few times. A purchase that cannot be
     * verified is reported.
     *
     * @param base64PublicKey passed on to the report
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty data or signature fails at once, without contacting the server and without
        // touching retryCount.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        // Checked before any network work. Once two attempts have failed, the next recursive call
        // lands here, reports the purchase and ends the recursion, so each purchase gets at most
        // two server attempts.
        if (retryCount >= 2) {
            retryCount = 0;
            // 校验失败上报服务器
            reportPurchaseLeak(base64PublicKey, signedData, signature);
            return false;
        }

        // The timestamp value is not used below. An empty one counts as a failed attempt and
        // retries.
        String timestamp = HttpManager.getInstance().fetchTimestampSync();
        if (TextUtils.isEmpty(timestamp)) {
            retryCount += 1;
            return verifyPurchase(base64PublicKey, signedData, signature);
        }

        //http 校验
        String url = HttpManager.apiHost + "google-pay/notify.htm?";
        // The server decides validity here. generatePublicKey and verifySignature are not called
        // on this path.
        HttpManager.HttpResponse response = HttpManager.getInstance().requestRaw(3, url, new Object[]{"appId", "10", "appUid", LoginManager.getInstance().getUser().coins, "googlePayInfo", signedData, "signature", signature});
        // No response at all counts as a failed attempt, like an empty timestamp.
        if (response == null) {
            retryCount += 1;
            return verifyPurchase(base64PublicKey, signedData, signature);
        }

        if (!TextUtils.isEmpty(response.body)) {
            try {
                JSONObject jsonObject = new JSONObject(response.body);
                int code = jsonObject.getInt("code");
                // Codes 0, 200 and 1003 are all taken as accepted. Any other code retries once,
                // then reports through the check at the top.
                if (code == 0 || code == 200 || code == 1003) {
                    retryCount = 0;
                    return true;
                } else {
                    if (retryCount <= 1) {
                        retryCount += 1;
                        return verifyPurchase(base64PublicKey, signedData, signature);
                    }
                    retryCount = 0;
                    reportPurchaseLeak(base64PublicKey, signedData, signature);
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not valid JSON, or has no integer "code", is handled the same way
                // as a rejected code.
                if (retryCount <= 1) {
                    retryCount += 1;
                    return verifyPurchase(base64PublicKey, signedData, signature);
                }
                retryCount = 0;
                reportPurchaseLeak(base64PublicKey, signedData, signature);
                return false;
            }
        }
        // An empty body returns false with no retry and no report, and retryCount keeps its
        // current value.
        return false;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key. Bad
        // Base64 or a bad key surfaces as IllegalArgumentException.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, which is UTF-8 on Android. The bytes
            // must equal those that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // Every failure returns false instead of throwing.
        return false;
    }

    public static void reportPurchaseLeak(String base64PublicKey, String signedData, String signature) {
        UserInfo2 user = LoginManager.getInstance().getUser();
        // Nothing is reported without a logged-in user with positive coins, or without signed
        // data.
        if (user == null || user.coins <= 0 || TextUtils.isEmpty(signedData)) {
            return;
        }
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        PurchaseBean bean = JsonUtils.fromJson(signedData, PurchaseBean.class);
        if (bean == null) {
            return;
        }
        // Firebase Realtime Database keys may not contain '.', so each dot becomes '-'; for
        // example "a.b.c" becomes "a-b-c".
        bean.key = bean.key.replaceAll("\\.", "-");

        // Stored under purchaseLeak/<coins>/<key>. A second report with the same key overwrites
        // the first.
        database.getReference().child("purchaseLeak").child(String.valueOf(user.coins)).child(bean.key).setValue(bean);
    }
}
