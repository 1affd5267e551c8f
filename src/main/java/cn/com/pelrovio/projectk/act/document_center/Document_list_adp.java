/*
 * Renders each Document_bean either as a folder row or as a file row with an icon, publisher, size
 * and favourite mark. A quick tap on a folder row toggles its fold flag. Opening expands the row's
 * inner area to the list height and sends a handler message, which scrolls to the row, builds a
 * Document_list_sub and adds its view to the shared frameLay. Closing removes that view and every
 * view stacked above it. subViews links each bean to its sub view so the close step can find it,
 * and isFirstPage changes the scroll offset and whether the external image is shown again.
 */
package cn.com.pelrovio.projectk.act.document_center;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class Document_list_adp extends BaseAdapter{

	private Context context;
	private List<Document_bean> listdatas;
	private int type;
	private boolean isFirstPage;
	private ListView listview;
	private final int HANDLER_LAYOUT_SUB = 0;
	private FrameLayout frameLay;
	private ImageView image;
	/**
	 * Keys compare by object identity, so two beans that are equal by equals() still keep separate
	 * views; a lookup only works while the same bean objects stay in listdatas.
	 */
	private Map<Document_bean, View> subViews = new IdentityHashMap<Document_bean, View>();
	//文件夹标题按下的时间
	private long titletime = 0;
	
	public Document_list_adp(Context context,List<Document_bean> listdatas,ListView listview,int type,FrameLayout frameLay,boolean isFirstPage)
	{
		this.context = context;
		this.listdatas = listdatas;
		this.isFirstPage = isFirstPage;
		this.listview = listview;
		this.frameLay = frameLay;
		this.type = type;
	}
	public void setImage(ImageView imageview)
	{
		this.image = imageview;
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if(view == null)
		{
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.document_item, null);
		}
		// The row keeps its position as a string tag, because convertView may be a recycled row
		// that belonged to another position.
		view.setTag(""+index);
		AQuery aq = new AQuery(view);
		Document_bean bean = listdatas.get(index);
		// Only is_folder == 1 makes a folder row; every other value is drawn as a file.
		if(bean.getIs_folder() == 1)
		{
			aq.id(R.id.doc_filedir_layout).visibility(View.VISIBLE);
			aq.id(R.id.doc_file_layout).visibility(View.GONE);
			// The inner area's visibility is restored from the bean's fold flag, because recycled
			// rows keep the state of their last use.
			if(bean.isOnfold())
			{
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.VISIBLE);
			}
			else
			{
				aq.id(R.id.doc_filedir_layout_listview).visibility(View.GONE);
			}
			aq.id(R.id.doc_filedir_layout_text).text(bean.getDocuments_name());
			aq.id(R.id.doc_filedir_layout).getView().setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ViewGroup)listview.getParent()).requestDisallowInterceptTouchEvent(true);
					if(listdatas.get(index).isOnfold())
					{
						listview.requestDisallowInterceptTouchEvent(true);
					}
					
					switch (event.getAction())
		            {
		                case MotionEvent.ACTION_DOWN:
		                {
		                	titletime = System.currentTimeMillis();
		                	
		                    break;
		                }
		                case MotionEvent.ACTION_MOVE:
		                {
		                	break;
		                }
		                case MotionEvent.ACTION_UP:
		               
		                {
		                	long endtime = System.currentTimeMillis();
		                	// A tap is DOWN to UP in under 200 ms: a 150 ms press toggles the
		                	// folder, a 250 ms press does nothing.
		                	if(endtime - titletime < 200)
		                	{
		                		View convertview = (View) v.getParent();
		    					FrameLayout layout = (FrameLayout) convertview.findViewById(R.id.doc_filedir_layout_listview);
		    					ImageView arry = (ImageView) convertview.findViewById(R.id.doc_filedir_layout_arry);
		    					if(!listdatas.get(index).isOnfold())
		    					{
		    						if(image!=null)
		    						{
		    							image.setVisibility(View.GONE);
		    						}
		    						layout.setVisibility(View.VISIBLE);
		    						// The inner area takes the list's full height, so the sub-list
		    						// covers the visible region.
		    						layout.getLayoutParams().height = listview.getHeight();
		    		                arry.setImageResource(R.drawable.icon_daojiao);
		    						// The sub view is built in a handler message, which runs after
		    						// this touch event has finished dispatching; the fold flag is
		    						// set first.
		    						Message msg = new Message();
		    						msg.what = HANDLER_LAYOUT_SUB;
		    						msg.arg1 = index;
		    						listdatas.get(index).setOnfold(true);
		    		            	handler.sendMessage(msg);
		    		            	
		    					}
		    					else
		    					{
		    						listdatas.get(index).setOnfold(false);
		    		            	layout.getLayoutParams().height = 0;
		    		            	layout.setVisibility(View.GONE);
		    		            	try
		    		            	{
		    		            		// Closing removes the sub list that was added for this folder, and the
		    		            		// sub lists opened inside it, which lie above it.
		    		            		int at = frameLay.indexOfChild(subViews.remove(listdatas.get(index)));
		    		            		if(at >= 0)
		    		            			frameLay.removeViews(at, frameLay.getChildCount() - at);
		    		            	}
		    		            	catch(NullPointerException E)
		    		            	{
		    		            		
		    		            	}
		    		            	
		    		                arry.setImageResource(R.drawable.icon_jiao);
		    		            	// The external image comes back only on pages other than the
		    		            	// first one, mirroring the hide on open when an image was set.
		    		            	if(!isFirstPage)
		    		            	{
		    		            		if(image!=null){
		    		            			image.setVisibility(View.VISIBLE);
		    		            		}
		    		            	}
		    					}
		                	}		                	
		                    break;
		                }
		                default:
		                	break;
		                	
		            }
					return true;
				}
				
			});
		}
		else
		{
			aq.id(R.id.doc_filedir_layout).visibility(View.GONE);
			aq.id(R.id.doc_file_layout).visibility(View.VISIBLE);
			
			String name = bean.getDocuments_name();
			setIcons(name, aq);
			aq.id(R.id.doc_file_layout_text).text(bean.getDocuments_name());
			aq.id(R.id.doc_file_layout_publisher).text("发布者:"+bean.getMember_name());
			// Integer division by 1024 drops the remainder, so 1536 shows as 1KB and anything
			// below 1024 as 0KB.
			aq.id(R.id.doc_file_layout_filesize).text("大小:"+bean.getFile_size()/1024+"KB");
			
			if(bean.getIs_favorite() ==  1)
			{
				aq.id(R.id.doc_file_layout_fav).visibility(View.VISIBLE);
			}
			else
			{
				aq.id(R.id.doc_file_layout_fav).visibility(View.GONE);
				
			}
		}
		
		
		return view;
	}
	/**
	 * Suffixes are matched case-sensitively and without a dot, and the first match wins; for
	 * example "A.PDF" gets the generic file icon.
	 */
	private void setIcons(String name,AQuery aq)
	{
		if (name.endsWith("xlsx") || name.endsWith("xls")) 
        {
        	aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_excel);
		}
       else if(name.endsWith("txt"))
        {
        	aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_txt);
        	
		} 
     else if(name.endsWith("docx") ||name.endsWith("doc"))
        {
        	aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_word);
        	
		}
     else if(name.endsWith("pptx") || name.endsWith("ppt"))
        {
        	aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_ppt);
        	
        }
     else if(name.endsWith("pdf"))
     {
    	 aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pdf);
     }
     else if(name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("bmp") || name.endsWith("gif"))
     {
    	 aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_pic);
     }
        else
        {
        	aq.id(R.id.doc_file_layout_image).image(R.drawable.icon_file);
        }
	}
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:
		        // The last setSelection call decides: on the first page it lands one row further,
		        // which accounts for the pull-to-refresh header row.
		        listview.setSelection(msg.arg1);
		        if(!isFirstPage)
            	{
		        	listview.setSelection(msg.arg1);
            	}
		        else
		        {
		        	listview.setSelection(msg.arg1+1);
		        }
		        // The new sub view goes on top of frameLay and is stored under the bean's identity
		        // so that closing the folder can remove it.
		        Document_list_sub sub = new Document_list_sub(context, listdatas.get(msg.arg1),type,frameLay);
		        View subView = sub.getContentView();
		        subViews.put(listdatas.get(msg.arg1), subView);
		        frameLay.addView(subView);
				break;
			default:
				
				break;
			}
			
		};
	};
}
