package com.alnorio.android.NewFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alnorio.android.R;
import com.alnorio.android.V2.Fragment.Book_Tabs;
import com.alnorio.android.V2.Fragment.HomeTestSeries_fragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The "Pdf & test" tab: notes and e-books (Book_Tabs) and the test series, in a pager. Activity
 * results are handed on to the pages, as HomeActivity does, so a payment result reaches them.
 */
public class PdfTestBookFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;

    public PdfTestBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        loadPages();
        return view;
    }

    protected void loadPages() {
        Book_Tabs.PagerAdapter1 adapter = new Book_Tabs.PagerAdapter1(getChildFragmentManager());
        adapter.addFragment(new Book_Tabs(), "Pdf");
        adapter.addFragment(new HomeTestSeries_fragment(), "Test");
        showPages(adapter);
    }

    protected void showPages(Book_Tabs.PagerAdapter1 adapter) {
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
