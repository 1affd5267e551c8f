/*
 * Shows one micro-chat post with its header, media, images, an optional parent post and a paged
 * list of replies, and lets the user forward, comment on, praise, favorite or delete it. onCreate
 * takes the post from the intent and renders it straight away, or first refetches it from the
 * server, then calls initData, which builds the list header and starts the first reply load.
 * Praise and favorite clicks change the icon, its tag and the counts on microChatBean at once,
 * then send the request; the callback classes flip the state back on failure. Audio plays in one
 * shared MediaPlayer keyed by currentPlayPath, while video opens VideoViewActivity. On any key
 * press the possibly updated bean is handed back as the activity result.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.person.PersonInfoAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.previewImg.ActPreViewImage;
import cn.com.pelrovio.projectk.util.NotificationUtil;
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

public class Micro_chat_detail extends BaseActivity implements OnClickListener {
	
	/**
	 * Intent extra key used both to read the post in onCreate and to return it in onKeyDown.
	 */
	private static final String EXTRA_KEY = "microChatBean";
	/**
	 * Step added to replyOffset for each "load more" click.
	 */
	private static final int REPLY_SIZE = 10;
	private Micro_Chat_bean microChatBean;
	/**
	 * 0 means the intent's bean is rendered as it is; any other value makes onCreate refetch the
	 * post through getWEILIAODetial before rendering.
	 */
	private int WEILIAO_TYPE=0; //默认=0
	/**
	 * The same list object is handed to the adapter in initData, so loadData only appends to it
	 * and calls notifyDataSetChanged.
	 */
	private ArrayList<Micro_Chat_bean> mReplies;
	private AQuery mAQuery;
	private Micro_chat_detail_adapter mAdapter;
	private ListView mListView;
	private View mFooterView;
	/**
	 * Offset sent with each reply request; it starts at 0, grows by REPLY_SIZE per footer click
	 * and returns to 0 in onResume on refresh.
	 */
	private int replyOffset;
	private ImageView mImgPraise;
	private ImageView mImgFavories;
	/**
	 * Content view of the post itself; onClick reads its text as the forward comment.
	 */
	MyTextViewEx textViewEx;
	MediaPlayer mMediaPlayer;
	/**
	 * Full URL, already prefixed with GL_ADDRESS, of the audio last given to playMedia; empty
	 * until the first play.
	 */
	String currentPlayPath = "";
	
	private static final String TAG = "zj";
	private final static boolean DEBUG = true;

	public Micro_chat_detail() {
		mReplies = new ArrayList<Micro_Chat_bean>();
		replyOffset = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.micro_chat_detail_layout);
		super.onCreate(savedInstanceState);
		setTitle(R.string.micro_chat_detai);
		// Read before any view work so the branch below can choose between local rendering and a
		// server fetch.
		WEILIAO_TYPE = getIntent().getIntExtra("WEILIAO_TYPE", 0);		
		mAQuery = new AQuery(this);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			microChatBean = (Micro_Chat_bean) data.getSerializable(EXTRA_KEY);
			if (microChatBean == null) {
				Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
			} else {
				// initView must run first: setView, initData and initListener all use the views
				// and footer it looks up.
				initView();
				setView();
				if (WEILIAO_TYPE == 0){ 
					initData(microChatBean);
				}else {
					getWEILIAODetial();
				}
				initListener();
				// Clears the reply notification for this post's id, whether or not the server
				// fetch later succeeds.
				NotificationUtil.getInstance(this).clearMicroChatReplyNotification(microChatBean.getIchat_id());
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.micro_chat_detail_list);
		mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mImgPraise = (ImageView) findViewById(R.id.micro_chat_detail_img_praise);  // 赞
		mImgFavories = (ImageView) findViewById(R.id.micro_chat_detail_img_collect);   // 收藏
	}
	
	/*
	 * 获得微聊详情
	 * token	yes	string		
	 * ichat_id	yes	
	 */
	private void getWEILIAODetial(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("version", "21");
		params.put("ichat_id", microChatBean.getIchat_id());
		params.put("source", "3");
		mAQuery.ajax(HttpAddress.MICRO_CHAT_WEILIAO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String apiurl, String result, AjaxStatus status) {
						if (status.getCode() == 200&& result != null) {
							try {
								JSONObject json;
								try {
									// If the body does not parse, it is parsed again without its
									// first character; a second failure falls to the outer catch
									// and nothing is rendered.
									json = new JSONObject(result);
								} catch (JSONException e1) {
									json = new JSONObject(result.substring(1));
								}
								
								Log.i("======MICRO_CHAT_WEILIAO====", result);
								if (json.getInt("code") == 0) {
									JSONObject data = json.optJSONObject("data");
									if (data == null) {
										Toast.makeText(getActivity(), "该投票已删除",Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
									microChatBean = getChatBean(data);
									initData(microChatBean);
								} else {
									ShowServiceMessage.Show(getBaseContext(),json.getString("code"));
									return;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(Micro_chat_detail.this,getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Builds the list header from the bean and starts the reply load. It is called once per
	 * activity instance, because each call adds a new header view and a new adapter.
	 */
	private void initData(final Micro_Chat_bean microChatBean) {
		mAdapter = new Micro_chat_detail_adapter(this, mReplies);
		View headerView = getLayoutInflater().inflate(R.layout.micro_chat_detail_head, null);
		// The header is not attached until the list lays out, so its views are found through it.
		AQuery headAQuery = new AQuery(this, headerView);
		// The header is added before setAdapter, since older Android versions reject addHeaderView
		// once an adapter is set.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(mAdapter);

		String membername = microChatBean.getMember_name();  // 用户名字
		String createdate = microChatBean.getCreate_date();  // 发帖日期
		String parentcontent = microChatBean.getContent(); // 内容
		String userImgUrl = microChatBean.getAvatar(); //  头像

		headAQuery.id(R.id.micro_chat_detail_head_membername).text(membername);
		headAQuery.id(R.id.micro_chat_detail_head_create_date).text(createdate);
		//来源
		headAQuery.id(R.id.micro_chat_detail_head_source).text(microChatBean.getSource());
		// The address row stays in its layout default unless the address is non-empty; a null
		// address would throw here.
		if (!microChatBean.getAddress().equals("")) {
			headAQuery.id(R.id.micro_chat_address).visibility(View.VISIBLE).text(microChatBean.getAddress());
		}
		if(microChatBean.getMreply()!= 0){
			headAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE); // 评论数
		}
		// The text is set even when the count is 0; only the visibility depends on the count.
		headAQuery.id(R.id.micro_chat_detail_head_comment_num).text(microChatBean.getMreply() + " " + getString(R.string.micro_comment));

		textViewEx = (MyTextViewEx) headerView.findViewById(R.id.micro_chat_detail_head_content);
		
		//语音或视频
		loadMedia(microChatBean, headAQuery.id(R.id.micro_media_lay).getView());
		
		/** 文字内容*/
		if (parentcontent != null && !parentcontent.equals("")) {
			
			// Turns the content's markup into well-formed tags for CustomTagHandler, for example
			// "<KKabcKK>" becomes "<KKabc</KK>" and then "<KK>abc</KK>". The order matters:
			// replacing "<KK" first would turn it into "<KK>", which the second replace would then
			// change again.
			String rep = parentcontent.replace("KK>", "</KK>").replace("<KK", "<KK>");
			Spanned sp = Html.fromHtml(rep, null , new CustomTagHandler());
			debug("sp = " + sp.toString());
			// Only the plain text of the parsed HTML is passed on, so the spans from fromHtml are
			// dropped. Formatting is rebuilt from the view's text after insertGif.
			textViewEx.insertGif(sp.toString());
			
			SpannableString ss = RichtextParse.formatContentNoClick(textViewEx.getText(), this);
			textViewEx.setText(ss);
			textViewEx.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		/** 头像*/
		ImageView  ig  = (ImageView) headerView.findViewById(R.id.micro_chat_detail_head_userhead);
		if(userImgUrl!= null && !userImgUrl.equals("")){
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			options.fallback = R.drawable.user_default_avator;
			// Any URL containing "http" is used as it is; anything else is treated as a path
			// relative to GL_ADDRESS.
			if (userImgUrl.contains("http")) {
				mAQuery.id(ig).image(userImgUrl, options);
			} else {
				mAQuery.id(ig).image(HttpAddress.GL_ADDRESS + userImgUrl,options);
			}
			ig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), 	PersonInfoAct.class);
					// The member id is compared as a string with the logged-in user's id; the
					// user's own avatar opens the profile with isME, and any other avatar passes
					// UserID.
					if((microChatBean.getMember_id()+"").equals(GlobalVar.UserInfo.member_id)){
						intent.putExtra("isME", true);
					}else{
						intent.putExtra("UserID", microChatBean.getMember_id()+"");
					}
					startActivity(intent);
				}
			});

		}
		
		/** 若有多图情况*/
		if (microChatBean.getImages() !=null && !microChatBean.getImages().equals("")  ) {
			initImages(headAQuery.id(R.id.micro_chat_detail_head_image).getImageView(), 
				headAQuery.id(R.id.gridview_imgs).getGridView(),
			microChatBean.getImages(),mAQuery);
		}

		// The parent block is shown when a parent exists and its content is not the empty string;
		// a parent with null content is still shown, only its text is skipped.
		if (microChatBean.getParent() != null && !"".equals(microChatBean.getParent().getContent())) {

			Micro_Chat_bean pBean = microChatBean.getParent(); // 父微聊
			//语音或视频
			loadMedia(pBean, headAQuery.id(R.id.micro_media_p_lay).getView());
			if (pBean.getImages() !=null && !pBean.getImages().equals("")  ) {
				initImages(headAQuery.id(R.id.micro_chat_detail_head_child_image).getImageView(),
						 headAQuery.id(R.id.gridview_imgs_parent).getGridView(),
					
						pBean.getImages(),mAQuery);
			}
			
			headAQuery.id(R.id.micro_chat_detail_head_child_wapper).getView().setVisibility(View.VISIBLE);
			MyTextViewEx parentTextViewEx = (MyTextViewEx) headerView.findViewById(R.id.micro_chat_detail_head_child_content);
			
			/** 文字内容*/
			if (pBean.getContent() != null && !"".equals(pBean.getContent())) {
				String rep = pBean.getContent();
				String repStr = rep.replace("KK>", "</KK>").replace("<KK", "<KK>");
				debug("repStr = " + rep);
				Spanned sp = Html.fromHtml(repStr,	null, new CustomTagHandler());
				parentTextViewEx.insertGif(sp.toString());
				SpannableString ss = RichtextParse.formatContentNoClick(parentTextViewEx.getText(), this);
				parentTextViewEx.setText(ss);
				parentTextViewEx.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			headAQuery.id(R.id.micro_chat_detail_head_child_wapper).visibility(View.GONE);
		}
		// Replies are requested only when the post reports at least one; otherwise the spinner is
		// hidden and the list stays empty.
		if (microChatBean.getMreply() > 0) {  // 评论数
			loadData();
		} else {
			mAQuery.id(R.id.progress).visibility(View.GONE);
		}
	}

	/**
	 * Parses a JSON array of objects with images_small and images fields into thumbnail and
	 * full-size URLs, with relative paths prefixed by GL_ADDRESS. One image is shown large and
	 * opens the preview on tap. Any other count, including zero, uses the grid instead. A
	 * malformed array or a missing field stops at the catch, so nothing is shown for that post.
	 */
	private void initImages(ImageView bigImageView,final GridView gridview,String images,AQuery aQuery) {
		List<ImagePath> gridViewDatas = new ArrayList<ImagePath>();
		try {
			JSONArray arrImgs = new JSONArray(images);
			for (int k = 0; k < arrImgs.length(); k++) {
				JSONObject imgJson = arrImgs.getJSONObject(k);
				String thumb = imgJson.getString("images_small");
				String bmp = imgJson.getString("images");
				ImagePath imgPath = new ImagePath();
				if(!thumb.startsWith("http"))thumb = HttpAddress.GL_ADDRESS+thumb;
				if(!bmp.startsWith("http"))bmp = HttpAddress.GL_ADDRESS+bmp;
				imgPath.setImg_uri(bmp);
				imgPath.setThumb(thumb);
				gridViewDatas.add(imgPath);
				
			}
			// 单张图片
			if (gridViewDatas.size() == 1) {
				gridview.setVisibility(View.GONE);
				bigImageView.setVisibility(View.VISIBLE);
				// The cached default bitmap serves as the placeholder while the thumbnail loads,
				// with memory and file caching on and a target width of 100.
				Bitmap iconBmp = aQuery.getCachedImage(R.drawable.defalt_bg);
				aQuery.id(bigImageView)
						.image(gridViewDatas.get(0).getThumb(), true, true, 100,
								R.drawable.defalt_bg, iconBmp, AQuery.FADE_IN,
								1.0f);
				final String paht_thumb = gridViewDatas.get(0).getThumb();
				final String paht_img = gridViewDatas.get(0).getImg_uri();

				aQuery.id(bigImageView).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent preViewIntent = new Intent();
						preViewIntent.setClass(Micro_chat_detail.this.getActivity(), ActPreViewImage.class);
						preViewIntent.putExtra("bmp_thumb", paht_thumb);
						preViewIntent.putExtra("bmp_big", paht_img);
						startActivity(preViewIntent);
					}
				});
			} else {
				bigImageView.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);

				// Each cell is 250/3 times the getPx value; rows round up, so 4 images give 4/3+1
				// = 2 rows and a height of 2*item_wid + 5*getPx. Zero images give 0 rows and only
				// the 5*getPx margin.
				int item_wid = (int) (GlobalVar.getPx(getActivity()) * 250.0F / 3.0F);
				int rows = 0;

				if (gridViewDatas.size() % 3 == 0) {
					rows = gridViewDatas.size() / 3;
				} else {
					rows = gridViewDatas.size() / 3 + 1;
				}
				gridview.getLayoutParams().height = (int) (item_wid * rows + 5 * GlobalVar
						.getPx(getActivity()));
				gridview.setAdapter(new GridViewAddapter(gridViewDatas,
						aQuery));
				gridview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item comes from the grid's own adapter, so the position lines up
						// with gridViewDatas.
						ImagePath imgPath = (ImagePath) gridview.getAdapter().getItem(position);
						Intent preViewIntent = new Intent();
						preViewIntent.setClass(
										Micro_chat_detail.this.getActivity(),
										ActPreViewImage.class);
						preViewIntent.putExtra("bmp_thumb",
								imgPath.getThumb());
						preViewIntent.putExtra("bmp_big",
								imgPath.getImg_uri());
						startActivity(preViewIntent);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the four action buttons to onClick, adds a delete button only when the logged-in
	 * member id equals the post author's id, and sets up the "load more" footer.
	 */
	private void initListener() {
		mAQuery.id(R.id.micro_chat_detail_forward).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_comment).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_praise).clicked(this);
		mAQuery.id(R.id.micro_chat_detail_collect).clicked(this);
		// GlobalVar.UserInfo.member_id is a string here and is parsed to an int for the
		// comparison.
		if((Integer.valueOf(GlobalVar.UserInfo.member_id).intValue() == microChatBean.getMember_id())){
			setRightButtonListener(R.drawable.icon_del2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgreessDialog(null);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token",Login_util.getInstance().getToken(getActivity()));
					params.put("version", "21");
					params.put("source", "3");
					params.put("ichat_id",microChatBean.getIchat_id());
					mAQuery.ajax(HttpAddress.MICRO_CHAT_DELETE, params,String.class,
						new AjaxCallback<String>() {
							public void callback(String apiurl,String result,AjaxStatus status) {
								dismissProgressDialog();
								if (status.getCode() == 200) {
									Log.e("======WEIYOU_DELETE==============",result);
									try {
										JSONObject json;
										try {
											json = new JSONObject(result);
										} catch (JSONException e1) {
											json = new JSONObject(result.substring(1));
										}
										// On success the caller receives a result with Delete=1
										// before the activity closes; any other code is shown
										// through ShowServiceMessage.
										if (json.getInt("code") == 0) {
											Intent intent = new Intent();
											intent.putExtra("Delete", 1);	
											setResult(RESULT_OK,intent);
											finish();
											Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
										} else {
											ShowServiceMessage.Show(getActivity(), json.getInt("code")+"");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(getActivity(),"未能成功删除该邮件！",Toast.LENGTH_SHORT).show();
								}
							}
						});
				}
			});
		}

		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset moves forward before the request so loadData asks for the next page.
				// The footer is disabled until the callback enables it again, which blocks a
				// second load while one is running.
				replyOffset += REPLY_SIZE;
				mFooterView.setEnabled(false);
				TextView txt = (TextView) mFooterView.findViewById(R.id.list_footer_txt);
				txt.setText(getResources().getString(R.string.micro_listview_loading));
				ProgressBar progress = (ProgressBar) mFooterView.findViewById(R.id.list_footer_progress);
				progress.setVisibility(View.VISIBLE);
				loadData();
			}
		});
	}

	/**
	 * Requests one page of replies at replyOffset and appends them. The callback first resets the
	 * spinner and the footer whatever the outcome, then handles empty pages, updates the comment
	 * count and decides whether the footer stays.
	 */
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("version", "21");
		params.put("ichat_id", microChatBean.getIchat_id());
		params.put("offset", replyOffset);
		params.put("source", "3");

		mAQuery.ajax(HttpAddress.MICRO_CHAT_DETAIL, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result, AjaxStatus status) {

						mAQuery.id(R.id.progress).getView().setVisibility(View.GONE);
						mFooterView.setEnabled(true);
						TextView txt = (TextView) mFooterView.findViewById(R.id.list_footer_txt);
						txt.setText(getResources().getString(R.string.micro_listview_loadmore));
						ProgressBar progress = (ProgressBar) mFooterView.findViewById(R.id.list_footer_progress);
						progress.setVisibility(View.GONE);
						debug("code ---> " + status.getCode());
						if (status.getCode() == 200 && result != null) {
							debug("detail json = " + result.toString());
							try {
								JSONObject json;
								try {
									json = new JSONObject(result);
								} catch (JSONException e1) {
									json = new JSONObject(result.substring(1));
								}
								if (json.getInt("code") == 0) {
									String replyJsonStr = json.getString("data");
									// An empty page on the first request does nothing; on a later
									// page it removes the footer and tells the user there is no
									// more data.
									if (replyJsonStr == null || "".equals(replyJsonStr)
											|| "[]".equals(replyJsonStr)) {
										//空数据
										if (replyOffset > 0) {
											mFooterView.setVisibility(View.GONE);
											if (mListView.getFooterViewsCount() != 0) {
												mListView.removeFooterView(mFooterView);
											}
											Toast.makeText(Micro_chat_detail.this,getResources().getString(R.string.micro_reply_no_more_data),Toast.LENGTH_LONG).show();
										}
										return;
									}
									debug("replyJsonStr != null =" + replyJsonStr);
									ArrayList<Micro_Chat_bean> replies = Micro_Chat_bean.str2List(replyJsonStr);
									mReplies.addAll(replies);
									
									// The header count is raised only when more replies have
									// loaded than the post claimed; for example mreply 3 with 5
									// loaded shows 5 and stores 5 in the bean. It is never lowered
									// here.
									if(mReplies.size() > microChatBean.getMreply()){
										if(microChatBean.getMreply()!= 0){
											mAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE); // 评论数
										}
										mAQuery.id(R.id.micro_chat_detail_head_comment_num).text(mReplies.size() + " " + getString(R.string.micro_comment));
										microChatBean.setMreply(mReplies.size());
									}
									mAdapter.notifyDataSetChanged();

									// A reply total that is a multiple of 10 keeps or adds the
									// footer, since another page may exist. For example, 20 keeps
									// the footer and 23 removes it.
									if (mReplies.size() % 10 == 0) {
										if (mListView.getFooterViewsCount() == 0) {
											mListView.addFooterView(mFooterView);
										}
									} else {
										if (mListView.getFooterViewsCount() != 0) {
											mListView.removeFooterView(mFooterView);
										}
									}
								} else {
									ShowServiceMessage.Show(getBaseContext(),json.getString("code"));
									return;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(Micro_chat_detail.this,getResources().getString(R.string.toast_public_connecterror),Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/** 赞 */
	private void praise() {
		if (microChatBean != null) {
			// Request parameters are built in a double-brace initializer, which creates an
			// anonymous HashMap subclass.
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).praise(params, new PraiseCallback());
		}
	}

	/** 赞 -> 取消赞 */
	private void praiseCancel() {
		if (microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).praiseCancel(params,new PraiseCallback());
		}
	}

	/** 收藏 */
	private void favorites() {
		if (microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).favorites(params,new FavoritesCallback());
		}
	}

	/** 收藏 ——> 取消收藏 */
	private void favoritesCancel() {
		if (microChatBean != null) {
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("token", Login_util.getInstance().getToken(getActivity()));
					put("ichat_id", microChatBean.getIchat_id());
				}
			};
			MicroChatUtil.getInstance(this).favoritesCancel(params,new FavoritesCallback());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.micro_chat_detail_forward: { // 转发
			// The current text is sent as the comment only when this post itself has a parent with
			// content, i.e. it is itself a forward; otherwise the comment is empty.
			Micro_Chat_bean pBean = microChatBean.getParent();
			String comment = "";
			if (textViewEx != null && pBean != null && pBean.getContent() != null && !"".equals(pBean.getContent())) {
				comment = textViewEx.getText().toString();
			}
			MicroChatUtil.startForward(this, microChatBean, comment);
			break;
		}
		case R.id.micro_chat_detail_comment: {  // 评论
			MicroChatUtil.startComment(this, microChatBean);
			break;
		}
		case R.id.micro_chat_detail_praise: { // 赞
			// The tag holds the drawable id of the current icon and acts as the praise state. A
			// null tag, as left by setView for an unpraised post, is treated as 0 and goes to the
			// praise branch.
			Integer tag = (Integer) mImgPraise.getTag();
			if (tag == null) {
				tag = 0;
			}
			switch (tag) {
			case R.drawable.icon_zan_2_p:	//已赞时的背景图
				mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
				mImgPraise.setImageResource(R.drawable.icon_zan_2);
				mImgPraise.setTag(R.drawable.icon_zan_2);
				// The count and flag change before the request is sent; the request runs after
				// these local changes.
				microChatBean.setMdig(microChatBean.getMdig() - 1);
				microChatBean.setIsDiged(0);
				praiseCancel();  // 取消赞
				break;
			default:	//未赞时的背景图
				mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
				mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
				mImgPraise.setTag(R.drawable.icon_zan_2_p);
				microChatBean.setMdig(microChatBean.getMdig() + 1);
				microChatBean.setIsDiged(1); // 赞
				praise();   //赞
				break;
			}
			break;
		}
		case R.id.micro_chat_detail_collect: { // 收藏、取消收藏 的状态背景图
			// Same tag-as-state scheme as praise, with the favorite drawables.
			Integer tag = (Integer) mImgFavories.getTag();
			if (tag == null) {
				tag = 0;
			}
			switch (tag) {
			case R.drawable.icon_shoucang_2_p:
				mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
				mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
				mImgFavories.setTag(R.drawable.icon_shoucang_2);
				microChatBean.setMfav(microChatBean.getMfav() - 1);
				microChatBean.setIsFaved(0);
				favoritesCancel();  //取消收藏
				break;
			default:
				mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
				mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
				mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
				microChatBean.setMfav(microChatBean.getMfav() + 1);
				microChatBean.setIsFaved(1);
				favorites();  // 收藏
				break;
			}
			break;
		}
		}

	}

	/**
	 * Grid adapter for several images; each cell loads its thumbnail through the shared AQuery.
	 */
	private class GridViewAddapter extends BaseAdapter {

		List<ImagePath> gridViewDatas;
		AQuery aq;

		GridViewAddapter(List<ImagePath> gridViewDatas, AQuery aq) {
			this.gridViewDatas = gridViewDatas;
			this.aq = aq;
		}

		@Override
		public int getCount() {
			return gridViewDatas.size();
		}

		@Override
		public ImagePath getItem(int position) {
			return gridViewDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.person_info_incon_bg_addapter_adp, null);
			}
			ImageView imageView = (ImageView) (convertView
					.findViewById(R.id.person_info_bg_download_image));

			ImagePath itemData = gridViewDatas.get(position);

			Bitmap iconBmp = aq.getCachedImage(R.drawable.defalt_bg);

			// While AQuery says the load should be delayed, a faded placeholder is shown instead
			// of fetching the thumbnail; otherwise the thumbnail loads with caching, a target
			// width of 60 and a fade-in.
			if (aq.shouldDelay(position, convertView, parent,
					itemData.getThumb())) {
				aq.id(imageView).image(iconBmp, 0.75f);
			} else {
				aq.id(imageView).image(itemData.getThumb(), true, true, 60,
						R.drawable.defalt_bg, iconBmp, AQuery.FADE_IN, 1.0f);
			}
			return convertView;
		}
	}

	/**
	 * Pairs a thumbnail URL with its full-size URL; both are complete URLs by the time initImages
	 * stores them.
	 */
	public class ImagePath {
		String thumb;
		String img_uri;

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

	/**
	 * Copies the JSON fields into a new bean. Missing keys take the optX defaults (empty string, 0
	 * or 0L). Avatar is set only when non-empty, and a nested parent object is converted by
	 * recursion. getJSONObject("parent") runs only after optJSONObject confirms the parent exists.
	 */
	private Micro_Chat_bean getChatBean(JSONObject data) {
		Micro_Chat_bean pbean = new Micro_Chat_bean();
		try {
			if (data.optString("avatar") != null && !data.optString("avatar").equals(""))
				pbean.setAvatar(data.optString("avatar"));
			pbean.setNickname(data.optString("nickname"));
			pbean.setCompany_id(data.optInt("company_id"));
			pbean.setContent(data.optString("content"));
			pbean.setCreate_date(data.optString("create_date"));
			pbean.setCreate_time(data.optLong("create_time"));
			pbean.setIchat_id(data.optInt("ichat_id"));
			pbean.setImages(data.optString("images"));
			pbean.setIsDiged(data.optInt("isDiged"));
			pbean.setIsFaved(data.optInt("isFaved"));
			pbean.setMdig(data.optInt("mdig"));
			pbean.setMember_id(data.optInt("member_id"));
			pbean.setMember_name(data.optString("member_name"));
			pbean.setMfav(data.optInt("mfav"));
			pbean.setMreply(data.optInt("mreply"));
			pbean.setAddress(data.optString("address"));
			pbean.setParent_id(data.optInt("parent_id"));
			pbean.setSource(data.optString("source"));
			pbean.setTransnum(data.optInt("transnum"));
			pbean.setViewnum(data.optInt("viewnum"));
			pbean.setExpand_type(data.optInt("expand_type"));
			pbean.setExpand_id(data.optInt("expand_id"));
			pbean.setVote_data(data.optString("vote_data"));
			pbean.setMedia(data.optString("media"));
			pbean.setMedia_type(data.optInt("media_type"));
			
			if (data.optJSONObject("parent") != null) {
				pbean.setParent(getChatBean(data.getJSONObject("parent")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pbean;
	}

	//赞、取消赞回调处理，失败时恢复界面状态
	private class PraiseCallback extends AjaxCallback<String> {
		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				if (result == null || new JSONObject(result).getInt("code") != 0) {
					// On a failure or a non-zero code this flips the praise state back to its opposite. If the
					// icon is not the unpraised one, it returns to unpraised and the count drops
					// by one; otherwise the reverse. A body that fails to parse leaves the
					// optimistic change in place.
					if ((Integer) mImgPraise.getTag() != R.drawable.icon_zan_2) {
						// Tag not unpraised means the failed request was a praise, so the post
						// returns to unpraised and the count drops by one.
						mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise);
						mImgPraise.setImageResource(R.drawable.icon_zan_2);
						mImgPraise.setTag(R.drawable.icon_zan_2);
						microChatBean.setMdig(microChatBean.getMdig() - 1);
						microChatBean.setIsDiged(0);
					} else {
						mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
						mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
						mImgPraise.setTag(R.drawable.icon_zan_2_p);
						microChatBean.setMdig(microChatBean.getMdig() + 1);
						microChatBean.setIsDiged(1);
					}
				}
			} catch (JSONException e) {
				try {
					new JSONObject(result.substring(1));
				} catch (JSONException e1) {
				}
			}
		}
	}

	//收藏、取消收藏回调处理，失败时恢复界面状态
	private class FavoritesCallback extends AjaxCallback<String> {

		@Override
		public void callback(String url, String result, AjaxStatus status) {
			debug("result---> " + result);
			try {
				if (result == null || new JSONObject(result).getInt("code") != 0) {
					// Tag not favorited means the failed request was a cancel, so the post returns
					// to favorited with the count raised by one; otherwise the favorite is undone.
					if ((Integer) mImgFavories.getTag() != R.drawable.icon_shoucang_2_p) {
						mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
						mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
						microChatBean.setMfav(microChatBean.getMfav() + 1);
						microChatBean.setIsFaved(1); 
					} else {
						mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav);
						mImgFavories.setImageResource(R.drawable.icon_shoucang_2);
						mImgFavories.setTag(R.drawable.icon_shoucang_2);
						microChatBean.setMfav(microChatBean.getMfav() - 1);
						microChatBean.setIsFaved(0); 
					}
				}
			} catch (JSONException e) {
				try {
					new JSONObject(result.substring(1));
				} catch (JSONException e1) {
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		if(mMediaPlayer != null){
			// Stops and releases the player so it does not keep playing or hold resources after
			// the activity ends.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs on every key press, not only back, so the caller gets the bean with any changed
		// praise, favorite and reply counts.
		Intent data = new Intent();
		data.putExtra(EXTRA_KEY, microChatBean);
		setResult(RESULT_OK, data);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes replies when the global flag is set; the flag is cleared before loading so the
		// reload happens once. The header then shows "评论" followed by mreply+1, and the reply list
		// reloads from offset 0.
		if (GlobalVar.MICRO_CHAT_DETAIL_REFRESH) {
			replyOffset = 0;
			mReplies.clear();
			GlobalVar.MICRO_CHAT_DETAIL_REFRESH = false;
			mAQuery.id(R.id.progress).getView().setVisibility(View.VISIBLE);
			if(microChatBean.getMreply()!= 0){
				mAQuery.id(R.id.micro_chat_detail_head_comment_num).visibility(View.VISIBLE); // 评论数
			}
			mAQuery.id(R.id.micro_chat_detail_head_comment_num).getTextView().setText( "评论" + (microChatBean.getMreply()+1));
			loadData();
		}
	}
	
	/**
	 * Sets the praised and favorited icons, tags and labels from the bean; states that are off
	 * keep the layout defaults and a null tag.
	 */
	private void setView() {
		if(microChatBean.getIsDiged()==1){
			mImgPraise.setImageResource(R.drawable.icon_zan_2_p);
			mImgPraise.setTag(R.drawable.icon_zan_2_p);
			mAQuery.id(R.id.weiliao_detial_praise).text(R.string.micro_praise_cancel);
		}
		if(microChatBean.getIsFaved()== 1){
			mImgFavories.setImageResource(R.drawable.icon_shoucang_2_p);
			mImgFavories.setTag(R.drawable.icon_shoucang_2_p);
			mAQuery.id(R.id.weiliao_detial_faver).text(R.string.micro_fav_cancel);
		}
	}	
	
	/*
	 * 音频、视频处理
	 */
	private void loadMedia(Micro_Chat_bean pBean, View micro_media_lay){
		if(pBean.getMedia_type()!= 0){
			micro_media_lay.setVisibility(View.VISIBLE);
			ImageView  mediaImg = (ImageView) micro_media_lay.findViewById(R.id.micro_media_img);
			TextView mediaTxt = (TextView) micro_media_lay.findViewById(R.id.micro_media_txt);
			mediaTxt.setText(parseFases(pBean.getContent()));
			if(pBean.getMedia_type()== 2){
				mediaImg.setImageResource(R.drawable.icon_audio);
			}else if(pBean.getMedia_type()== 1){
				mediaImg.setImageResource(R.drawable.icon_vedio);
			}
		
			final String VedioUrl = pBean.getMedia(); // 语音或视频地址
			final int mediaType = pBean.getMedia_type();
			micro_media_lay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mediaType == 2){
						ImageView mediaImg2 = (ImageView) v.findViewById(R.id.micro_media_img);
						// contains is used because currentPlayPath holds the GL_ADDRESS-prefixed
						// URL while VedioUrl may be relative. For the current track, a playing
						// player gets the play icon, since the click is about to pause it;
						// anything else gets the pause icon.
						if(currentPlayPath.contains(VedioUrl) && mMediaPlayer != null){
							boolean isPlaying = mMediaPlayer.isPlaying();
							if(isPlaying){
								mediaImg2.setImageResource(R.drawable.icon_audio_play);
							}else{
								mediaImg2.setImageResource(R.drawable.icon_audio_pause);
							}
						}else{
							mediaImg2.setImageResource(R.drawable.icon_audio_pause);
						}
					}
					playMedia(VedioUrl);
				}
			});
		}else{
			micro_media_lay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the text between the last 《 and the last 》, so "a《b》c" gives "b". With no 》 the
	 * substring throws and the content is returned unchanged; with no 《 the text before 》 is
	 * returned.
	 */
	private String parseFases(String content){
		try{
			int startIndex = content.lastIndexOf("《");
			int endIndex = content.lastIndexOf("》");
			content= content.substring(startIndex+1, endIndex);
		}catch(Exception e){}
		return content;
	}
	
	private void playMedia(String playUrl){
		if(!playUrl.startsWith("http")) playUrl = HttpAddress.GL_ADDRESS + playUrl;
		// Only these audio extensions play in place; any other URL is treated as video.
		if( playUrl.endsWith("mp3") || playUrl.endsWith("MP3") || playUrl.endsWith("wav")  || playUrl.endsWith("WAV") || playUrl.endsWith("WMA") || playUrl.endsWith("wma") || playUrl.endsWith("RM") || playUrl.endsWith("rm")){
		
			// The same URL toggles between pause and start. A different URL releases the old
			// player and prepares a new one.
			if(currentPlayPath.equals(playUrl)){
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.pause();
				}else{
					mMediaPlayer.start();
				}
			}else{
				if(mMediaPlayer!= null){
					mMediaPlayer.pause();
					mMediaPlayer.release();
					setMediaDataSourse(playUrl);
				}else{
					this.setMediaDataSourse(playUrl);
				}
			}
			currentPlayPath = playUrl;
		}else{
			Intent intent = new Intent();
			intent.putExtra("VedioUrl", playUrl);
			// The video name is the part after the last slash, so "a/b/c.mp4" gives "c.mp4".
			int videoNameIndex = playUrl.lastIndexOf("/");
			intent.putExtra("VedioName", playUrl.substring(videoNameIndex+1));
			intent.setClass(getActivity(), VideoViewActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 播放器
	 */
	private void setMediaDataSourse(String playUrl) {
		Toast.makeText(getActivity(), "正在缓冲...", Toast.LENGTH_SHORT).show();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getActivity(), "异常错误，不能播放该音频", Toast.LENGTH_SHORT).show();
				// Returning false reports the error as not handled, after the toast.
				return false;
			}
		});
		try {
			mMediaPlayer.setDataSource(playUrl);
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
	 * Logs under the "zj" tag; output is controlled by the DEBUG constant.
	 */
	void debug(String message) {
		if (DEBUG) {
			Log.i(TAG, message);
		}
	}
}
