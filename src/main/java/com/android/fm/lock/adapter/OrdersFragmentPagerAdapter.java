package com.android.fm.lock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment of the list, in list order.
 */
public class OrdersFragmentPagerAdapter extends FragmentPagerAdapter{

	List<? extends Fragment> list = new ArrayList<Fragment>();

	public OrdersFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setList(List<? extends Fragment> list) {
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
