/*
 * Binds a flat list of Contacts_Org entries to rows that are either department headers or member
 * entries. A short tap on a department header toggles it. Expanding records the row in
 * currentClickItem and posts a message whose handler scrolls the list and appends an
 * Organization_sub view to the static Organization.listviewLay, remembered in subViews. Collapsing
 * removes that view and every view appended after it. Member rows load an avatar through AQuery
 * and offer dial and message buttons. Expansion state lives on the Contacts_Org objects
 * themselves, so it survives row recycling.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Org;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

 class Org_Addapter extends BaseAdapter {
	Context context;
	List<Contacts_Org> listdatas;
	ListView listview;
	/**
	 * Avatar options: corners rounded by 10, memory and file caching on, and user_default_avator
	 * set as the fallback drawable.
	 */
	ImageOptions options = new ImageOptions();
	AQuery aq;
	/**
	 * Reassigned on every getView call; each row keeps its own Holder in its view tag, so this
	 * field only holds the one for the row being bound.
	 */
	Holder holder;
	/**
	 * Set on ACTION_DOWN of any header and read on ACTION_UP, so it is one timer shared by all
	 * rows.
	 */
	private long titleTouchTime = 0;
	private int currentClickItem=0;
	ImageView image;
	private final int HANDLER_LAYOUT_SUB=0;
	private boolean isFirstPage;
	/**
	 * Keyed by object identity, so two Contacts_Org that compare equal still get separate sub-list
	 * entries.
	 */
	private Map<Contacts_Org, View> subViews = new IdentityHashMap<Contacts_Org, View>();
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the adapter, after the touch callback that sent them has returned.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LAYOUT_SUB:
				// On the first page the selection is one past the data index, for example index 2
				// selects position 3.
				if(!isFirstPage)
			listview.setSelection(currentClickItem);
				else
					listview.setSelection(currentClickItem+1);
				// The sub-list is appended to the shared Organization.listviewLay and kept per
				// department, so collapsing removes this department's own sub-list.
				Organization_sub org_sub=new Organization_sub(context, listdatas.get(currentClickItem).getTag(), listview,
						listdatas.get(currentClickItem).getIs_department_member());
				
				View subView = org_sub.getContentView();
				// Stored so the collapse branch can find exactly this view again in listviewLay.
				subViews.put(listdatas.get(currentClickItem), subView);
				Organization.listviewLay.addView(subView);
				break;
			
			}
		}
	};
	Org_Addapter(Context context, List<Contacts_Org> listdatas, ListView listview,boolean isFirstPage) {
		this.context = context;
		this.isFirstPage=isFirstPage;
		aq=new AQuery(context);
		options.round=10;
		options.memCache=true;
		options.fileCache=true;
		options.fallback=R.drawable.user_default_avator;
		this.listdatas = listdatas;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			// Inflating needs an Activity, so context must be one; a plain Context here throws
			// ClassCastException.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.contact_organization_addapter, null);
			holder = new Holder();
			holder.title = (RelativeLayout) convertView.findViewById(R.id.contact_org_addapter_t_layout);
			holder.SubViewLayout = (FrameLayout) convertView.findViewById(R.id.contact_org_addapter_t_listview);
			holder.content = (LinearLayout) convertView.findViewById(R.id.contact_org_addapter_layout);
			convertView.setTag(holder);
		} else{
			holder = (Holder) convertView.getTag();
		}
		
		final Contacts_Org data = listdatas.get(index);
		TextView text=(TextView) holder.title.findViewById(R.id.contact_org_addapter_t_text);	
		// Indents by 10 px per level below the first: deep_level 1 gives 0, deep_level 3 gives 20.
		text.setPadding((listdatas.get(index).getDeep_level()-1)*10, 0, 0, 0);
		text.setText(listdatas.get(index).getName());
		// Three row kinds: an expandable department, a department that has children but cannot
		// expand yet (shows a progress view instead of the arrow), and otherwise a member row.
		if (data.isIshaschild()&&data.isExpandAble()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			if (data.isIsexpand()) {
				holder.SubViewLayout.setVisibility(View.VISIBLE);
			} else {
				holder.SubViewLayout.setVisibility(View.GONE);
			}
			TextView title = (TextView) convertView.findViewById(R.id.contact_org_addapter_t_leader);
			// A null or empty leader name clears the label so a recycled row does not keep another
			// department's leader.
			if (data.getDepartment_leader_name()!=null&&!data.getDepartment_leader_name().equals("")) {
				title.setText("负责人："+data.getDepartment_leader_name());
			} else {
				title.setText("");
			}
			holder.title.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ViewGroup)listview.getParent()).requestDisallowInterceptTouchEvent(true);
					if(listdatas.get(index).isIsexpand()){
						listview.requestDisallowInterceptTouchEvent(true);
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						titleTouchTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:

						// a short press toggles the sub-department list
						if ((System.currentTimeMillis() - titleTouchTime) < 200) {
							View rootview = (View) v.getParent();
							FrameLayout lay = (FrameLayout) rootview
									.findViewById(R.id.contact_org_addapter_t_listview);
							ImageView image = (ImageView) rootview
									.findViewById(R.id.contact_org_addapter_t_image);
							if (!listdatas.get(index).isIsexpand()) {
								if(Org_Addapter.this.image!=null)
									Org_Addapter.this.image.setVisibility(View.GONE);
								lay.setVisibility(View.VISIBLE);
								// The expanded frame takes the full height of the list.
								lay.getLayoutParams().height=listview.getHeight();
								image.setImageResource(R.drawable.icon_daojiao);
								currentClickItem=index;
								listdatas.get(index).setIsexpand(true);
								// The sub-list is built in the handler, not here, using
								// currentClickItem set just above.
								handler.sendEmptyMessage(HANDLER_LAYOUT_SUB);
								
								
								
							} else {
								listdatas.get(index).setIsexpand(false);
								lay.getLayoutParams().height=0;
								lay.setVisibility(View.GONE);
								// Removes this row's sub-list and the sub-lists opened inside it, which
								// lie above it.
								int at = Organization.listviewLay.indexOfChild(subViews.remove(listdatas.get(index)));
								if(at >= 0)
									Organization.listviewLay.removeViews(at, Organization.listviewLay.getChildCount() - at);
								image.setImageResource(R.drawable.icon_jiao);
								if(!isFirstPage){
									if(Org_Addapter.this.image!=null)
									Org_Addapter.this.image.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
					}
					// Consuming every event means the header never receives click callbacks; all
					// toggling happens here.
					return true;
				}
			});
		} else if(data.isIshaschild()&&!data.isExpandAble()){
			holder.title.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.title.findViewById(R.id.contact_org_addapter_t_image).setVisibility(View.GONE);
			holder.title.findViewById(R.id.main_funct_progress).setVisibility(View.VISIBLE);
		}else {
			holder.title.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);

			final Contacts_Org contact = listdatas.get(index);

			TextView name = (TextView) convertView
					.findViewById(R.id.contact_org_addapter_name);
			name.setText(contact.getName());
			TextView position = (TextView) convertView
					.findViewById(R.id.contact_org_addapter_position);
			position.setText(contact.getPosition());
			String imageurl=contact.getIcon();
			// Icons without an http prefix are treated as server-relative and prefixed with
			// GL_ADDRESS; null, empty or absolute URLs are passed on unchanged.
			if(imageurl!=null&&!imageurl.equals("")&&!imageurl.startsWith("http"))
				imageurl=HttpAddress.GL_ADDRESS+contact.getIcon();
			aq.id((ImageView) convertView
					.findViewById(R.id.contact_org_addapter_image)).image(
					imageurl,options);
			final String phoneNum = contact.getMobile();
			ImageButton phone = (ImageButton) convertView
					.findViewById(R.id.contact_org_addapter_phone);
			ImageButton message = (ImageButton) convertView
					.findViewById(R.id.contact_org_addapter_message);
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phoneNum));
					context.startActivity(intent);
				}
			});
			message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network connection the message button falls back to the SMS app;
					// with one it opens the in-app message screen.
					if(!Basic_Util.isNetworkConnected(context)){
						Uri uri = Uri.parse("smsto:"+phoneNum);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", "");
						context.startActivity(it);
					}else{
						// The tag is turned into a string before comparing with the user's own
						// member id, so messaging yourself shows an error toast instead.
						if((""+listdatas.get(index).getTag()).equals(GlobalVar.UserInfo.member_id)){
							Toast.makeText(context, R.string.error_40002, Toast.LENGTH_SHORT).show();
						}else{
							Intent intent=new Intent(context,PersonMessageAct.class);
							intent.putExtra("Member_id",  listdatas.get(index).getTag());
							intent.putExtra("phone", listdatas.get(index).getMobile());
							intent.putExtra("menber_name",   listdatas.get(index).getName());
							context.startActivity(intent);
						}
					}					
				}
			});
		}
		return convertView;
	}
	class Holder{
		 RelativeLayout title;
		 FrameLayout SubViewLayout;
		 LinearLayout content;
	}
	/**
	 * The image is hidden whenever a department expands, and shown again on collapse only when
	 * this adapter is not on the first page.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}
}
