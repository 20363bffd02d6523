package com.nordevia.model;

//车款
 //Pid 车系Id
 //Name 车款名称
 //A_Store 车款备注
 //ImageURL 车款图片
public class CarBstInfo {
	/**
	 * Plain public fields, all null until assigned.
	 */
	public String Id;

	public String Pid;//车系Id

	public String Name;//车款名称

	public String A_Store;//车款备注

	public String ImageURL;//车款图片
}
