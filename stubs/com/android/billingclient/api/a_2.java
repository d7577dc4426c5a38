package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

import r.b_2;
import r.h_2;
import r.j_2;
import r.k;
import r.m_2;
import r.o_2;
import r.p;
import r.q_2;

/**
 * Stand-in for the Play billing client, under the short names by which IAPManager calls its
 * library, with only the members that IAPManager calls. The Play store is not here: this one
 * sells the products of catalog.json beside it, and answers unpaid. A billing flow ends with
 * response code 1 (user cancelled) and no purchase, unless a test's own call to payNextFlow made
 * the next one paid. The purchases owned, like a user's account, outlive a connection. Every
 * answer comes on the main thread, as the library delivers them.
 */
public class a_2 {
    private static final Map<String, f_2> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int purchaseCount;

    private final p purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private a_2(p purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    public static class Builder {
        private p purchasesListener;

        public Builder d(p purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        /** Enables pending purchases; the stand-in makes none. */
        public Builder b() {
            return this;
        }

        /**
         * Builds without checks; the library's build() throws IllegalArgumentException when no
         * purchases listener was set or pending purchases were not enabled.
         */
        public a_2 a() {
            return new a_2(purchasesListener);
        }
    }

    /** For a test only: the next billing flow is paid. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    /** For a test only: the user owns a catalog product, in the given purchase state. */
    public static void addOwnedPurchase(String productId, int purchaseState) {
        owned.add(new Purchase(productId, catalog().get(productId).d(), nextToken(),
                purchaseState));
    }

    /** For a test only: the user owns nothing, and the next flow is unpaid. */
    public static void reset() {
        owned.clear();
        nextFlowPaid = false;
    }

    public boolean d() {
        return ready;
    }

    public void i(h_2 listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new d_2(0, ""));
        });
    }

    public void c() {
        ready = false;
    }

    /**
     * Answers code 0 even before i() has finished or after c(), as do e(), b(), a() and h(); the
     * library answers -1, service disconnected, to a client that is not ready.
     */
    public void g(g_2 params, m_2 listener) {
        List<f_2> productDetailsList = new ArrayList<>();
        for (g_2.b_2 product : params.productList) {
            f_2 productDetails = catalog().get(product.productId);
            if (productDetails != null && productDetails.d().equals(product.productType)) {
                productDetailsList.add(productDetails);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new d_2(0, ""),
                productDetailsList));
    }

    /**
     * Launches the flow and answers the purchases listener: 7 (item already owned) while the
     * product is owned, else 1 (user cancelled) unless the flow was made paid, then 0 and the
     * purchase, now owned.
     */
    public d_2 e(Activity activity, c_2 params) {
        f_2 productDetails = params.productDetailsParamsList.get(0).productDetails;
        if (ownedProduct(productDetails.c()) != null) {
            answerFlow(7, "Item already owned.", null);
        } else if (!nextFlowPaid) {
            answerFlow(1, "User canceled.", null);
        } else {
            nextFlowPaid = false;
            Purchase purchase = new Purchase(productDetails.c(), productDetails.d(), nextToken(), 1);
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            answerFlow(0, "", purchases);
        }
        // Always returns 0 and never uses the activity, where the library shows its purchase
        // screen over that activity.
        return new d_2(0, "");
    }

    /** Consumes the owned purchase with the token, which the user then owns no more. */
    public void b(j_2 params, k listener) {
        String token = params.getPurchaseToken();
        Purchase purchase = ownedToken(token);
        d_2 result = purchase == null ? notOwned() : new d_2(0, "");
        owned.remove(purchase);
        mainHandler.post(() -> listener.a(result, token));
    }

    public void a(r.a_2 params, b_2 listener) {
        Purchase purchase = ownedToken(params.getPurchaseToken());
        d_2 result = purchase == null ? notOwned() : new d_2(0, "");
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        mainHandler.post(() -> listener.a(result));
    }

    public void h(q_2 params, o_2 listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.getProductType())) {
                purchases.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new d_2(0, ""), purchases));
    }

    private void answerFlow(int responseCode, String debugMessage, List<Purchase> purchases) {
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                new d_2(responseCode, debugMessage), purchases));
    }

    private static d_2 notOwned() {
        return new d_2(8, "Item not owned.");
    }

    private static Purchase ownedProduct(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.productId.equals(productId)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase ownedToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.purchaseToken.equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static String nextToken() {
        return "token-" + (++purchaseCount);
    }

    private static Map<String, f_2> catalog() {
        if (catalog.isEmpty()) {
            try (InputStream in = a_2.class.getResourceAsStream("catalog.json");
                 Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                JSONArray entries = new JSONArray(scanner.useDelimiter("\\A").next());
                for (int i = 0; i < entries.length(); i++) {
                    f_2 productDetails = new f_2(entries.getJSONObject(i));
                    catalog.put(productDetails.c(), productDetails);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalog.json can't be read", e);
            }
        }
        return catalog;
    }
}
