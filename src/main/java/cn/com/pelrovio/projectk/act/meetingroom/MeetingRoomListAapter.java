/*
 * Lists meeting rooms by name and maps alphabet index sections to list positions through each
 * room's sortLetters. updateListView swaps in a new list and redraws.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import java.util.List;

public class MeetingRoomListAapter extends BaseAdapter {
    private Context mContext;
    private List<MeetingRoom> mRooms;

    public MeetingRoomListAapter(Context context, List<MeetingRoom> list) {
        this.mContext = context;
        this.mRooms = list;
    }

    @Override
    public int getCount() {
        return this.mRooms.size();
    }

    @Override
    public MeetingRoom getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取字母索引对应的第一个位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan returning the first match; the section is a character code, so for section
        // 'B' (66) a room whose sortLetters start with b or B matches, and every room must have
        // non-empty sortLetters or charAt throws.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mRooms.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取该位置排序字母的首字符
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character as its code, for example 66 for a sort string starting
        // with B.
        return mRooms.get(position).getSortLetters().charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is offered; otherwise the old row is reused
        // and just gets the new name.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_room_list_item, null);
        }

        TextView txtName = (TextView) ViewHolderUtils.get(convertView, R.id.txt_name);
        txtName.setText(getItem(position).getRoom_name());
        return convertView;
    }

    public void updateListView(List<MeetingRoom> rooms) {
        this.mRooms = rooms;
        notifyDataSetChanged();
    }
}
