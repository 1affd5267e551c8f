/*
 * Builds the "more" settings tab. It shows the current version name and a push on/off icon, then
 * routes taps to a score list screen, a push toggle, a version check and an exit dialog. All taps
 * go through the single onClick switch, which is keyed by view id. The push icon mirrors the
 * setting stored through UserPreferenceUtil, and the toggle also connects or disconnects the
 * application's push service when one is present. The exit dialog either wipes local account data
 * and returns to the login screen, or just closes the activity.
 */
package cn.com.pelrovio.projectk.act.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.email.Preference;
import cn.com.pelrovio.projectk.act.init.Login;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.memberselect.Cakecontrol;
import cn.com.pelrovio.projectk.act.person.PersonScoreList;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.service.S_VersionUpdate;
import cn.com.pelrovio.projectk.util.DbUtil;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.UserPreferenceUtil;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.lidroid.xutils.exception.DbException;

public class MoreFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Root of the inflated layout. Every widget lookup in initWidget goes through it, so
	 * onCreateView must set it first.
	 */
	private View mainView;
	private ImageView mPushSwitch;
	private UserPreferenceUtil mUserPreferenceUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.main_more, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initWidget();
	}

	/**
	 * Runs from onActivityCreated, when getActivity() is available for the preference and version
	 * lookups. The four click registrations at the end are what make the matching cases in onClick
	 * reachable.
	 */
	private void initWidget()
	{
		((TextView) mainView.findViewById(R.id.main_set_versionname)).setText("V " + VersionCheack.getInstance().getCurrentVersionName(getActivity()));
		mPushSwitch = (ImageView) mainView.findViewById(R.id.setting_push_switch);
		mUserPreferenceUtil = UserPreferenceUtil.getInstance();
		mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai : R.drawable.botton_guan);
		mainView.findViewById(R.id.title_left).setVisibility(View.INVISIBLE);
		((TextView) mainView.findViewById(R.id.title_text)).setText("更多");
		mainView.findViewById(R.id.main_set_version).setOnClickListener(this);
		mainView.findViewById(R.id.login_out).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_scorelist).setOnClickListener(this);
		mainView.findViewById(R.id.main_set_push_switch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 积分排行
		case R.id.main_set_scorelist:
			startActivity(new Intent(getActivity(), PersonScoreList.class));
			break;

		// 消息推送开关
		case R.id.main_set_push_switch:
			// The new value is computed from the stored one before writing. The icon is then
			// chosen from a fresh read, so it shows whatever was actually stored.
			boolean isEnable = !mUserPreferenceUtil.getPushSetting(getActivity());
			mUserPreferenceUtil.writePushSetting(getActivity(), isEnable);
			mPushSwitch.setBackgroundResource(mUserPreferenceUtil.getPushSetting(getActivity()) ? R.drawable.botton_kai : R.drawable.botton_guan);

			BaseApplication application = (BaseApplication) getActivity().getApplication();

			try
			{
				// When the push service is absent, only the preference and icon change. A
				// RemoteException from the remote call is logged, and the saved toggle is kept.
				if (isEnable)
				{
					if (application.getmPushService() != null)
					{
						application.getmPushService().connect();
					}
				}
				else
				{
					if (application.getmPushService() != null)
					{
						application.getmPushService().disconnect();
					}
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			break;

		// 检查更新
		case R.id.main_set_version:
			// While a download is already under way, only a notice is shown, so a second check is
			// not started.
			if (S_VersionUpdate.isDloading)
			{
				Toast.makeText(getActivity(), R.string.main_set_downnew, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getActivity(), R.string.main_set_cheackversion, Toast.LENGTH_LONG).show();
				VersionCheack.getInstance().cheackVersion(getActivity(), 1);
			}
			break;

		// 退出应用
		case R.id.login_out:
			showExitDialog();
			break;

		default:
			break;
		}
	}

	private void showExitDialog()
	{
		M_Dialog mdialog = new M_Dialog(getActivity());
		mdialog.setTitle("提示");
		mdialog.setMessage("退出应用将无法收到及时消息...");
		// Switching account clears the person table, all schedule events, notifications, login
		// state, member data and the stored email address. It then starts Login, broadcasts the
		// stop action and finishes this activity. finish runs last because each earlier step still
		// uses getActivity().
		mdialog.setOK("切换账号", new M_Dialog.M_DialogClick()
		{
			@Override
			public void click(Dialog dialog, View view)
			{
				dialog.dismiss();
				// If the person table delete throws, the event delete after it is skipped, but the
				// logout steps below still run.
				try
				{
					DbUtil.deletePersonsTable(getActivity());
					DbHelper.deleteAllEvent(((BaseApplication) getActivity().getApplication()).mSchedulUtils);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				NotificationUtil.getInstance(getActivity()).clearAllNotifications();
				Login_util.getInstance().loginOut(getActivity());
				Intent intent = new Intent(getActivity(), Login.class);
				startActivity(intent);
				Cakecontrol.clearMembersData(getActivity());
				Preference.clearEmailAddress(getActivity());
				getActivity().sendBroadcast(new Intent("android.intent.action.stopself"));
				getActivity().finish();
			}
		});

		// Exiting only dismisses the dialog and finishes the activity; no stored data is cleared.
		mdialog.setCancel("退出应用", new M_Dialog.M_DialogClick()
		{
			@Override
			public void click(Dialog dialog, View view)
			{
				dialog.dismiss();
				getActivity().finish();
			}
		});
		mdialog.show();
	}
}
