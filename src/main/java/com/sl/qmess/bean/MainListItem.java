/*
 * Holds one conversation entry of the main list: an id, a direction flag, contact name and number,
 * a time string and message content, all set once by the constructor and only read afterwards,
 * plus a list position that stays 0 until setIndex is called.
 */
package com.sl.qmess.bean;

/**
 * 主列表的一个Item项（对话）
 *
 */
public class MainListItem {
	
	/*
	 * id
	 */
	private int id;
	/*
	 * 在列表中的位置
	 */
	private int index ;
	/*
	 * 0 - 发送  1 - 收到 (int)
	 */
	private int reciveOrSend;			
	/*
	 * 联系人的名称
	 */
	private String contactName;			
	/*
	 * 联系人的电话号码
	 */
	private String contactPhoneNo ;
	/*
	 * 消息的时间（String）
	 */
	private String time;					
	/*
	 * 消息的内容（String）
	 */
	private String content;				
	 
	/*
	 * 创建一个Item项
	 */
	public MainListItem(final int _id, final String _contactName, final String phoneNo, final int _reciveOrSend, final String _time, final String _content)
	{
		id=_id;
		reciveOrSend = _reciveOrSend;
		contactName = _contactName;
		contactPhoneNo = phoneNo;
		time = _time;
		content = _content;
	}
	
	/* 
	 * 查询id
	 */
	public int getID()
	{
		return id;
	}
	/*
	 * 查询是否为收到的信息
	 */
	public boolean isRecive()
	{
		// Only the value 1 counts as received; 0 and any other value read as sent.
		return reciveOrSend == 1;
	}
	/*
	 * 查询联系人名字
	 */
	public String getContactName()
	{
		return contactName;
	}
	/*
	 * 查询联系人号码
	 */
	public String getContactPhoneNo()
	{
		return contactPhoneNo;
	}
	/*
	 * 查询当前Item的时间
	 */
	public String getTime()
	{
		return time;
	}
	
	/*
	 * 查询当前Item项的内容
	 */
	public String getContent()
	{
		return content;
	}
	public void setIndex(int index)
	{
		this.index=index;
	}
	public int getIndex()
	{
		return index;
	}
}
