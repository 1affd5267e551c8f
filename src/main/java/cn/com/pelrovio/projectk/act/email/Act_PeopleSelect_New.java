/*
 * Lets the user type an email address and stores it through DbUtil together with the "emailType"
 * string the screen was started with; the screen closes at once when that extra is missing. It
 * reuses the to-do list layout. The add button saves the typed text when Basic_Util accepts it as
 * an email address. The list is set up through a DragSortController that allows fling-to-remove
 * but not reordering.
 */
package cn.com.pelrovio.projectk.act.email;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.R;
import cn.com.pelrovio.projectk.act.todo.DragSortController;
import cn.com.pelrovio.projectk.act.todo.DragSortListView;
import cn.com.pelrovio.projectk.util.Basic_Util;
import cn.com.pelrovio.projectk.util.DbUtil;

import com.androidquery.AQuery;
import com.lidroid.xutils.exception.DbException;

public class Act_PeopleSelect_New extends BaseActivity {

    DragSortListView mListView;
    Adp_PeopleSelect mAdapter;
    DragSortController mController;
    AQuery mAq;
    EditText mEdt_new;
    String emailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.todo_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.wei_email_select_people);
        mAq = new AQuery(getActivity());
        // Required: initView and initListener run only when this is non-null.
        emailType = getIntent().getStringExtra("emailType");
        if (emailType == null) {
            Log.e("=====缺少邮件类型===", "字段-------------emailType");
            finish();
        } else {
            initView();
            initListener();
        }

    }

    private void initListener() {
        mAq.id(R.id.todo_add).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String e_address = mEdt_new.getText().toString();
                // Text that fails the check is ignored without any message, and a database error
                // is only printed.
                if (Basic_Util.getInstance().isEmail(e_address)) {
                    EmailAddress_Bean eBean = new EmailAddress_Bean();
                    eBean.setEmailAddress(e_address);
                    eBean.setEmailType(emailType);
                    try {
                        DbUtil.saveEmailAdress(getActivity(), eBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initView() {
        // The add button is made visible here.
        mAq.id(R.id.todo_add).visibility(View.VISIBLE);
        mEdt_new = (EditText) findViewById(R.id.todo_new);
        mListView = (DragSortListView) mAq.id(R.id.todo_list).getView();
        mController = buildController(mListView);
        // The controller is both the float-view manager and the touch listener, so it sees every
        // touch on the list.
        mListView.setFloatViewManager(mController);
        mListView.setOnTouchListener(mController);
    }

    /**
     * Flinging a row removes it; sorting is turned off, so rows cannot be moved by dragging.
     */
    public DragSortController buildController(DragSortListView dslv) {
        MyDSController controller = new MyDSController(dslv);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(false);
        return controller;
    }

    private class MyDSController extends DragSortController {
        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv) {
            super(dslv);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating copy is a fresh row view built by mAdapter for that position.
            return mAdapter.getView(position, null, mDslv);
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // The handle hit test runs but its result is dropped; every touch reports -1 as the
            // drag start position.
            super.dragHandleHitPosition(ev);
            return -1;
        }
    }

}
