/*
 * In-app billing of the "remove ads" product (SettingsSharedPref.PURCHASED). One instance for the
 * app; bp is the billing connection MainActivity releases. A purchase found through billing is
 * recorded with SettingsSharedPref.setRemoveAdsDialog(true), which turns the ads off.
 */
package com.caldarel.xillivideoeditor.inApp;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref;

public class DialogForInApp implements BillingProcessor.IBillingHandler {

    public static BillingProcessor bp;
    private static DialogForInApp instance;
    private final Context context;

    private DialogForInApp(Context context) {
        this.context = context;
    }

    public static DialogForInApp getInstance(Context context) {
        if (instance == null) {
            instance = new DialogForInApp(context.getApplicationContext());
        }
        return instance;
    }

    /** Opens the billing connection; the app holds no licence key, so purchases are not signature-checked. */
    public void setBilling() {
        bp = new BillingProcessor(context, null, this);
        bp.initialize();
    }

    /** True only when billing says the remove-ads product is owned; that is then recorded. */
    public boolean checkinAppAdsProductID() {
        if (bp != null && bp.isPurchased(SettingsSharedPref.PURCHASED)) {
            new SettingsSharedPref(context).setRemoveAdsDialog(true);
            return true;
        }
        return false;
    }

    @Override
    public void onBillingInitialized() {
        checkinAppAdsProductID();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        checkinAppAdsProductID();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        checkinAppAdsProductID();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
