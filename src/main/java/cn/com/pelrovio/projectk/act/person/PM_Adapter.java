/*
 * Lays out a conversation of private messages, one row per Privateletterbean in the list it is
 * given. Each row shows a send-time header when the bean asks for it. It then uses the right-hand
 * layout when the sender id equals the current user's member_id, and the left-hand layout for
 * everyone else. Either side shows the sender's avatar and either an image thumbnail or formatted
 * text. Only right-hand rows show send progress or a failed marker, and confirming a resend on
 * that marker calls the owner through ResendCallBack with the row position.
 */
package cn.com.pelrovio.projectk.act.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.micro_chat.CustomTagHandler;
import cn.com.pelrovio.projectk.domain.Privateletterbean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.dialog.ConfirmAndCancelDialog;

import com.androidquery.AQuery;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.io.File;
import java.util.List;

public  class PM_Adapter extends BaseAdapter {

	/**
	 * Used for the layout inflater, for starting activities and for the fragment manager that
	 * hosts the resend dialog.
	 */
	FragmentActivity context;
	/**
	 * Held by reference and read on every getView, so the owner's changes to the list show on the
	 * next redraw.
	 */
	List<Privateletterbean> dataslist;
	AQuery aq;
	/**
	 * May be null; the resend confirmation then does nothing.
	 */
	ResendCallBack resendCallBack;
	public  PM_Adapter(FragmentActivity context,List<Privateletterbean> dataslist,ResendCallBack resendCallBack){
		this.context=context;
		aq=new AQuery(context);
		this.dataslist=dataslist;
		this.resendCallBack = resendCallBack;
	}
	@Override
	public int getCount() {
		return dataslist.size();
	}

	@Override
	public Object getItem(int position) {

		return dataslist.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the row id.
		return position;
	}

	/**
	 * Both halves live in the same inflated row, so each branch sets the visibility of both halves
	 * and of text versus image. A recycled view may otherwise still show another message's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		if(convertView==null){
			view=context.getLayoutInflater().inflate(R.layout.person_message_addapter, null);
		}else{
			view=convertView;
		}
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.person_message_adapter_right_progress);
		final ImageView sendFailedView = (ImageView) view.findViewById(R.id.person_message_adapter_send_failed);
		
		final View sendTimeWrapper = view.findViewById(R.id.person_message_adapter_send_time_wrapper);
		final TextView sendTimeTextView = (TextView) view.findViewById(R.id.person_message_adapter_send_time);
		// The time header is shown only for beans flagged by isIsshow; otherwise it is hidden so a
		// recycled row doesn't keep an old time.
		if(dataslist.get(position).isIsshow()){
			sendTimeWrapper.setVisibility(View.VISIBLE);
			sendTimeTextView.setText(dataslist.get(position).getSend_date());
		}
		else
			sendTimeWrapper.setVisibility(View.GONE);
		Privateletterbean pLetterbean=dataslist.get(position);
		// The comparison is between strings, so the sender's member id is turned into text first;
		// a match means the current user sent the message.
		if(GlobalVar.UserInfo.member_id.equals(""+pLetterbean.getSender_member_id_info().getMember_id())){
			MyTextViewEx contentTextView=(MyTextViewEx)view.findViewById(R.id.private_content_right);
			ImageView icon= (ImageView)view.findViewById(R.id.privateletter_right_ima);
			
			ImageView private_content_img_right = (ImageView)view.findViewById(R.id.private_content_img_right);
			

			view.findViewById(R.id.private_message_left).setVisibility(View.GONE);
			view.findViewById(R.id.private_message_right).setVisibility(View.VISIBLE);
			

			// Send status -1 shows the failed marker, 1 shows the spinner, and any other value
			// hides both.
			switch(dataslist.get(position).getSend_status())
			{
			    case -1: //发送失败
			    	progressBar.setVisibility(View.GONE);
			    	sendFailedView.setVisibility(View.VISIBLE);
			    	// The listener captures this row's position, so a tap asks for confirmation
			    	// and then passes that position to resendCallBack.
			    	sendFailedView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							new ConfirmAndCancelDialog("确认重发该消息", new ConfirmAndCancelDialog.PositiveCallBack() {
								
								@Override
								public void positiveOnClick() {
									if(resendCallBack != null ){
										resendCallBack.resend(position);
									}
								}
							}).show(context.getSupportFragmentManager().beginTransaction(), "dialog");
						}
					});
			    	
			    	break;
			    case 1:  //正在发送
			    	progressBar.setVisibility(View.VISIBLE);
			    	sendFailedView.setVisibility(View.GONE);

			    	break;
			    default:
			    	progressBar.setVisibility(View.GONE);
			    	sendFailedView.setVisibility(View.GONE);
			    	break;

			}
			
			
			String headPicUrl=dataslist.get(position).getSender_member_id_info().getAvatar();
			// Non-empty avatar paths that don't start with http get HttpAddress.GL_ADDRESS in
			// front; full http URLs and empty or null values are left unchanged.
			if (headPicUrl != null && !headPicUrl.equals("")&&!headPicUrl.startsWith("http")) 
			{
				headPicUrl = HttpAddress.GL_ADDRESS  + headPicUrl;
			}
			// The avatar loads with file caching but not memory caching, falling back to the
			// default avatar drawable.
			aq.id(icon).image(headPicUrl, false, true, 0, R.drawable.user_default_avator);
				
			if(pLetterbean.getThumb_img_url()!=null&&!pLetterbean.getThumb_img_url().equals(""))
			{
				contentTextView.setVisibility(View.GONE);
				
				private_content_img_right.setVisibility(View.VISIBLE);
				String urlString=pLetterbean.getThumb_img_url();
				// On the sender's own side, paths containing mnt or storage are also left as they
				// are, so a local file path doesn't get the server prefix.
				if (urlString != null && !urlString.equals("")&&!urlString.startsWith("http")&&!urlString.contains("mnt")&&!urlString.contains("storage")) 
				{
					urlString = HttpAddress.GL_ADDRESS  + urlString;
				}
				Bitmap error = aq.getCachedImage(R.drawable.defalt_bg_small);
				// When AQuery reports that this row's load should be delayed, only the cached
				// placeholder is shown. Otherwise the thumbnail loads with memory and file caching
				// at width 75, with that placeholder as the preset.
				if(aq.shouldDelay(position, view, parent, urlString)){
					aq.id(private_content_img_right).image(error);
				}
				else{
					aq.id(private_content_img_right).image(urlString, true, true, 75, R.drawable.defalt_bg_small, error, 0);
				}
				final String imagepath=urlString;
		    	private_content_img_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Gets a shareable file for the image through AQuery and opens it in an
						// image viewer; a null result means no viewer is started.
						File file = aq.makeSharedFile(imagepath, "android.png");  
				        if(file != null) {  
				            Intent intent = new Intent(Intent.ACTION_VIEW);  
				            intent.setDataAndType(Uri.fromFile(file), "image/*");  
				            context.startActivity(intent);  
				        } 
					}
				});
			}
			else
			{
				
				
				private_content_img_right.setVisibility(View.GONE);
				contentTextView.setVisibility(View.VISIBLE);
				
				// Custom KK markers become tags before HTML parsing: "<KKabcKK>" turns into
				// "<KKabc</KK>" and then "<KK>abc</KK>", which CustomTagHandler receives. The
				// resulting plain text goes to insertGif.
				contentTextView.insertGif(Html.fromHtml(dataslist.get(position).getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"),  
			             null, new CustomTagHandler()).toString());
				contentTextView.invalidate();
		}
		}else {
			MyTextViewEx contentTextView=(MyTextViewEx)view.findViewById(R.id.private_content_left);
			ImageView icon= (ImageView)view.findViewById(R.id.privateletter_left_ima);
			ImageView private_content_img_left = (ImageView)view.findViewById(R.id.private_content_img_left);
			view.findViewById(R.id.private_message_left).setVisibility(View.VISIBLE);
			view.findViewById(R.id.private_message_right).setVisibility(View.GONE);
			
			String headPicUrl=dataslist.get(position).getSender_member_id_info().getAvatar();
			if (headPicUrl != null && !headPicUrl.equals("")&&!headPicUrl.startsWith("http")) 
			{
				headPicUrl = HttpAddress.GL_ADDRESS  + headPicUrl;				
			}
			aq.id(icon).image(headPicUrl, false, true, 0, R.drawable.user_default_avator);
			// Only other people's avatars open PersonInfoAct, with isME false and the sender's
			// member id as UserID.
			icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,PersonInfoAct.class);
					intent.putExtra("isME", false);
					intent.putExtra("UserID", ""+dataslist.get(position).getSender_member_id_info().getMember_id());
					context.startActivity(intent);
				}
			});
			
			if(pLetterbean.getThumb_img_url()!=null&&!pLetterbean.getThumb_img_url().equals(""))
			{
				contentTextView.setVisibility(View.GONE);
				private_content_img_left.setVisibility(View.VISIBLE);
				String urlString=pLetterbean.getThumb_img_url();
				// On this side only http-prefixed paths are left unchanged; every other non-empty
				// path gets the server prefix.
				if (urlString != null && !urlString.equals("")&&!urlString.startsWith("http")) 
				{
					urlString = HttpAddress.GL_ADDRESS  + urlString;
				}
				Bitmap error = aq.getCachedImage(R.drawable.defalt_bg_small);
				if(aq.shouldDelay(position, view, parent, urlString)){
					aq.id(private_content_img_left).image(error);
				}
				else{
					aq.id(private_content_img_left).image(urlString, true, true, 75, R.drawable.defalt_bg_small, error, 0);
				}
				final String imagepath=urlString;
				private_content_img_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						File file = aq.makeSharedFile(imagepath, "android.png");  
				        if(file != null) {  
				            Intent intent = new Intent(Intent.ACTION_VIEW);  
				            intent.setDataAndType(Uri.fromFile(file), "image/*");  
				            context.startActivity(intent);  
				        } 
					}
				});
			}
			else
			{
				private_content_img_left.setVisibility(View.GONE);
				contentTextView.setVisibility(View.VISIBLE);
				contentTextView.insertGif(Html.fromHtml(pLetterbean.getContent().replace("KK>", "</KK>").replace("<KK", "<KK>"),  
			             null, new CustomTagHandler()).toString());
				contentTextView.invalidate();
			}
		}

		return view;
	}
	/**
	 * Implemented by the adapter's owner; resend receives the list position of the message whose
	 * failed marker was confirmed.
	 */
	interface ResendCallBack{
		void resend(int position);
	}
}
