package r;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.List;

/**
 * Part of the stand-in for the Play billing library (see com.android.billingclient.api.a_2):
 * hears the answer to a product details query.
 */
public interface m_2 {
    void onProductDetailsResponse(d_2 billingResult, List<f_2> productDetailsList);
}
