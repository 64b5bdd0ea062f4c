/*
 * Creates licence files and the key files that depend on them. genLicence packs several 3DES keys
 * at given positions among random filler, XORs the result with a PIN and zips it to dir/id/id.lic;
 * readLicKey undoes those steps to extract one key. The build methods take such a licence key,
 * generate new RSA or symmetric keys, encrypt them with it and write them Base64-encoded as zipped
 * ".key" property files in the format FileFactoryImpl loads. Errors are logged, not thrown, except
 * in readLicKey.
 */
package com.ralvenor.secret.util;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.FileUtil;
import com.ralvenor.util.RandomUtil;
import com.ralvenor.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.SecretKey;

public class SecretUtil {

	/**
	 * Root folder; each licence and key file goes in a subfolder named after its id.
	 */
	private final String dir;
	private String version = "1.0.0";
	/**
	 * Total byte size of a written licence; every key position must fall inside it.
	 */
	private int length = 3096;

	public SecretUtil(final String dir) {
		this.dir = dir;
	}

	public SecretUtil(final String dir, String version, int length) {
		this.dir = dir;
		this.version = version;
		this.length = length;
	}

	/**
	 * Generates two RSA pairs, S and E; public halves are encrypted with the licence key at
	 * pubPos/pubLen and private halves with the key at privPos/privLen, then written to separate
	 * public and private files.
	 */
	public void buildRsaKey(String srcId, byte[] pinKey, int pubPos,
			int pubLen, int privPos, int privLen) {
		try {
			// 读取文件，取3des。
			Crypt pubDes = new ThreeDesCrypt(readLicKey(dir + "/" + srcId + "/" + srcId + ".lic", pubPos, pubLen,
					pinKey));
			Crypt privDes = new ThreeDesCrypt(readLicKey(dir + "/" + srcId + "/" + srcId + ".lic", privPos, privLen,
					pinKey));
			KeyPair keyS = KeyGen.genRSA(null, 2048);
			String pukS = new String(Base64.encode(pubDes
					.encrypt(keyS.getPublic().getEncoded())));
			String prkS = new String(Base64.encode(privDes.encrypt(keyS
					.getPrivate().getEncoded())));
			KeyPair keyE = KeyGen.genRSA(null, 2048);
			String pukE = new String(Base64.encode(pubDes
					.encrypt(keyE.getPublic().getEncoded())));
			String prkE = new String(Base64.encode(privDes.encrypt(keyE
					.getPrivate().getEncoded())));

			StringBuffer buf1 = new StringBuffer();
			buf1.append("id=").append(srcId).append("\r\n");
			buf1.append("type=").append("public").append("\r\n");
			buf1.append("PubKeyS=").append(pukS).append("\r\n");
			buf1.append("PubKeyE=").append(pukE);
			byte[] data = buf1.toString().getBytes("UTF-8");
			FileUtil.write(dir + "/"+srcId+ "/PublicKey_" + srcId + ".key", ZipUtil.zip(data));
			StringBuffer buf2 = new StringBuffer();
			buf2.append("id=").append(srcId).append("\r\n");
			buf2.append("type=").append("private").append("\r\n");
			buf2.append("PriKeyS=").append(prkS).append("\r\n");
			buf2.append("PriKeyE=").append(prkE);
			byte[] data2 = buf2.toString().getBytes("UTF-8");
			FileUtil.write(dir +"/"+ srcId + "/PrivateKey_" + srcId + ".key", ZipUtil.zip(data2));
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
	}

	/**
	 * Like buildRsaKey but writes one pair to a single "pair" file, whose PubKey and PriKey
	 * entries FileFactoryImpl turns into one RSA crypt.
	 */
	public void buildSelfRsaKey(String srcId, byte[] pinKey, int pubPos,
			int pubLen, int privPos, int privLen) {
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("id=").append(srcId).append("\r\n");
			buf.append("type=").append("pair").append("\r\n");
			Crypt pubDes = new ThreeDesCrypt(readLicKey(dir + "/"+srcId+"/"+srcId+".lic",pubPos,pubLen, pinKey));
			Crypt privDes = new ThreeDesCrypt(readLicKey(dir + "/"+srcId+"/"+srcId+".lic",privPos,privLen, pinKey));
			KeyPair keyS = KeyGen.genRSA(null, 2048);
			String pukS = new String(Base64.encode(pubDes.encrypt(keyS
					.getPublic().getEncoded())));
			String prkS = new String(Base64.encode(privDes.encrypt(keyS
					.getPrivate().getEncoded())));
			
			buf.append("PubKey=").append(pukS).append("\r\n");
			buf.append("PriKey=").append(prkS);
			byte[] data = buf.toString().getBytes("UTF-8");
			FileUtil.write(dir + "/"+srcId + "/PairKey_" + srcId + ".key", ZipUtil.zip(data));
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
	}

	/**
	 * 
	 * @param keyid
	 * @param keyType
	 *            1:3DES,2:DES,3:AES
	 * @param pinKey
	 *            PIN密钥
	 * @param licPos
	 *            授权文件中密钥长度所在位置
	 * @param licLen
	 *            授权文件中密钥开始位置
	 */
	public void buildSelfKey(String keyid, int keyType, byte[] pinKey,
			int licPos, int licLen) {
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("id=").append(keyid).append("\r\n");
			buf.append("type=").append("pair").append("\r\n");
			// Every key type is encrypted with a 3DES key taken from the licence; a keyType other
			// than 1, 2 or 3 writes a file with only id and type.
			if (keyType == 1) {
				Crypt tirDes = new ThreeDesCrypt(readLicKey(dir
						+ "/"+keyid+"/"+keyid+".lic", licPos, licLen, pinKey));
				byte[] key3des = KeyGen.gen3Des(null).getEncoded();
				String key = new String(Base64.encode(tirDes.encrypt(key3des)));
				buf.append("TriDesKey=").append(key).append("\r\n");
			} else if (keyType == 2) {
				Crypt des = new ThreeDesCrypt(readLicKey(dir + "/"+keyid+"/"+keyid+".lic",licPos, licLen, pinKey));
				byte[] keydes = KeyGen.genDes(null).getEncoded();
				String key = new String(Base64.encode(des.encrypt(keydes)));
				buf.append("DesKey=").append(key).append("\r\n");
			} else if (keyType == 3) {
				Crypt des = new ThreeDesCrypt(readLicKey(dir + "/"+keyid+"/"+keyid+".lic",licPos, licLen, pinKey));
				byte[] keyaes = KeyGen.genAES(null).getEncoded();
				String key = new String(Base64.encode(des.encrypt(keyaes)));
				buf.append("AesKey=").append(key).append("\r\n");
			}
			byte[] data = buf.toString().getBytes("UTF-8");
			FileUtil.write(dir + "/"+keyid+"/PairKey_" + keyid + ".key", ZipUtil.zip(data));
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
	}

	/**
	 * 
	 * @param keyid
	 *            当前密钥ID
	 * @param baseLicence
	 *            基础密钥库（NULL为初始化）
	 * @param pinKey
	 *            PIN密钥
	 * @param keyInfo
	 *            密钥信息{pos,offset,pos,offset,pos......} 支持多个密钥写入
	 * @param index
	 *            从基础密钥库读取的密钥序号
	 * @return 授权文件路径
	 */
	public String genLicence(String keyid, String baseLicence, byte[] pinKey,
			int[] keyInfo, int index) {
		try {
			// keyInfo holds one {length-byte position, data offset} pair per key, so an odd length
			// is rejected.
			if (keyInfo.length % 2 != 0) {
				LogFactory.getLog().error(this,"密钥信息参数错误");
				return null;
			}
			List<byte[]> keyList = new ArrayList<byte[]>();
			for (int i = 0; i < keyInfo.length; i += 2) {
				//如果索引为当前特指索引，则写入基础密钥库中的密钥
				if (i == 2 * index && baseLicence != null) {
					keyList.add(readLicKey(baseLicence, keyInfo[i],
							keyInfo[i + 1], pinKey).getEncoded());
				} else {
					keyList.add(KeyGen.gen3Des(null).getEncoded());
				}
			}
			String path = dir + "/"+keyid+"/"+keyid+".lic";
			storeLic(path, pinKey, keyList, keyInfo);
			return path;
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return null;
	}

	/**
	 * pos is where the key's length byte sits and len is the offset where its bytes start, as
	 * storeLic writes them. Example: data[40]=24 with len 41 returns bytes 41 to 64; a key running
	 * past the data end throws S07, and other failures are wrapped as S07 too.
	 */
	public static SecretKey readLicKey(String path, int pos, int len,
			byte[] pinKey) throws SecretException {
		try {
			byte[] data = FileUtil.read(path);
			data = ZipUtil.unzip(data);
			if (pinKey != null) {
				data = xor(data, pinKey);
			}
			int keylen = data[pos];
			if ((keylen + len) > data.length) {
				throw new SecretException("S07", "invalid licence length!");
			}
			byte[] thrdes = new byte[keylen];
			System.arraycopy(data, len, thrdes, 0, keylen);
			return KeyUtil.readThreeDesKey(thrdes, null);
		} catch (SecretException e) {
			throw (e);
		} catch (Exception e) {
			throw new SecretException("S07", "READ TRI-DES FAIL", e);
		}
	}

	/**
	 * The PIN is repeated to the data length and XORed byte by byte, so applying it twice restores
	 * the input; storeLic masks and readLicKey unmasks this way.
	 */
	private static byte[] xor(byte[] bs, byte[] pKey) {
		byte[] key = ByteUtil.repeatFilling(pKey, bs.length);
		byte[] out = new byte[bs.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (bs[i] ^ key[i]);
		}
		return out;
	}

	private void storeLic(String out, byte[] pPass, List<byte[]> keyList,
			int[] pos) {
		try {
			// 写入版本信息
			byte[] versioninfo = this.version.getBytes();
			byte[] licence = new byte[this.length];
			licence[0] = (byte) versioninfo.length;
			System.arraycopy(versioninfo, 0, licence, 1, versioninfo.length);
			for (int i = versioninfo.length + 1; i < pos[0]; i++) {
				licence[i] = RandomUtil.nextByte();
			}
			// 写入密钥
			for (int i = 0; i < keyList.size(); i++) {
				byte[] key = keyList.get(i);
				int posNow = 2 * i;
				// A key must end before the next key's length position, or the licence end for the
				// last key; a 24-byte key at offset 41 fits when the next position is 80, since 65
				// ≤ 80.
				int posNext = posNow + 2 >= pos.length ? this.length: pos[posNow + 2];
				//判断剩余空间
				if ((pos[posNow + 1] + key.length) > posNext) {
					throw new IllegalArgumentException("key too long!");
				}
				licence[pos[posNow]] = (byte) key.length;
				System.arraycopy(key, 0, licence, pos[posNow+ 1],key.length);
				for (int j = pos[posNow+ 1] + key.length + 1; j < posNext; j++) {
					licence[j] = RandomUtil.nextByte();
				}
			}
			if (pPass != null) {
				licence = xor(licence, pPass);
			}
			FileUtil.write(out, ZipUtil.zip(licence));
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
	}

	/**
	 * An unreadable file is logged and an empty or partly filled Properties is returned, never
	 * null.
	 */
	public static Properties getProperties(File pFile) {
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(pFile));
		} catch (IOException e) {
			LogFactory.getLog().fatal(e);
		}
		return prop;
	}
}
