/*
 * Fragment screen that shows either a medium-rectangle banner ad or a fallback graphic, plus items
 * for going back, rating the app, sharing a download link and opening a privacy policy page.
 * onViewCreated looks up the views, then builds an AdView and attaches and loads it only while the
 * stored remove-ads setting is off, and the ad listener swaps between the ad and the graphic by
 * load result. onResume, onPause and onDestroy pass lifecycle events to the AdView under the same
 * setting, and onResume also detaches and destroys the ad once the in-app product check and the
 * setting both report ads removed. All item clicks go through one handler that shares a one-second
 * debounce timestamp.
 */
package com.caldarel.xillivideoeditor.adsFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.caldarel.xillivideoeditor.R;
import com.caldarel.xillivideoeditor.inApp.DialogForInApp;
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref;

/**
 * Registers itself as the click listener for all four items, so onClick dispatches on the clicked
 * view's id.
 */
public class OurAdsFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout shareappItem;
    private RelativeLayout ppnowItem;
    private RelativeLayout ratenowItem;
    /**
     * Replaced in every onViewCreated, with any previous instance destroyed first.
     */
    private AdView adviewm;
    private FrameLayout adsLayoutRl;
    private FirebaseAnalytics fbAnalytics;
    /**
     * Created in onViewCreated; its remove-ads flag gates each ad call in this class, so lifecycle
     * methods reached before it is set would fail on it.
     */
    private SettingsSharedPref pref;
    /**
     * Fetched on the first onResume and reused on later ones.
     */
    private DialogForInApp dgForinApp;
    private ImageView backbtn;
    private ImageView imageOurGraphic;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_adslayout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pref = new SettingsSharedPref(getActivity());

        // Must run before the ad code and initListeners, which use the views it looks up.
        initView(view);

        fbAnalytics = FirebaseAnalytics.getInstance(requireActivity());

        // A fragment can outlive its view, so an AdView left from an earlier view is destroyed
        // before a new one replaces it.
        if (adviewm != null) {
            adviewm.destroy();
        }
        adviewm = new AdView(requireActivity());
        // With ads removed the AdView is still created but never attached or loaded, and only the
        // fallback graphic shows.
        if(!pref.getRemoveAdsDialog()) {
            adviewm.setAdUnitId(getString(R.string.adaptive_banner_id));
            adsLayoutRl.addView(adviewm);
            loadAdaptiveBanner();
            adviewm.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d("BannerAdFrag", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // On failure the graphic takes over and the ad becomes GONE, so it no longer
                    // takes layout space.
                    imageOurGraphic.setVisibility(View.VISIBLE);
                    adviewm.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    Log.d("BannerAdFrag", "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("BannerAdFrag", "onAdLoaded");
                    // INVISIBLE hides the graphic but keeps its space in the layout.
                    imageOurGraphic.setVisibility(View.INVISIBLE);
                    adviewm.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            imageOurGraphic.setVisibility(View.VISIBLE);
        }
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when ads are removed, matching onPause and onDestroy.
        if (adviewm != null && !pref.getRemoveAdsDialog()) {
            adviewm.resume();
        }
        // Both branches run the same check; the first only fetches the helper beforehand, and
        // either way the ad view is detached and destroyed when the product check passes and the
        // setting reports ads removed.
        if (dgForinApp == null) {
            dgForinApp = DialogForInApp.getInstance(requireContext());
            if (dgForinApp.checkinAppAdsProductID()) {
                if(pref.getRemoveAdsDialog()) {
                    if(adviewm!=null) {
                        imageOurGraphic.setVisibility(View.VISIBLE);
                        adsLayoutRl.removeView(adviewm);
                        adviewm.destroy();
                    }
                }
            }
        }
        else{
            if (dgForinApp.checkinAppAdsProductID()) {
                if(pref.getRemoveAdsDialog()) {
                    if(adviewm!=null) {
                        imageOurGraphic.setVisibility(View.VISIBLE);
                        adsLayoutRl.removeView(adviewm);
                        adviewm.destroy();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adviewm != null && !pref.getRemoveAdsDialog()) {
            adviewm.destroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adviewm != null && !pref.getRemoveAdsDialog()) {
            adviewm.pause();
        }
    }

    /**
     * Builds a non-cancelable rating dialog that plays a short star animation and, once the user
     * touches the stars, sets the main button's label and action by the chosen rating.
     */
    public void showRateUsDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PauseDialog);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = null;
        if (layoutInflater != null) {
            convertView = layoutInflater.inflate(R.layout.dialogbgrateus, null);
        }
        builder.setView(convertView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Looked up through the dialog, which has its content view only after show() has run.
        final ImageView dialogCloseIv = dialog.findViewById(R.id.closedialog);
        final Button btnnow = dialog.findViewById(R.id.btnNow);
        Button btnlater = dialog.findViewById(R.id.btnLater);
        if (btnlater != null) {
            btnlater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        final RatingBar ratingBar_default = dialog.findViewById(R.id.ratingbar_default);
        // Tints the rating bar's layer list: layers 1 and 2 use the handle colour and layer 0, the
        // empty stars, uses the empty-star colour.
        LayerDrawable stars = (LayerDrawable) ratingBar_default.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.handlecolor), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.handlecolor), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.starcolorempty), PorterDuff.Mode.SRC_ATOP);
        dialog.show();
        if (dialogCloseIv != null) {
            dialogCloseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // Created on the calling thread's looper, here the main thread, so the rating updates run
        // on the UI thread.
        final Handler handler = new Handler();
        // Animates the stars filling up once, then clears them
        final Runnable runnable = new Runnable() {
            int i = 0;
            @Override
            public void run() {
                // Ticks come 100 ms after showing and then every 200 ms: ratings 1 to 5 at 100,
                // 300, 500, 700 and 900 ms, then the sixth tick at 1100 ms clears the bar and
                // stops reposting.
                i++;
                if (i < 6) {
                    ratingBar_default.setRating(i);
                }
                if (i == 6) {
                    ratingBar_default.setRating(0.0f);
                    handler.removeCallbacks(this);
                    return;
                }
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed(runnable, 100);
        if (ratingBar_default != null) {
            // Returning false leaves the touch to the RatingBar, so the user's tap still changes
            // the rating.
            ratingBar_default.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The change listener is installed only on a touch, so the animation's own
                    // setRating calls before that are not reported; each later touch replaces it.
                    ratingBar_default.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                            // Any reported change stops the pending animation ticks so they cannot
                            // overwrite the user's rating.
                            handler.removeCallbacks(runnable);
                            ratingBar_default.setRating(rating);
                            // Example: 3.0 labels the button OK, while 3.5 labels it with the
                            // rate-us text.
                            if (rating <= 3.0f) {
                                if (btnnow != null) {
                                    btnnow.setText(getString(R.string.ok));
                                }
                            } else {
                                if (btnnow != null) {
                                    btnnow.setText(getString(R.string.rate_us));
                                }
                            }
                            btnnow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // A rating of 3 or below only dismisses the dialog; above 3 it
                                    // opens the store page built from this app's package name.
                                    if (rating <= 3.0f) {
                                    } else if (rating > 3.0f && rating <= 5.0f) {
                                        try {
                                            try {
                                                startActivity(
                                                        new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))
                                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            } catch (ActivityNotFoundException anfe) {
                                                // Shown when no installed app can open the store
                                                // link.
                                                Toast.makeText(getActivity(), getResources().getString(R.string.playstore_not_found), Toast.LENGTH_SHORT).show();
                                            }

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    });

                    return false;
                }
            });
        }
        // The image's background is expected to be an animation list, which is started here.
        final ImageView thumbImage = convertView.findViewById(R.id.thumbImage);
        AnimationDrawable frameAnimation = (AnimationDrawable) thumbImage.getBackground();
        frameAnimation.start();

    }


    private void initView(View view) {
        imageOurGraphic = view.findViewById(R.id.back_cake);
        adsLayoutRl = view.findViewById(R.id.adaptiveParentLayout);
        backbtn = view.findViewById(R.id.backimg);
        ratenowItem = view.findViewById(R.id.ratenowItem);
        shareappItem = view.findViewById(R.id.shareappItem);
        ppnowItem = view.findViewById(R.id.ppnowItem);
    }

    private void initListeners() {
        backbtn.setOnClickListener(this);
        ratenowItem.setOnClickListener(this);
        shareappItem.setOnClickListener(this);
        ppnowItem.setOnClickListener(this);

    }

    /**
     * Shared by all four items, so a click on any of them blocks the others too within the window.
     */
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backimg:

                // Example: after an accepted click at 5000 ms, a click at 5800 ms returns early,
                // while one at 6000 ms passes since the difference 1000 is not below 1000.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Pops only when the back stack holds an entry, so a back tap with an empty stack
                // does nothing.
                if(getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.ratenowItem:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showRateUsDialog();
                }
                break;
            case R.id.shareappItem:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Plain-text send intent shown through a chooser, carrying a subject and a message
                // with the app name and a store link.
                Intent shareInt = new Intent(Intent.ACTION_SEND);
                shareInt.setType("text/plain");
                String shareSubText = "Download " + getResources().getString(R.string.app_name) + " using https://play.google.com/store/apps/details?id=com.example.videoeditor";
                shareInt.putExtra(android.content.Intent.EXTRA_SUBJECT, "Download link");
                shareInt.putExtra(android.content.Intent.EXTRA_TEXT, shareSubText);
                startActivity(Intent.createChooser(shareInt, "Share via"));
                break;
            case R.id.ppnowItem:
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {
                    // The two catch blocks log and swallow the failure when no browser can handle
                    // the link or the launch is refused.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/privacy-policy.html")));

                } catch (ActivityNotFoundException ae) {
                    Log.e("ActivityNotFoundExcep", "Selection_Activity: 285 " + ae.getLocalizedMessage());
                } catch (SecurityException e) {
                    Log.e("SecurityException", "Selection_Activity: 285 " + e.getLocalizedMessage());
                }
                break;
        }
    }

    /**
     * Uses the fixed MEDIUM_RECTANGLE size, set before loadAd because an AdView needs its size
     * before loading.
     */
    private void loadAdaptiveBanner() {
        if (!pref.getRemoveAdsDialog()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            adviewm.setAdSize(AdSize.MEDIUM_RECTANGLE);

            adviewm.loadAd(adRequest);
        }
    }

    /**
     * Converts the display width from pixels to density-independent units for an anchored adaptive
     * size; for example 1080 pixels at density 2.75 gives 392 after the int cast truncates.
     */
    private AdSize getAdSize() {
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
}
