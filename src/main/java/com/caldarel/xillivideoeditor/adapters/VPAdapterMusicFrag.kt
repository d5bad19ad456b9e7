package com.caldarel.xillivideoeditor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.caldarel.xillivideoeditor.fragments.addmusic.MusicListFragment

// Pages of MusicFeatureFragment's pager (given its child FragmentManager, since MusicListFragment
// reports to its parent fragment). Page 0 lists the device's songs; the code has no fragment for
// the second title ("music_in_api"), so that page stays empty.
class VPAdapterMusicFrag(fm: FragmentManager, private val titles: Array<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment =
        if (position == 0) MusicListFragment() else Fragment()

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
