// Stand-in for anjlab's in-app billing BillingProcessor: there is no store here, so nothing is ever purchased.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    /** Play Billing's response code for "billing unavailable". */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Ready at once; the handler hears onBillingInitialized on the main thread. */
    public void initialize() {
        initialized = true;
        mainHandler.post(() -> {
            if (initialized && handler != null) {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** No store to ask: nothing was loaded. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    /** No store, so no purchases: always unpaid. */
    public boolean isPurchased(String productId) {
        return false;
    }

    /** No store to buy from: the handler hears a billing error on the main thread. */
    public boolean purchase(Activity activity, String productId) {
        mainHandler.post(() -> {
            if (handler != null) {
                handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public void release() {
        initialized = false;
    }
}
