/*
 * Shows a swipeable screen with two pages whose tabs switch between a notes list and an e-book
 * list. onCreateView inflates the layout, then initViewPagerAndTabs fills a PagerAdapter1 with
 * both child fragments and their titles. It sets that adapter on the ViewPager and links the
 * TabLayout, which takes its tab labels from the adapter's page titles.
 */
package com.alnorio.android.V2.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.alnorio.android.R

class Book_Tabs : Fragment() {

    var viewPager: ViewPager? = null
    var view1: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view1 = inflater.inflate(R.layout.v2_booking_tab, container, false)
        initViewPagerAndTabs()
        return view1
    }


    private fun initViewPagerAndTabs() {

        viewPager = view1!!.findViewById<ViewPager>(R.id.viewPager1)
        // childFragmentManager keeps the page fragments nested under this fragment rather than
        // under the activity.
        val adapter = PagerAdapter1(childFragmentManager)

        adapter.addFragment(Notes_Fragment(), "Notes")
        adapter.addFragment(EBook_Fragment(), "eBooks")

        val tabLayout = view1!!.findViewById<TabLayout>(R.id.tabLayout)

        viewPager!!.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        adapter.notifyDataSetChanged()

    }

    class PagerAdapter1(fragmentManager: FragmentManager?) : FragmentPagerAdapter(fragmentManager!!) {
        private val fragmentList = ArrayList<Fragment>()
        private val fragmentTitleList = ArrayList<String>()

        /**
         * Fragments and titles go into two parallel lists that stay the same length, so position 1
         * maps to EBook_Fragment and the title eBooks.
         */
        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitleList[position]
        }
    }
}
