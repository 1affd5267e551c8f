/*
 * Holds three public string constants, each the download address of one APK package.
 */
package cn.com.pelrovio.projectk.http;

public class ApkDownUrl {
	public static final String WPS="http://www.vendor.example/downloads/pak/soft/wps.apk";
	public static final String PDF="http://www.vendor.example/downloads/pak/app/pdfreader.apk";
	public static final String STUDY="http://www.vendor.example/downloads/pak/app/study.apk";
}
