/*
 * Lets the user pick an avatar or a background image from groups that the server provides. The
 * BgType extra chooses which endpoint is queried and which GlobalVar.UserInfo field a tap writes.
 * The reply's data is a list of groups: each becomes a ListView row holding a title and a GridView
 * of images. Tapping an image stores its full URL, sets RESULT_OK and finishes. The outer adapter
 * computes gridViwItemwidth while building each row, and the grid adapter reads it to size each
 * image.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Person_bgBean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UerIconAct extends BaseActivity
{
	ListView          listview;
	List<Person_bgBean> listviewDatas = new ArrayList<Person_bgBean>();
	/**
	 * Shared cell width, written in listViewAddapter.getView and read by GridViewAddapter.getView.
	 * It stays 0 until a row is built.
	 */
	private int       gridViwItemwidth;
	AQuery            aq;
	/**
	 * Read from the intent and defaults to 0 when the extra is missing.
	 */
	private int       BgType          = 0; // 0--代表个人头像 1--背景图片
	Context           context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.person_info_incon_bg);
		super.onCreate(savedInstanceState);
		aq = new AQuery(getBaseContext());
		context = this;
		BgType = getIntent().getIntExtra("BgType", 0);
		if (BgType == 0)
			setTitle(R.string.person_user_icon_head);
		else
			setTitle(R.string.person_user_icon_bg);
		init_widget();
		getImageDatas();
	}

	private void init_widget()
	{
		listview = (ListView) findViewById(R.id.person_info_icon_bg);
	}

	private void getImageDatas()
	{

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		String path = "";
		// BgType 1 queries the background list and any other value queries the avatar list.
		if (BgType == 1)
			path = HttpAddress.PERSON_PEREF_BG;
		else
			path = HttpAddress.PERSON_PEREF_AVATAR;
		aq.ajax(path, params, String.class, new AjaxCallback<String>()
		{
			@Override
			public void callback(String url, String json, AjaxStatus status)
			{
				if (json == null)
				{
					Toast.makeText(getApplicationContext(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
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
							// character. A second failure lands in the JSONException catch.
							jsonObject = new JSONObject(json.substring(1));
						}
						if (jsonObject.getInt("code") != 0)
						{
							ShowServiceMessage.Show(context, jsonObject.getString("code"));
							return;
						}
						Gson gson = new Gson();
						// The group list is replaced as a whole and a new adapter is attached, so
						// a reply with a nonzero code leaves the list empty.
						listviewDatas = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<Person_bgBean>>()
						{
						}.getType());
						listview.setAdapter(new listViewAddapter());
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

	private class listViewAddapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listviewDatas.size();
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.person_info_incon_bg_addapter, null);
			TextView title = (TextView) convertView.findViewById(R.id.person_info_icons_title);
			GridView gridView = (GridView) convertView.findViewById(R.id.person_info_icons);
			// For example, a list width of 1110 with getPx giving 3 yields (1110 - 30) / 15 * 4 =
			// 288.
			gridViwItemwidth = (int) ((listview.getWidth() - 10 * GlobalVar.getPx(context)) / 15 * 4);
			Person_bgBean group = listviewDatas.get(position);
			List<Person_bgBean.ImagePath> list_images = group.getList();

			// Row count is size / 3 + 1, plus 20 of padding. For example, 5 images give 2 rows, so
			// the height is 2 * 288 + 20 = 596.
			gridView.getLayoutParams().height = gridViwItemwidth * (list_images.size() / 3 + 1) + 20;
			gridView.setTag("gridview" + position);
			gridView.setAdapter(new GridViewAddapter(list_images));
			title.setText(group.getType());

			// The final row position is captured so a tap indexes into this row's group;
			// imagePosition picks the image within it.
			gridView.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long id)
				{
					if (BgType == 1)
					{
						// The full image URI is stored, even though the background grid displays
						// thumbnails.
						GlobalVar.UserInfo.backgroud = HttpAddress.GL_ADDRESS + listviewDatas.get(position).getList().get(imagePosition).getImg_uri();
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						GlobalVar.UserInfo.avatar = HttpAddress.GL_ADDRESS + listviewDatas.get(position).getList().get(imagePosition).getImg_uri();
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			return convertView;
		}
	}

	private class GridViewAddapter extends BaseAdapter
	{
		List<Person_bgBean.ImagePath> gridViewDatas;

		GridViewAddapter(List<Person_bgBean.ImagePath> gridViewDatas)
		{
			this.gridViewDatas = gridViewDatas;
		}

		@Override
		public int getCount()
		{
			return gridViewDatas.size();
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
				convertView = getLayoutInflater().inflate(R.layout.person_info_incon_bg_addapter_adp, null);
			ImageView image = (ImageView) convertView.findViewById(R.id.person_info_bg_download_image);

			// Each image is a square of the shared cell width minus 10 scaled units.
			image.getLayoutParams().height = (int) (gridViwItemwidth - 10 * GlobalVar.getPx(context));
			image.getLayoutParams().width = (int) (gridViwItemwidth - 10 * GlobalVar.getPx(context));

			Person_bgBean.ImagePath imagePath = gridViewDatas.get(position);
			String uri = HttpAddress.GL_ADDRESS + imagePath.getImg_uri();
			Bitmap preset = null;
			// Background mode loads the thumbnail URL with the background placeholder. Avatar mode
			// loads the full image with the default avatar.
			if (BgType == 1)
			{
				preset = aq.getCachedImage(R.drawable.defalt_bg);
				uri = HttpAddress.GL_ADDRESS + imagePath.getThumb();
				Log.e("===========", uri);
				Log.e("===!!!!========", imagePath.getImg_uri());
			}
			else
			{
				preset = aq.getCachedImage(R.drawable.user_default_avator);
			}

			// While AQuery reports that loading should wait, such as during a fast fling with the
			// image not cached, only the preset is shown at a 0.75 ratio.
			if (aq.shouldDelay(position, convertView, parent, uri))
			{
				aq.id(image).image(preset, 0.75f);
			}
			else
			{

				// Loads without the memory cache but with the file cache, at a target width of 60.
				// It falls back to defalt_bg, shows the preset meanwhile and fades in.
				aq.id(image).image(uri, false, true, 60, R.drawable.defalt_bg, preset, AQuery.FADE_IN, 1.0f);
			}
			return convertView;
		}
	}
}
