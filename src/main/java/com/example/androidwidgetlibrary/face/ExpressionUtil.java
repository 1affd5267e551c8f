/*
 * Turns emote codes in text into image spans: each code, a letter a or b followed by one to three
 * digits, is looked up by that exact name as a field of R.drawable and its resource is shown as an
 * animated GifDrawalbe. getExpressionString runs one pass per letter over the same
 * SpannableString. dealExpression does the matching, reuses drawables from the caller's cache
 * keyed by resource id and records each distinct drawable in the caller's list for animation.
 */
package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.example.androidwidgetlibrary.R;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具类 Class ExpressionUtil
 */
public class ExpressionUtil {

    /**
     * Longer alternatives come first so that a123 matches as one key rather than stopping at a1.
     */
    public static String zhengze = "a[0-9]{3}|a[0-9]{2}|a[0-9]{1}";
    public static String zhengze1 = "b[0-9]{3}|b[0-9]{2}|b[0-9]{1}";

    /**
     * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start,
                                      Hashtable<Integer, GifDrawalbe> cache, Vector<GifDrawalbe> drawables)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Matches before start are skipped; both callers pass 0, so every match is considered.
            if (matcher.start() < start) {
                continue;
            }
            // A key with no field of that name throws, which ends the whole pass; spans set
            // earlier in that pass remain.
            Field field = R.drawable.class.getDeclaredField(key);
            int resId = Integer.parseInt(field.get(null).toString());

            if (resId != 0) {

                GifDrawalbe icon = null;
                if (cache.containsKey(resId)) {
                    icon = cache.get(resId);
                } else {
                    icon = new GifDrawalbe(context, resId);
                    cache.put(resId, icon);
                }
                ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BASELINE);
                int startPos = matcher.start();
                // The span covers exactly the key's characters, so the code text stays in the
                // string but is drawn as the image.
                spannableString.setSpan(imageSpan, startPos, startPos + key.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!drawables.contains(icon)) {
                    drawables.add(icon);
                }
            }
        }
    }

    /**
     * 得到一个SpanableString对象，通过传入的字符串,并进行正则判断
     */
    public static SpannableString getExpressionString(Context context, String str,
                                                      Hashtable<Integer, GifDrawalbe> cache, Vector<GifDrawalbe> drawables) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0, cache, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sinaPatten = Pattern.compile(zhengze1, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0, cache, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spannableString;
    }

}
