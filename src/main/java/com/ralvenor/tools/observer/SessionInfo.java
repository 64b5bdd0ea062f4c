/*
 * Holds a session's name and id and renders them as a "name=id" string. The id is fixed to
 * sessionIdLen bytes by ByteUtil.prevFilling, using fill byte '0' and the "8859_1" charset. The id
 * starts null, so setSessionId must run before hashCode or equals.
 */
package com.ralvenor.tools.observer;

import com.ralvenor.util.ByteUtil;

public class SessionInfo {
	// session 名称
	private final String sessionName;

	// session id 值
	private String sessionId;

	private final int sessionIdLen;

	public SessionInfo(String sessionName, int sessionIdLen) {
		this.sessionName = sessionName;
		this.sessionIdLen = sessionIdLen;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null name as "null". The filled bytes are decoded with the
		// platform default charset.
		return new StringBuilder(String.valueOf(this.sessionName)).append("=").append(
				new String(ByteUtil.prevFilling(this.sessionId, "8859_1", (byte) '0', this.sessionIdLen))).toString();
	}

	@Override
	public int hashCode() {
		return this.sessionName.hashCode() + this.sessionId.hashCode() * 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj.getClass() != this.getClass())
			return false;

		SessionInfo other = (SessionInfo) obj;

		if (!this.sessionName.equals(other.sessionName) || this.sessionIdLen != other.sessionIdLen
				|| !this.sessionId.equals(other.sessionId))
			return false;
		else
			return true;
	}
}
