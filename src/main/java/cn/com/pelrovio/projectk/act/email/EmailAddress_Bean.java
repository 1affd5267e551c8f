/*
 * Data holder for one saved recipient address, tagged with an emailType string. Only the address
 * has a getter here, while id and type are settable or internal only.
 */
package cn.com.pelrovio.projectk.act.email;

/**
 * 用户手动输入并保存的收件人邮箱，按邮件类型（emailType）区分，由DbUtil.saveEmailAdress存入数据库。
 */
public class EmailAddress_Bean {
	/**
	 * Not assigned anywhere in this class.
	 */
	private int id;
	private String emailAddress;
	private String emailType;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setEmailType(String emailType) {
		this.emailType = emailType;
	}
}
