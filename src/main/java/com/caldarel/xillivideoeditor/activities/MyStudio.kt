/*
 * Shows a screen with three tabs in a swipeable pager and a toolbar whose back icon closes the
 * activity. onCreate does all the setup. It builds the tab labels from string resources and hands
 * them to StudioPagerAdapter. It then links the tab strip to the pager and loads a banner ad
 * unless a saved preference says otherwise.
 */
package com.caldarel.xillivideoeditor.activities

import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.caldarel.xillivideoeditor.R
import com.caldarel.xillivideoeditor.adapters.StudioPagerAdapter
import com.caldarel.xillivideoeditor.utils.AdUtils
import com.caldarel.xillivideoeditor.utils.SettingsSharedPref

class MyStudio : AppCompatActivity(), TabLayout.OnTabSelectedListener {

    private lateinit var mViewPager : ViewPager
    private lateinit var mAppBarLayout : AppBarLayout
    private lateinit var mToolbar : Toolbar
    private lateinit var mTitle : TextView
    private lateinit var mTabLayout: TabLayout
    private lateinit var pagerAdapter: StudioPagerAdapter
    private lateinit var tabTitles: Array<CharSequence>
    private lateinit var pref: SettingsSharedPref

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)

        // The order of this array is the order in which the labels reach the adapter: videos,
        // audios, then gifs.
        tabTitles = arrayOf(
            this@MyStudio.resources.getString(R.string.videos_tab_studio),
            this@MyStudio.resources.getString(R.string.audios_tab_studio),
            this@MyStudio.resources.getString(R.string.gifs_tab_studio)
        )

        pref = SettingsSharedPref(this@MyStudio)

        mAppBarLayout = findViewById(R.id.appBarLayout)

        mViewPager = findViewById(R.id.viewpager)
        mToolbar = findViewById(R.id.main_app_bar)
        mTitle = mToolbar.findViewById(R.id.toolbar_title)
        mTabLayout = findViewById(R.id.tablayout)
        setSupportActionBar(mToolbar)
        // The non-null assertion holds because setSupportActionBar ran on the line above. The
        // built-in title is hidden so that only the custom toolbar_title text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        mToolbar.setNavigationIcon(R.drawable.ic_back_new)
        mTitle.text = getString(R.string.mystudio)
        mToolbar.setNavigationOnClickListener {
        finish()
        }
        // The adapter has to be attached before setupWithViewPager, because the tabs are created
        // from the pager's adapter.
        pagerAdapter = StudioPagerAdapter(supportFragmentManager,tabTitles)
        mViewPager.adapter = pagerAdapter
        mTabLayout.setupWithViewPager(mViewPager)
        // The activity registers itself as a tab listener only on API 21 and above, so these
        // callbacks never fire on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTabLayout.addOnTabSelectedListener(this)
        }
        // The banner request is made only when removeAdsDialog is false. Otherwise the AdView is
        // left unloaded.
        if (!pref.removeAdsDialog) {

            AdUtils.loadBannerAd(findViewById<AdView>(R.id.adView))

        }

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

}
