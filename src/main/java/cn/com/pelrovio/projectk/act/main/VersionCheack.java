/*
 * Compares the installed app's version code with the newest one the server reports. When the
 * server's code is higher, it offers a dialog that opens the download link and may also start
 * uninstalling this package. cheackVersion reads the local code through getCurrentVersion and
 * requests the version-check address asynchronously. From the callback it either calls showDiaolg
 * or shows an up-to-date toast, then logs a matching installed package through checkPluginVersion.
 * Callers share one instance obtained from getInstance.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.http.HttpAddress;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.dialog.M_Dialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheack
{
	/**
	 * Single shared instance, created lazily in getInstance.
	 */
	private static VersionCheack version_instant = null;
	private String download_url = "";
	/**
	 * Fallback version code: getCurrentVersion returns it when the package lookup fails, and
	 * overwrites it with the real code when the lookup succeeds, so getVersion reflects the last
	 * successful lookup.
	 */
	private int version = 100;
	private final String version_number = "version_number";
	private final String download_link = "download_link";
	private final String versioncheackUrl = "http://www.update-server.example/version/getVerInfo";// 版本更新网址

	private VersionCheack()
	{

	}

	public static VersionCheack getInstance()
	{
		// The lock is taken on every call, so two threads racing on the first call still end up
		// sharing one instance.
		synchronized (VersionCheack.class)
		{
			if (VersionCheack.version_instant == null)
			{
				VersionCheack.version_instant = new VersionCheack();
			}
		}
		return VersionCheack.version_instant;
	}

	/**
	 * 检查版本的方法，获取当前的版本号和最新版本号比对
	 * 
	 * @param context
	 */
	public void cheackVersion(final Context context, final int DownLoadFrom)
	{
		int version = getCurrentVersion(context);// 获取当前版本号

		// The request runs asynchronously and everything below reacts inside the callback, so
		// cheackVersion returns before any dialog or toast appears.
		AQuery aq = new AQuery(context);
		aq.ajax(HttpAddress.VERSION_CHECK, String.class, new AjaxCallback<String>()
		{

			@Override
			public void callback(String url, String object, AjaxStatus status)
			{
				// A null body means no usable response, so only a connection-error toast is shown.
				if (object == null)
				{
					Toast.makeText(context, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();

				} else
				{

					JSONObject obj = null;

					try
					{
						obj = new JSONObject(object);
					} catch (JSONException e2)
					{
						try
						{
							// If the body does not parse, one retry drops its first character, so
							// a body with a single stray leading character before the JSON object
							// still parses; a second failure ends the callback without any
							// message.
							obj = new JSONObject(object.substring(1));
						} catch (JSONException e)
						{
							e.printStackTrace();
							return;
						}
					}
					int code = 0;

					try
					{
						code = obj.getInt("code");
						// Only code 1 carries a data object; any other code is handled like having
						// no newer version.
						if (code == 1)
						{
							JSONObject dataObj = obj.getJSONObject("data");
							int onlineverion = dataObj.getInt(version_number);// 获取服务器上的最新版本号
							// optBoolean yields false when the key is absent, so no uninstall is
							// offered unless the server asks for it.
							boolean isUninstallOld = dataObj.optBoolean("isUninstallOld");
							// Compares the local code with the server's: for example local 5
							// against online 6 opens the dialog, while 6 against 6 does not.
							if (version < onlineverion)
							{
								// 服务器版本大于本地版本，提示更新
								showDiaolg(isUninstallOld, context, dataObj.getString(download_link),
										dataObj.getString("description"));
							}
							else
							{
								// DownLoadFrom 1 makes the up-to-date result visible; any other
								// value keeps it silent.
								if (DownLoadFrom == 1)
									Toast.makeText(context, "当前最新版本，无需更新", Toast.LENGTH_SHORT).show();
							}
							
							//检查插件版本信息
							VersionCheack.getInstance().checkPluginVersion(context);
						} else
						{
							if (DownLoadFrom == 1)
								Toast.makeText(context, "当前最新版本，无需更新", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e)
					{

						e.printStackTrace();
					}

				}
			}

		});

	}
	
	/**
	 * Scans all installed packages and logs the name and code of the first one whose package name
	 * starts with the given prefix; nothing is returned or stored.
	 */
	public void checkPluginVersion(Context context)
	{
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> infoList= pm.getInstalledPackages(0);    
		int count = infoList.size();
		for(int i= 0; i < count; i++) 
		{
			PackageInfo info =  infoList.get(i);
			String packageName  = info.applicationInfo.packageName;
			if(packageName.startsWith("cn.com.bc.pk.sd"))
			{
				Log.e("=================", (info.versionName+"   "+info.versionCode));
				break;
			}
		}
	}

	/**
	 * 返回当前程序版本号
	 * 
	 * @param context
	 * @return
	 */
	public int getCurrentVersion(Context context)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try
		{
			// Flag 0 requests basic package info, which already includes versionCode.
			pi = pm.getPackageInfo(context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e)
		{
		}

		if (pi != null)
		{
			version = pi.versionCode;
		}
		return version;
	}

	/**
	 * 返回当前程序版本名
	 */
	public String getCurrentVersionName(Context context)
	{
		// Stays empty when the package lookup fails.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e)
		{
		}

		if (pi != null)
		{
			versionName = pi.versionName;
		}
		return versionName;
	}

	public String getDownload_url()
	{
		return download_url;
	}

	public int getVersion()
	{
		return version;
	}

	public void setDownload_url(String download_url)
	{
		this.download_url = download_url;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void showDiaolg(final boolean isUninstall,final Context context, final String url, String description)
	{
		M_Dialog dialog = new M_Dialog(context);
		dialog.setTitle("发现新版本啦！");
		// Turns escape text from the server into real characters: each backslash first becomes q,
		// then qn becomes a newline and qt a tab, so line1, backslash, n, line2 ends up as two
		// lines.
		dialog.setMessage(description.replace("\\", "q").replace("qn", "\n").replace("qt", "\t"));
		dialog.setOK(R.string.main_set_version_download, new M_Dialog.M_DialogClick()
		{
			@Override
			public void click(Dialog dialog, View view)
			{
				dialog.dismiss();
				Uri uri = Uri.parse((url.contains("http://") || url.contains("https://")) ? url : "http://"+url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				// The uninstall request for this app's own package starts only after the download
				// view has been launched, and only when the server set the flag.
				if(isUninstall)
				{
					Uri packageURI = Uri.parse("package:cn.com.pelrovio.projectk.act");
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					context.startActivity(uninstallIntent);
				}
			}
		});
		dialog.setCancel(R.string.main_set_version_cancel, new M_Dialog.M_DialogClick()
		{
			@Override
			public void click(Dialog dialog, View view)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
