/*
 * Binds a list of to-do events to rows of a draggable list and picks one of three row layouts for
 * each event from its operate state: a display row, an edit row for importance, urgency and
 * reminder time, and an action row for delete and complete. Click handlers and dialogs change the
 * events in the shared list in place and then call notifyDataSetChanged, so getView redraws the
 * rows from the new state. Values from before an edit are saved into the event's *_c fields before
 * the first change. The submit button clears the change flags, returns the row to display state
 * and sends the event through SetServerChange. The gradient color of an open row depends on its
 * position and on the current count.
 */
package cn.com.pelrovio.projectk.act.todo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.domain.Todo_DoEvent;
import cn.com.pelrovio.projectk.pubv.dialog.DateTimePicker;
import cn.com.pelrovio.projectk.pubv.dialog.ListItemDialog;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ToDoListAdp extends BaseAdapter {
    /**
     * The backing list, shared with the caller and changed in place by removeItem and the click
     * handlers; getCount treats null as empty.
     */
    List<Todo_DoEvent> mListdata;
    DragSortListView mListView;
    /**
     * Label of the last reminder option chosen; each selection overwrites it, and
     * showTimeSetDialog compares it against the option texts.
     */
    String mTimeSt = "无提醒";//定义时间菜单的字符串
    /**
     * Kept as a field so the item listener, which is created before the dialog is shown, can
     * dismiss it after handling a choice.
     */
    ListItemDialog listDialog;
    Activity act;
    /**
     * Stores the list by reference, so changes made here are seen by the caller; the list view is
     * used to remove rows.
     */
    public ToDoListAdp(List<Todo_DoEvent> mListdata, Activity act, DragSortListView mListView) {
        super();
        this.mListdata = mListdata;
        this.mListView = mListView;
        this.act = act;
    }

    @SuppressWarnings("deprecation")
    private int getitemColor(int position, int totalCount) {
        // A single row has lastIndex 0, so fraction is 0/0, which is NaN; casting NaN to int gives
        // 0, so that row gets the starting color (255, 0, 20).
        int lastIndex = totalCount - 1 == 0 ? 0 : totalCount - 1;
        float fraction = (float) position
                / (float) (lastIndex);
        // The gradient runs from (255, 0, 20) at the first row to (55, 255, 20) at the last. For
        // example, with 5 rows at position 2, fraction = 0.5, red is 155 and green is 127, giving
        // #9b7f14.
        int red = 255 + (-(int) (200 * fraction));
        int green = 0 + ((int) (255 * fraction));
        int blue = 20 + ((int) (0 * fraction));
        // For positions from 0 to lastIndex the fraction stays within 0..1 and these caps leave
        // the values unchanged.
        red = red > 255 ? 255 : red;
        blue = blue > 255 ? 255 : blue;
        green = green > 255 ? 255 : green;
        String redStr = Integer
                .toHexString(red);
        String greenStr = Integer
                .toHexString(green);
        String blueStr = Integer
                .toHexString(blue);
        // Pads single-digit hex to two digits so parseColor gets six digits; for example, green 0
        // becomes "00".
        if (redStr.length() == 1) {
            redStr = 0 + redStr;
        }
        if (greenStr.length() == 1) {
            greenStr = 0 + greenStr;
        }
        if (blueStr.length() == 1) {
            blueStr = 0 + blueStr;
        }
        // Produces #rrggbb, for example #ff0014 for the first row.
        return Color.parseColor("#" + redStr + greenStr + blueStr);
    }

    @SuppressWarnings("deprecation")
    private void showTimeDialog(final int position) {
        DateTimePicker dateTimePicker = new DateTimePicker(act,
                new DateTimePicker.OnPositiveButtonClickListener() {
                    @Override
                    public void onStartDatePositiveClick(DatePicker startDatePicker,
                                                         TimePicker startTimePicker) {
                        int year = startDatePicker.getYear();
                        int month = startDatePicker.getMonth();
                        int day = startDatePicker.getDayOfMonth();
                        int hour = startTimePicker.getCurrentHour();
                        Log.e("=================",hour+"");
                        int min = startTimePicker.getCurrentMinute();
                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, and DatePicker.getMonth returns a zero-based month. The result is
                        // in local time, and dividing by 1000 stores seconds, which getView
                        // multiplies back by 1000.
                        Date date = new Date(year - 1900, month, day, hour, min);
                        getItem(position).setTip_time(date.getTime() / 1000);
                        ToDoListAdp.this.notifyDataSetChanged();

                    }
                }, true);
        dateTimePicker.show();
    }

    @SuppressWarnings("deprecation")
    private void showTimeSetDialog(final int position) {
        listDialog = new ListItemDialog(act);
        listDialog.setTitle("请设置提醒时间");
        listDialog.setItems(act.getResources().getStringArray(R.array.todo_string),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
                                            long id) {
                        mTimeSt = act.getResources().getStringArray(R.array.todo_string)[itemPosition];
                        // Saves the current tip time into tip_time_c and marks the reminder as
                        // touched before any branch changes it; submit clears the mark later. This
                        // runs for every option, including one that matches no branch.
                        getItem(position).setTip_time_c(getItem(position).getTip_time());
                        getItem(position).setIs_tip_time(true);
                        if (mTimeSt.equals("指定时间")) {
                            // The tip time is set only when the picker is confirmed, while the
                            // interval is cleared to 0 at once; there is no redraw here because
                            // the picker callback does it.
                            showTimeDialog(position);
                            getItem(position).setInterval_time(0);
                        } else if (mTimeSt.equals("无提醒")) {
                            getItem(position).setTip_time(0);
                            ToDoListAdp.this.notifyDataSetChanged();
                        } else if (mTimeSt.equals("半小时后")) {
                            // The interval is in minutes, and the tip time is now plus the same
                            // span in seconds; for example, 30 minutes gives now plus 1800 s.
                            getItem(position).setInterval_time(30);
                            getItem(position)
                                    .setTip_time((System.currentTimeMillis() + 1000 * 60 * 30) / 1000);
                            ToDoListAdp.this.notifyDataSetChanged();
                        } else if (mTimeSt.equals("一小时后")) {
                            getItem(position).setInterval_time(60);
                            getItem(position)
                                    .setTip_time((System.currentTimeMillis() + 1000 * 60 * 60) / 1000);
                            ToDoListAdp.this.notifyDataSetChanged();
                        } else if (mTimeSt.equals("明天此时")) {
                            // 60 * 24 gives 1440 minutes; the millisecond product 86,400,000 still
                            // fits in an int before it is added to the long time.
                            getItem(position).setInterval_time(60 * 24);
                            getItem(position)
                                    .setTip_time((System.currentTimeMillis() + 1000 * 60 * 60 * 24) / 1000);
                            ToDoListAdp.this.notifyDataSetChanged();
                        }
                        listDialog.dismiss();
                    }
                });
        listDialog.show();
    }

    @Override
    public int getCount() {
        return mListdata != null ? mListdata.size() : 0;
    }

    @Override
    public Todo_DoEvent getItem(int position) {
        return mListdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each branch inflates a new layout instead of reusing convertView; for an operate state
        // other than 0, 1 or 2, convertView is returned unchanged.
        Todo_DoEvent todoDoEvent = getItem(position);
        View v = convertView;
        // State 0 is the display row: the content and the importance and urgency labels, each
        // colored red when its flag is 1 and green otherwise.
        if (todoDoEvent.getOperateStatue() == 0) {
            v = LayoutInflater.from(act).inflate(R.layout.todo_list_item, null);
            AQuery query = new AQuery(v);
            query.id(R.id.content).text(todoDoEvent.getContent());
            if (todoDoEvent.is_important == 1) {
                query.id(R.id.thing_isimportent).text("重要");
                query.id(R.id.thing_isimportent).textColorId(R.color.red_1);
            } else {
                query.id(R.id.thing_isimportent).text("不重要");
                query.id(R.id.thing_isimportent).textColorId(R.color.centry_green);
            }
            if (todoDoEvent.is_urgent == 1) {
                query.id(R.id.thing_ishurry).text("紧急");
                query.id(R.id.thing_ishurry).textColorId(R.color.red_1);
            } else {
                query.id(R.id.thing_ishurry).text("不紧急");
                query.id(R.id.thing_ishurry).textColorId(R.color.centry_green);
            }

            if (todoDoEvent.getStatus() == 0) {
                // 未完成的事件按位置设置渐变背景色
                query.id(R.id.dragfield).getView()
                        .setBackgroundColor(getitemColor(position, getCount()));
                query.id(R.id.statue_lay).visibility(View.VISIBLE);
            } else {
                // Completed events get strike-through text (setFlags replaces the paint's other
                // flags), a gray background and a hidden statue_lay.
                query.id(R.id.content).getTextView().getPaint()
                        .setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                query.id(R.id.dragfield).backgroundColorId(R.color.gray);
                query.id(R.id.statue_lay).visibility(View.GONE);
            }
        } else if (todoDoEvent.getOperateStatue() == 1) {
            // State 1 is the edit row: the radio images reflect the current flags, and the time
            // text shows the tip time, converted from seconds, or is hidden when it is 0.
            v = LayoutInflater.from(act).inflate(R.layout.todo_list_operate_item, null);
            AQuery query = new AQuery(v);
            if (todoDoEvent.is_important == 1) {
                query.id(R.id.todo_list_operate_important_yes)
                        .image(R.drawable.botton_danxuan_press);
                query.id(R.id.todo_list_operate_important_no).image(R.drawable.botton_danxuan);
            } else {
                query.id(R.id.todo_list_operate_important_no).image(
                        R.drawable.botton_danxuan_press);
                query.id(R.id.todo_list_operate_important_yes).image(R.drawable.botton_danxuan);
            }
            if (todoDoEvent.is_urgent == 1) {
                query.id(R.id.todo_list_operate_urgency_yes).image(
                        R.drawable.botton_danxuan_press);
                query.id(R.id.todo_list_operate_urgency_no).image(R.drawable.botton_danxuan);
            } else {
                query.id(R.id.todo_list_operate_urgency_no).image(
                        R.drawable.botton_danxuan_press);
                query.id(R.id.todo_list_operate_urgency_yes).image(R.drawable.botton_danxuan);
            }
            if (todoDoEvent.getTip_time() != 0) {
                Date tipDate = new Date(todoDoEvent.getTip_time() * 1000);
                query.id(R.id.todo_list_operate_time_txt).visibility(View.VISIBLE);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                query.id(R.id.todo_list_operate_time_txt).text(sdf.format(tipDate));
            } else {
                query.id(R.id.todo_list_operate_time_txt).visibility(View.GONE);
            }

            // Each handler reads the event again by the position captured when the row was bound
            // and acts only when the value really changes, so a repeated tap does nothing. The old
            // value goes into the *_c field only while the change flag is false, so toggling
            // several times keeps the value from before the first change.
            query.id(R.id.todo_list_operate_urgency_yes).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Todo_DoEvent mTodoDoEvent = getItem(position);
                    int urgent = mTodoDoEvent.getIs_urgent();
                    if (urgent != 1) {
                        if (!mTodoDoEvent.getIs_urgentChange()) {
                            mTodoDoEvent.setIs_urgent_c(urgent);
                            mTodoDoEvent.setIs_urgentChange(true);
                        }
                        mTodoDoEvent.setIs_urgent(1);
                        ToDoListAdp.this.notifyDataSetChanged();
                    }
                }
            });
            query.id(R.id.todo_list_operate_urgency_no).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Todo_DoEvent mTodoDoEvent = getItem(position);
                    int urgent = mTodoDoEvent.getIs_urgent();
                    if (urgent == 1) {
                        if (!mTodoDoEvent.getIs_urgentChange()) {
                            mTodoDoEvent.setIs_urgent_c(urgent);
                            mTodoDoEvent.setIs_urgentChange(true);
                        }
                        mTodoDoEvent.setIs_urgent(0);
                        ToDoListAdp.this.notifyDataSetChanged();
                    }
                }
            });
            query.id(R.id.todo_list_operate_important_yes).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Todo_DoEvent mTodoDoEvent = getItem(position);
                    int important = mTodoDoEvent.getIs_important();
                    if (important != 1) {
                        if (!mTodoDoEvent.getIs_importantChange()) {
                            mTodoDoEvent.setIs_important_c(important);
                            mTodoDoEvent.setIs_importantChange(true);
                        }
                        mTodoDoEvent.setIs_important(1);
                        ToDoListAdp.this.notifyDataSetChanged();
                    }

                }
            });
            query.id(R.id.todo_list_operate_important_no).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Todo_DoEvent mTodoDoEvent = getItem(position);
                    int important = mTodoDoEvent.getIs_important();
                    if (important == 1) {
                        if (!mTodoDoEvent.getIs_importantChange()) {
                            mTodoDoEvent.setIs_important_c(important);
                            mTodoDoEvent.setIs_importantChange(true);
                        }
                        mTodoDoEvent.setIs_important(0);
                        ToDoListAdp.this.notifyDataSetChanged();
                    }
                }
            });
            // Submit clears the three change marks and returns the row to display state before
            // redrawing, then hands the event to SetServerChange.setEvent; the *_c fields are left
            // as they are.
            query.id(R.id.todo_list_operate_submit).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Todo_DoEvent mTodoDoEvent = getItem(position);
                    mTodoDoEvent.setIs_importantChange(false);
                    mTodoDoEvent.setIs_urgentChange(false);
                    mTodoDoEvent.setIs_tip_time(false);
                    mTodoDoEvent.setOperateStatue(0);
                    ToDoListAdp.this.notifyDataSetChanged();
                    SetServerChange.setEvent(act, mTodoDoEvent);
                }
            });
            // Tapping the time area opens the reminder option list for this row.
            query.id(R.id.todo_list_operate_time_lay).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimeSetDialog(position);
                }
            });
        } else if (todoDoEvent.getOperateStatue() == 2) {
            // State 2 is the action row with delete, edit and complete buttons.
            v = LayoutInflater.from(act).inflate(R.layout.todo_list_operate1_item, null);
            AQuery query = new AQuery(v);
            query.id(R.id.todo_list_operate_delete).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed through the list view, then the deletion is reported to
                    // SetServerChange with the event's id.
                    mListView.removeItem(position);
                    SetServerChange.deleteEvent(act, getItem(position).getTodolist_id());
                }
            });
            query.id(R.id.todo_list_operate_edit).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            query.id(R.id.todo_list_operate_complete).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed through the list view, the event's status is set to 1,
                    // and the completion is sent to SetServerChange.
                    mListView.removeItem(position);
                    getItem(position).setStatus(1);
                    SetServerChange.changeEvent(act, getItem(position).getTodolist_id(), true);
                }
            });
        }
        return v;
    }

    /**
     * Removes the event at position, except a completed event that is not in display state, which
     * moves to the end of the list instead; for example, [a, b, c] becomes [b, c, a] in that case.
     * Redraws afterwards.
     */
    public void removeItem(int position) {
        // Read before removal so the same object can be appended again.
        Todo_DoEvent todoDoEvent = mListdata.get(position);
        if (todoDoEvent.getStatus() == 1 && todoDoEvent.getOperateStatue() != 0) {
            mListdata.remove(position);
            mListdata.add(todoDoEvent);
        } else {
            mListdata.remove(position);
        }
        this.notifyDataSetChanged();
    }
}
