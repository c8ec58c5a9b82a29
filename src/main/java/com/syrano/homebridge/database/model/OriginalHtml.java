package com.syrano.homebridge.database.model;

import com.j256.ormlite.c.d_2;
import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;

@a_2(a = "original_html")
public class OriginalHtml {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Keyed by emailId. Unlike the other models, there is no separate id field.
	 */
	@e(a = "email_id", e = false, f = true)
	private Long				emailId;

	@e(a = "html", b = d_2.STRING)
	private String				html;

	/**
	 * A new instance reads include as false until setInclude is called.
	 */
	@e(a = "include", b = d_2.BOOLEAN, c = "0")
	private boolean				include;

	public Long getEmailId() {
		return this.emailId;
	}

	public String getHtml() {
		return this.html;
	}

	public boolean isInclude() {
		return this.include;
	}

	public void setEmailId(final Long emailId) {
		this.emailId = emailId;
	}

	public void setHtml(final String html) {
		this.html = html;
	}

	public void setInclude(final boolean include) {
		this.include = include;
	}

}
