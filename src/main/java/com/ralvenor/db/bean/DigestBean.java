/*
 * Keeps a hex MAC column that signs bytes chosen by the subclass through buildMacByteArray, using
 * a Digest supplied by init or setDigest. buildMAC signs those bytes and stores the hex result.
 * validate rebuilds the same bytes and verifies them against the stored MAC. encape accepts only
 * MAC; it skips null values and logs other names.
 */
package com.ralvenor.db.bean;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Digest;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.HexUtil;

import java.io.IOException;

public abstract class DigestBean<E extends DigestBean> implements BaseBean<E> {
	private String			mac;
	private Digest			vDigest;

	public void init(Factory factory) {
		setDigest(factory.getBean(Digest.class));
	}

	public void setDigest(Digest vDigest) {
		this.vDigest = vDigest;
	}

	protected Digest getDigest() {
		return vDigest;
	}

	public void encape(String fieldName, Object fieldValue) {
		if (fieldValue == null) {
			return;
		}
		if ("MAC".equalsIgnoreCase(fieldName)) {
			mac = ((String) fieldValue).trim();
		} else {
			LogFactory.getLog().fatal(this, "Unknow Column Name=[" + fieldName + "]");
		}
	}

	/**
	 * Must return identical bytes for identical field values, or a MAC built earlier will not
	 * verify later.
	 */
	protected abstract byte[] buildMacByteArray() throws IOException;

	/**
	 * Final so that every subclass signs the same way; IOException from the subclass is wrapped as
	 * SecretException with code S03.
	 */
	public final void buildMAC() throws SecretException {
		try {
			mac = HexUtil.byte2hex(vDigest.sign(buildMacByteArray()));
		} catch (IOException e) {
			throw new SecretException("S03", "BUILD SIGNATURE FILE", e);
		}
	}

	public String getMac() {
		return mac;
	}

	public boolean validate() {
		try {
			// A failure to decode the hex, build the bytes or verify is logged, and the method
			// returns false instead of throwing.
			byte[] mac = HexUtil.hex2byte(getMac());
			return vDigest.verify(buildMacByteArray(), mac);
		} catch (IOException e) {
			LogFactory.getLog().fatal(e);
		} catch (BaseException e) {
			LogFactory.getLog().fatal(e);
		}
		return false;
	}

	public abstract String toString();
}
