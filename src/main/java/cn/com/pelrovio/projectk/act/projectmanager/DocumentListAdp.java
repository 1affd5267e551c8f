/*
 * Adapter for a document list whose rows are either folders or files. File rows show a type icon,
 * name, publisher, size and favorite mark. Tapping a folder header toggles it: expanding sets the
 * bean's onfold flag, sizes the row's inner frame to the list height and posts a message to the
 * handler, which scrolls the list and adds a DocumentListSub view to the shared frame. Collapsing
 * clears the flag and removes that sub-view together with every view added to the frame after it.
 * The onfold flags live on the beans, so expansion state survives row recycling.
 */
package cn.com.pelrovio.projectk.act.projectmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Document_bean;

import com.androidquery.AQuery;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class DocumentListAdp extends BaseAdapter{

	private Context context;
	private List<Document_bean> listdatas;
	
	private ListView listview;
	private FrameLayout frameLay;
	private ImageView image;
	/**
	 * When true, row positions are shifted by one for the list header, and the optional image is
	 * never shown again on collapse.
	 */
	private boolean isFirstPage;
	private int type;
	/**
	 * Keyed by identity so that two beans that compare equal still map to their own sub-view; an
	 * entry is added on expand and removed on collapse.
	 */
	private Map<Document_bean, View> subViews = new IdentityHashMap<Document_bean, View>();
	
	public DocumentListAdp(Context context, List<Document_bean> listdatas,ListView listview,int type,FrameLayout frameLay,boolean isFirstPage)
	{
		this.context=context;
		this.listdatas=listdatas;
		this.isFirstPage=isFirstPage;
		this.listview=listview;
		this.frameLay=frameLay;
		this.type=type;
	}
	
	
	@Override
	public int getCount() {
		
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(R.layout.document_item, null);
		}
		// The tag records this row's index as a string and is rewritten on each bind because rows
		// are recycled.
		v.setTag(index + "");

		AQuery aq = new AQuery(v);
		Document_bean bean = listdatas.get(index);

		/**
		 * 文件夹相关
		 */
		if (bean.getIs_folder() == 1) {
			aq.id(R.id.doc_filedir_layout).visibility(View.VISIBLE);
			aq.id(R.id.doc_file_layout).visibility(View.GONE);

			// The expanded area's visibility is restored from the bean, so a recycled row matches
			// its folder's state.
			if (bean.isOnfold()) {
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.GONE);
			}

			aq.id(R.id.doc_filedir_layout_text).text(bean.getDocuments_name());
			
			aq.id(R.id.doc_filedir_layout).getView().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Asks the parents not to intercept the gesture, and while the folder is
					// expanded the list too, so the inner sub-list can receive the scroll.
					ViewGroup listParent = ((ViewGroup) DocumentListAdp.this.listview.getParent());
					listParent.requestDisallowInterceptTouchEvent(true);

					if (DocumentListAdp.this.listdatas.get(index).isOnfold()) {
						DocumentListAdp.this.listview.requestDisallowInterceptTouchEvent(true);
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime=System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:

						// Only an UP within 200 ms of the DOWN counts as a tap: a touch released
						// after 150 ms toggles the folder, one held 250 ms does nothing. The DOWN
						// time is kept in one field for all rows.
						if(System.currentTimeMillis()-titleTouchTime<200){
							
						View parent = (View) v.getParent();
						FrameLayout layout = (FrameLayout) parent.findViewById(R.id.doc_filedir_layout_listview);
						ImageView imageArry = (ImageView) parent.findViewById(R.id.doc_filedir_layout_arry);

						if (!DocumentListAdp.this.listdatas.get(index).isOnfold()) {
							
							if(image!=null){
								image.setVisibility(View.GONE);
							}
							layout.setVisibility(View.VISIBLE);
							int dd = listview.getHeight();
							// The expanded area takes the full list height so the sub-list fills
							// the visible list.
							layout.getLayoutParams().height = dd;

							imageArry.setImageResource(R.drawable.icon_daojiao);
							Message msg=new Message();
							msg.what=HANDLER_LAYOUT_SUB;
							msg.arg1=index;
							DocumentListAdp.this.listdatas.get(index).setOnfold(true);
							// Adding the sub-view goes through the handler, so it happens after
							// this touch event has been handled.
							handler.sendMessage(msg);

						} else {
							
							DocumentListAdp.this.listdatas.get(index).setOnfold(false);
							layout.getLayoutParams().height = 0;
							layout.setVisibility(View.GONE);
							try{
							// Removes the sub-view added for this folder on expand, and the
							// sub-views opened inside it, which lie above it.
							int at = DocumentListAdp.this.frameLay.indexOfChild(subViews.remove(DocumentListAdp.this.listdatas.get(index)));
							// Frame children above the removed sub-view are the ones opened inside
							// it. For example, with children [list, A, B], collapsing A finds
							// index 1 and removes two views, A and B. If the folder has no stored
							// view, the index is negative and nothing is removed.
							if(at >= 0)
								DocumentListAdp.this.frameLay.removeViews(at, frameLay.getChildCount() - at);
							}catch (NullPointerException e) {
							}
							imageArry.setImageResource(R.drawable.icon_jiao);
							if(!isFirstPage){
								if(image!=null){
									image.setVisibility(View.VISIBLE);
								}
							}
						}
						}
						break;
					}

					return true;
				}
			});

		} else {
			aq.id(R.id.doc_filedir_layout).visibility(View.GONE);
			aq.id(R.id.doc_file_layout).visibility(View.VISIBLE);

			// The icon is picked from the name's ending before the text fields are filled.
			setIcons(bean.getDocuments_name(), aq);

			aq.id(R.id.doc_file_layout_text).text(bean.getDocuments_name());
			aq.id(R.id.doc_file_layout_publisher)
					.text("发布者:" + bean.getMember_name());
			aq.id(R.id.doc_file_layout_filesize)
					.text("大小:" + bean.getFile_size() / 1024 + "KB");
			
			if(bean.getIs_favorite()==1){
				aq.id(R.id.doc_file_layout_fav).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.doc_file_layout_fav).visibility(View.GONE);
			}
		}

		return v;
	}
	
	
	
	/**
	 * 设置文件图标
	 * @param file_name --文件名
	 * @param aq
	 */
	private void setIcons(String file_name,AQuery aq){
		// Matching is case-sensitive on the name's ending, so "a.PDF" gets the generic icon; any
		// name not matched falls to the generic icon.
		if(file_name.endsWith("xlsx")||file_name.endsWith("xls")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_excel);
		}else if(file_name.endsWith("txt")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_txt);
		}else if(file_name.endsWith("docx")||file_name.endsWith("doc")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_word);
		}else if(file_name.endsWith("pptx")||file_name.endsWith("ppt")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_ppt);
		}else if(file_name.endsWith("pdf")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pdf);
		}else if(file_name.endsWith("jpg")||file_name.endsWith("jpeg")||file_name.endsWith("png")||file_name.endsWith("bmp")||file_name.endsWith("gif")){
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pic);
		}else{
			aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_file);
		}
	}

	private final int HANDLER_LAYOUT_SUB=0;
	
	/**
	 * Handles the expand request posted from the touch listener: it scrolls to the folder row,
	 * then creates the sub-view and adds it on top of the frame.
	 */
	private Handler handler=new Handler(){  
		public void handleMessage(Message msg) { 
			switch(msg.what){ 
			case HANDLER_LAYOUT_SUB:
				
				DocumentListAdp.this.listview.setSelection(msg.arg1);
				if(!isFirstPage){
					DocumentListAdp.this.listview.setSelection(msg.arg1);
				}else{
					// On the first page the list has a header row, so the row index is shifted by
					// one; for index 2 the selection is 3.
					DocumentListAdp.this.listview.setSelection(msg.arg1+1);
				}
				
				/***
				 * 添加小文件显示View
				 */
				DocumentListSub so=new DocumentListSub(DocumentListAdp.this.context,DocumentListAdp.this.listdatas.get(msg.arg1),DocumentListAdp.this.type,frameLay);
				// The sub-view is kept per folder, so the collapse branch removes this one.
				subViews.put(DocumentListAdp.this.listdatas.get(msg.arg1), so.getContentView());
				DocumentListAdp.this.frameLay.addView(so.getContentView());
				break;
			}
		} 
	};
	

	/**
	 * Time of the last DOWN event on any folder header, used by the 200 ms tap test.
	 */
	private long titleTouchTime=0;
	
	/**
	 * Optional image that expanding hides and collapsing shows again when this isn't the first
	 * page; without it both steps are skipped.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}
}
