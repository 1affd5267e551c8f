/*
 * Binds a list of Micro_Chat_bean posts to list rows. getView fills each row with names, counters,
 * rich-text content, an optional forwarded parent post, images and a media attachment, and sets up
 * the row's click handlers. Praise and favourite taps send an AQuery ajax request; when the reply
 * has code 0, the handler flips the bean's flag and counter and calls notifyDataSetChanged, so the
 * row is redrawn from the bean. Image JSON is turned into ImagePath entries by initImages, which
 * shows them in one ImageView or in a GridView backed by GridViewAddapter. One MediaPlayer and
 * currentPlayPath are shared by all rows: loadMedia reads them to pick icons, playMedia toggles or
 * replaces the player, and releaseMediaPlayer frees it.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Micro_Chat_Adapter extends BaseAdapter{
	Context context;
	/**
	 * Kept by reference as passed in; the click handlers call listDatas.get(position) when tapped
	 * rather than using the bean captured at bind time.
	 */
	List<Micro_Chat_bean> listDatas;
	AQuery mAq;
	public Micro_Chat_Adapter(Context context, List<Micro_Chat_bean> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
        mAq = new AQuery(context);
	}
	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int index) {
		return listDatas.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position in listDatas.
		return index;
	}
	
	/**
	 * Pairs a full-size image URL with its thumbnail URL; initImages stores both already prefixed
	 * with GL_ADDRESS unless they start with "http".
	 */
	public class ImagePath{
		String img_uri;
		String thumb;
		public String getImg_uri() {
			return img_uri;
		}
		public String getThumb() {
			return thumb;
		}
		public void setImg_uri(String img_uri) {
			this.img_uri = img_uri;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentGroup) {
		
		// Rows are recycled, so every optional part below is explicitly set to VISIBLE or GONE;
		// otherwise a reused row would keep the previous post's layout.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.micro_chat_list_item, null);
		}
		final AQuery query = new AQuery(convertView);
		final Micro_Chat_bean chat_bean = listDatas.get(position);
		query.id(R.id.userName).text(chat_bean.getMember_name());
		query.id(R.id.time).text(chat_bean.getCreate_date());
		query.id(R.id.from).text(chat_bean.getSource());//来源，文字标识 
		// Appending "" turns the int counter into a String, so it is shown as a number.
		query.id(R.id.forwarded_num).text(chat_bean.getTransnum()+"");
		query.id(R.id.discuss_num).text(chat_bean.getMreply()+"");
		query.id(R.id.priase_num).text(chat_bean.getMdig()+"");
		query.id(R.id.save_num).text(chat_bean.getMfav()+"");
		// A null or empty address hides the address view.
		if (chat_bean.getAddress()!=null&&!chat_bean.getAddress().equals("")) {//地址
			query.id(R.id.micro_chat_address).visibility(View.VISIBLE);
			query.id(R.id.micro_chat_address).text(chat_bean.getAddress());
		}else {
			query.id(R.id.micro_chat_address).visibility(View.GONE);
		}
		// Only 1 counts as favourited; 0 or any other value shows the plain icon.
		if (chat_bean.getIsFaved()==1) {//是否收藏  1："已收藏", 0："未收藏"
			query.id(R.id.save_num_img).image(R.drawable.icon_shouchang_press);
		}else {
			query.id(R.id.save_num_img).image(R.drawable.icon_shouchang);
		}
		if (chat_bean.getIsDiged()==1) {//是否已顶 1已顶
			query.id(R.id.priase_num_img).image(R.drawable.icon_zan_press);
		}else {
			query.id(R.id.priase_num_img).image(R.drawable.icon_zan);
		}
		
		MyTextViewEx textView1=(MyTextViewEx) query.id(R.id.content).getView();
        //表情解析 还有<KK> </KK>
		String content1=chat_bean.getContent();
		// Rewrites the emoticon markers into a proper tag pair, and the order matters: "<KKabcKK>"
		// becomes "<KKabc</KK>" and then "<KK>abc</KK>". If the steps were swapped, the new "<KK>"
		// would contain "KK>" and be rewritten again.
		content1=content1.replace("KK>", "</KK>");
		content1=content1.replace("<KK", "<KK>");
        // Tags that Html does not know are passed to the CustomTagHandler. Only the plain text of
        // the parsed result goes to insertGif.
        Spanned spannedAddArt = Html.fromHtml(content1, null,new CustomTagHandler());
        textView1.insertGif(spannedAddArt.toString());
		// Reads the view's text back after insertGif and replaces it with the formatted
		// SpannableString; the same spString is reused for the vote layout further down.
		SpannableString spString = RichtextParse.formatContentNoClick(textView1.getText(), context);
		textView1.setText(spString);
		// Stays empty unless a forwarded parent with content is shown; it is captured for the
		// forward handler.
		String content_parent = "";
		// Needed so clickable spans inside the text react to taps.
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
		Micro_Chat_bean parent = chat_bean.getParent();
		// The parent block is shown only for a non-null parent with non-empty content; otherwise
		// the whole block is hidden, and the parent's images and media are left untouched.
		if (parent != null&&parent.getContent()!=null && !"".equals(parent.getContent())) {//--显示转发内容
			content_parent = textView1.getText().toString();//带表情的内容
			MyTextViewEx textView2=(MyTextViewEx) query.id(R.id.content_parent).getView();
			query.id(R.id.linear).visibility(View.VISIBLE);
			String content2=parent.getContent();
			content2=content2.replace("KK>", "</KK>");
			content2=content2.replace("<KK", "<KK>");
	        Spanned spannedAddArt2 = Html.fromHtml(content2, null,new CustomTagHandler());
	        textView2.setClickable(true);
	        textView2.insertGif(spannedAddArt2.toString());
			SpannableString spString2 = RichtextParse.formatContentNoClick(textView2.getText(), context);
			textView2.setText(spString2);
			textView2.setMovementMethod(LinkMovementMethod.getInstance());
			if (parent.getImages()!=null&&!parent.getImages().equals("")) {//一般图片父
				initImages(query.id(R.id.image_parent).getImageView(),query.id(R.id.gridview_imgs_parent).getGridView(),
	 					   parent.getImages(),query);
			}else {
				query.id(R.id.image_parent).visibility(View.GONE);
				query.id(R.id.gridview_imgs_parent).visibility(View.GONE);
			}
			// Parent and main post each have their own media layout; both go through loadMedia.
			View media=query.id(R.id.micro_media_p_lay).getView();//有附件先显示附件
			loadMedia(parent , media);
		}else {
			query.id(R.id.linear).visibility(View.GONE);
		}
		View media=query.id(R.id.micro_media_lay).getView();//有附件先显示附件
		loadMedia(chat_bean , media);
		
	    // The avatar is cached in memory and on file, and user_default_avator is shown if loading
	    // fails.
	    ImageOptions ops = new ImageOptions();
		ops.memCache=true;
		ops.fileCache = true;
	    ops.fallback=R.drawable.user_default_avator;
	    // A value containing "http" is used as is; anything else is treated as a path relative to
	    // GL_ADDRESS.
	    if (chat_bean.getAvatar().contains("http")) {
	    	query.id(R.id.userIcon).image(chat_bean.getAvatar(),ops);
		}else {
			query.id(R.id.userIcon).image(HttpAddress.GL_ADDRESS+chat_bean.getAvatar(),ops);
		}
	    //进入个人信息界面
	    query.id(R.id.userIcon).clicked(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
			   	Intent intent = new Intent(context,PersonInfoAct.class);
			   	// Compares the member id as a String with the logged-in user's id: your own
			   	// profile is opened with isME, anyone else's with UserID.
			   	if ((listDatas.get(position).getMember_id()+"").equals(GlobalVar.UserInfo.member_id)) {
			   		intent.putExtra("isME", true);
				}else {
					intent.putExtra("UserID", listDatas.get(position).getMember_id()+"");
				}
			    context.startActivity(intent);
			}
		});
	    //一般图片
 		if (chat_bean.getImages()!=null&&!chat_bean.getImages().equals("")) {
 			initImages(query.id(R.id.image).getImageView(),query.id(R.id.gridview_imgs).getGridView(),
 					   chat_bean.getImages(),query);
 		}else {
 			query.id(R.id.image).visibility(View.GONE);
 			query.id(R.id.gridview_imgs).visibility(View.GONE);
 		}
 		//下面四个点击事件"已转发数", "已讨论数", "已赞数", "已收藏数"
 		final String content_parent2=content_parent;
 		query.id(R.id.frowarded_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				MicroChatUtil.startForward(context,listDatas.get(position),content_parent2);
			}
		});
 		query.id(R.id.discuss_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Micro_Chat_bean chat_bean=listDatas.get(position);
				Intent intent = new Intent();
				intent.setClass(context, Micro_chat_detail.class);
				// The bean travels as an Intent extra, so Micro_Chat_bean must be Serializable or
				// Parcelable for this putExtra to compile.
				intent.putExtra("microChatBean", chat_bean);
				intent.putExtra("isEntercomment", true);
				context.startActivity(intent);
			}
		});
 		query.id(R.id.priase_layout).clicked(new OnClickListener() {//点顶
			@Override
			public void onClick(View clickedView) {
				// The endpoint is chosen from the flag at tap time: already praised means cancel,
				// otherwise praise.
				String URL=HttpAddress.MICRO_CHAT_PRAISE;
				if (listDatas.get(position).getIsDiged()==1) {//已顶现在点后取消顶
					URL=HttpAddress.MICRO_CHAT_PRAISE_CANCEL;
				}
				AQuery aq = new AQuery(context);
		        Map<String, Object> maps = new HashMap<String, Object>();
		        maps.put("token", Login_util.getInstance().getToken(context));
		        maps.put("source", "3");
		        maps.put("version", "21");
		        maps.put("ichat_id", listDatas.get(position).getIchat_id());
		        // The map entries are sent as request parameters; the reply is taken as a raw
		        // String.
		        aq.ajax(URL, maps, String.class,new AjaxCallback<String>() {
		            @Override
		            public void callback(String url, String object,AjaxStatus status) {
		            	Log.i("======MICRO_CHAT_PRAISE========",""+object);
		            	// A null reply changes nothing, so the icon and count stay as they were.
		            	if(object != null){
		            		try {
		            			JSONObject json;
		            			// If the reply fails to parse, it is retried without its first
		            			// character. If that parse also fails, the outer catch prints the
		            			// JSONException and the bean is unchanged.
		            			try {
		            				json=new JSONObject(object);
		        				} catch (Exception e) {
		        					json=new JSONObject(object.substring(1));
		        				}
		            			// Any non-zero code is shown through ShowServiceMessage and leaves
		            			// the bean untouched.
		            			if (0 != json.getInt("code")) {
		            				ShowServiceMessage.Show(context,""+json.getInt("code"));
		            				return;
		            			}
		            			// Updates the bean locally instead of reloading: isDiged 0 with
		            			// mdig 4 becomes isDiged 1 with mdig 5. notifyDataSetChanged then
		            			// rebinds, which redraws the icon and count.
		            			Micro_Chat_bean chat=listDatas.get(position);
		            			 if (chat.getIsDiged()==1) {
		            				 chat.setIsDiged(0);
		            				 chat.setMdig(chat.getMdig()-1);
	    						}else {
	    							chat.setIsDiged(1);
	    							chat.setMdig(chat.getMdig()+1);
	    						}
		            			 Micro_Chat_Adapter.this.notifyDataSetChanged();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
		            	}
		            }
		        });
			}
 		});
 		query.id(R.id.save_layout).clicked(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Works like the praise handler but on the favourite flag and the mfav counter.
				String URL=HttpAddress.MICRO_CHAT_FAVORITES;
				if (listDatas.get(position).getIsFaved()==1) {
					URL=HttpAddress.MICRO_CHAT_FAVORITES_CANCEL;
				}
		        Map<String, Object> maps = new HashMap<String, Object>();
		        maps.put("token", Login_util.getInstance().getToken(context));
		        maps.put("version", "21");
		        maps.put("ichat_id", listDatas.get(position).getIchat_id());
		        maps.put("source", "3");
		        new AQuery(context).ajax(URL,maps, String.class,new AjaxCallback<String>() {
		            @Override
		            public void callback(String url, String object,AjaxStatus status) {
		            	Log.i("======MICRO_CHAT_FAVORITES========   "+url,""+object);
		            	if(object != null){
		            		try {
		            			JSONObject json;
		            			try {
		            				json=new JSONObject(object);
		        				} catch (JSONException e) {
		        					json=new JSONObject(object.substring(1));
		        				}
		            			if (0 != json.getInt("code")) {
		            				ShowServiceMessage.Show(context,""+json.getInt("code"));
		            				return;
		            			}
		            			Micro_Chat_bean chat=listDatas.get(position);
		            			// For example, isFaved 1 with mfav 3 becomes isFaved 0 with mfav 2
		            			// after a successful cancel.
		            			if (chat.getIsFaved()==1) {
		            				chat.setMfav(chat.getMfav()-1);
	    							chat.setIsFaved(0);
	    						}else {
	    							chat.setMfav(chat.getMfav()+1);
	    							chat.setIsFaved(1);
	    						}
		            			Micro_Chat_Adapter.this.notifyDataSetChanged();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
		            	}
		            }
		        });
			}
		});
 		//小投票
 		if (chat_bean.getExpand_type() == 1) {
			// expand_type 1 shows the vote layout, filled with the same formatted content as the
			// main text; other values hide it.
			query.id(R.id.layout_toupiao).getView().setVisibility(View.VISIBLE);
			query.id(R.id.toupiao_content).text(spString);
		}else {
			query.id(R.id.layout_toupiao).getView().setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 显示ingGridView
	 * @param img_single  1个时显示的ImageView
	 * @param gridview_imgs   多个显示的gridview
	 * @param json_array  图片数据
	 * @param aq  容器 
	 */
	private void initImages(final ImageView img_single , final GridView gridview_imgs ,String json_array,AQuery aq){
	
		// Each array element needs "images_small" and "images". A missing key or malformed JSON is
		// caught at the end, and then this call changes neither view's visibility.
		List<ImagePath> img_list=new ArrayList<ImagePath>();
		try {
			JSONArray json=new JSONArray(json_array);
			for (int i = 0; i < json.length(); i++) {//images_small 小图   images大图 
				JSONObject json_img=json.getJSONObject(i);
				String small=json_img.getString("images_small");
				String big=json_img.getString("images");
				ImagePath bean=new ImagePath();
				bean.setImg_uri(big.startsWith("http")?big:HttpAddress.GL_ADDRESS+big);
				bean.setThumb(small.startsWith("http")?small:HttpAddress.GL_ADDRESS+small);
				img_list.add(bean);
			}
			// Exactly one image uses the single ImageView. Zero or several use the grid; an empty
			// array "[]" gives a grid of height 5*width.
			if (img_list.size()==1) {
				gridview_imgs.setVisibility(View.GONE);
				img_single.setVisibility(View.VISIBLE);
				Bitmap defatult_bitmap=aq.getCachedImage(R.drawable.defalt_bg);
		 		// The entries were already prefixed above, so these checks leave the URLs
		 		// unchanged.
		 		String micro_chat_image=img_list.get(0).getImg_uri().startsWith("http")?img_list.get(0).getImg_uri():HttpAddress.GL_ADDRESS+img_list.get(0).getImg_uri();
		 		final String paht_big=micro_chat_image;
		 		String micro_chat_thumb=img_list.get(0).getThumb().startsWith("http")?img_list.get(0).getThumb():HttpAddress.GL_ADDRESS+img_list.get(0).getThumb();
		 		final String paht_thumb=micro_chat_thumb;
		 		// Loads the thumbnail with memory and file cache, downsampled to width 100, with
		 		// defalt_bg as fallback and preset, a fade-in, and height equal to width (ratio
		 		// 1.0).
		 		aq.id(img_single).image(micro_chat_thumb,true,true,100,R.drawable.defalt_bg,defatult_bitmap,AQuery.FADE_IN,1.0f);
		 		aq.id(img_single).clicked(new OnClickListener() {@Override
					public void onClick(View v) {
						Intent intent = new  Intent();
						intent.setClass(context, ActPreViewImage.class);
						// The preview screen gets both the thumbnail and the full-size URL.
						intent.putExtra("bmp_thumb", paht_thumb);
						intent.putExtra("bmp_big", paht_big);
						context.startActivity(intent);}
				});
			}else {
				img_single.setVisibility(View.GONE);
				gridview_imgs.setVisibility(View.VISIBLE);
				// Each grid row is 250*getPx/3 high, plus 5*getPx overall. With 4 images and getPx
				// of 2: a row is 166.67, there are 2 rows, and the height is (int)(333.33+10) =
				// 343.
				float width=GlobalVar.getPx(context);//每行高度为 250 的三分之一，另加 5 的间距
				float d=250.f*GlobalVar.getPx(context)/3;
				// Ceiling division by three: 3 images give 1 row, 4 give 2.
				int numberImg=img_list.size()%3==0?img_list.size()/3:img_list.size()/3+1;
				int height=(int) (d*numberImg +width*5);
				gridview_imgs.getLayoutParams().height=height;
				gridview_imgs.setAdapter(new GridViewAddapter(img_list, aq));
				gridview_imgs.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,int position, long id) {
						ImagePath bean=(ImagePath)gridview_imgs.getAdapter().getItem(position);
						Intent intent=new Intent();
						ArrayList<String> uri_img=new ArrayList<String>();
						// Collects the full-size URI of every grid item, in order, and sends the
						// whole list as an ArrayList<String> extra.
						for (int i = 0; i < gridview_imgs.getAdapter().getCount(); i++) {
							uri_img.add(((ImagePath)gridview_imgs.getAdapter().getItem(i)).getImg_uri());
						}
						intent.setClass(context, GalleryActivity.class);
						intent.putExtra("img_list", uri_img);
						context.startActivity(intent);

					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
 	}
	/**
	 * Serves the ImagePath list to the grid, using the AQuery passed in for loading.
	 */
	private class GridViewAddapter extends BaseAdapter{

		List<ImagePath> gridViewDatas;
		AQuery aq;
		GridViewAddapter(List<ImagePath> gridViewDatas,AQuery aq){
			this.gridViewDatas=gridViewDatas;
			this.aq=aq;
		}
		@Override
		public int getCount() {
			return gridViewDatas.size();
		}

		@Override
		public ImagePath getItem(int index) {
			return gridViewDatas.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
		                R.layout.person_info_incon_bg_addapter_adp, null);
			}
			ImageView img=(ImageView) convertView.findViewById(R.id.person_info_bg_download_image);
			ImagePath bean=gridViewDatas.get(position);
			Bitmap defatult_bitmap=aq.getCachedImage(R.drawable.defalt_bg);
			// While the grid is being flung and the thumbnail isn't cached, shouldDelay is true;
			// the preset bitmap is shown instead, to avoid network loads mid-scroll.
			if (aq.shouldDelay(position, convertView, parent, bean.getThumb())) {//滑动中先显示默认图
				aq.id(img).image(defatult_bitmap,0.75f);
			} else {
				String uri=bean.getThumb().startsWith("http")?bean.getThumb():HttpAddress.GL_ADDRESS+bean.getThumb();
				// Thumbnail at width 60, cached, with no animation (-1) and a square ratio.
				aq.id(img).image(uri,true,true,60,R.drawable.defalt_bg,defatult_bitmap,-1,1.0f);
			}
			return convertView;
		}
	 
	}
	/**--------------------------视频-------------------------*/
	MediaPlayer mMediaPlayer;
	/**
	 * One player and path shared by all rows. currentPlayPath holds the full, prefixed URL last
	 * given to playMedia's audio branch. loadMedia matches it with contains, because the bean may
	 * hold a relative path: media "a/b.mp3" matches GL_ADDRESS+"a/b.mp3".
	 */
	String currentPlayPath="";
	/**
	 * show 媒体文件
	 */
	private void loadMedia(Micro_Chat_bean chat , View media) {
		// Type 0 hides the layout, 2 is audio and 1 is video. Any other non-zero type shows the
		// layout without setting its icon.
		if (chat.getMedia_type()==0) {
			media.setVisibility(View.GONE);
		}else {
			media.setVisibility(View.VISIBLE);
			ImageView iconView = (ImageView) media.findViewById(R.id.micro_media_img);
			TextView textView = (TextView) media.findViewById(R.id.micro_media_txt);
			textView.setText(parseFases(chat.getContent()));
			if (chat.getMedia_type()==2) {//音频
				// The pause icon appears only when this row's media is what the shared player
				// holds and it is playing; every other case shows play.
				if (mMediaPlayer!=null) {
					if (currentPlayPath.contains(chat.getMedia())) {
						if (mMediaPlayer.isPlaying()) {
							iconView.setImageResource(R.drawable.icon_audio_pause);
						}else {
							iconView.setImageResource(R.drawable.icon_audio_play);
						}
					}else {
						iconView.setImageResource(R.drawable.icon_audio_play);
					}
				}else {
					iconView.setImageResource(R.drawable.icon_audio_play);
				}
			}else if (chat.getMedia_type()==1) {//视频
				iconView.setImageResource(R.drawable.icon_vedio);
			}
			final String VedioUrl=chat.getMedia();
			final int mediaType=chat.getMedia_type();
			// On an audio tap, the icon is switched to the opposite of the current state before
			// playMedia acts, to match the toggle or new playback it is about to cause.
			media.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mediaType==2) {//音频
						ImageView iconView2 = (ImageView) v.findViewById(R.id.micro_media_img);
						if (currentPlayPath.contains(VedioUrl)&&mMediaPlayer!=null) {
							if (mMediaPlayer.isPlaying()) {
								iconView2.setImageResource(R.drawable.icon_audio_play);
							}else {
								iconView2.setImageResource(R.drawable.icon_audio_pause);
							}
						}else {
							iconView2.setImageResource(R.drawable.icon_audio_pause);
						}
					}
					// playMedia decides between audio and video from the URL's extension, not from
					// mediaType.
					playMedia(VedioUrl);
				}
			});
		}
	}
	
	/**
	 * 取最后一对《》中的内容
	 */
	private String parseFases(String content){
		try {
			// "listen《song》" yields "song". With no brackets, start is 0 and end is -1, so
			// substring throws, the exception is ignored and the full content is returned.
			int start = content.lastIndexOf("《")+1;
			int end = content.lastIndexOf("》");
			content=content.substring(start, end);
		} catch (Exception e) {
		}
		return content;
	}
	private void playMedia(String videoUrl)
	{
		// A relative path is made absolute with GL_ADDRESS; currentPlayPath below stores this
		// prefixed form.
		if (!videoUrl.startsWith("http")) {
			videoUrl=HttpAddress.GL_ADDRESS+videoUrl;
		}
		// Only all-lowercase or all-uppercase audio extensions match, so "clip.Mp3" goes to the
		// video branch.
		if (videoUrl.endsWith("mp3") || videoUrl.endsWith("MP3") 
				|| videoUrl.endsWith("wav") || videoUrl.endsWith("WAV") 
				|| videoUrl.endsWith("WMA") || videoUrl.endsWith("wma") 
				|| videoUrl.endsWith("RM")|| videoUrl.endsWith("rm")) //如果是播放音乐
		{
			// Tapping the same URL again toggles pause and start on the existing player. Any other
			// URL releases the old player and builds a new one.
			if (currentPlayPath.equals(videoUrl)&&mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}else {
					mMediaPlayer.start();
				}
			}else {
				if (mMediaPlayer!=null) {
					// After release the old instance can't be used, so setMediaDataSourse assigns
					// a new MediaPlayer to the field.
					mMediaPlayer.pause();//当前有在播别的停掉
					mMediaPlayer.release();
					setMediaDataSourse(videoUrl);
				}else {
					setMediaDataSourse(videoUrl);
				}
			}
			// Recorded even when the player setup failed, so a later tap on the same URL takes the
			// toggle branch.
			currentPlayPath=videoUrl;
		} else { //播放视频
			Intent intent = new Intent();
			intent.putExtra("VedioUrl", videoUrl);
			// The display name is the last path segment: ".../v/clip.mp4" gives "clip.mp4".
			intent.putExtra("VedioName", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
			intent.setClass(context, VideoViewActivity.class);
			context.startActivity(intent);
		}
	}
	private void setMediaDataSourse(String musicUri)
	{
		Toast.makeText(context, "正在缓冲...", Toast.LENGTH_SHORT).show();
		// Playback starts only in onPrepared, once prepareAsync has buffered the stream without
		// blocking the UI thread.
		mMediaPlayer=new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mMediaPlayer.start();
			}
		});
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, "异常错误，不能播放该音频", Toast.LENGTH_SHORT).show();
				// Returning false tells MediaPlayer the error was not handled, which would lead to
				// OnCompletionListener being called; none is set here.
				return false;
			}
		});
		// On any of these exceptions the trace is printed, and mMediaPlayer still points at the
		// unprepared player.
		try {
			mMediaPlayer.setDataSource(musicUri);
            mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops and frees the shared player and sets it to null, so the next audio tap builds a fresh
	 * one. currentPlayPath is kept, but the toggle branch in playMedia needs a non-null player, so
	 * it is skipped.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
		    mMediaPlayer.stop();
		    mMediaPlayer.release();
		    mMediaPlayer = null;
		  }
	}
}
