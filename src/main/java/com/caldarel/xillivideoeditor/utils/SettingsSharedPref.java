/*
 * Stores app settings and purchase flags in a single private SharedPreferences file. Each
 * getter/setter pair shares a key constant, and the getter's default applies until the key is
 * first written. Some setters open a fresh editor and use apply, which updates memory at once and
 * writes to disk later. Others reuse the shared editor field and use commit, which writes
 * synchronously. Both styles assign or use the same editor field, so it always holds the
 * constructor's editor or the one most recently opened.
 */
package com.caldarel.xillivideoeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsSharedPref {
    private static final String PREF_NAME = "AllVideoPlayer";
    public static final String FirstRunCheck = "first_run_check";
    public static final String ShareDownShareWaCheck = "sdswa_";
    public static final String DriverModee = "drivermodee_";
    public static final String PURCHASED = "remove_ads";
    public static final String PURCHASED_STATUSSAVER = "unlock_whatsappvideo";
    public static final String SavedDate = "savedDate_";

    public static final String RATEADSPANELSHOW = "rate_ads";
    public static final String RATEADSPANELSHOWCOUNTER = "remove_ads_counter";

    public static final String SHOW_INFO_CROP_TOUCH = "show_info_crop_touch";
    public static final String MAIN_DIALOG = "alert_dialog";
    public static final String OVERLAY_DIALOG = "overlay_dialog";

    public static final String BACKGROUND_IMAGE = "bg_image";
    public static final String HeadPhone_plugg =  "headphone_plugg";

    private SharedPreferences pref;
    private android.content.SharedPreferences.Editor editor;
    private Context _context;

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can open the file.
     */
    private int PRIVATE_MODE = 0;

    public SettingsSharedPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // Opened here so the commit-style setters have an editor even if no apply-style setter has
        // run yet.
        editor = pref.edit();
    }



    public void setSDSWACheck(int sdswacheck)
    {
        // Opens a new editor for each call. After apply, the in-memory value is visible to
        // getSDSWACheck right away, even before the disk write finishes.
        editor = pref.edit();
        editor.putInt(ShareDownShareWaCheck,sdswacheck);
        editor.apply();
    }
    public int getSDSWACheck()
    {
        // Returns 0 when the key has never been written.
        return pref.getInt(ShareDownShareWaCheck,0);
    }



    public void setSavedDate(long date)
    {
        editor = pref.edit();
        editor.putLong(SavedDate,date);
        editor.apply();
    }
    public long getSavedDate()
    {
        return pref.getLong(SavedDate,0);
    }




    public void setFirstRunCheck(boolean firstrun)
    {
        editor = pref.edit();
        editor.putBoolean(FirstRunCheck,firstrun);
        editor.apply();
    }
    public boolean getFirstRunCheck()
    {
        // Defaults to true, so a fresh install reads as a first run until setFirstRunCheck(false)
        // is stored.
        return pref.getBoolean(FirstRunCheck,true);
    }



    public void setCropTouchCheck(boolean show){
        // Reuses whichever editor the field currently holds. commit blocks until the write
        // finishes, and its boolean result is ignored.
        editor.putBoolean(SHOW_INFO_CROP_TOUCH, show);
        editor.commit();
    }
    public void setDriverMode(boolean show){
        editor = pref.edit();
        editor.putBoolean(DriverModee,show);
        editor.apply();
    }
    public boolean getDriverMode(){
        return pref.getBoolean(DriverModee,false);
    }
    public void setHeadPhonePlugPlayBack(boolean enabled){
        editor = pref.edit();
        editor.putBoolean(HeadPhone_plugg,enabled);
        editor.apply();
    }
    public boolean getHeadPhonePlugPlayBack(){
        // Defaults to true when the setting has never been saved.
        return pref.getBoolean(HeadPhone_plugg,true);
    }
    public boolean getCropTouchCheck(){
        // Defaults to true, so the crop touch info counts as enabled until it is set to false.
        return pref.getBoolean(SHOW_INFO_CROP_TOUCH, true);
    }



    public void setMainDialogCheck(boolean show)
    {
        editor.putBoolean(MAIN_DIALOG, show);
        editor.commit();
    }
    public boolean getMainDialogCheck()
    {
        // Like the other dialog flags, this defaults to true when absent.
        return pref.getBoolean(MAIN_DIALOG, true);
    }



    public void setOverlayDialogCheck(boolean show){
        editor.putBoolean(OVERLAY_DIALOG, show);
        editor.commit();
    }
    public boolean getOverlayDialogCheck(){
        return pref.getBoolean(OVERLAY_DIALOG, true);
    }



    public void setRemoveAdsDialog(boolean paid){
        editor.putBoolean(PURCHASED, paid);
        editor.commit();
    }
    public boolean getRemoveAdsDialog(){
        // The purchase flags default to false, so nothing counts as bought until a setter stores
        // true.
        return pref.getBoolean(PURCHASED, false);
    }



    public void setRemoveAdsWADialog(boolean paid){
        editor.putBoolean(PURCHASED_STATUSSAVER, paid);
        editor.commit();
    }
    public boolean getRemoveAdsWADialog(){
        return pref.getBoolean(PURCHASED_STATUSSAVER, false);
    }



    public void setRateusPanel(boolean show){
        editor.putBoolean(RATEADSPANELSHOW, show);
        editor.commit();
    }
    public boolean getRateusPanel(){
        return pref.getBoolean(RATEADSPANELSHOW, false);
    }



    public void setRateusPanelCounter(int counter){
        // Only stores the given value; any counting happens in the caller, which reads the
        // counter, changes it and writes it back.
        editor.putInt(RATEADSPANELSHOWCOUNTER, counter);
        editor.commit();
    }
    public int getRateusPanelCounter(){
        return pref.getInt(RATEADSPANELSHOWCOUNTER, 0);
    }

}
