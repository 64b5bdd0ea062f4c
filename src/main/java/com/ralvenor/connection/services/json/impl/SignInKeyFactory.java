/*
 * Keeps a pool of random DES or triple DES keys that callers pick from at random. getKeyFactory
 * fetches the configured bean and calls init, which does its work only on its first call. That
 * work reads triDesKey, poolSize and updatePeriod, fills the pool and schedules a timer that
 * rebuilds the pool every period.
 */
package com.ralvenor.connection.services.json.impl;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.util.KeyGen;
import com.ralvenor.tools.asynchbeans.TimerManager;
import com.ralvenor.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SignInKeyFactory implements Configurable {

  private int size;
  private volatile List<byte[]> keyList;

  private boolean initial = false;
  private boolean triDesKey;

  /**
   * Flips the flag on its first call and returns false only then, so init runs its body once.
   */
  protected synchronized boolean isInitial(){
    if(initial){
      return true;
    }else{
      initial=true;
      return false;
    }
  }

  public synchronized void init(Factory factory) {
    if(isInitial()) return;
    this.triDesKey = factory.getBoolean("triDesKey");
    this.size = factory.getInteger("poolSize");
    buildKey();
    TimerManager timer =new TimerManager();
    long period = factory.getLong("updatePeriod");
    timer.schedule(new KeyUpdate(), period, period);
  }

  public byte[] getKeyEncode() {
    // Math.random is below 1, so idx lies in 0 to size-1; for example, size 4 and 0.99 give 3.
    int idx = (int)(Math.random()* size);
    LogFactory.getLog().debug(this, "idx=" + idx);
    return keyList.get(idx);
  }

  public boolean isTriDesKey() {
    return triDesKey;
  }

  private synchronized void buildKey() {
    try {
      LogFactory.getLog().debug(this, "buildKey start...");
      List<byte[]> keyList = new ArrayList<byte[]>(this.size);
      if(this.triDesKey){
        for(int i =0;i<size;i++){
          byte[] des = KeyGen.gen3DesEncoded(null);
          keyList.add(des);
        }
      }else{
        for(int i=0;i<size;i++){
          byte[] des = KeyGen.genDesEncoded(null);
          keyList.add(des);
        }
      }
      // The whole list is replaced through a volatile field, so readers see either the old pool or
      // the new one, never a partial one. If key generation fails, the previous pool stays.
      this.keyList = keyList;
    } catch (SecretException e2) {
      LogFactory.getLog().error(e2);
    }
  }

  private class KeyUpdate extends TimerTask {
    public void run() {
      buildKey();
    }
  }
  
  public static SignInKeyFactory getKeyFactory(Class vClass) {
    Factory factory=SystemConfigFactory.getSystemFactory(vClass);
    SignInKeyFactory keyFactory= (SignInKeyFactory) factory.getBean(SignInKeyFactory.class);
    keyFactory.init(factory);
    return keyFactory;
  }

}
