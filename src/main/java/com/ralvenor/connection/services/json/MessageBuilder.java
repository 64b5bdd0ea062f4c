/*
 * Turns a MsgBody into a wire string in a given character encoding. The TARGET constants are the
 * JSON field names of that envelope, and MessageParser declares the same names so both sides
 * agree.
 */
package com.ralvenor.connection.services.json;

import com.ralvenor.exception.BaseException;

import java.io.IOException;

public interface MessageBuilder {

  String TARGET_BODY      = "body";
  String TARGET_SIGNATURE = "signature";
  String TARGET_KEY       = "signInKey";
  String TARGET_MESSAGE   = "msg";

  /**
   * set key.
   * 
   * @param keys key of triple des.
   */
  void setSignInKey(byte[] keys);

  String build(MsgBody body,String encoding) throws BaseException, IOException ;
  
}
