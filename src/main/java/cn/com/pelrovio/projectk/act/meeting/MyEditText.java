/*
 * Shows a set of chosen members as one line of clickable name chips, and keeps that set in step
 * with the span objects that draw each name and react to it. Callers add members one at a time
 * with setItem or replace the whole set with setItems. Both rebuild the text through setChips,
 * which needs a ClickSpan in friendsClickSpans for every member in sortModels. Each ClickSpan gets
 * this editor as its listener, so a tap on a name comes back through onChangeSpan, which marks
 * that name for deletion, or removeSpan, which drops it; both then redraw.
 */
package cn.com.pelrovio.projectk.act.meeting;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.androidwidgetlibrary.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashSet;

public class MyEditText extends EditText implements ClickSpan.OnChangeSpanListener
{
    /**
     * Members currently shown. After setItems or setFriends this is the caller's own set, so
     * removals here also change it. Its iteration order fixes the order of the names in the text.
     */
    private HashSet<SortModel> sortModels = new HashSet<SortModel>();
    /**
     * Holds one span per shown member, found again by SortModel equality.
     */
    private ArrayList<ClickSpan> friendsClickSpans = new ArrayList<ClickSpan>();
    private Context mContext;

    public MyEditText(Context context)
    {
        super(context);
        init(context);
    }

    public MyEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Names are joined with no separator, in set iteration order; setChips relies on that same
     * order to place the spans.
     */
    private String getAllSpanText()
    {
        StringBuilder allClickSpanSb = new StringBuilder();
        for (SortModel model : sortModels)
        {
            allClickSpanSb.append(model.getMember_name());
        }
        return allClickSpanSb.toString();
    }

    /**
     * A linear scan returns the first span whose member equals the given one, or null when none
     * does.
     */
    private ClickSpan getClickSpan(SortModel sortModel)
    {
        for (int i = 0; i < friendsClickSpans.size(); i++)
        {
            if (friendsClickSpans.get(i).getSortModel().equals(sortModel))
            {
                return friendsClickSpans.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps the last matching span. When no span matches, the list remove call gets null and takes
     * nothing out of the list, but the member is still dropped from the set.
     */
    private void removeFriend(SortModel sortModel)
    {
        ClickSpan clickSpan = null;
        for (ClickSpan span : friendsClickSpans)
        {
            if (span.getSortModel().equals(sortModel))
            {
                clickSpan = span;
            }
        }
        friendsClickSpans.remove(clickSpan);
        sortModels.remove(sortModel);
    }

    /**
     * Flags each span of the given member and clears the flag on every other span, so marking a
     * new name unmarks the one marked before.
     */
    private void setOnlyOneSpanRemoving(SortModel sortModelReadyToRemove)
    {
        for (ClickSpan span : friendsClickSpans)
        {
            if (span.getSortModel().equals(sortModelReadyToRemove))
            {
                span.setReadyToDelete(true);
            }
            else
            {
                span.setReadyToDelete(false);
            }
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public HashSet<SortModel> getSortModels()
    {
        return sortModels;
    }

    public void init(Context context)
    {
        mContext = context;
        // Link movement sends taps on clickable spans in the text to those spans, which is how the
        // name chips receive clicks.
        setMovementMethod(LinkMovementMethod.getInstance());
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        EditText edit = (EditText) v;
                        Layout layout = edit.getLayout();
                        // Adds the scroll offsets so the touch point maps to layout coordinates,
                        // then to a character offset on that line.
                        float x = event.getX() + getScrollX();
                        int line = layout
                                .getLineForVertical((int) (event.getY() + getScrollY()));
                        if (layout.getOffsetForHorizontal(line, x) < getText()
                                .length())
                        {
                            /** 此处不处理点击事件 **/
                        }
                        break;
                }
                // Returning false leaves the event to the normal EditText and movement-method
                // handling.
                return false;
            }
        });
    }

    @Override
    public void onChangeSpan(SortModel _sortModel)
    {
        setOnlyOneSpanRemoving(_sortModel);
        setChips();
    }

    @Override
    public void onSelectionChanged(int start, int end)
    {
        Spannable text = getText();
        if (text != null)
        {
            // Any caret or selection that is not at the very end is replaced by a caret at the
            // end. That setSelection call enters this method again with both positions at the end,
            // and only then is the superclass told, so the cursor cannot rest inside a name.
            if (start != text.length() || end != text.length())
            {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(start, end);
    }

    @Override
    public void removeSpan(SortModel _sortModel)
    {
        removeFriend(_sortModel);
        setChips();
    }

    /**
     * Writes the member names with spans formatting.
     */
    public void setChips()
    {
        // Text and spans are built together: for each member the display span and the ClickSpan
        // cover the same range, and start moves forward by the name length. For example, names of
        // lengths 3 and 2 give the ranges [0,3) and [3,5). The set must not change between
        // getAllSpanText and this loop, or the ranges would not line up with the names.
        SpannableStringBuilder ssb = new SpannableStringBuilder(
                getAllSpanText());
        int start = 0;
        for (SortModel model : sortModels)
        {
            // Exclusive-exclusive flags keep characters typed at either edge outside the span.
            ssb.setSpan(getClickSpan(model).getSpan(), start,
                    start + model.getMember_name().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(getClickSpan(model), start,
                    start + model.getMember_name().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += model.getMember_name().length();
        }
        // A trailing space follows the last name before the text is set.
        ssb.append(" ");
        this.setText(ssb);
        ssb.append(" ");
    }

    public void setFriends(HashSet<SortModel> list)
    {
        // Replaces the set without creating or dropping any ClickSpan and without redrawing.
        this.sortModels = list;
    }

    // 单选
    public void setItem(SortModel sortModel)
    {
        // A selected member gains a set entry and a new span; a deselected one loses both.
        // setChips then overwrites the plain setText below.
        if (sortModel.getIsSelected())
        {
            sortModels.add(sortModel);
            ClickSpan clickSpan = new ClickSpan(sortModel, mContext, this);
            friendsClickSpans.add(clickSpan);
        }
        else
        {
            removeFriend(sortModel);
        }
        setText(getAllSpanText());
        setChips();
    }

    // 多选
    public void setItems(HashSet<SortModel> list)
    {
        // Spans are rebuilt from scratch and the given set becomes this editor's set, so the
        // caller sees the result. The loop walks a copy because removeFriend deletes from the set
        // being walked, which would otherwise throw ConcurrentModificationException.
        friendsClickSpans.clear();
        this.sortModels = list;
        for (SortModel sortModel : new ArrayList<SortModel>(sortModels))
        {
            if (sortModel.getIsSelected())
            {
                this.sortModels.add(sortModel);
                ClickSpan clickSpan = new ClickSpan(sortModel, mContext, this);
                friendsClickSpans.add(clickSpan);
            }
            else
            {
                removeFriend(sortModel);
            }
        }
        setText(getAllSpanText());
        setChips();
    }

}
