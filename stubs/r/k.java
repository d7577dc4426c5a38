package r;

import com.android.billingclient.api.d_2;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * hears the result of consuming a purchase, with its token.
 */
public interface k {
    void a(d_2 billingResult, String purchaseToken);
}
