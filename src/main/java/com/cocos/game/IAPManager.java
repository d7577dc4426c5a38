/*
 * Connects a Cocos game to Google Play billing through one shared IAPManager. When the lifecycle
 * creates it, it builds a billing client and connects. After a successful setup it loads the
 * in-app and subscription product details into one shared map, and sends each list to the game's
 * IAPController as a single JavaScript call. The game buys through the static purchase(), which
 * reads that map. The outcome arrives in onPurchasesUpdated, which consumes or acknowledges the
 * purchase in handlePurchase and reports success or failure through CocosJavascriptJavaBridge on
 * the game thread. restorePurchase asks for owned subscriptions and one-time products and reports
 * each one back. Every static entry point goes through INSTANCE, so getInstance must run first,
 * and purchase only succeeds once the details have loaded.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import r.b_2;
import r.h_2;
import r.j_2;
import r.k;
import r.m_2;
import r.o_2;
import r.p;
import r.q_2;

/**
 * Observes the host lifecycle so that create and destroy follow it. It also passes itself to the
 * client builder and to billingClient.i when connecting.
 */
public class IAPManager implements LifecycleObserver, p,h_2, m_2, o_2 {

    private static final String TAG = "----------> IAPManager";
    private Application app;
    private CocosActivity mCocos2dxActivity;
    // ====> Item - In App Product
    private static final String REMOVE_ADS = "rockheroes.removeads";
    /**
     * REMOVE_ADS and VIP_MEMBER are on handlePurchase's exclusion list, so purchases of them are
     * acknowledged rather than consumed.
     */
    private static final String VIP_MEMBER = "rockheroes.vipmember";
    // Consum
    private static final String DIAMOND1 = "rockheroes.diamond1";
    /**
     * The DIAMOND and LIVE ids are not on handlePurchase's exclusion list, so their purchases take
     * the consume path.
     */
    private static final String DIAMOND2 = "rockheroes.diamond2";

    private static final String LIVE1 = "rockheroes.live1";
    private static final String LIVE2 = "rockheroes.live2";

    // ---> Subscription
    private static final String WEEK = "rockheroes-week";
    /**
     * These hyphenated values are compared with a subscription offer's a() value to choose the
     * weekly-price divisor. They are also on handlePurchase's acknowledge list.
     */
    private static final String MONTH = "rockheroes-month";
    private static final String YEAR = "rockheroes-year";
    /**
     * These are the ids requested as "subs". The offers that get listed are stored under the
     * offer's a() value, not under these ids.
     */
    private static final String VIP_MEMBER_WEEK = "rockheroes.week";
    private static final String VIP_MEMBER_MONTH = "rockheroes.month";
    private static final String VIP_MEMBER_YEAR = "rockheroes.year";

    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<List<Purchase>>();
    private a_2 billingClient;
    /**
     * Set on every call to purchase(). The acknowledge path reads it for pricing and analytics,
     * and the already-owned case reads it when no purchase list comes back.
     */
    private String purchaseProductId;
    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed object.
     */
    private static volatile IAPManager INSTANCE;
    /**
     * These script strings are written in billing callbacks and read by Runnables posted to the
     * game thread. responsePurchase serves the buy flow; the SUBS and INAPP strings serve the two
     * restore queries separately.
     */
    private String responsePurchase;
    private String responsePurchaseINAPP;
    private String responsePurchaseSUBS;
    /**
     * Each of these accumulates the nativeCallListProduct script during one details response,
     * before it is posted to the game.
     */
    private String formattedStringINAPP;
    private String formattedStringSUBS;

    /**
     * Holds in-app items under their c() id and subscriptions under their offer's a() value. Both
     * details callbacks write into it, and purchase and handlePurchase read from it.
     */
    private final HashMap<String, f_2> mProductDetails = new HashMap<String, f_2>();

    private IAPManager(Application app, CocosActivity mCocos2dxActivity) {
        this.app = app;
        this.mCocos2dxActivity = mCocos2dxActivity;
    }

    /**
     * The arguments matter only on the first call. Later calls return the existing object and
     * ignore what is passed.
     */
    public static IAPManager getInstance(Application app, CocosActivity mCocos2dxActivity) {
        if (INSTANCE == null) {
            synchronized (IAPManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IAPManager(app, mCocos2dxActivity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds a fresh client from the stored Application and starts connecting unless d() already
     * reports true. The result arrives in onBillingSetupFinished. fetchAvailableProducts calls
     * this again, which replaces billingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        billingClient = a_2.f(app)
                .d(this)
                .b()
                .a();
        if (!billingClient.d()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.i(this);
        }
    }

    /**
     * Closes the connection only while d() reports true. billingClient is assigned in create, so
     * create must have run before this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.d()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.c();
        }
    }


    // Consumes consumable products; acknowledges non-consumables and subscriptions.
    void handlePurchase(Purchase purchase) {
        // Only the first product id, c().get(0), is checked. Any id outside the eight listed ones
        // is consumed. So a purchase carrying several products is classified by its first id
        // alone.
        if (!purchase.c().get(0).equals(REMOVE_ADS) && !purchase.c().get(0).equals(VIP_MEMBER) && !purchase.c().get(0).equals(VIP_MEMBER_WEEK) && !purchase.c().get(0).equals(VIP_MEMBER_MONTH) && !purchase.c().get(0).equals(VIP_MEMBER_YEAR) && !purchase.c().get(0).equals(WEEK) && !purchase.c().get(0).equals(MONTH) && !purchase.c().get(0).equals(YEAR)) {
            // The consume request is built from the purchase's e() token; the acknowledge request
            // below uses the same token.
            j_2 consumeParams =
                    j_2.b()
                            .b(purchase.e())
                            .a();

            // When the consume result is 0, the game gets nativeCallPurchased with the id and the
            // sale is logged to analytics. Any other code sends nativeCallPurchaseFailed.
            k consumeListener = new k() {
                @Override
                public void a(d_2 billingResult, String outToken) {
                    if (billingResult.b() == 0) {
                        Log.d(TAG, "onConsumeResponse getResponseCode OK");

                        responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchased('";
                        responsePurchase += purchase.c().get(0);
                        responsePurchase += "');";



                        // The price comes from the in-app entry stored under this id.
                        // priceDetails.b() is divided by a million, so 1990000 becomes 1.99, and
                        // priceDetails.c() is passed along as the currency.
                        f_2 item = INSTANCE.mProductDetails.get(purchase.c().get(0));
                        f_2.b_2 priceDetails = item.b();
                        double price = priceDetails.b() / 1_000_000.0;
                        String priceString = String.valueOf(price);

                        GoogleAnalytics.logEventPurchase(purchase.c().get(0), priceDetails.c(), price);
                        MMPAF.logAFEventPurchase(priceString, priceDetails.c(), purchase.c().get(0));


                    } else {
                        Log.d(TAG, "onConsumeResponse getResponseCode NOT OK: " + billingResult.b());
                        responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();";


                    }
                    // CocosHelper runs the script on the game thread. The text is read from
                    // responsePurchase when the Runnable runs, not when it is posted.
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(responsePurchase);
                        }
                    });
                }
            };
            billingClient.b(consumeParams, consumeListener);
        } else {
            // 1 = PURCHASED
            if (purchase.d() == 1) {
                // A purchase that is already acknowledged is only logged. A state other than 1
                // skips both branches, so the game hears nothing about it.
                if (!purchase.g()) {
                    Log.d(TAG, "handlePurchase Non-consumable purchase.isAcknowledged: " + purchase.g());

                    b_2 ackPurchaseResponseListener = new b_2() {
                        @Override
                        public void a(d_2 billingResult) {

                            // On result 0 the game gets nativeCallPurchased with this purchase's
                            // first id. Any other code sends nativeCallPurchaseFailed.
                            if (billingResult.b() == 0) {
                                Log.d(TAG, "onAcknowledgePurchaseResponse getResponseCode OK");
                                responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchased('";
                                responsePurchase += purchase.c().get(0);
                                responsePurchase += "');";

                                // Pricing here uses purchaseProductId, the id last passed to
                                // purchase(), rather than the id on this purchase.
                                f_2 item = INSTANCE.mProductDetails.get(INSTANCE.purchaseProductId);

                                // When e() is non-null, price and currency come from the first
                                // pricing phase of the first offer. A phase of 4990000 micros
                                // gives 4.99.
                                List<f_2.e_2> listOfferDetails = item.e();
                                // A one-time product such as REMOVE_ADS has no subscription offers: its one-time offer has the price.
                                long priceMicros = listOfferDetails == null ? item.b().b() : listOfferDetails.get(0).c().a().get(0).b();
                                String currency = listOfferDetails == null ? item.b().c() : listOfferDetails.get(0).c().a().get(0).c();
                                double price = priceMicros / 1_000_000.0;
                                String priceString = String.valueOf(price);

                                // The same id, currency and price go to both analytics loggers.
                                // AppsFlyer receives the price as text, for example "4.99".
                                GoogleAnalytics.logEventPurchase(INSTANCE.purchaseProductId, currency, price);
                                MMPAF.logAFEventPurchase(priceString, currency, INSTANCE.purchaseProductId);
                            } else {
                                Log.d(TAG, "onAcknowledgePurchaseResponse getResponseCode NOT OK: " + billingResult.b());
                                responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();";


                            }

                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString(responsePurchase);
                                }
                            });

                        }

                    };
                    r.a_2 acknowledgePurchaseParams = r.a_2.b()
                            .b(purchase.e())
                            .a();
                    billingClient.a(acknowledgePurchaseParams, ackPurchaseResponseListener);
                } else {
                    Log.d(TAG, "handlePurchase Non-consumable purchase.isAcknowledged: " + purchase.g());
                }
            }
        }

    }


    /**
     * Returns the b() code of the launch result. The not-ready check only logs, and the launch is
     * attempted regardless.
     */
    public int launchBillingFlow(Activity activity, c_2 params) {
        if (!billingClient.d()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        d_2 billingResult = billingClient.e(activity, params);
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        return responseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. A new connection is started only when create runs again.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(d_2 billingResult) {
        // Once connected, load the in-app and subscription product details
        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Product lists are requested only after setup returns 0. The two queries are sent one
        // after the other, and each answers with its own nativeCallListProduct script.
        if (responseCode == 0) {
            queryProductINAPPDetails();
            queryProductSUBSDetails();
        }
    }

    @Override
    public void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases) {
        // Without a result there is no code to branch on, so the game is not told anything.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();

        switch (responseCode) {
            case 0: // OK
                // A 0 code with no list is treated as a failure, and the game gets
                // nativeCallPurchaseFailed.
                if (purchases == null) {
                    responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();";
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(responsePurchase);
                        }
                    });
                } else {
                    // Only the first purchase in the list goes through handlePurchase. The whole
                    // list is still passed to processPurchases.
                    handlePurchase(purchases.get(0));
                    processPurchases(purchases);


                }
                break;
            // A cancel is reported to the game the same way as any failure.
            case 1: // USER_CANCELED
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();");
                    }
                });
                break;
            case 7: // ITEM_ALREADY_OWNED
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                // Nếu đã mua thì gọi lại nativeCallRestored() để cấp lại sản phẩm
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                    responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallRestored('";
                    responsePurchase += purchaseProductId;
                    responsePurchase += "');";
                } else {

                    processPurchases(purchases);
                    responsePurchase = "cc.find('IAPController').getComponent('IAPController').nativeCallRestored('";
                    responsePurchase += (purchases.get(0)).c().get(0);
                    responsePurchase += "');";
                }


                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(responsePurchase);
                    }
                });
                break;


            // Like the default case, this only adds a log line before reporting failure.
            case 5: // DEVELOPER_ERROR
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();");
                    }
                });
                break;
            default:
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseFailed();");
                    }
                });
                break;
        }
    }

    /**
     * Requests the five in-app ids in one call. On success it registers each returned "inapp"
     * entry and sends all of them to the game as one nativeCallListProduct string.
     */
    public void queryProductINAPPDetails() {
        Log.d(TAG, "queryProductINAPPDetails");
        final JSONArray availableJSON = new JSONArray();
        g_2 queryProductDetailsParams =
                g_2.a()
                        .b(
                                ImmutableList.of(
                                        g_2.b_2.a()
                                                .b(REMOVE_ADS)
                                                .c("inapp")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(DIAMOND1)
                                                .c("inapp")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(DIAMOND2)
                                                .c("inapp")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(LIVE1)
                                                .c("inapp")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(LIVE2)
                                                .c("inapp")
                                                .a()
                                )).a();

        Log.d(TAG, "queryProductDetailsAsync INAPP");
        billingClient.g(queryProductDetailsParams, new m_2() {
            @Override
            public void onProductDetailsResponse(d_2 billingResult, List<f_2> productDetailsList) {
                // A failure goes only to callError, which logs. The game receives no in-app list
                // in that case.
                if (billingResult.b() != 0) {
                    Log.d(TAG, "getAvailableProducts() -> Failed");
                    callError(6777002, "Failed to load Products, code: " + billingResult.b());
                    return;
                }
                // Product list sent to the game: title*id*price*currency symbol*weekly price*description|
                formattedStringINAPP = "cc.find('IAPController').getComponent('IAPController').nativeCallListProduct('";
                for (f_2 productDetails : productDetailsList) {
                    if (productDetails.d().equals("inapp")) {
                        // Registering here is what makes purchase() accept this id. Until this
                        // callback runs, purchase reports "Product not registered".
                        mProductDetails.put(productDetails.c(), productDetails);
                        formattedStringINAPP += productDetails.a() + "*";
                        formattedStringINAPP += productDetails.c() + "*";
                        f_2.b_2 priceDetails = productDetails.b();
                        // A product priced at 1990000 micros adds "<a()>*<c()>*1.99*$*0*<price
                        // a()>|". The symbol and weekly-price slots are always the fixed "$" and
                        // "0" here.
                        formattedStringINAPP += priceDetails.b() / 1_000_000.0 + "*";
                        formattedStringINAPP += "$*";
                        formattedStringINAPP += "0*";
                        formattedStringINAPP += priceDetails.a() + "|";
                    }
                }
                formattedStringINAPP += "');";
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(formattedStringINAPP);
                    }
                });
                Log.d(TAG, "getAvailableProducts() -> Success");
            }
        });
    }

    /**
     * Requests the three subscription ids. For every offer with a single pricing phase, it
     * registers the product under the offer's a() value and sends one list entry to the game.
     */
    public void queryProductSUBSDetails() {
        Log.d(TAG, "queryProductSUBSDetails");
        g_2 queryProductDetailsParams =
                g_2.a()
                        .b(
                                ImmutableList.of(
                                        g_2.b_2.a()
                                                .b(VIP_MEMBER_WEEK)
                                                .c("subs")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(VIP_MEMBER_MONTH)
                                                .c("subs")
                                                .a(),
                                        g_2.b_2.a()
                                                .b(VIP_MEMBER_YEAR)
                                                .c("subs")
                                                .a()
                                )).a();
        Log.d(TAG, "queryProductDetailsAsync SUBS");
        billingClient.g(queryProductDetailsParams, new m_2() {
            @Override
            public void onProductDetailsResponse(d_2 billingResult, List<f_2> productDetailsList) {
                if (billingResult.b() != 0) {
                    Log.d(TAG, "getAvailableProducts() -> Failed");
                    callError(6777002, "Failed to load Products, code: " + billingResult.b());
                    return;
                }
                // The weekly price is formatted with the device's default locale. The fourth field
                // instead uses the symbol of the pricing phase's own currency.
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
                formattedStringSUBS = "cc.find('IAPController').getComponent('IAPController').nativeCallListProduct('";
                for (f_2 productDetails : productDetailsList) {
                    // Taken together, this condition skips every entry whose d() is not "subs".
                    if (productDetails.d().equals("inapp") || !productDetails.d().equals("subs")) {
                        continue;
                    }
                    for (f_2.e_2 offerDetails : productDetails.e()) {
                        // Offers with zero or several pricing phases are neither listed nor
                        // registered, so purchase() cannot find them.
                        if (offerDetails.c().a().size() == 1) {
                            // Subscriptions are keyed by the offer's a() value, so purchase() must
                            // receive that value and not the product id.
                            mProductDetails.put(offerDetails.a(), productDetails);
                            formattedStringSUBS += productDetails.a() + "*";
                            formattedStringSUBS += offerDetails.a() + "*";
                            for (f_2.c_2 pricingPhase : offerDetails.c().a()) {
                                // Currency.getInstance needs a valid ISO 4217 code from c() and
                                // throws IllegalArgumentException for anything else.
                                String symbol = Currency.getInstance(pricingPhase.c()).getSymbol();
                                // Price per week shown by the game
                                double weeklyPrice = pricingPhase.b() / 1_000_000.0;
                                // A WEEK offer, or an offer matching none of the three, keeps the
                                // full price. MONTH at 4.99 becomes 4.99 / 4.2857 ≈ 1.16. YEAR at
                                // 29.99 becomes 29.99 / 52 ≈ 0.58.
                                if (!offerDetails.a().equals(WEEK)) {
                                    if (offerDetails.a().equals(MONTH)) {
                                        weeklyPrice /= 4.2857;
                                    } else if (offerDetails.a().equals(YEAR)) {
                                        weeklyPrice /= 52.0;
                                    }
                                }
                                String weeklyPriceString = currencyFormat.format(weeklyPrice);
                                // This follows the same title*id*price*symbol*weekly*description
                                // layout as the in-app list, so the game can parse both lists
                                // alike.
                                formattedStringSUBS += pricingPhase.b() / 1_000_000.0 + "*";
                                formattedStringSUBS += symbol + "*";
                                formattedStringSUBS += weeklyPriceString + "*";
                                formattedStringSUBS += pricingPhase.a() + "|";
                            }
                        }
                    }
                }
                formattedStringSUBS += "');";
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString(formattedStringSUBS);
                    }
                });
                Log.d(TAG, "getAvailableProducts() -> Success");
            }
        });
    }
    /**
     * Sends two independent owned-purchase queries, first "subs" and then "inapp". Their callbacks
     * may arrive in either order, and each posts its own scripts.
     */
    public void queryPurchases() {
        if (!billingClient.d()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases");
        // query sub
        q_2 subParams = q_2.a()
                .b("subs")
                .a();


        billingClient.h(subParams, new o_2() {
            @Override
            public void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases) {


                // Every returned subscription produces its own script. An empty list produces a
                // single nativeCallNoPurchaseToRestore.
                if (purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        Log.d(TAG, "onQueryPurchasesResponse SUBS purchase " + purchase.a());

                        String productId = purchase.b();
                        String purchaseToken = purchase.e();


                        // Kiểm tra trạng thái của subscription
                        boolean isExpired = purchase.h() && purchase.d() == 0;

                        if (isExpired) {
                            Log.d("Subscription", "Gói subscription đã hết hạn: SKU=" + productId + ", PurchaseToken=" + purchaseToken);
                            responsePurchaseSUBS = "cc.find('IAPController').getComponent('IAPController').nativeCallPurchaseExpired();";
                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString(responsePurchaseSUBS);
                                }
                            });
                        } else {
                            Log.d("Subscription", "Gói subscription còn hiệu lực: SKU=" + productId + ", PurchaseToken=" + purchaseToken);

                            // Restored subscriptions are reported by the purchase's first c() id,
                            // the same form onPurchasesUpdated uses.
                            responsePurchaseSUBS = "cc.find('IAPController').getComponent('IAPController').nativeCallRestored('";
                            responsePurchaseSUBS += (purchase).c().get(0);
                            responsePurchaseSUBS += "');";

                            CocosHelper.runOnGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    CocosJavascriptJavaBridge.evalString(responsePurchaseSUBS);
                                }
                            });
                        }



                    }

                    processPurchases(purchases);

                } else {
                    responsePurchaseSUBS = "cc.find('IAPController').getComponent('IAPController').nativeCallNoPurchaseToRestore();";

                    Log.d(TAG, "onQueryPurchasesResponse : no SUBS list");
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(responsePurchaseSUBS);
                        }
                    });
                    processPurchases(purchases);
                }
            }
        });

        // query inapp
        q_2 inAppParams = q_2.a()
                .b("inapp")
                .a();

        billingClient.h(inAppParams, new o_2() {
            @Override
            public void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases) {
                // Each owned one-time product is reported as restored. An empty list sends
                // nothing, so nativeCallNoPurchaseToRestore comes only from the subscription
                // query.
                for (Purchase purchase : purchases) {
                    responsePurchaseINAPP = "cc.find('IAPController').getComponent('IAPController').nativeCallRestored('";
                    responsePurchaseINAPP += (purchase).c().get(0);
                    responsePurchaseINAPP += "');";



                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            CocosJavascriptJavaBridge.evalString(responsePurchaseINAPP);
                        }
                    });

                }
                processPurchases(purchases);
            }
        });
    }

    public void queryPurchasesResult() {
    }

    @Override
    public void onProductDetailsResponse(d_2 billingResult, List<f_2> productDetailsList) {

    }

    @Override
    public void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases) {

    }

    /**
     * Only logs the code and message. Nothing is sent to the game.
     */
    private void callError(int code, String msg) {
        Log.d(TAG, "callError({code:" + code + ", msg:\"" + msg + "\")");
    }

    private boolean isUnchangedPurchaseList(List<Purchase> purchases) {
        return false;
    }

    private void logAcknowledgementStatus(List<Purchase> purchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchases) {
            if (purchase.g()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }

    }

    /**
     * Only logs. It changes no state and sends nothing to the game.
     */
    private void processPurchases(List<Purchase> purchasesResult) {
        if (null == purchasesResult) {
            Log.d(TAG, "processPurchases: with no purchases");
        }

        if (isUnchangedPurchaseList(purchasesResult)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }

        if (null != purchasesResult) {
            logAcknowledgementStatus(purchasesResult);
        }
    }

    /**
     * Static entry point called from the game. It records the id and looks up its stored details.
     * For a subscription it takes the first offer's b() value as the offer token. The flow opens
     * on mCocos2dxActivity, and its outcome arrives later in onPurchasesUpdated.
     */
    public static void purchase(String productId) {
        Log.d(TAG, "purchase: " + productId);
        INSTANCE.purchaseProductId = productId;
        f_2 item = INSTANCE.mProductDetails.get(productId);
        // This fails when the details query has not answered yet. It also fails for a subscription
        // product id, because subscriptions are stored under offer values.
        if (null == item) {
            Log.d(TAG, "buy() -> Failed: Product not registered: " + productId);
            INSTANCE.callError(6777003, "Product not registered: " + productId);
            return;
        }
        ImmutableList productDetailsParamsList = null;
        // In-app items need only the details. Subscriptions also need an offer token.
        if (item.d().equals("inapp")) {
            productDetailsParamsList =
                    ImmutableList.of(
                            c_2.b_2.a()
                                    // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .c(item)
                                    .a()
                    );

        } else {
            // To get an offer token, call ProductDetails.getSubscriptionOfferDetails()
            // for a list of offers that are available to the user
            List<f_2.e_2> offerDetails = item.e();
            // Stays null when e() returns null, and the builder then receives null.
            String offerToken = null;
            if (offerDetails != null) {
                offerToken = offerDetails.get(0).b();
            }

            productDetailsParamsList =
                    ImmutableList.of(
                            c_2.b_2.a()
                                    // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .c(item)
                                    .b(offerToken)
                                    .a()
                    );
        }

        // Set the parameters for the offer that you want to purchase
        c_2 billingFlowParams = c_2.a()
                .b(productDetailsParamsList)
                .a();
        INSTANCE.billingClient.e(INSTANCE.mCocos2dxActivity, billingFlowParams);
    }

    public static void restorePurchase() {
        // The results arrive in the two queryPurchases callbacks, not as a return value.
        INSTANCE.queryPurchases();
    }

    public static void fetchAvailableProducts() {
        // Calls create again, which builds a fresh client and reconnects. The lists are then sent
        // again from onBillingSetupFinished.
        INSTANCE.create();
    }

    /**
     * Acknowledges a purchase by its token. The listener reads the result but reports nothing to
     * the game.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        r.a_2 acknowledgePurchaseParams =
                r.a_2.b()
                        .b(purchaseToken)
                        .a();
        b_2 acknowledgePurchaseResponseListener = new b_2() {
            @Override
            public void a(d_2 billingResult) {
                int responseCode = billingResult.b();
                String debugMessage = billingResult.a();
            }
        };

        billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
}
