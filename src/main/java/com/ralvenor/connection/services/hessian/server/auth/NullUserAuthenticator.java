/*
 * Accepts every request and ignores any configuration, so using it as the UserAuthenticator turns
 * checking off.
 */
package com.ralvenor.connection.services.hessian.server.auth;

import com.ralvenor.common.resource.factory.Factory;

import javax.servlet.http.HttpServletRequest;

/**
 * Accepts every request.
 */
public class NullUserAuthenticator implements UserAuthenticator {

  public void setResourceFactory(Factory resourceFactory){}

  public boolean auth(HttpServletRequest req){
    return true;
  }

}
