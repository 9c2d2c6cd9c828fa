/*
 * Hosts two login pages inside a dialog fragment, under a tab strip that is linked to a pager. The
 * SMS code page comes first and the account-password page second, and both are built from the same
 * argument bundle. The titles array must stay in the same order as the fragment list, because the
 * adapter looks up both by position. onResume sizes the dialog window from dimension resources,
 * and the back image dismisses the whole dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.PDBaseViewPage;
import com.obvanix.pd.UI.Base.PDPagerSlidingTabStrip;
import com.obvanix.pd.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PDSDKPhoneLoginLabFragment extends BaseDialogFragment implements View.OnClickListener {

	private PDPagerSlidingTabStrip tabs;// 标题
	private PDBaseViewPage viewPager;// 页卡内容
	private ImageView back;
	/**
	 * Titles by position: index 0 is SMS verification login and index 1 is account-password login,
	 * matching the order in which initView adds the fragments.
	 */
	private final String[] titles = { "短信验证登录", "账号密码登录" };
	private Bundle mBundle;
	/**
	 * Filled in initView; the adapter keeps this same list object, so its entries are the pages
	 * the pager shows.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyPageAdapter myPageAdapter;
	private Activity mActivity;

	public static PDSDKPhoneLoginLabFragment newInstance(Bundle bundle) {
		PDSDKPhoneLoginLabFragment fragment = new PDSDKPhoneLoginLabFragment();
		fragment.setArguments(bundle);
		// The bundle is also kept directly, though initView reassigns it from getArguments.
		fragment.mBundle = bundle;
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyle("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_phone_login", mActivity), container, false);
		initView(root);
		initData();
		initEvent();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The window size comes from dimension resources and is applied again on every resume.
		int w = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
		int h = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));
		this.getDialog().getWindow().setLayout(w, h);
	}

	@Override
	protected void initView(View root) {
		// the router sets only the arguments
		mBundle = getArguments();
		// Both factories receive the same Bundle instance, so keys the code page writes into its
		// arguments go into this object.
		list.add(PDSDKPhoneCodeLoginFragment.newInstance(mBundle));
		list.add(PDSDKLoginFragment.newInstance(mBundle));
		tabs = (PDPagerSlidingTabStrip) root.findViewById(ResourcesUtil.getId("pd_tabs"));
		viewPager = (PDBaseViewPage) root.findViewById(ResourcesUtil.getId("pd_pager"));
		// The child fragment manager makes the pages belong to this dialog rather than to the
		// activity.
		myPageAdapter = new MyPageAdapter(getChildFragmentManager(), titles, list);
		viewPager.setAdapter(myPageAdapter);
		viewPager.setCanScroll(false);
		// With only two pages, a limit of 3 keeps both within the offscreen range when tabs
		// change.
		viewPager.setOffscreenPageLimit(3);
		setTabsValue();
		back = (ImageView) root.findViewById(ResourcesUtil.getId("pd_sdk_login_bain_back"));
	}

	// 对PagerSlidingTabStrip的各项属性进行赋值。
	private void setTabsValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dp and sp values are converted to pixels for this display; at a density and font
		// scale of 2.0, the 2.5dp indicator becomes 5 px and the 16sp text becomes 32 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, dm));
		tabs.setIndicatorColor(ResourcesUtil.getColor("pd_sdk_color_login_btn"));
		tabs.setTextColor(Color.BLACK);
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm));
		// 将下划线设置为透明
		tabs.setUnderlineColor(Color.TRANSPARENT);
		tabs.setTabBackground(Color.TRANSPARENT);
		tabs.setShouldExpand(true);
		tabs.setSelectedTextColor(ResourcesUtil.getColor("pd_sdk_color_login_btn"));
		tabs.setIndicatorinFollower(true);// 设置下划线是否是跟随样式
		// 设置ViewPager和滑动条关联，让两者联动
		tabs.setViewPager(viewPager);
	}

	@Override
	protected void initEvent() {
		back.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// Compares against the id looked up by name; only the back image has this listener, so a
		// click on it dismisses the dialog and any other view is ignored.
		if (v.getId() == ResourcesUtil.getId("pd_sdk_login_bain_back")) {
			dismissAllowingStateLoss();
		} else {
			return;
		}
	}

	/**
	 * Serves the shared fragment list and titles; getItem and getPageTitle use the same position,
	 * so the two must line up.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {

		List<Fragment> lists = new ArrayList<Fragment>();
		String[] strings;

		public MyPageAdapter(FragmentManager fm, String[] titles, List<Fragment> list) {
			super(fm);
			strings = titles;
			lists = list;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return strings[position];
		}

		@Override
		public Fragment getItem(int position) {
			return lists.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
