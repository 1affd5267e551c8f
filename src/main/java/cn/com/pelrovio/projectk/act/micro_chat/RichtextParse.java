/*
 * Turns plain post text into a SpannableString with colored, underline-free, tappable spans.
 * Mentions open the person's profile through the name-to-id map in Micro_chatAct.USER_IDS, topics
 * open Micro_chat_IssuesList with the topic, and web addresses open through ACTION_VIEW. Mentions
 * and topics are matched in one pass and links in a second pass over the same string.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.com.pelrovio.projectk.act.person.PersonInfoAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichtextParse {

	/**
	 * The context is kept by every span and used to start an activity on tap.
	 */
	public static SpannableString formatContentNoClick(CharSequence content,
			final Context context) {
		SpannableString ss = new SpannableString(content);

		// @用户 或 #话题#
		final Pattern pattern = Pattern
				.compile("@[^\\s:\uff1a]+[:\uff1a\\s]|#([^\\#|.]+)#");

		Matcher matcher = pattern.matcher(ss);

		while (matcher.find()) {
			final String Clickname = matcher.group();
			if (Clickname.startsWith("@")) {
				ClickableSpan span = new ClickableSpan() {

					@Override
					public void onClick(View widget) {

						// '@Ann:' becomes 'Ann'; a name missing from USER_IDS makes the tap do
						// nothing.
						String clickname = Clickname.replace("@", "")
								.replace(":", "").replace("\uff1a", "").trim();
						String member_id = Micro_chatAct.USER_IDS
								.get(clickname);
						if (member_id == null || member_id.equals("")) {
							return;
						}
							Intent intent = new Intent(context,
									PersonInfoAct.class);
							intent.putExtra("UserID", Micro_chatAct.USER_IDS
									.get(clickname));
							context.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				};
				// The span covers the whole match, including the '@' and the ending colon or
				// space.
				ss.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4ab8f3")),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else if(Clickname.startsWith("#")){
				ClickableSpan span = new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context, Micro_chat_IssuesList.class);
						// The topic is passed with its '#' marks, e.g. '#news#'.
						intent.putExtra("topic", Clickname);
						context.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
				};
				ss.setSpan(span, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0077ff")),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	
		}
		
		// The scheme is optional, so bare dotted words such as 'abc.com' or 'abc.com/x' also
		// match, with an optional port and path.
		String regex = "((http(s)?://)|(ftp://)|())\\w+(\\.\\w+)+((:\\d{1,5})|)(/\\w*)*(/\\w+\\.(\\w+|))?([\\w-./?\uff05&=]*)?";
		Pattern urlPattern = Pattern.compile(regex);
		Matcher urlMatcher = urlPattern.matcher(ss);

		while (urlMatcher.find()) {
			final String url = urlMatcher.group();

			ClickableSpan span = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Uri uri = Uri.parse(url.contains("://")?url:"http://"+url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
			};
			ss.setSpan(span, urlMatcher.start(), urlMatcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0077ff")),
					urlMatcher.start(), urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
