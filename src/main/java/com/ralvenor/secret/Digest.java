/*
 * Interface for making and checking a check value over a message. sign may throw, while verify
 * reports every failure as false; RSACrypt implements it.
 */
package com.ralvenor.secret;

import com.ralvenor.exception.SecretException;

import java.io.Serializable;

/**
 * A signature or MAC over a message.
 */
public interface Digest extends Serializable {

	public byte[] sign(byte[] message) throws SecretException;

	/**
	 * False when the check value does not match or the check cannot be made.
	 */
	public boolean verify(byte[] message, byte[] chkValue);
}
