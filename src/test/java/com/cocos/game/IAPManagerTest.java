/*
 * Tests IAPManager through the IAPController scripts logged under CocosJavascriptJavaBridge.TAG
 * and through the purchase lines of GoogleAnalytics and MMPAF. setUp clears the singleton by
 * reflection and calls a_2.reset(). It then starts AppActivity, whose start sends the product
 * lists, kept in startScripts. The log is never cleared; scripts() records in seen how far it has
 * read, so each call returns only the scripts since the previous one while the other tags' lines
 * stay readable by index.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.a_2;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    private static final String CONTROLLER = "cc.find('IAPController').getComponent('IAPController').";
    /**
     * Count of bridge log lines already returned by scripts().
     */
    private int seen;
    private List<String> startScripts;

    @Before
    public void setUp() throws Exception {
        // IAPManager is a singleton and the store's purchases are static: both outlive a test in
        // Robolectric's sandbox.
        Field instance = IAPManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        a_2.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Taken right after start, so later scripts() calls skip the start-up lists.
        startScripts = scripts();
    }

    @Test
    public void productsAreListedOnStartAndOnFetch() {
        // Each list is one script. Products are joined by '|', with one after the last, and a
        // product's fields by '*': name, id, price, currency symbol, a fifth field that is 0 for
        // one-time products and a dollar amount for subscriptions, and the formatted price.
        List<String> lists = List.of(
                "nativeCallListProduct('Remove Ads*rockheroes.removeads*2.99*$*0*$2.99|"
                        + "Bag of Diamonds*rockheroes.diamond1*0.99*$*0*$0.99|"
                        + "Chest of Diamonds*rockheroes.diamond2*4.99*$*0*$4.99|"
                        + "Extra Life*rockheroes.live1*0.49*$*0*$0.49|"
                        + "Five Lives*rockheroes.live2*1.99*$*0*$1.99|')",
                "nativeCallListProduct('VIP Week*rockheroes-week*1.99*$*$1.99*$1.99|"
                        + "VIP Month*rockheroes-month*5.99*$*$1.40*$5.99|"
                        + "VIP Year*rockheroes-year*41.99*$*$0.81*$41.99|')");
        assertEquals(lists, startScripts);

        // Fetching again must send the same two lists start-up did.
        IAPManager.fetchAvailableProducts();
        idle();
        assertEquals(lists, scripts());
    }

    @Test
    public void aPaidConsumableIsConsumedThenPurchasedAndReported() {
        a_2.payNextFlow();
        IAPManager.purchase("rockheroes.diamond1");
        idle();
        // The game gets only nativeCallPurchased, and the two tracking lines carry the id, USD and
        // the 0.99 price.
        assertEquals(List.of("nativeCallPurchased('rockheroes.diamond1')"), scripts());
        assertEquals("purchase: item_id=rockheroes.diamond1, currency=USD, value=0.99",
                ShadowLog.getLogsForTag(GoogleAnalytics.TAG).get(0).msg);
        assertEquals("af_purchase: af_content_id=rockheroes.diamond1, af_currency=USD, af_revenue=0.99",
                ShadowLog.getLogsForTag(MMPAF.TAG).get(0).msg);

        IAPManager.restorePurchase();
        idle();
        // Restoring after the consumable purchase sends nativeCallNoPurchaseToRestore, so that
        // purchase is not kept as owned.
        assertEquals(List.of("nativeCallNoPurchaseToRestore()"), scripts());
    }

    @Test
    public void restoreSendsEachOwnedProduct() {
        a_2.addOwnedPurchase("rockheroes.removeads", 1);
        a_2.addOwnedPurchase("rockheroes.week", 1);
        IAPManager.restorePurchase();
        idle();

        // The Restored scripts are expected in the reverse of the order the owned purchases were
        // added.
        assertEquals(List.of("nativeCallRestored('rockheroes.week')",
                "nativeCallRestored('rockheroes.removeads')"), scripts());
    }

    @Test
    public void removeAdsAndSubscriptionsAreAcknowledgedThenPurchased() {
        a_2.payNextFlow();
        IAPManager.purchase("rockheroes.removeads");
        idle();
        a_2.payNextFlow();
        IAPManager.purchase("rockheroes-year");
        idle();

        // The subscription is bought as rockheroes-year but reaches the game as rockheroes.year,
        // while MMPAF logs it as bought. Its MMPAF line is index 1 because removeads logged first.
        assertEquals(List.of("nativeCallPurchased('rockheroes.removeads')",
                "nativeCallPurchased('rockheroes.year')"), scripts());
        assertEquals("purchase: item_id=rockheroes.removeads, currency=USD, value=2.99",
                ShadowLog.getLogsForTag(GoogleAnalytics.TAG).get(0).msg);
        assertEquals("af_purchase: af_content_id=rockheroes-year, af_currency=USD, af_revenue=41.99",
                ShadowLog.getLogsForTag(MMPAF.TAG).get(1).msg);
    }

    @Test
    public void ownedProductsAreRestoredOrExpired() {
        a_2.addOwnedPurchase("rockheroes.removeads", 1);
        a_2.payNextFlow();
        IAPManager.purchase("rockheroes.removeads");
        idle();
        // Buying a product that is already owned sends Restored, not Purchased.
        assertEquals(List.of("nativeCallRestored('rockheroes.removeads')"), scripts());

        a_2.reset();
        a_2.addOwnedPurchase("rockheroes.month", 0);
        IAPManager.restorePurchase();
        idle();
        // With 0 where the other owned purchases have 1, the month subscription restores as
        // nativeCallPurchaseExpired.
        assertEquals(List.of("nativeCallPurchaseExpired()"), scripts());
    }

    @Test
    public void unpaidFlowsUnknownIdsAndEmptyRestoresFail() {
        // Without payNextFlow beforehand, the purchase ends in nativeCallPurchaseFailed.
        IAPManager.purchase("rockheroes.diamond2");
        idle();
        assertEquals(List.of("nativeCallPurchaseFailed()"), scripts());

        IAPManager.purchase("rockheroes.unknown");
        idle();
        // An unknown id sends nothing to the game; the failure appears in IAPManager's own log
        // under the tag below.
        assertEquals(List.of(), scripts());
        assertTrue(ShadowLog.getLogsForTag("----------> IAPManager").stream().anyMatch(
                item -> item.msg.equals("buy() -> Failed: Product not registered: rockheroes.unknown")));

        IAPManager.restorePurchase();
        idle();
        assertEquals(List.of("nativeCallNoPurchaseToRestore()"), scripts());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The IAPController calls that reached the game since the last look, in order. */
    private List<String> scripts() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG);
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : items.subList(seen, items.size())) {
            // Each script must end with ';', which the substring drops. The argument list stays,
            // so a line ending nativeCallPurchaseFailed(); yields nativeCallPurchaseFailed(),
            // unlike AdmobObjectTest's bare names.
            assertTrue(item.msg, item.msg.startsWith(CONTROLLER) && item.msg.endsWith(";"));
            calls.add(item.msg.substring(CONTROLLER.length(), item.msg.length() - 1));
        }
        seen = items.size();
        return calls;
    }
}
