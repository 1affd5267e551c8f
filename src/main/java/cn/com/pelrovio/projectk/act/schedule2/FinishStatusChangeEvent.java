/*
 * Immutable message that pairs an event id with its new finished flag. Both fields are final and
 * set once in the constructor.
 */
package cn.com.pelrovio.projectk.act.schedule2;

public class FinishStatusChangeEvent {
	
	public final int eventId;
	public final boolean finishStatus;
	
	public FinishStatusChangeEvent(int eventId,boolean finishStatus){
		this.eventId = eventId;
		this.finishStatus = finishStatus;
	}

}
