package r;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * hears how a billing flow ended.
 */
public interface p {
    void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases);
}
