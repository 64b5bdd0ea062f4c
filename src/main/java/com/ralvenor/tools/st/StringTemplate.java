/*
 * Fills a text template whose placeholders sit between pairs of "$". The constructor parses the
 * template once, recording each placeholder name in attrMap with the shared NULL element or a
 * default. setAttribute replaces entries for known names and reset restores NULL. toString rescans
 * the unchanged template, substituting, dropping or keeping each placeholder by the element found
 * for its name.
 */
package com.ralvenor.tools.st;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串模板
 * 
 * <p>
 * 模板属性以$name$的形式标记,可以用$name;null=默认值$的形式为属性指定默认值<br/>
 * 群组属性以$group.name$的形式标记,可以通过群组一次性设置
 */
public class StringTemplate {

    private final String template;

    /**
     * Its key set is fixed by init, which lets setAttribute reject names the template does not
     * contain.
     */
    private Map<String,Element> attrMap;

    public StringTemplate(String template){
        this.template = template;
        this.attrMap = new HashMap<String,Element>();
        init();
    }

    private void init(){
        int s,e;
        String str;
        String rest = template;
        String name;
        Element element;
        while( (s = rest.indexOf("$")) != -1 ){
            rest = rest.substring(s+1);
            e = rest.indexOf("$");
            if( e != -1 ){
                str = rest.substring(0,e);
                name = str;
                element = NULL;
                int p;
                // Only a "null=" part makes a default: "$title;null=none$" maps title to a default
                // "none", while "$title;x$" maps it to NULL.
                if( (p = str.indexOf(";")) != -1 ){
                    name = str.substring(0,p);
                    if( ( p = str.indexOf("null=") ) != -1 ){
                        element = new Element( str.substring(p+5), true );
                    }
                }
                attrMap.put(name, element);
                rest = rest.substring(e+1);
            }
        }
    }

    /**
     * 设置name/value属性
     * <p>
     * 此方法用于设置模板上的name属性
     * 
     * @param name 模板上的name属性
     * @param value 希望设置的值
     */
    public void setAttribute(String name, String value){
        if( value == null ) {
			throw new IllegalArgumentException("value is null!");
		}
        if( attrMap.containsKey(name) ){
            // Values set here are marked non-default, so non-final output substitutes them too.
            attrMap.put(name, new Element( value, false ));
        }else {
			throw new IllegalArgumentException("param ["+name+"] not found in template");
		}
    }

    /**
     * 设置群组属性
     * <p>
     * 此方法用于一次性设置一组name/value属性<br/>
     * 注意,此方法根据模板提前定义的属性进行匹配检查,因此事先应该知道要设置的属性是什么
     * 
     * @param name 群组属性名
     * @param attr 包含name/value属性集合
     */
    public void setAttribute(String name, Map<String,String> attr){
        if( attr == null ) {
			throw new IllegalArgumentException("value is null!");
		}
        for(String key:attr.keySet()){
            // Group "user" with key "id" targets "$user.id$"; entries stored before an unknown key
            // is met remain set after the exception.
            String relName = name+"."+key;
            if( attrMap.containsKey(relName) ){
                attrMap.put(relName, new Element( attr.get(key), false ));
            }else {
				throw new IllegalArgumentException("param ["+name+"] not found in template");
			}
        }
    }

    /**
     * 重置所有属性值,属性值将被设置为空值
     */
    public void reset(){
        for(String name:attrMap.keySet()){
            // Defaults from the template are replaced too, so after reset final output drops those
            // placeholders rather than showing the default.
            attrMap.put(name, NULL);
        }
    }

    /**
     * 转换成字符串输出
     * 
     * @param isEnd 是否是最终输出,为true时未设置的属性将被替换为空串,为false时只替换非默认值的属性
     * @return 返回模板输出
     */
    public String toString(boolean isEnd){
        int s = -1,e;
        String str;
        String result = template;
        String name;
        Element element;
        // Only the placeholder found at s is substituted, so a value holding "$" is never scanned,
        // and a second "$x$" receives x's value when the scan reaches it. The scan then goes on
        // after the inserted value, or after a placeholder left in place.
        while ( (s = result.indexOf("$",s+1)) != -1 ){
            e = result.indexOf("$",s+1);
            if( e != -1 ){
                str = result.substring(s+1,e);
                name = str;
                int p;
                if( (p = str.indexOf(";")) != -1 ){
                    name = str.substring(0,p);
                }
                element = attrMap.get(name);
                if( isEnd ){
                    // An unknown name gives null and is treated like NULL. s-- makes the next
                    // search start at s, where the text after the removed placeholder now begins.
                    if( element == null || element == NULL) {
						result = result.substring(0,s) + result.substring(e+1);
						s--;
					}else {
						result = result.substring(0,s) + element.toString() + result.substring(e+1);
						// s lands on the last inserted character: for "a$x$b" with x = "1", s
						// becomes 1 and the search resumes at index 2.
						s += element.toString().length() - 1;
					}
                }else {
                    if( element != null && element.isDefault() == false ) {
						result = result.substring(0,s) + element.toString() + result.substring(e+1);
						s += element.toString().length() - 1;
					}else {
						// Resumes after the kept placeholder's closing "$" so it is not paired
						// again.
						s = e;
					}
                }
            }
        }
        return result;
    }

    @Override
    public String toString(){
        return toString(true);
    }

    /**
     * 内部类,表示一个属性
     */
    private static class Element{
        //值
        private String value;
        //该属性是否是默认值
        private boolean isDefault;

        public Element(String value, boolean isDefault) {
            super();
            this.value = value;
            this.isDefault = isDefault;
        }
        //是否是默认值
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    //未设置值的空属性
    private final static Element NULL = new Element(null,true);
}
