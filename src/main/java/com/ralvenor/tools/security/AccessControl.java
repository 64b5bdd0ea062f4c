package com.ralvenor.tools.security;

/**
 * 权限控制接口,根据访问控制列表校验对资源的访问权限
 * 
 * 开发人员可以自行实现权限模型
 * 
 */
public interface AccessControl {
	
	/**
	 * 校验权限
	 * 
	 * @param resource 希望访问的资源
	 * @param permission 希望访问的权限类型
	 * @return 返回boolean,true类型表示有此种权限,反之false表示没有权限
	 */
	public boolean checkAccess(String resource,int permission);

}
