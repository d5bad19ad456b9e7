/*
 * Immutable pair of a drawable resource id and a display name for one category, exposed only
 * through getters.
 */
package com.caldarel.xillivideoeditor.adsFragments;

public class OurAdsModel {
    private int mCategoryDrawable;
    private String mCategoryName;


    public OurAdsModel(int mCategoryDrawable, String mCategoryName) {
        this.mCategoryDrawable = mCategoryDrawable;
        this.mCategoryName = mCategoryName;
    }

    public int getCategoryIconDrawable() {
        return mCategoryDrawable;
    }

    public String getCategoryName() {
        return mCategoryName;
    }
}
