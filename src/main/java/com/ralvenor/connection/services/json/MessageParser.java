/*
 * Reverses MessageBuilder: parse turns a received string back into a MsgBody, and getSignKey
 * exposes key bytes held by the parser. These field-name constants must stay equal to
 * MessageBuilder's.
 */
package com.ralvenor.connection.services.json;

import com.ralvenor.exception.BaseException;

import java.io.IOException;

public interface MessageParser {
  
  String TARGET_BODY = "body";
  String TARGET_SIGNATURE = "signature";
  String TARGET_KEY ="signInKey";
  String TARGET_MESSAGE = "msg";
  
  MsgBody parse(String message,String encoding) throws BaseException, IOException ;
  
  byte[] getSignKey();
}
