/*
 * Wraps a fastjson JSONObject as a message body. It reads and writes string values through
 * JSONUtil and converts to and from Java beans through DataFormatUtil.
 */
package com.ralvenor.connection.services.json;

import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;
import com.ralvenor.exception.BaseException;
import com.ralvenor.util.DataFormatUtil;
import com.ralvenor.util.JSONUtil;

public class MsgBody implements JSONAware {

  private JSONObject json = new JSONObject();

  public MsgBody() {
  }

  public MsgBody(JSONObject json) {
    this.json=json;
  }

  /**
   * Casts the stored value, so a non-string value fails with ClassCastException.
   */
  public String getString(String name){
    return (String)JSONUtil.getValue(json,name);
  }

  public void putString(String name,String value){
    JSONUtil.setValue(json, name, value);
  }

  public String toJSONString(){
    return json.toJSONString();
  }

  /**
   * Returns the wrapped object itself, so changes made through it alter this body.
   */
  public JSONObject toJSONObject(){
    return json;
  }

  public void encapeToJavaBean(Object bean) throws BaseException{
    DataFormatUtil.json2Bean(bean, toJSONObject());
  }

  public static MsgBody fromJavaBean(Object bean) throws BaseException{
    return new MsgBody(DataFormatUtil.bean2Json(bean));
  }

}
