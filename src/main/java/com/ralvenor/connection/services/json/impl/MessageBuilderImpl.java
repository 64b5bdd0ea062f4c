/*
 * Builds the outgoing wire string. The body is serialized with sorted keys and signed, the body
 * and hex signature go into one envelope, and the result is Base64-encoded JSON. When both a key
 * and a Crypt are set, the key is encrypted with the Crypt and the envelope with triple DES under
 * that key, so the receiver first recovers the key and then the envelope. Otherwise the envelope
 * travels as a plain nested object under msg.
 */
package com.ralvenor.connection.services.json.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvenor.connection.services.json.MessageBuilder;
import com.ralvenor.connection.services.json.MsgBody;
import com.ralvenor.exception.BaseException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;
import com.ralvenor.util.HexUtil;

import java.io.IOException;

public class MessageBuilderImpl implements MessageBuilder{

  private final Crypt  crypt;
  private final Digest degist;
  private byte[] keys;

  public MessageBuilderImpl(Crypt crypt,Digest degist){
    this.crypt = crypt;
    this.degist=degist;
  }

  public void setSignInKey(byte[] keys){
    this.keys=keys;
  }

  public String build(MsgBody body,String encoding) throws BaseException, IOException{
    // body
    String bodyStr = JSON.toJSONString(JSON.parse(body.toJSONString()), SerializerFeature.MapSortField);
    LogFactory.getLog().debug(this, "(build)body message=====" + bodyStr);
    //sign body
    String signature = HexUtil.byte2hex(this.degist.sign(bodyStr.getBytes(encoding)));
    //sign message 
    JSONObject withSignObject = new JSONObject();
    withSignObject.put(TARGET_BODY, body.toJSONObject());
    withSignObject.put(TARGET_SIGNATURE, signature);
    // encrypt body and sign
    JSONObject resultObject = new JSONObject(); 
    if(this.keys!=null && this.crypt!=null ){
      byte[] keybytes = this.crypt.encrypt(this.keys);
      //key
      String keyEncrypt=new String(Base64.encode(keybytes));
      LogFactory.getLog().debug(this, "(build)key=====" + keyEncrypt);
      
      String withSignStr = withSignObject.toJSONString();
      LogFactory.getLog().debug(this, "(build)sign message=====" + withSignStr);
      ThreeDesCrypt desCrypt = new ThreeDesCrypt();
      desCrypt.setDeskey(this.keys);
      byte[] msgbytes=desCrypt.encrypt(withSignStr.getBytes(encoding));
      //msg
      String messageEncrypt=new String(Base64.encode(msgbytes));
      resultObject.put(TARGET_KEY, keyEncrypt);
      resultObject.put(TARGET_MESSAGE, messageEncrypt);
    }else{
      resultObject.put(TARGET_MESSAGE, withSignObject);
    }
    String resultStr = resultObject.toJSONString();
    LogFactory.getLog().debug(this, "(build)result message=====" + resultStr);
    // The final JSON is Base64-encoded in the given encoding, which parse undoes first.
    return new String(Base64.encode(resultStr.getBytes(encoding)));
  }
}
