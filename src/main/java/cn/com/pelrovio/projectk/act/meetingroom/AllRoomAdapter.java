/*
 * Shows each meeting room as a list row with its name, description, area, devices, phone, address,
 * a grid of thumbnails and two buttons. The room list belongs to the owning fragment: the
 * constructor keeps the list it is given, so the fragment's in-place updates appear after
 * notifyDataSetChanged. Reserve opens the booking screen for that room. Check calls back into the
 * fragment's checkDetail. Tapping any thumbnail opens a gallery of all the room's images.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.gallery.GalleryActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AllRoomAdapter extends BaseAdapter
{
	private Context					mContext;
	/**
	 * Replaced by the constructor argument, so the initial empty list is only a placeholder.
	 * Because the fragment passes its own mRooms, both share one list object.
	 */
	private List<MeetingRoom>		mRooms				= Lists.newArrayList();
	private AllRoomFragment			mFragment;
	/**
	 * Bottom layer of the cross-fade in fadeInDisplay. It is static, so every adapter uses the
	 * same instance.
	 */
	private static final ColorDrawable	TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	public AllRoomAdapter(Context context, AllRoomFragment fragment, List<MeetingRoom> rooms)
	{
		mContext = context;
		mRooms = rooms;
		mFragment = fragment;
	}

	@Override
	public int getCount()
	{
		return mRooms.size();
	}

	@Override
	public MeetingRoom getItem(int position)
	{
		return mRooms.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift when the list is reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when one is given, so every field below must be reset on each
		// bind. Otherwise a recycled row would keep the previous room's values.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_room_list_item, null);
		TextView txtRoom = (TextView) ViewHolderUtils.get(convertView, R.id.txt_meeting_room);
		TextView txtArea = (TextView) ViewHolderUtils.get(convertView, R.id.txt_area);
		TextView txtDevice = (TextView) ViewHolderUtils.get(convertView, R.id.txt_device);
		TextView txtTel = (TextView) ViewHolderUtils.get(convertView, R.id.txt_tel);
		TextView txtAddress = (TextView) ViewHolderUtils.get(convertView, R.id.txt_address);
		TextView txtContent = (TextView) ViewHolderUtils.get(convertView, R.id.txt_content);
		GridLayout gridLayout = (GridLayout) ViewHolderUtils.get(convertView, R.id.img_thumb_gridlayout);
		Button btnReserve = (Button) ViewHolderUtils.get(convertView, R.id.btn_reserve);
		Button btnCheck = (Button) ViewHolderUtils.get(convertView, R.id.btn_check);
		MeetingRoom room = getItem(position);
		txtRoom.setText(room.getRoom_name());
		txtContent.setText(room.getRoom_content());
		// Empty or null area shows "无". Otherwise area and capacity are joined, e.g. area "40" and
		// max 12 give "40平米,容纳12人". Capacity is shown only when an area is present.
		if (room.getRoom_area() == null || "".equals(room.getRoom_area()))
			txtArea.setText("无");
		else
			txtArea.setText(room.getRoom_area() + "平米" + ",容纳" + room.getRoom_max_member() + "人");
		// Unlike the other fields, devices are trimmed first, so a value of only spaces also
		// counts as empty.
		if (room.getRoom_device() == null || "".equals(room.getRoom_device().trim()))
			txtDevice.setText("无");
		else
			txtDevice.setText(room.getRoom_device());
		if (room.getRoom_tel() == null || "".equals(room.getRoom_tel()))
			txtTel.setText("无");
		else
			txtTel.setText(room.getRoom_tel());
		if (room.getRoom_address() == null || "".equals(room.getRoom_address()))
			txtAddress.setText("无");
		else
			txtAddress.setText(room.getRoom_address());
		// Thumbnails are rebuilt on every bind, because a recycled row's grid still holds the
		// previous room's images.
		addThumbImage(gridLayout, room.getRoom_file(), position);
		// A fresh listener per bind captures this row's position. A recycled button would
		// otherwise act on the row it was first bound to.
		btnReserve.setOnClickListener(new BtnClickListener(position));
		btnCheck.setOnClickListener(new BtnClickListener(position));
		return convertView;
	}

	/**
	 * Serves both buttons of a row and tells them apart by view id in onClick.
	 */
	class BtnClickListener implements View.OnClickListener
	{

		private int	position;

		public BtnClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Opens the booking screen, passing the room's name and id as extras.
				case R.id.btn_reserve:
				{
					Intent intent = new Intent(mContext, CreateRoomActivity.class);
					MeetingRoom room = mRooms.get(position);
					intent.putExtra("room_name", room.getRoom_name());
					intent.putExtra("room_id", room.getMeeting_room_id());
					mContext.startActivity(intent);
				}
					break;
				// Delegates to the fragment, which fetches today's bookings before opening the
				// detail screen.
				case R.id.btn_check:
					check(position);
					break;
				default:
					break;
			}
		}
	}

	private void check(int position)
	{
		mFragment.checkDetail(position);
	}

	/**
	 * Clears the grid first, so a null or empty image list leaves it empty. Four images use two
	 * columns (a 2x2 grid). Any other count uses three, e.g. five images fill rows of 3 and 2.
	 */
	private void addThumbImage(GridLayout gridLayout, List<MeetingRoom.ImageFile> imgs, int position)
	{
		gridLayout.removeAllViews();
		if (imgs == null)
			return;
		if (imgs.size() == 0)
		{
			return;
		}
		if (imgs.size() == 4)
		{
			gridLayout.setColumnCount(2);
		}
		else
		{
			gridLayout.setColumnCount(3);
		}
		for (int i = 0, len = imgs.size(); i < len; i++)
		{
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each thumbnail gets its own inflated wrapper with wrap-content params before being
			// added to the grid.
			RelativeLayout wrapper = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.room_thumb_wrapper, null);
			wrapper.setLayoutParams(imgParams);
			ImageView image = (ImageView) wrapper.findViewById(R.id.img_thumb);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			gridLayout.addView(wrapper);
			// The stored file path is relative, so the server prefix GL_ADDRESS is prepended to
			// build the URL.
			setImageview(image, HttpAddress.GL_ADDRESS + imgs.get(i).getFile_path(), position);
		}
	}

	private void setImageview(ImageView imageView, String url, int position)
	{
		// Loads asynchronously through the application's image loader, with ofm_photo_icon passed
		// in the display options. It then makes the image clickable.
		BaseApplication.getImageLoader().displayImage(url, imageView, BaseApplication.getImageOptions(R.drawable.ofm_photo_icon));
		checkOriginalImage(imageView, position);
	}

	private void checkOriginalImage(View v, int position)
	{
		v.setOnClickListener(new ViewOriginalImageListener(position));
	}

	/**
	 * Every thumbnail opens the same gallery: all of the room's image paths, not only the tapped
	 * one. The paths are passed without the GL_ADDRESS prefix.
	 */
	class ViewOriginalImageListener implements View.OnClickListener
	{
		int	position;

		public ViewOriginalImageListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mContext, GalleryActivity.class);
			List<MeetingRoom.ImageFile> imgs = mRooms.get(position).getRoom_file();
			ArrayList<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgs.size(); i++)
			{
				imgList.add(imgs.get(i).getFile_path());
			}
			intent.putExtra("img_list", imgList);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Fades from transparent to the bitmap over 300 ms by running a two-layer TransitionDrawable.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap)
	{
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]
		{ TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });

		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(300);
	}

}
