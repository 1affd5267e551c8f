/*
 * Shows an eight-page vertical guide of full-screen images, one GuideFragment per page, built by
 * GuidePagerAdapter from the mImgRes array. Each fragment reads its image and its first/last flags
 * from its arguments and shows or hides the next, prompt and start images to match. The fragments
 * reach the pager through the static mViewPager field, which onCreate must assign before any next
 * click. Skip and start both open MainActivity or Login depending on GlobalVar.IS_LOGIN_SUCCESS,
 * then finish the guide activity.
 */
package cn.com.pelrovio.projectk.act.init;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.main.MainActivity;
import cn.com.pelrovio.projectk.gl.GlobalVar;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class GuideVerticalActivity extends FragmentActivity {
	/**
	 * Static so that GuideFragment, a static nested class, can read and move the current page; it
	 * is only assigned in onCreate.
	 */
	private static VerticalViewPager mViewPager;
	/**
	 * Page order follows this array, and its length sets both the page count and which position
	 * counts as the last page.
	 */
	private static int[] mImgRes = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5,
			R.drawable.guide6, R.drawable.guide7, R.drawable.guide8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_vertical_layout);
		mViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
		mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
	}

	private class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImgRes.length;
		}

		@Override
		public Fragment getItem(int position) {
			// With eight images, position 0 gets isFirst true, position 7 (length 8 minus 1) gets
			// isEnd true, and positions 1 to 6 get both false.
			int resId = mImgRes[position];
			boolean isFirst = (position == 0 ? true : false);
			boolean isEnd = (position == mImgRes.length - 1 ? true : false);
			return GuideFragment.newInstance(resId, isFirst, isEnd);
		}
	}

	public static class GuideFragment extends Fragment {

		private View mRootView;
		private ImageView mImgBg, mImgSkip, mImgStart, mImgNext, mImgNextPrompt;

		private int resId;
		private boolean isFirst, isEnd;

		/**
		 * The values go into the arguments bundle rather than straight into fields, so
		 * initVariable can read them back whenever the view is built again.
		 */
		public static GuideFragment newInstance(int resId, boolean isFirst, boolean isEnd) {

			Bundle bundle = new Bundle();
			bundle.putInt("res_id", resId);
			bundle.putBoolean("first", isFirst);
			bundle.putBoolean("end", isEnd);
			GuideFragment fragment = new GuideFragment();
			fragment.setArguments(bundle);

			return fragment;
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

			mRootView = inflater.inflate(R.layout.guide_fragment_layout, null);
			return mRootView;
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Order matters: initView must find the image views before the listeners and setView
			// use them, and initVariable must fill resId and the flags before setView reads them.
			initView();
			initVariable();
			initListener();
			setView();
		}

		private void initListener() {
			mImgStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (GlobalVar.IS_LOGIN_SUCCESS) {
						redirectToMain();
					} else {
						redirectToLogin();
					}
				}
			});

			mImgNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On the last page (index 7) the click does nothing; on any other page it
					// scrolls, animated, to the next page.
					int currentItem = mViewPager.getCurrentItem();
					if (currentItem != mImgRes.length - 1) {
						mViewPager.setCurrentItem(currentItem + 1, true);
					}
				}
			});

			mImgSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (GlobalVar.IS_LOGIN_SUCCESS) {
						redirectToMain();
					} else {
						redirectToLogin();
					}
				}
			});
		}

		private void initVariable() {
			Bundle bundle = getArguments();
			resId = bundle.getInt("res_id");
			isFirst = bundle.getBoolean("first");
			isEnd = bundle.getBoolean("end");
		}

		private void initView() {
			mImgBg = (ImageView) mRootView.findViewById(R.id.img_guide);

			mImgSkip = (ImageView) mRootView.findViewById(R.id.img_skip);

			mImgStart = (ImageView) mRootView.findViewById(R.id.img_start);

			mImgNext = (ImageView) mRootView.findViewById(R.id.img_next);

			mImgNextPrompt = (ImageView) mRootView.findViewById(R.id.img_next_prompt);
		}

		private void redirectToLogin() {
			Intent intent = new Intent(getActivity(), Login.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
			// Finishing the host activity takes the guide off the back stack, so Back from the
			// next screen does not return to it.
			getActivity().finish();
		}

		private void redirectToMain() {

			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_show, R.anim.translate_hide);
			getActivity().finish();
		}

		private void setView() {

			mImgBg.setImageResource(resId);
			// The first page keeps next and shows the prompt; the last page hides next and the
			// prompt and shows start instead, and middle pages keep the layout's defaults.
			if (isFirst) {
				mImgNextPrompt.setVisibility(View.VISIBLE);
			} else if (isEnd) {
				mImgNext.setVisibility(View.GONE);
				mImgNextPrompt.setVisibility(View.GONE);
				mImgStart.setVisibility(View.VISIBLE);
			}
			// The next image's drawable must be an AnimationDrawable for this cast to succeed; it
			// is started on every page, even when the image is hidden.
			AnimationDrawable animationDrawable = (AnimationDrawable) mImgNext.getDrawable();
			animationDrawable.start();
		}
	}
}
