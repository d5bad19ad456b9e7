// Stand-in for anjlab's TransactionDetails: the product a purchase was for (never made here: there is no store).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
