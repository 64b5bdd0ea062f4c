package com.ralvenor.tools.page;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This describes one page of data together with the markup that carries paging state through form
 * resubmission.
 */
public interface Pager <E> {
	/**
	 * These names are shared by request parsing and the generated hidden fields. Page numbers
	 * start at 1.
	 */
	public static final String PARAM_CUR_PAGE="curId";//跳转到第curId页,从1开始
	public static final String PARAM_TOTLE_SIZE="totleSize";//total size
	public static final String PARAM_PAGE_SIZE = "pageSize";//每个页数据的大小

	public int getPageSize();
	
	public int getTotleSize();
	
	public int getCurId();
	
	public int getFromIndex();
	
	public int getEndIndex();
	
	public List<E> getDataList();
	
	public Iterator<E> iterator();
	
	public String startTag();
	
	/**
	 * 添加到list后面.
	 * <p>
	 * 每页10条 |共[132]页/[1318]条记录 | 首	页 | 上一页  | 下一页  | 末	页 | 第[1]页
	 * @param actionUrl   表单提交时的的jsp页面或者action.
	 * @param clazz 	页面显示用的样式(主要用于css部分)
	 */
	public String endTag(HttpServletRequest request,String actionUrl,String clazz);
}
