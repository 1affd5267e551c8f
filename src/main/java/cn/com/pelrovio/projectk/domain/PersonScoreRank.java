/*
 * Holds a ranked list of Rank entries together with the current member's own score and ranking,
 * all as strings except member_id. Rank is a non-static inner class, so each instance is tied to
 * an enclosing PersonScoreRank and cannot be created without one.
 */
package cn.com.pelrovio.projectk.domain;

import java.util.List;

public class PersonScoreRank {
	List<Rank> top;
	String myRankingScore;
	String myScore;
	
	public String getMyRankingScore() {
		return myRankingScore;
	}
	public String getMyScore() {
		return myScore;
	}
	public List<Rank> getTop() {
		return top;
	}
	public void setMyRankingScore(String myRankingScore) {
		this.myRankingScore = myRankingScore;
	}
	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}
	public void setTop(List<Rank> top) {
		this.top = top;
	}
	public class Rank{
		String avatar;
		/**
		 * A long here, while the member records elsewhere hold member_id as an int, so an id above
		 * 2,147,483,647 fits here but not there.
		 */
		long member_id;
		String member_name;
		String position;
		String score;
		public String getAvatar() {
			return avatar;
		}
		public long getMember_id() {
			return member_id;
		}
		public String getMember_name() {
			return member_name;
		}
		public String getPosition() {
			return position;
		}
		public String getScore() {
			return score;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setMember_id(long member_id) {
			this.member_id = member_id;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		public void setPosition(String position) {
			this.position = position;
		}
		public void setScore(String score) {
			this.score = score;
		}
		
	}
}
