/*
 * Feeds a ViewPager the saved-media lists, one fragment class per position, with the page count
 * and titles taken from the titles array. Only the page on screen is resumed; the pages beside it
 * stay started.
 */
package com.caldarel.xillivideoeditor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.caldarel.xillivideoeditor.fragments.mywork.SavedAudiosFragWBanner
import com.caldarel.xillivideoeditor.fragments.mywork.SavedGifFragWBanner
import com.caldarel.xillivideoeditor.fragments.mywork.SavedVideosFragWBanner

/** The three tabs of MyStudio, in the order of its titles: saved videos, audios and GIFs. */
class StudioPagerAdapter(fm: FragmentManager, private val titles: Array<CharSequence>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Position 0 gives videos, 1 audios, and every position from 2 up the GIF list.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> SavedVideosFragWBanner()
        1 -> SavedAudiosFragWBanner()
        else -> SavedGifFragWBanner()
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
