/*
 * Maps approval type ids to the fully qualified activity class names that show them; a static
 * block fills the map when the class loads. Types 3 and 4 share an activity, and so do 5 and 6.
 * Any id outside 0 to 8 gets null from get.
 */
package cn.com.pelrovio.projectk.approvalprocess;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置审批类别与activity的对应关系
 *
 */
public class Process2Activity {
	public static Map<Integer,String> processMap=new HashMap<Integer, String>();

	static{
		initMapData();
	}
	
	static void initMapData(){
		processMap.put(0, "cn.com.pelrovio.projectk.approvalprocess.Finance_PersonelAct");
		processMap.put(1, "cn.com.pelrovio.projectk.approvalprocess.Finance_ProjAdvanceAct");
		processMap.put(2, "cn.com.pelrovio.projectk.approvalprocess.Finance_SupplierpaymentAct");
		processMap.put(3, "cn.com.pelrovio.projectk.approvalprocess.Finance_BusinesTripAct");
		processMap.put(4, "cn.com.pelrovio.projectk.approvalprocess.Finance_BusinesTripAct");
		processMap.put(5, "cn.com.pelrovio.projectk.approvalprocess.Finance_EntertainAct");
		processMap.put(6, "cn.com.pelrovio.projectk.approvalprocess.Finance_EntertainAct");
		processMap.put(8, "cn.com.pelrovio.projectk.approvalprocess.Finance_PropertyAct");
		processMap.put(7, "cn.com.pelrovio.projectk.approvalprocess.Finance_NormalAct");
	}
}
