package r;

import com.android.billingclient.api.d_2;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * hears the connection to the store.
 */
public interface h_2 {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(d_2 billingResult);
}
