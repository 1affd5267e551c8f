/*
 * Plain data holder for one vote: identity, organiser, time window, option limit, participant
 * count, over and can-vote flags, and its option list. Fields are package-private, so code in the
 * same package fills and reads them directly.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import java.util.List;

/**
 * 投票，由微聊的 vote_data 解析而来（见 Micro_VoteDetail.parseVoteDetail）
 */
public class Vote {
	/**
	 * 投票id
	 */
	String vote_id;
	/**
	 * 标题
	 */
	String subject;
	/**
	 * 描述
	 */
	String content;
	/**
	 * 发起人id
	 */
	String member_id;
	String company_id;
	/**
	 * 开始时间
	 */
	String starttime;
	/**
	 * 结束时间
	 */
	String endtime;
	String vote_type;
	/**
	 * 最多可选项数
	 */
	int option_type;
	/**
	 * 参与人数
	 */
	String vote_num;
	String result_see_type;
	/**
	 * 发起人
	 */
	String member_name;
	String end_date;
	/**
	 * 是否已结束
	 */
	boolean is_over;
	/**
	 * 当前用户能否投票
	 */
	boolean can_vote;
	/**
	 * 投票选项
	 */
	List<VoteOption> optionsList;
}
