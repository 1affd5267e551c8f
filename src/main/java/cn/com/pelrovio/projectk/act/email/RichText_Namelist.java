/*
 * Fills a TextView with the selected members, departments and groups drawn as small image chips,
 * and returns the same SpannableString. Each chip is a TextView rendered to a bitmap by
 * getRecieverbg. When clickable, a tap removes the matching entry from the set passed in, so the
 * caller's set is changed, and the method calls itself again to redraw the same TextView.
 */
package cn.com.pelrovio.projectk.act.email;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 【逻辑】 先对传入的hashset进行循环，把人名拼接成一个字符串，再用正则逐一匹配其中的名字，
 * 为每个名字加上背景图片(ImageSpan)，可点击时再加上点击删除的事件(ClickableSpan)。
 */
public class RichText_Namelist {

	public static SpannableString PaseNameList(final TextView tv,
			final HashSet<SortModel> mSelectMembers, boolean isClickable) {
		StringBuffer sb = new StringBuffer();
		for (SortModel sortModel : mSelectMembers) {
			// Types 0 and 3 use the member name, 1 the department name with "(部门)" and 2 the group
			// name with "(群组)"; any other type adds nothing. Each entry is padded with two spaces
			// on both sides.
			if (sortModel.getType() == 0 || sortModel.getType() == 3) {
				sb.append("  " + sortModel.getMember_name() + "  ");
			} else if (sortModel.getType() == 1) {
				sb.append("  " + sortModel.getDepartment_name() + "(部门)  ");
			} else if (sortModel.getType() == 2) {
				sb.append("  " + sortModel.getGroup_name() + "(群组)  ");
			}
		}
		SpannableString ss = new SpannableString(sb.toString());
		// A match is a run of non-space characters plus one space. For "  张三  " the match is "张三 "
		// from 2 to 5, and the span covers 1 to 5, so one leading space is drawn into the chip
		// too; a name containing a space becomes two chips.
		Pattern mPattern = Pattern.compile("([^ ]+?) ");
		Matcher matcher = mPattern.matcher(ss);
		while (matcher.find()) {
			final String match = matcher.group();
			TextView tv1 = new TextView(tv.getContext());
			tv1.setText(match);
			tv1.setGravity(Gravity.CENTER);
			tv1.setTextSize(10f);
			tv1.setTextColor(Color.parseColor("#333333"));
			tv1.setBackgroundResource(R.drawable.email_reciever_bg);
			Bitmap lfBitmap = getRecieverbg(tv1);
			ss.setSpan(new ImageSpan(tv.getContext(), lfBitmap,
					ImageSpan.ALIGN_BASELINE), matcher.start() - 1,
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (isClickable) {
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// The chip text is compared by containment against each entry's name for
						// its type; if several entries match, the last one met while iterating the
						// set is removed, and if none matches remove(null) leaves the set
						// unchanged.
						SortModel model = null;
						for (SortModel sortModel : mSelectMembers) {
							if (sortModel.getType() == 0 || sortModel.getType() == 3) {
								if (match.trim().contains(
										sortModel.getMember_name())) {
									model = sortModel;
								}
							} else if (sortModel.getType() == 1) {
								if (match.trim().contains(
										sortModel.getDepartment_name())) {
									model = sortModel;
								}
							} else if (sortModel.getType() == 2) {
								if (match.trim().contains(
										sortModel.getGroup_name())) {
									model = sortModel;
								}
							}
						}
						mSelectMembers.remove(model);
						PaseNameList(tv, mSelectMembers, true);
					}

					@Override
					public void updateDrawState(TextPaint ds) {// 去掉下划线
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				}, matcher.start() - 1, matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(ss);
		// LinkMovementMethod is what delivers taps to the ClickableSpans; without it their onClick
		// would not fire.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return ss;
	}

	private static Bitmap getRecieverbg(View view) {
		// Measuring with UNSPECIFIED lets the view take its content size, and layout then fixes
		// that size so the drawing cache can be built. The returned bitmap is the view's own
		// drawing cache.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
}
