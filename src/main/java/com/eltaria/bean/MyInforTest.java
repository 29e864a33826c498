package com.eltaria.bean;

/**
 * 获取用户详细信息测试
 *
 */
public class MyInforTest {
	/**
	 * 员工名称
	 */
	public String EMPLOYEE_NAME;
	/**
	 * 部门名称
	 */
	public String DEPT_NAME;
	/**
	 * 所属网点
	 */
	public String OWNER_SITE;
	/**
	 * 员工类别
	 */
	public String EMPLOYEE_TYPE;
}
