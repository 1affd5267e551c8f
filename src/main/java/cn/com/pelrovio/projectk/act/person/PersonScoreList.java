/*
 * Shows a paged score ranking in a pull-to-refresh list. onCreate wires pull-down to reload from
 * the start and pull-up to ask for the next page, and setRefreshing starts the first load.
 * getScoreRanking posts the login token and paging values, parses the reply, then replaces or
 * extends scoreRank and sets which pull directions are allowed. It then sends message 1 to the
 * handler, which creates or refreshes the adapter. The adapter and the click listener both read
 * scoreRank directly, so it must be loaded before either runs.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.PersonScoreRank;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonScoreList extends BaseActivity
{
	AQuery  aq;
	ImageView back;
	PullToRefreshListView mListView;
	TextView mTrank;
	TextView mTscore;
	NoticelistAddapter    addapter;
	/**
	 * The whole loaded ranking: a first-page reply replaces it and later pages are appended to its
	 * top list.
	 */
	private PersonScoreRank           scoreRank;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.person_scorelist);
		super.onCreate(savedInstanceState);
		setTitle(R.string.person_score);
		aq = new AQuery(this);
		// 在可下拉的ListView上执行自定义的逻辑
		mListView = (PullToRefreshListView) findViewById(R.id.person_score_listview);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{

				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
																								   DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				getScoreRanking("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The offset is the count of rows already held, so after two pages of 10 the next
				// request sends "20"; before any data has loaded, pull-up does nothing.
				if (scoreRank != null && scoreRank.getTop() != null)
					getScoreRanking(scoreRank.getTop().size() + "");
			}

		});
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position is shifted down by one to index top, so list position 1 maps
				// to the first ranked entry.
				long member_id = scoreRank.getTop().get(position - 1).getMember_id();
				// An entry with id 0 opens nothing.
				if (member_id != 0)
				{
					Intent intent = new Intent(getActivity(), PersonInfoAct.class);

					// The id is compared as a string with the logged-in user's id: your own row
					// opens the profile with isME, and any other row passes its id as UserID.
					if ((member_id + "").equals(GlobalVar.UserInfo.member_id))
					{
						intent.putExtra("isME", true);
					}
					else
					{
						intent.putExtra("UserID", member_id + "");
					}
					startActivity(intent);
				}
			}
		});
		// Starts the first load through onPullDownToRefresh, which sends an empty offset.
		mListView.setRefreshing();

	}

	/**
	 * An empty offset requests the first page and any other value continues from that row count.
	 */
	private void getScoreRanking(final String offset)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("perpage", "10");
		params.put("offset", offset);

		aq.ajax(HttpAddress.RANKINGSCORE, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				// The refresh spinner is stopped before any branch, so early returns and parse
				// errors also end it.
				mListView.onRefreshComplete();
				if (json == null)
				{
					mListView.setFailureLoadBg(R.drawable.pub_connectfailed, "网络加载失败,请尝试刷新!");
					// After a network failure only pull-down stays enabled, so the user can retry
					// but not page.
					mListView.setMode(Mode.PULL_FROM_START);
				}
				else
				{
					Log.i("====RANKINGSCORE===", json.toString());
					JSONObject jsonObject = null;
					try
					{
						try
						{
							jsonObject = new JSONObject(json);
						}
						catch (JSONException e)
						{
							// If the reply does not parse, it is tried again without its first
							// character. A second failure falls through to the outer JSONException
							// catch.
							jsonObject = new JSONObject(json.substring(1));
						}
						// A nonzero code is passed to ShowServiceMessage and the current list is
						// left untouched.
						if (jsonObject.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(), jsonObject.getString("code"));
							return;
						}
						Gson gson = new Gson();
						if (offset.equals(""))
						{
							scoreRank = gson.fromJson(jsonObject.getString("data"), PersonScoreRank.class);
						}
						else if (scoreRank != null && scoreRank.getTop() != null)
						{
							PersonScoreRank nextPage = gson.fromJson(jsonObject.getString("data"), PersonScoreRank.class);
							for (int i = 0; i < nextPage.getTop().size(); i++)
							{
								scoreRank.getTop().add(nextPage.getTop().get(i));
							}
							if (nextPage.getTop().size() == 0)
								Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						}
						// An empty ranking shows the empty background and disables pull-up.
						// Otherwise both directions are enabled.
						if (scoreRank.getTop().size() == 0)
						{
							mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据!");
							mListView.setMode(Mode.PULL_FROM_START);
						}
						else
						{
							mListView.setMode(Mode.BOTH);
						}
						// The adapter update goes through the handler as message 1.
						handler.sendEmptyMessage(1);
					}
					catch (JsonSyntaxException e)
					{
						e.printStackTrace();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Message 1 creates and attaches the adapter on the first load and only notifies it
	 * afterwards. Message 4 shows the connection-error toast.
	 */
	private Handler handler = new Handler()
							{
								public void handleMessage(android.os.Message msg)
								{
									switch (msg.what)
									{

										case 1:

											if (addapter == null)
											{
												addapter = new NoticelistAddapter();
												mListView.setAdapter(addapter);
											}
											else
											{
												addapter.notifyDataSetChanged();
											}
											break;
										case 4:
											Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
											break;

									}
								}
							};

	/**
	 * Binds rows straight to scoreRank.getTop(). getItem returns the position, not the entry.
	 */
	class NoticelistAddapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return scoreRank.getTop().size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.person_scorelist_addapter, null);
			}
			PersonScoreRank.Rank info = scoreRank.getTop().get(position);
			String avatar = info.getAvatar();
			// Relative avatar paths get the server base prefix. Values that are empty or start
			// with http are used as they are.
			if (avatar != null && !avatar.equals("") && !avatar.startsWith("http"))
				avatar = HttpAddress.GL_ADDRESS + info.getAvatar();
			AQuery aq1 = new AQuery(convertView);
			// Only row 0 shows the header with the user's own score and ranking. Other rows hide
			// it explicitly, because a recycled view may still carry row 0's visible header.
			if (position == 0)
			{
				aq1.id(R.id.layout).getView().setVisibility(View.VISIBLE);
				aq1.id(R.id.image).getView().setVisibility(View.VISIBLE);
				aq1.id(R.id.person_score_desc).getTextView().setText(scoreRank.getMyScore());
				aq1.id(R.id.person_score_desc1).getTextView().setText(scoreRank.getMyRankingScore());
			}
			else
			{
				aq1.id(R.id.layout).getView().setVisibility(View.GONE);
				aq1.id(R.id.image).getView().setVisibility(View.GONE);
			}
			aq1.id(R.id.person_scorelist_image).image(avatar, false, true, 0, R.drawable.user_default_avator);
			aq1.id(R.id.person_scorelist_name).text(info.getMember_name());
			aq1.id(R.id.person_scorelist_score).text(info.getScore());
			aq1.id(R.id.person_scorelist_position).text(info.getPosition());
			return convertView;
		}
	}
}
