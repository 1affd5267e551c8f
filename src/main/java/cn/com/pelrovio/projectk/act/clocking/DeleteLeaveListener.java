/*
 * Runs when the user confirms a dialog button, ignores which button was pressed, and asks the
 * owning fragment to delete the given apply by its action id.
 */
package cn.com.pelrovio.projectk.act.clocking;

import android.content.DialogInterface;

import cn.com.pelrovio.projectk.domain.ClockingApply;

class DeleteLeaveListener implements DialogInterface.OnClickListener {

    private final ClockingApply apply;
    final ExtraWorkFragment fragment;

    DeleteLeaveListener(ExtraWorkFragment fragment, ClockingApply apply) {
        this.fragment = fragment;
        this.apply = apply;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteLeave(apply.getAction_id());
    }

}
