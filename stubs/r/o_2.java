package r;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * hears the answer to a purchase query.
 */
public interface o_2 {
    void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases);
}
