package app.history.adapters;

import java.util.ArrayList;

import androidx.fragment.app.FragmentManager;

import app.ui.tabs.ScreenPage;

import m.l.d.w;

/**
 * Pager with one page per tab; the page count and titles come from the tabs list.
 */
public class SpeedtestPagerAdapter extends w {
	public final ArrayList<ScreenPage> tabs;

	public SpeedtestPagerAdapter(FragmentManager manager, ArrayList<ScreenPage> tabs) {
		super(manager);
		this.tabs = tabs;
	}

	@Override
	public int c() {
		return this.tabs.size();
	}

	@Override
	public CharSequence d(int position) {
		return this.tabs.get(position).title;
	}
}
