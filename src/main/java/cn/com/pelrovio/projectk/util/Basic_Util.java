/*
 * Independent helpers with no shared state: a few instance methods reached through the lazily
 * created getInstance object, and the rest static. Each method stands alone, and most return
 * false, "" or 0 instead of throwing on bad input.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用的小工具：MD5、手机号和邮箱校验、网络状态、设备标识、拼 GET 地址等。
 */
public class Basic_Util {

	private static Basic_Util instance;

	/** 按钮点击后失效的时长，防止连点 */
	private static final long LOSE_EFFICACY_TIME = 1000;

	public static Basic_Util getInstance() {
		if (instance == null) {
			instance = new Basic_Util();
		}
		return instance;
	}

	/**
	 * 32 位小写十六进制的 MD5
	 */
	public String MD5_Encryption(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so non-ASCII text always gives the same digest. The method
			// returns "" only if MD5 or UTF-8 is unavailable.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0..255, so -1 becomes "ff". A single digit
				// such as 0x0a gives "a" and gets a leading 0, so every byte adds two characters
				// and the result is 32 long.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 大陆手机号：1 开头的 11 位数字
	 */
	public boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// The second digit must be 3 to 9, so "13812345678" matches while "12012345678", 10-digit
		// numbers, spaces or a +86 prefix do not.
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobiles).matches();
	}

	public boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matcher(email).matches();
	}

	/**
	 * 点击后让按钮暂时失效，避免重复提交
	 */
	public void makeButtonLoseEfficacy(final View v) {
		// Disabled at once, then re-enabled LOSE_EFFICACY_TIME ms later through the view's own
		// message queue.
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, LOSE_EFFICACY_TIME);
	}

	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null, which counts as disconnected, and a null context also
			// gives false.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 设备标识（打卡时作为 sn 上传）
	 */
	public static String getSN(Context context) {
		String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never null but may be empty, so callers should check with isEmpty before relying on it.
		return sn == null ? "" : sn;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display in pixels for the current orientation.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 去掉 html 标签和常见转义，留下纯文本
	 */
	public static String htmlRemoveTag(String html) {
		if (html == null) {
			return "";
		}
		// Script and style blocks are removed with their content first; stripping tags alone would
		// leave their code as text. (?is) makes the match case-insensitive and lets . cross line
		// breaks.
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		text = text.replaceAll("(?i)<br\\s*/?>", "\n");
		// br tags have already become newlines, and all other tags are dropped here, so
		// "<p>a<br/>b</p>" becomes "a\nb".
		text = text.replaceAll("<[^>]+>", "");
		// &amp; is decoded last, so "&amp;lt;" ends as the text "&lt;" rather than "<".
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		return text.trim();
	}

	/**
	 * 是否为中文字符（含中文标点）
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Checks Unicode blocks, so full-width Latin letters and general punctuation such as the
		// em dash also count.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 把参数拼成 GET 请求的地址，例如 url?token=x&year=2014
	 */
	public static String makeUrl(String url, Map<String, ? extends Object> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			// Adds ? if the url has no query yet, otherwise &, so existing parameters are kept.
			// For example, ("a?x=1", {y:2}) gives "a?x=1&y=2".
			sb.append(url.indexOf('?') < 0 ? '?' : '&');
			boolean first = true;
			for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				try {
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 当前安装包的 versionCode
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package manager cannot find this package.
		return 0;
	}
}
