/*
 * Sends one MsgBody as a request and returns the parsed reply. Each call builds the outgoing
 * string with the send-side Crypt and Digest and a key drawn from SignInKeyFactory's pool. It then
 * opens a connection chosen by the address prefix, sends, reads the reply and parses it with the
 * receive-side Crypt and Digest. setEncoding must be called before sendMessage, since the encoding
 * is passed straight into the String and byte conversions.
 */
package com.ralvenor.connection.services.json;

import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.HttpClient;
import com.ralvenor.connection.client.HttpSSLClient;
import com.ralvenor.connection.client.SSocketClient;
import com.ralvenor.connection.services.json.impl.MessageBuilderImpl;
import com.ralvenor.connection.services.json.impl.MessageParserImpl;
import com.ralvenor.connection.services.json.impl.SignInKeyFactory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.util.ByteUtil;

import java.io.IOException;

public class MessageSender {
  
  private Crypt sCrypt;
  private Crypt rCrypt;
  private Digest sDigest;
  private Digest rDigest;
  private String encoding;

  public MessageSender() {
  }

  public void setEncrypt(Crypt vCrypt) {
    this.sCrypt = vCrypt;
  }

  public void setDecrypt(Crypt vCrypt) {
    this.rCrypt = vCrypt;
  }

  public void setSignDigest(Digest vDigest) {
    this.sDigest = vDigest;
  }

  public void setVerifyDigest(Digest vDigest) {
    this.rDigest = vDigest;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public MsgBody sendMessage(final String address, final MsgBody message) throws IOException,
      BaseException {
    SignInKeyFactory keyFactory = SignInKeyFactory.getKeyFactory(MessageSender.class);

    MessageBuilderImpl builder = new MessageBuilderImpl(sCrypt, sDigest);
    builder.setSignInKey(keyFactory.getKeyEncode());
    String s = builder.build(message,encoding);
    byte[] data = s.getBytes(encoding);
    SendAndReceiveImpl con;
    byte[] lenByte;
    String[] c = address.split("[|]", -1);

    if (address.startsWith("http://")) {
      con = new HttpClient(c[0],c[1]);
      lenByte = new byte[0];
    }else if(address.startsWith("https://")){
      con = new HttpSSLClient(c[0],c[1]);
      lenByte = new byte[0];
    } else if (address.startsWith("socket://")) {
      con = new SSocketClient(c[0].substring("socket://".length()), Integer.parseInt(c[1], 10),
          Integer.parseInt(c[2], 10));
      int packLen = Integer.parseInt(c[3], 10);
      con.setMaxDataSize(Integer.parseInt(c[4], 10));
      con.setPackLenLen(packLen);

      // Holds the payload length in decimal, left-padded with '0' to packLen bytes; for a 123-byte
      // payload and packLen 6 this is "000123".
      lenByte = ByteUtil.prevFilling((data.length) + "", "8859_1",
          (byte) '0', packLen);
    } else {
      throw new IOException("unknow connection type");
    }

    try {
      con.connect();
      // SSocketClient frames each send itself (packLenLen), so lenByte is not sent.
      con.send(data);
      byte[] rcv = con.getRcvData();
      MessageParser parser = new MessageParserImpl(rCrypt, rDigest);
      // Returns null when the reply's signature does not verify, because MessageParserImpl returns
      // null rather than throwing.
      return parser.parse(new String(rcv, encoding), encoding);
    } finally {
      // Runs on both success and failure, including a failed connect.
      con.disconnect();
    }
  }
  
}
