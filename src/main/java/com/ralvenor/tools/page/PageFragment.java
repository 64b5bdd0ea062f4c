/*
 * Holds one page of a paged query and renders the form HTML for moving between pages. encape reads
 * the current page, page size, total count and every other request parameter from a request.
 * startTag writes these back as hidden inputs. endTag writes the page-size box, the counters, the
 * navigation controls and a goPage script that sets those hidden inputs and submits the form. The
 * output of startTag and endTag must sit in the same form, because goPage and the page box reach
 * the hidden fields by name through that form. The data list is filled separately through addData
 * and is not used by the HTML.
 */
package com.ralvenor.tools.page;

import com.ralvenor.common.resource.impl.KeyValueResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PageFragment<E> implements Pager<E> {
	
	/** 结果集总数量. */
	private int totleSize;
	
	/** 每页数量，由用户传入. */
	private int pageSize;

	/** 当前页的index值，由用户传入. */
	private int curId;
	
	/** 查询条件. */
	private KeyValueResource parameters = new KeyValueResource();

	/** 结果集. */
	private List<E> dataList = new ArrayList<E>();
	
	/**
	 * Chooses the control style in endTag: true gives anchor links, false (the default) gives
	 * buttons.
	 */
	private boolean isText = false;
	
	public PageFragment(){
	}
	
	public void setDisplayType(boolean isText){
		this.isText = isText;
	}
	
	/** 填充分页参数和查询条件. */
	@SuppressWarnings("unchecked")
	public void encape(HttpServletRequest request){
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()){
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			if(null==values) continue;
			// Each paging parameter sets its field from the first value only, parsed as base 10; a
			// non-numeric value throws NumberFormatException, and any fields parsed before it stay
			// set.
			if(PARAM_CUR_PAGE.equals(name))
				this.curId = Integer.parseInt(values[0],10);
			else if(PARAM_TOTLE_SIZE.equals(name))
				this.totleSize = Integer.parseInt(values[0],10);
			else if(PARAM_PAGE_SIZE.equals(name))
				this.pageSize = Integer.parseInt(values[0],10);
			else{
				// Every other parameter keeps all its values, so startTag can replay it as hidden
				// inputs and the query conditions survive the page change.
				parameters.addKV(name, values);
			}
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotleSize() {
		return totleSize;
	}

	public void setTotleSize(int totleSize) {
		this.totleSize = totleSize;
	}

	public int getCurId() {
		return curId;
	}

	public void setCurId(int curId) {
		this.curId = curId;
	}

	/**
	 * The range is 1-based and inclusive with getEndIndex: page 3 with size 10 gives 21 to 30, and
	 * with totleSize 25 getEndIndex caps the end at 25.
	 */
	public int getFromIndex() {
		return (curId - 1) * pageSize + 1;
	}

	public int getEndIndex() {
		return Math.min(curId * pageSize, totleSize);
	}

	public List<E> getDataList() {
		return dataList;
	}
	
	public Iterator<E> iterator(){
		return dataList.iterator();
	}
	
	/**
	 * A null or empty array adds nothing; otherwise the elements are appended in order through the
	 * list overload.
	 */
	public void addData(E[] dataArray){
		if(null==dataArray || dataArray.length< 1) return;
		addData(Arrays.asList(dataArray));
	}

	public void addData(List<E> list){
		this.dataList.addAll(list);
	}
	
	public void addData(E bean){
		dataList.add(bean);
	}
	
	public String[] getParameterValues(String name){
		return parameters.getStringArray(name);
	}
	
	public String getParameter(String name){
		return parameters.getString(name,null);
	}
	
	public void setParameter(String name,String[] value){
		if(value!=null)
			parameters.addKV(name, value);
	}

	/**查询条件表单标准html.*/
	public String startTag(){
		// The three paging fields come first, then one hidden input for each value of every stored
		// parameter, with each name and value HTML-escaped.
		StringBuffer buffer = new StringBuffer();
		buffer.append(toHiddenTag(PARAM_CUR_PAGE,curId));
		buffer.append(toHiddenTag(PARAM_PAGE_SIZE,pageSize));
		buffer.append(toHiddenTag(PARAM_TOTLE_SIZE,totleSize));
		for(String name: parameters.getKeyArray()){
			String values[] = parameters.getStringArray(name);
			for(String value:values)
				buffer.append(toHiddenTag(name,value));
		}
		return buffer.toString();
	}
	
	/**
	 * 页数列表等动作html.
	 * 每页10条 |共[132]页/[1318]条记录 | 首	页 | 上一页  | 下一页  | 末	页 | 第[1]页
	 * @param request 未使用
	 * @param actionUrl   跳转到该action,或者动作地址,一般为表单所在的jsp路径
	 * @param clazz 	页面显示用的样式(主要用于css部分)
	 */
	public String endTag(HttpServletRequest request,String actionUrl,String clazz){
		StringBuffer buffer = new StringBuffer();
		// Integer division rounding up, so pageSize must not be zero: totleSize 1318 and pageSize
		// 10 give 1317/10+1 = 132 pages; totleSize 0 gives -1/10+1 = 1 page.
		long pages = ((totleSize - 1) / pageSize + 1);
		buffer.append("<span>每页");
		// Changing the page-size box resubmits from page 1 with the new size, but only when the
		// text passes isInteger.
		buffer.append("<input type=\"text\" class=\"type_text\" style=\"width:20px;height:16px;text-align:right;\" maxlength=\"3\" value=\"")
			.append(pageSize)
			.append("\" onchange=\"javascript:if(this.value.isInteger()){goPage(this.form,'")
			.append(actionUrl)
			.append("',1,this.value,")
			.append(totleSize);
		buffer.append(");}\" />");
		buffer.append("条 |\r\n").append("共[<strong>").append(pages);
		buffer.append("</strong>]页/[<strong>").append(totleSize).append("</strong>]条记录 |\r\n");
		// With a single page, the first, previous, next and last controls are left out entirely.
		if(pages>1){
			// An anchor has no form property, so link mode goes to the span's second child node
			// (the page-size input right after the text 每页) and takes that input's form.
			String sFormName=isText?"this.parentNode.childNodes[1].form":"this.form";
			buffer.append(toActionTag(isText,"首  页",clazz,"goPage("+sFormName+",'"+actionUrl+"',1,"+pageSize+","+totleSize+")",curId==1));
			// Previous and next clamp at the ends and are disabled there: on page 1, previous
			// targets page 1; on the last page, next targets the last page.
			buffer.append(toActionTag(isText,"上一页",clazz,"goPage("+sFormName+",'"+actionUrl+"',"+(curId==1?1:curId-1)+","+pageSize+","+totleSize+")",curId==1));
			buffer.append(toActionTag(isText,"下一页",clazz,"goPage("+sFormName+",'"+actionUrl+"',"+(curId==pages?pages:curId+1)+","+pageSize+","+totleSize+")",curId==pages));
			buffer.append(toActionTag(isText,"末  页",clazz,"goPage("+sFormName+",'"+actionUrl+"',"+pages+","+pageSize+","+totleSize+")",curId==pages));
		}
		// The page box submits only an integer not above the page count; with 132 pages, entering
		// 140 does nothing. The size it sends is the form's pageSize hidden field from startTag.
		buffer.append("| 第<input type=\"text\" class=\"type_text\" style=\"width:30px;height:16px;text-align:right;\" value=\"")
		.append(curId)
		.append("\" onchange=\"javascript:if(this.value.isInteger() && parseInt(this.value,10)-")
		.append(pages)
		.append("<=0 ){goPage(this.form,'");
		buffer.append(actionUrl).append("',this.value,this.form.pageSize.value,").append(totleSize).append(");}\" />页\r\n");
		
    	buffer.append("\r\n\r\n");
    	buffer.append("<script type=\"text/javascript\">\r\n");
    	// goPage writes the target page, size and total into the hidden inputs named by the paging
    	// constants, points the form at url and submits it.
    	buffer.append("function goPage(fm,url,curId,pageSize, totleSize){\r\n");
    	buffer.append("    fm.").append(PARAM_CUR_PAGE).append(".value=curId;\r\n");
    	buffer.append("    fm.").append(PARAM_PAGE_SIZE).append(".value=pageSize;\r\n");
    	buffer.append("    fm.").append(PARAM_TOTLE_SIZE).append(".value=totleSize;\r\n");
    	buffer.append("    fm.action=url;\r\n");
    	buffer.append("    fm.submit();\r\n");
    	buffer.append("}\r\n");
    	buffer.append("String.prototype.isInteger = function(){\r\n");
    	// Compares parseInt with the trimmed text using loose equality, so "12" passes while "12a"
    	// fails, because 12 does not equal "12a".
    	buffer.append("    return parseInt(this, 10)== this.replace(/(^\\s*)|(\\s*$)/g, \"\");\r\n");
    	buffer.append("}\r\n");
    	buffer.append("</script>\r\n");
    	buffer.append("</span>");
        return buffer.toString();
    }
	
	private static String toHiddenTag(String attrName,String attrValue){
		// A null value becomes an empty attribute.
		return "<input type=\"hidden\" name=\"" + escapeHtml(attrName) + "\" value=\"" + (attrValue==null?"":escapeHtml(attrValue) )+ "\" />\r\n";
	}
	
	private static String toHiddenTag(String attrName,long attrValue){
		return toHiddenTag(attrName,String.valueOf(attrValue));
	}
	
	/** 转义html属性值中的特殊字符. */
	private static String escapeHtml(String text){
		// Escapes the five characters that could end or break a quoted attribute; null passes
		// through as null.
		if(text==null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(char c: text.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Link mode ends the onclick with return false, so the anchor does not follow its href; a null
	 * aClazz leaves out the class attribute, and disable adds disabled="true".
	 */
	private static String toActionTag(boolean isText,String aValue,String aClazz,String aClick,boolean disable){
		StringBuffer buffer = new StringBuffer();
		if(isText){
			buffer.append("<a href=\"javascript:void(0);\" onclick=\"javascript:");
			buffer.append(aClick).append(";return false;\" ");
			if(aClazz!=null)buffer.append(" class=\"").append(aClazz).append("\" ");
			if(disable)buffer.append(" disabled=\"true\" ");
			buffer.append(">").append(aValue).append("</a>\r\n");
		}else{
			buffer.append("<input type=\"button\" value=\"").append(aValue);
			buffer.append("\" onclick=\"").append(aClick).append("\" ");
			if(aClazz!=null)buffer.append(" class=\"").append(aClazz).append("\" ");
			if(disable)buffer.append(" disabled=\"true\" ");
			buffer.append(" />\r\n");
		}
		return buffer.toString();
	}
}
