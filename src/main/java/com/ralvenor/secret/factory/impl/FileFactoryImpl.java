/*
 * Loads crypt and digest keys from every ".key" file in the directory that holds the given licence
 * path. Each file is unzipped and read as properties, and its type decides which keys are decoded
 * through the licence and registered under the file's id with addCrypt or addDigest. A bad file is
 * logged and skipped without stopping the others.
 */
package com.ralvenor.secret.factory.impl;

import com.ralvenor.common.impl.IDImpl;
import com.ralvenor.secret.crypt.DesCrypt;
import com.ralvenor.secret.crypt.RSACrypt;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.secret.factory.AbstractSecretFactory;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.FileUtil;
import com.ralvenor.util.StringUtils;
import com.ralvenor.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

import javax.crypto.SecretKey;

/**
 * 文件安全工厂。
 *
 */
public class FileFactoryImpl extends AbstractSecretFactory<IDImpl> {
	/**
	 * Set under the lock before loading starts, so later init calls return at once without waiting
	 * for the first to finish.
	 */
	private boolean initial = false;
	public void init(String path) {
		synchronized(this){
			if(initial) return; // 只初始化一次。
			else initial = true;
		}
		LogFactory.getLog().info("secret ["+path+"] init...");
		LicInfo licence = new LicInfo(path);
		File f = new File(path);
		// Only the licence file's directory is scanned, and only names ending in ".key" are
		// loaded, so the licence itself is skipped.
		File[] list = f.getParentFile().listFiles();
		for(int i = 0;list != null && i<list.length; i++){
			String name = list[i].getName();
			if(name.endsWith(".key")){
				LogFactory.getLog().debug("loading key file=[" + list[i].getPath() +"]");
				this.addSecurity(licence,list[i]);
			}
		}
	}

	private void addSecurity(LicInfo licence, File file) {
		String fileName = file.getName();
		try{
			byte[] props = ZipUtil.unzip(FileUtil.read(file));
			Properties property = new Properties();
			property.load(new ByteArrayInputStream(props));
			String id= property.getProperty("id",null);
			if(StringUtils.isEmpty(id)) {
				LogFactory.getLog().error(this, "id for RSACrypt not found!");
				return;
			}
			IDImpl idobj = new IDImpl(id);
			
			String type = property.getProperty("type");
			// A pair file holds one key set used only for encryption: a TriDesKey wins over a
			// DesKey, and with neither, the PubKey and PriKey entries form one RSA crypt.
			if("pair".equals(type)){
				String key = property.getProperty("TriDesKey");
				if(StringUtils.isNotEmpty(key)){
					SecretKey sk = licence.readTriDesKey(key,null);
					this.addCrypt(idobj, new ThreeDesCrypt(sk));
				} else {
					key = property.getProperty("DesKey");
					if(StringUtils.isNotEmpty(key)){
						SecretKey sk = licence.readDesKey(key,null);
						this.addCrypt(idobj, new DesCrypt(sk));
					} else {
						String PubKey = property.getProperty("PubKey");
						String PriKey = property.getProperty("PriKey");
						PublicKey pubK = licence.readPublicKey(PubKey,null);
						PrivateKey priK = licence.readPrivateKey(PriKey,null);
						this.addCrypt(idobj, new RSACrypt(null, priK, pubK));
					}
				}
			}
			else if("public".equals(type)){
				// The E keys serve encryption and the S keys serve digests, matching the PubKeyE
				// and PubKeyS entries that SecretUtil.buildRsaKey writes.
				PublicKey pubKE = licence.readPublicKey(property.getProperty("PubKeyE"),null);
				PublicKey pubKS = licence.readPublicKey(property.getProperty("PubKeyS"),null);
				this.addCrypt(idobj, new RSACrypt(null, null, pubKE));
				this.addDigest(idobj, new RSACrypt(null, null,  pubKS));
			} 
			else if("private".equals(type)){
				PrivateKey priKE = licence.readPrivateKey(property.getProperty("PriKeyE"),null);
				PrivateKey priKS = licence.readPrivateKey(property.getProperty("PriKeyS"),null);
				this.addCrypt(idobj, new RSACrypt(null, priKE, null));
				this.addDigest(idobj, new RSACrypt(null, priKS,  null));
			} else{
				LogFactory.getLog().error(this, "Invalid Key FileName ["+fileName+"]");
			}
				
			
			
		} catch( Exception e){
			LogFactory.getLog().fatal("Invalid Key File ["+fileName+"]",e);
		}
		
	}
}
