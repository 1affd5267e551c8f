/*
 * Carries a ticket id and an active id as public fields, set once in the constructor and passed as
 * a single event object.
 */
package cn.com.pelrovio.projectk.act.legwork;

/**
 * 工单状态改变事件
 */
public class WorkOrderActiveChangeEvent {
	public int ticketId;
	public int activeId;

	public WorkOrderActiveChangeEvent(int ticketId, int activeId) {
		this.ticketId = ticketId;
		this.activeId = activeId;
	}
}
