/*
 * Holds one message record as plain fields with getters and setters and no logic. Identifiers and
 * the send time are kept as strings, while type, status and app id are ints.
 */
package cn.com.pelrovio.projectk.act.main;

public class Newsbean
{
	/**
	 * The fields are package-private, so code in this package can read and set them without the
	 * accessors.
	 */
	int type_id;
	int status;
	String content;
	int app_id;
	String member_id;
	String company_id;
	String message_id;
	String send_time;

	public int getApp_id()
	{
		return app_id;
	}

	public String getCompany_id()
	{
		return company_id;
	}

	public String getContent()
	{
		return content;
	}

	public String getMember_id()
	{
		return member_id;
	}

	public String getMessage_id()
	{
		return message_id;
	}

	public String getSend_time()
	{
		return send_time;
	}

	public int getStatus()
	{
		return status;
	}

	public int getType_id()
	{
		return type_id;
	}

	public void setApp_id(int app_id)
	{
		this.app_id = app_id;
	}

	public void setCompany_id(String company_id)
	{
		this.company_id = company_id;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setMember_id(String member_id)
	{
		this.member_id = member_id;
	}

	public void setMessage_id(String message_id)
	{
		this.message_id = message_id;
	}

	public void setSend_time(String send_time)
	{
		this.send_time = send_time;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setType_id(int type_id)
	{
		this.type_id = type_id;
	}

}
