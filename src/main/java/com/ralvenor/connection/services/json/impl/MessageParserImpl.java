/*
 * Reads a string written by MessageBuilderImpl and returns its verified body. It Base64-decodes
 * the string and parses the outer JSON. If that JSON carries signInKey, the key is decrypted with
 * the Crypt and used as a triple DES key to decrypt msg; otherwise msg is the envelope itself. The
 * body is then re-serialized with sorted keys and checked against the hex signature by the Digest.
 * A bad signature yields null, not an exception.
 */
package com.ralvenor.connection.services.json.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvenor.connection.services.json.MessageParser;
import com.ralvenor.connection.services.json.MsgBody;
import com.ralvenor.exception.BaseException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;
import com.ralvenor.util.HexUtil;

import java.io.IOException;

public class MessageParserImpl implements MessageParser{

  private final Crypt  crypt;
  private final Digest degist;
  /**
   * Holds the key recovered from the latest encrypted message; an unencrypted message leaves the
   * earlier value in place.
   */
  private byte[] keys;

  public MessageParserImpl(Crypt crypt,Digest degist){
    this.crypt = crypt;
    this.degist=degist;
  }

  public MsgBody parse(String srcMsg,String encoding) throws BaseException,
  IOException{
    JSONObject srcObj;
    srcMsg=new String(Base64.decode(srcMsg.toCharArray()),encoding);
    srcObj = (JSONObject) JSON.parse(srcMsg, Feature.SafeMode);
    LogFactory.getLog().debug(this, "(encape)source message=====" + srcObj.toJSONString());
    String keyEncrypt = srcObj.getString(MessageParser.TARGET_KEY);
    JSONObject withSignObject;

    if(keyEncrypt==null){
      withSignObject=getJSONObject(srcObj, MessageParser.TARGET_MESSAGE);
    }else{
      if(this.crypt==null) throw new BaseException("S02","decrypt crypt is null!");
      String messageEncrypt = srcObj.getString(MessageParser.TARGET_MESSAGE);
      // The field Crypt is used here because the local crypt declared below does not exist yet;
      // from the next line on, crypt names the ThreeDesCrypt.
      keys=crypt.decrypt(Base64.decode(keyEncrypt.toCharArray()));
      
      ThreeDesCrypt crypt = new ThreeDesCrypt();
      crypt.setDeskey(this.keys);
      String withSignStr = new String(crypt.decrypt(Base64.decode(messageEncrypt.toCharArray())),encoding);
      withSignObject = (JSONObject) JSON.parse(withSignStr, Feature.SafeMode);
    }
    LogFactory.getLog().debug(this, "(encape)sign message=====" + withSignObject.toJSONString());
    MsgBody body= new MsgBody(getJSONObject(withSignObject, MessageParser.TARGET_BODY));
    String signature= withSignObject.getString(MessageParser.TARGET_SIGNATURE);
    // Sorting keys with MapSortField repeats the builder's ordering, so the same body yields the
    // same bytes to verify.
    String bodyMessage= JSON.toJSONString(body.toJSONObject(), SerializerFeature.MapSortField);
    if(degist.verify(bodyMessage.getBytes(encoding), HexUtil.hex2byte(signature))){
      LogFactory.getLog().debug(this, "(encape)body message=====" + bodyMessage);
      return body;
    }else{
      LogFactory.getLog().error(this, "(encape)verify signature failed!");
    }
    // Callers get null on a failed signature and must check for it.
    return null;
  }

  /**
   * A part that arrives as a string holding JSON is parsed in safe mode too, as the message is.
   */
  private static JSONObject getJSONObject(JSONObject json, String key) {
    Object value = json.get(key);
    return value instanceof String ? (JSONObject) JSON.parse((String) value, Feature.SafeMode) : json.getJSONObject(key);
  }

  public byte[] getSignKey() {
    return this.keys;
  }
}
