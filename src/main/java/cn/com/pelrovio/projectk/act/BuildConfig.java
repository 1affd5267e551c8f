package cn.com.pelrovio.projectk.act;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
