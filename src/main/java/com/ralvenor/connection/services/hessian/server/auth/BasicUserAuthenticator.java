/*
 * Decides whether an HTTP request may proceed. When both a user and a password were configured,
 * the Base64-decoded Authorization credentials must equal "user:password". Then, when allowed
 * addresses were configured, the caller's remote address must match one of them exactly. Either
 * check is skipped when its configuration is absent, so an unconfigured instance accepts
 * everything. setResourceFactory must run before auth.
 */
package com.ralvenor.connection.services.hessian.server.auth;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.SecretException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks the basic "Authorization" header against the configured user and
 * password, then restricts the client to the configured allowed IPs.
 */
public class BasicUserAuthenticator implements UserAuthenticator {
  
  private String userAndPass;
  private String[]  allowIp;

  public void setResourceFactory(Factory resourceFactory) {
    String user =resourceFactory.getString("user",null);
    String pass =resourceFactory.getString("password",null);
    if(user!=null && pass!=null){
      userAndPass=user+":"+pass;
    }
    allowIp = resourceFactory.getStringArray("allow.ip");
  }

  public boolean auth(HttpServletRequest request){
    try{
      if(userAndPass != null){
        String passwd=request.getHeader("Authorization");
        if(passwd==null){
          return false;
        }
        // Drops the first six characters, the length of a "Basic " scheme prefix, and compares the
        // decoded rest with "user:password" exactly, case included.
        passwd=new String(Base64.decode(passwd.substring(6).toCharArray()));
        if(!userAndPass.equals(passwd)){
          return false;
        }
      }
      if( allowIp != null){
        String clientIp=request.getRemoteAddr();
        for (String ip:allowIp) {
          if(clientIp.equals(ip))return true;
        }
        return false;
      }
      return true;
    }catch(SecretException e){
      LogFactory.getLog().fatal(e);
      return false;
    }
  }

}
