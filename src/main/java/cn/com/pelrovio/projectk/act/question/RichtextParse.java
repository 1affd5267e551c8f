/*
 * Colours @-mentions in text. parse wraps the text in a SpannableString and puts a fixed-colour
 * span over each mention match.
 */
package cn.com.pelrovio.projectk.act.question;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichtextParse {

    public static SpannableString parse(CharSequence txt) {
        SpannableString ss = new SpannableString(txt);
        // A mention runs from "@" to the first colon, full-width colon or whitespace, which is
        // included in the match. Text between two "#" also matches but gets no span, so "@amy: hi"
        // colours "@amy:".
        Pattern p = Pattern.compile("@[^\\s:：]+[:：\\s]|#([^\\#|.]+)#");
        Matcher m = p.matcher(ss);
        while (m.find()) {
            if (m.group().startsWith("@")) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#4ab8f3"));
                ss.setSpan(fcs, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;

    }
}
