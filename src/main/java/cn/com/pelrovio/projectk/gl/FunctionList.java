/*
 * Builds a fixed list of Main_Function entries once, when the class is first loaded. Each entry
 * pairs an id string, a drawable and a string resource with their tag names, a fully qualified
 * class name in F_invokeTo, and an F_msnNum of "0". The list order comes from the add calls at the
 * end of the static block, not from the order in which entries are built. The list is a public
 * static mutable field shared by every caller, and clearMsg walks it to set every F_msnNum back to
 * "0".
 */
package cn.com.pelrovio.projectk.gl;

import cn.pelrovio.mobileoffice.act.R;
import cn.com.pelrovio.projectk.domain.Main_Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; all use goes through the static field and the static method.
 */
public class FunctionList {
	/**
	 * Public and non-final, so any code can add, remove or replace entries, and every later reader
	 * and clearMsg sees the change.
	 */
	public static List<Main_Function> fuctionlist;
	static {
		// Runs in the static initializer, so the list is built and filled before any code can
		// first read fuctionlist or call clearMsg.
		fuctionlist = new ArrayList<Main_Function>();
		
		// Ids are strings. The four entries 1000, 999, 998 and 997 sit apart from the small
		// numbers used by the rest, and every id here except 20 has a matching integer key in
		// GlobalVar.APPCOLORS and GlobalVar.APPNAMES.
		Main_Function notice = new Main_Function();
		notice.setF_id("1000");
		// F_imageId takes the generated resource int, and F_image_tag takes a separate plain
		// string set independently. The tag need not match the resource name: the calendar entry
		// pairs icon_richeng with "schedule".
		notice.setF_imageId(R.drawable.main_notice);
		notice.setF_image_tag("main_notice");
		// F_invokeTo holds a class name only as a string and is not checked against any class
		// here. Renaming or moving a target class leaves this value stale with no compile error.
		notice.setF_invokeTo("cn.com.pelrovio.projectk.act.notice.NoticeAct");
		// F_name likewise takes a string resource id, with F_name_tag set alongside it as a plain
		// string.
		notice.setF_name(R.string.main_center_notice);
		notice.setF_name_tag("main_center_notice");
		// Every entry starts at "0", the same value clearMsg writes back.
		notice.setF_msnNum("0");
		
		Main_Function message = new Main_Function();
		message.setF_id("999");
		message.setF_imageId(R.drawable.main_pmsg);
		message.setF_image_tag("main_pmsg");
		message.setF_invokeTo("cn.com.pelrovio.projectk.act.person.PersonMessageList");
		message.setF_name(R.string.person_message);
		message.setF_name_tag("person_message");
		message.setF_msnNum("0");
		
		Main_Function calendar = new Main_Function();
		// String.valueOf(998) yields "998", the same form as the literal id strings used by the
		// other entries.
		calendar.setF_id(String.valueOf(998));
		calendar.setF_imageId(R.drawable.icon_richeng);
		calendar.setF_image_tag("schedule");
		calendar.setF_invokeTo("cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity");
		calendar.setF_name(R.string.schedule);
		calendar.setF_name_tag("schedule");
		calendar.setF_msnNum("0");
		
		Main_Function contact = new Main_Function();
		contact.setF_id("997");
		contact.setF_imageId(R.drawable.main_linkbook);
		contact.setF_image_tag("main_linkbook");
		contact.setF_invokeTo("cn.com.pelrovio.projectk.act.contacts.ContactsAct");
		contact.setF_name(R.string.main_center_users);
		contact.setF_name_tag("main_center_users");
		contact.setF_msnNum("0");
		
		
		Main_Function study = new Main_Function();
		study.setF_id("2");
		study.setF_imageId(R.drawable.main_study);
		study.setF_image_tag("main_study");
		// This target lies outside the cn.com.pelrovio.projectk packages, and this is the only
		// entry given a download URL.
		study.setF_invokeTo("cn.com.bc.pk.sd.act.ActMain");
		study.setF_name(R.string.main_center_study);
		study.setF_name_tag("main_center_study");
		study.setF_msnNum("0");
		study.setDownloadUrl("http://www.officeapp.example/downloads/pak/app/study.apk");
		
		Main_Function clock = new Main_Function();
		clock.setF_id("3");
		clock.setF_imageId(R.drawable.main_clock);
		clock.setF_image_tag("main_clock");
		clock.setF_invokeTo("cn.com.pelrovio.projectk.act.clocking.ClockingAct");
		clock.setF_name(R.string.main_center_clock);
		clock.setF_name_tag("main_center_clock");
		clock.setF_msnNum("0");
		
		Main_Function document = new Main_Function();
		document.setF_id("4");
		document.setF_imageId(R.drawable.main_document);
		document.setF_image_tag("main_document");
		document.setF_invokeTo("cn.com.pelrovio.projectk.act.document_center.DcumentAct");
		document.setF_name(R.string.main_center_file);
		document.setF_name_tag("main_center_file");
		document.setF_msnNum("0");
		
		Main_Function weibo = new Main_Function();
		weibo.setF_id("5");
		weibo.setF_imageId(R.drawable.main_microblog);
		weibo.setF_image_tag("main_microblog");
		weibo.setF_invokeTo("cn.com.pelrovio.projectk.act.micro_chat.Micro_chatAct");
		weibo.setF_name(R.string.main_center_weibo);
		weibo.setF_name_tag("main_center_weibo");
		weibo.setF_msnNum("0");
		
		Main_Function email = new Main_Function();
		email.setF_id("6");
		email.setF_imageId(R.drawable.main_email);
		email.setF_image_tag("main_email");
		email.setF_invokeTo("cn.com.pelrovio.projectk.act.email.Act_EmailEntrance");
		email.setF_name(R.string.wei_email);
		email.setF_name_tag("wei_email");
		email.setF_msnNum("0");
		
		Main_Function write = new Main_Function();
		write.setF_id("7");
		write.setF_imageId(R.drawable.main_center_write_xml);
		write.setF_image_tag("main_center_write_xml");
		write.setF_invokeTo("cn.com.pelrovio.projectk.act.write");
		write.setF_name(R.string.main_center_write);
		write.setF_name_tag("main_center_write");
		write.setF_msnNum("0");
		
		Main_Function salarysheet = new Main_Function();
		salarysheet.setF_id("9");
		salarysheet.setF_imageId(R.drawable.main_salarysheet);
		salarysheet.setF_image_tag("main_salarysheet");
		salarysheet.setF_invokeTo("cn.com.pelrovio.projectk.act.notice.SalarysheetAct");
		salarysheet.setF_name(R.string.main_center_salarysheet);
		salarysheet.setF_name_tag("main_center_salarysheet");
		salarysheet.setF_msnNum("0");
		
		Main_Function dailyweekly = new Main_Function();
		dailyweekly.setF_id("10");
		dailyweekly.setF_imageId(R.drawable.main_dailyweekly);
		dailyweekly.setF_image_tag("main_dailyweekly");
		dailyweekly.setF_invokeTo("cn.com.pelrovio.projectk.act.dailyweekly.DayWeeklyAct");
		dailyweekly.setF_name(R.string.main_center_dayweekly);
		dailyweekly.setF_name_tag("main_center_dayweekly");
		dailyweekly.setF_msnNum("0");
		
		Main_Function approvalprocess = new Main_Function();
		approvalprocess.setF_id("11");
		approvalprocess.setF_imageId(R.drawable.main_approvalprocess);
		approvalprocess.setF_image_tag("main_approvalprocess");
		approvalprocess.setF_invokeTo("cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct");
		approvalprocess.setF_name(R.string.main_center_approvalprocess);
		approvalprocess.setF_name_tag("main_center_approvalprocess");
		approvalprocess.setF_msnNum("0");
		
		Main_Function daiban = new Main_Function();
		daiban.setF_id("15");
		daiban.setF_imageId(R.drawable.main_daiban);
		daiban.setF_image_tag("main_daiban");
		daiban.setF_invokeTo("cn.com.pelrovio.projectk.act.todo.ToDoListAct");
		daiban.setF_name(R.string.main_center_todo);
		daiban.setF_name_tag("main_center_todo");
		daiban.setF_msnNum("0");
		
		Main_Function task = new Main_Function();
		task.setF_id("13");
		task.setF_imageId(R.drawable.main_task);
		task.setF_image_tag("main_task");
		task.setF_invokeTo("cn.com.pelrovio.projectk.act.task.TaskAct");
		task.setF_name(R.string.task);
		task.setF_name_tag("task");
		task.setF_msnNum("0");
		
		Main_Function meet = new Main_Function();
		meet.setF_id(String.valueOf(14));
		meet.setF_imageId(R.drawable.icon_huiyi);
		meet.setF_image_tag("meeting");
		meet.setF_invokeTo("cn.com.pelrovio.projectk.act.meetingmanager.MainFragmentAct");
		meet.setF_name(R.string.meeting);
		meet.setF_name_tag("meeting");
		meet.setF_msnNum("0");
		
		Main_Function question = new Main_Function();
		question.setF_id("16");
		question.setF_imageId(R.drawable.main_daiban);
		question.setF_image_tag("main_daiban");
		question.setF_invokeTo("cn.com.pelrovio.projectk.act.question.QuestionMainAct");
		question.setF_name(R.string.main_center_question);
		question.setF_name_tag("main_center_question");
		question.setF_msnNum("0");

		Main_Function legwork = new Main_Function();
		legwork.setF_id("18");
		legwork.setF_imageId(R.drawable.icon_shoujidaka);
		legwork.setF_image_tag("legwork");
		legwork.setF_invokeTo("cn.com.pelrovio.projectk.act.legwork.LegWorkActivity");
		legwork.setF_name(R.string.legwork);
		legwork.setF_name_tag("legwork");
		legwork.setF_msnNum("0");
		
		Main_Function personelmanager = new Main_Function();
		personelmanager.setF_id("20");
		personelmanager.setF_imageId(R.drawable.main_personelmanager);
		personelmanager.setF_image_tag("legwork");
		personelmanager.setF_invokeTo("cn.com.pelrovio.projectk.act.person.personelmanager.PersonelListAct");
		personelmanager.setF_name(R.string.main_center_personelmanager);
		personelmanager.setF_name_tag("main_center_personelmanager");
		personelmanager.setF_msnNum("0");
		
		Main_Function pmanage = new Main_Function();
		pmanage.setF_id("21");
		pmanage.setF_imageId(R.drawable.main_project);
		pmanage.setF_image_tag("main_daiban");
		pmanage.setF_invokeTo("cn.com.pelrovio.projectk.act.projectmanager.MainAct");
		pmanage.setF_name(R.string.main_center_projectmanage);
		pmanage.setF_name_tag("main_center_projectmanage");
		pmanage.setF_msnNum("0");

		Main_Function assets = new Main_Function();
		assets.setF_id("22");
		assets.setF_imageId(R.drawable.icon_assets);
		assets.setF_image_tag("assets");
		assets.setF_invokeTo("cn.com.pelrovio.projectk.act.assets.AssetsActivity");
		assets.setF_name(R.string.assets);
		assets.setF_name_tag("assets");
		assets.setF_msnNum("0");
		
		Main_Function kaoqin = new Main_Function();
		kaoqin.setF_id("23");
		kaoqin.setF_imageId(R.drawable.icon_kaoqin);
		kaoqin.setF_image_tag("kaoqin");
		kaoqin.setF_invokeTo("cn.com.pelrovio.projectk.act.kaoqin.ClockingAct");
		kaoqin.setF_name(R.string.main_center_kaoqin);
		kaoqin.setF_msnNum("0");
		
		Main_Function meetingRoom= new Main_Function();
		meetingRoom.setF_id("21");
		meetingRoom.setF_imageId(R.drawable.icon_meetingroom);
		meetingRoom.setF_image_tag("meetingroom");
		meetingRoom.setF_invokeTo("cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomActivity");
		meetingRoom.setF_name(R.string.meeting_room);
		meetingRoom.setF_name_tag("meetingroom");
		meetingRoom.setF_msnNum("0");
		
		// The add calls, not the construction order above, set list positions. For example,
		// contact is built after message but sits at index 1, and kaoqin is built before
		// meetingRoom but ends last at index 21 of the 22 added entries.
		fuctionlist.add(notice);
		fuctionlist.add(contact);
		fuctionlist.add(message);
		fuctionlist.add(calendar);
		fuctionlist.add(weibo);
		fuctionlist.add(clock);
		fuctionlist.add(document);
		fuctionlist.add(email);
		fuctionlist.add(study);
		fuctionlist.add(salarysheet);
		fuctionlist.add(dailyweekly);
		fuctionlist.add(approvalprocess);
		fuctionlist.add(daiban);
		fuctionlist.add(task);
		fuctionlist.add(meet);
		fuctionlist.add(legwork);
		fuctionlist.add(question);
		fuctionlist.add(assets);//固定资产
		fuctionlist.add(personelmanager);
		fuctionlist.add(pmanage);
		fuctionlist.add(meetingRoom);
		fuctionlist.add(kaoqin);
		
	}

	/**
	 * Sets F_msnNum to "0" on each entry currently in the list, including any added after loading.
	 * It mutates the shared objects in place, so anyone holding one of these entries sees the
	 * reset.
	 */
	public static void clearMsg() {
		// Changing fuctionlist while this for-each loop runs makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (Main_Function main_Function : fuctionlist) {
			main_Function.setF_msnNum("0");
		}
	}

}
