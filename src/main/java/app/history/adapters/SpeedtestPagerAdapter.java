/*
 * Backs a view pager with a list of ScreenPage tabs, taking each page's fragment and title from
 * the tab at the same index. The count is the list's current size, and an index outside the list
 * throws.
 */
package app.history.adapters;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.tabs.ScreenPage;

public class SpeedtestPagerAdapter extends FragmentPagerAdapter {
	public final ArrayList<ScreenPage> tabs;

	public SpeedtestPagerAdapter(FragmentManager manager, ArrayList<ScreenPage> tabs) {
		super(manager);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return this.tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return this.tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.tabs.get(position).getTitle();
	}
}
