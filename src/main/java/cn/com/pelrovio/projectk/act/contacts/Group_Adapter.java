/*
 * Adapter that feeds an expandable contact list, where each top-level entry is a Contacts_Group
 * and its getChild() list holds that group's members. Group rows and the pinned header show the
 * group's name, its leader (read from getPosition), its creation time (read from getNickname) and
 * its logo. Child rows show a member's name, position and avatar, plus dial and message buttons.
 * The adapter keeps the caller's list itself rather than a copy, so it reads whatever that list
 * holds each time the list view asks. getQQHeaderState tells GroupListView how to draw the
 * floating header for the current scroll position.
 */
package cn.com.pelrovio.projectk.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.person.PersonMessageAct;
import cn.com.pelrovio.projectk.domain.Contacts_Group;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.pubv.grouplist.GroupListView;
import cn.com.pelrovio.projectk.util.Basic_Util;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import java.util.List;

public class Group_Adapter extends BaseExpandableListAdapter implements GroupListView.HeaderInterface {
    private List<Contacts_Group> groups;
    private Context context;
    AQuery aq;
    /**
     * Shared holder slot that each getChildView call overwrites; it is only meaningful inside that
     * call.
     */
    Holder holder;
    /**
     * Image options shared by every child avatar: rounded corners, memory and file caching, and a
     * default avatar as fallback. Group rows and the header build their own options instead.
     */
    ImageOptions options = new ImageOptions();
    private GroupListView listView;

    class Holder {
        RelativeLayout title;
        LinearLayout content;
    }

    public Group_Adapter(Context context, GroupListView listView, List<Contacts_Group> groups) {
        super();
        this.context = context;
        aq = new AQuery(context);
        // new ImageOptions().round你可随意修改
        options.round = 10;
        options.memCache = true;
        options.fileCache = true;
        options.fallback = R.drawable.user_default_avator;
        this.listView = listView;
        this.groups = groups;

    }

    /**
     * Fills the pinned header with the same fields as the group row for groupPosition;
     * childPosition and alpha are not used.
     */
    @Override
    public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha) {

        ((TextView) header.findViewById(R.id.contact_org_addapter_name)).setText(groups.get(groupPosition).getName());

        ((TextView) header.findViewById(R.id.contact_org_addapter_position)).setText(context.getResources().getString(R.string.contacts_leader)
                + ":" + groups.get(groupPosition).getPosition());
        ((TextView) header.findViewById(R.id.contact_org_addapter_t_time)).setText(context.getResources().getString(R.string.contacts_group_creattime)
                + ":" + groups.get(groupPosition).getNickname());
        ImageView imageview = (ImageView) header.findViewById(R.id.contact_org_addapter_image);
        // This local options object hides the field, so the logo is drawn with round 4 and without
        // the field's fallback and cache settings.
        ImageOptions options = new ImageOptions();
        options.round = 4;
        // The logo path is always prefixed with GL_ADDRESS, unlike child avatars, which keep a
        // full http URL unchanged.
        aq.id(imageview).image(HttpAddress.GL_ADDRESS + groups.get(groupPosition).getIcon(), options);
        ((ImageView) header.findViewById(R.id.contact_org_addapter_t_image)).setImageResource(R.drawable.icon_daojiao);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its position in the group, so ids stay stable only while the member list
        // is unchanged.
        return childPosition;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context is cast to Activity here, so the adapter only works when it is built
            // with an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.contact_organization_addapter, null);
            holder = new Holder();
            holder.title = (RelativeLayout) convertView.findViewById(R.id.contact_org_addapter_t_layout);
            holder.content = (LinearLayout) convertView.findViewById(R.id.contact_org_addapter_layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The row layout holds both a title section and a content section. Both visibilities are
        // set on every bind because a recycled view may carry either state.
        holder.title.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
        Contacts_Group item = groups.get(groupPosition).getChild().get(childPosition);
        ((TextView) convertView.findViewById(R.id.contact_org_addapter_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.contact_org_addapter_position)).setText(item.getPosition());
        String icon = item.getIcon();
        // Relative paths get the server prefix: "a/1.png" becomes GL_ADDRESS + "a/1.png". A value
        // starting with "http" is used as is, and null or "" passes through untouched.
        if (icon != null && !icon.equals("") && !icon.startsWith("http")) {
            icon = HttpAddress.GL_ADDRESS + item.getIcon();
        }
        aq.id(convertView.findViewById(R.id.contact_org_addapter_image)).image(icon, options);
        // phone message
        final String phoneNum = item.getMobile();
        ImageButton message = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_message);
        ImageButton phone = (ImageButton) convertView.findViewById(R.id.contact_org_addapter_phone);
        phone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                intent.setData(android.net.Uri.parse("tel:" + phoneNum));
                context.startActivity(intent);
            }
        });

        message.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测网络 未连接，跳转到短信界面
                if (!Basic_Util.isNetworkConnected(context)) {
                    // With no network, it opens the SMS composer for the member's mobile number
                    // with an empty body.
                    Uri uri = Uri.parse("smsto:" + phoneNum);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "");
                    context.startActivity(it);
                } else {
                    // 已连接网络，跳转到私信界面
                    String id = groups.get(groupPosition).getChild().get(childPosition).getId() + "";
                    // The id is turned into a string to compare it with the logged-in user's
                    // member_id. Tapping your own entry shows an error toast instead of opening
                    // the private message screen.
                    if (id.equals(GlobalVar.UserInfo.member_id)) {
                        Toast.makeText(context, R.string.error_40002, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, PersonMessageAct.class);
                        // The extra keys, including the spelling "menber_name", must match what
                        // PersonMessageAct reads.
                        intent.putExtra("Member_id", id);
                        intent.putExtra("phone", groups.get(groupPosition).getChild().get(childPosition).getMobile());
                        intent.putExtra("menber_name", groups.get(groupPosition).getChild().get(childPosition).getName());
                        context.startActivity(intent);
                    }
                }

            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChild().size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position boxed as an Integer, not the Contacts_Group.
        return groupPosition;

    }

    @Override
    public int getGroupCount() {
        return groups.size();

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows use no holder, so every bind looks up each view by id again.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_group_title_addapter, null);
        }
        ImageView arrow = (ImageView) convertView.findViewById(R.id.contact_org_addapter_t_image);
        ImageView imageview = (ImageView) convertView.findViewById(R.id.contact_org_addapter_image);
        ImageOptions options = new ImageOptions();
        options.round = 4;
        aq.id(imageview).image(HttpAddress.GL_ADDRESS + groups.get(groupPosition).getIcon(), options);
        // The arrow image follows the expanded state.
        if (isExpanded) {
            arrow.setImageResource(R.drawable.icon_daojiao);
        } else {
            arrow.setImageResource(R.drawable.icon_jiao);
        }
        ((TextView) convertView.findViewById(R.id.contact_org_addapter_name)).setText(groups.get(groupPosition).getName());
        ((TextView) convertView.findViewById(R.id.contact_org_addapter_position)).setText(context.getResources().getString(R.string.contacts_leader)
                + ":" + groups.get(groupPosition).getPosition());
        ((TextView) convertView.findViewById(R.id.contact_org_addapter_t_time)).setText(context.getResources().getString(R.string.contacts_group_creattime)
                + ":" + groups.get(groupPosition).getNickname());

        return convertView;
    }

    @Override
    public int getQQHeaderState(int groupPosition, int childPosition) {
        // Returns 2 when childPosition is the group's last child (the header is being pushed up),
        // 0 for the group row itself (-1) when the group is collapsed, and 1 otherwise. Example
        // with 3 children: position 2 gives 2 and position 0 gives 1. For a group with no
        // children, -1 equals childCount - 1, so it gives 2 even when collapsed.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            // 头部被推上去
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            // 隐藏头部
            return 0;
        } else {
            // 显示头部
            return 1;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
