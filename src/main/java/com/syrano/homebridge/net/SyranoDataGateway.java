/*
 * Talks to the account gateway with one request per connection. Each public method formats a
 * single-line command such as "HOMEBRIDGE_LOGIN: NAME=..., PASSWORD=..." and passes it to
 * sendRequest. sendRequest opens a TLS socket to port 443, checks the host name, writes the line
 * and returns the first line of the reply as a raw string. Most methods that take a password pass
 * it through SyranoPasswordEncoder.encode before formatting. The public constants give reply
 * strings for callers to compare. Only FAILED_CONNECTION is produced locally, when the device has
 * no network or any I/O step fails.
 */
package com.syrano.homebridge.net;

import android.content.res.Resources;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.util.NetworkStateUtil;
import com.syrano.homebridge.util.SyranoPasswordEncoder;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyranoDataGateway {

	public static final String FAILED_EXISTS = "FAILED_EXISTS";
	public static final String FAILED_CONNECTION = "FAILED_CONNECTION";
	public static final String OK = "OK";
	public static final String FAILED_NOT_EXISTS = "FAILED_NOT_EXISTS";
	public static final String FAILED_EMAIL_EXISTS = "FAILED_EMAIL_EXISTS";
	public static final String FAILED_INVALID_INVITE = "FAILED_INVALID_INVITE";
	
	private static final Logger LOG = LoggerFactory.getLogger(SyranoDataGateway.class);
	private static final String TAG = "SyranoDataGateway";
	/**
	 * Each template is filled by String.format in the order of its %s slots. The command name
	 * before the colon is all that sendRequest logs.
	 */
	private static final String SEND_GET_INVITE_COUNT = "GET_INVITE_COUNT: NAME=%s, PASSWORD=%s";
	private static final String SEND_INVITE = "SEND_BULK_INVITE: FROM=%s, TO=%s";
	private static final String CHECK_ACCOUNT_REQUEST = "HOMEBRIDGE_UPDATE_DATA: NAME=%s, PASSWORD=%s";
	private static final String FIND_HOMEBRIDGE_REQUEST = "HOMEBRIDGE_FIND: NAME=%s";
	private static final String LOGIN_HOMEBRIDGE_REQUEST = "HOMEBRIDGE_LOGIN: NAME=%s, PASSWORD=%s, DEVICE_TYPE=android";
	private static final String REGISTER_HOMEBRIDGE_REQUEST = "HOMEBRIDGE_REGISTER: NAME=%s, FIRST_NAME=%s, LAST_NAME=%s, PASSWORD=%s, DOMAIN=false, EMAIL=%s, DEVICE_TYPE=android";
	private static final String UPDATE_EXTERNALIP_REQUEST = "HOMEBRIDGE_UPDATE_DATA: NAME=%s, PASSWORD=%s, IP=%s";
	private static final String ADD_TOKEN_REQUEST = "ADD_DEVICE_TOKEN: NAME=%s, PASSWORD=%s, TOKEN=%s, DEVICE_TYPE=android";
	private static final String REMOVE_TOKEN_REQUEST = "REMOVE_DEVICE_TOKEN: NAME=%s, PASSWORD=%s, TOKEN=%s, DEVICE_TYPE=android";
	private static final String GET_DOMAIN_REQUEST = "GET_DOMAIN_USER_INFO: EMAIL=%s";
	private static final String HOMEBRIDGE_UPDATE_ACCOUNT = "HOMEBRIDGE_UPDATE_ACCOUNT: NAME=%s, PASSWORD=%s, FIRST_NAME=%s, LAST_NAME=%s, EMAIL=%s";
	private static final String HOMEBRIDGE_CHANGE_PASSWORD = "HOMEBRIDGE_CHANGE_PASSWORD: NAME=%s, PASSWORD=%s, NEWPASSWORD=%s";
	private static final String HOMEBRIDGE_RESTORE_PASSWORD_VIA_NAME = "HOMEBRIDGE_FORGOT_PASSWORD: NAME=%s";
	private static final String HOMEBRIDGE_RESTORE_PASSWORD_VIA_EMAIL = "HOMEBRIDGE_FORGOT_PASSWORD: EMAIL=%s";
	
	public static String addDeviceToken(String userName, String password, String deviceToken) {
		return sendRequest(String.format(ADD_TOKEN_REQUEST, userName, SyranoPasswordEncoder.encode(password), deviceToken));
	}
	
	public static String changePassword(String userName, String oldPassword, String newPassword) {
		return sendRequest(String.format(HOMEBRIDGE_CHANGE_PASSWORD, userName, SyranoPasswordEncoder.encode(oldPassword), SyranoPasswordEncoder.encode(newPassword)));
	}
	
	public static String checkAccount(String name, String password) {
		return sendRequest(String.format(CHECK_ACCOUNT_REQUEST, name, SyranoPasswordEncoder.encode(password)));
	}

	public static String findUser(String email) {
		// Dots in the local part are dropped before the lookup, as done by replaceDotsUntilAt.
		return sendRequest(String.format(FIND_HOMEBRIDGE_REQUEST, replaceDotsUntilAt(email)));
	}
	
	public static String getProRecipientPublicKeys(String email) {
		return sendRequest(String.format(GET_DOMAIN_REQUEST, replaceDotsUntilAt(email)));
	}	

	public static String login(String name, String password) {
		return sendRequest(String.format(LOGIN_HOMEBRIDGE_REQUEST, name, SyranoPasswordEncoder.encode(password)));
	}

	public static String registerHomeBridge(Resources resources, String name, String firstName, String lastName,
			String password, String email, String invite) {
		String request = String.format(REGISTER_HOMEBRIDGE_REQUEST, name, firstName, lastName, SyranoPasswordEncoder.encode(password), email);
		// The invite is appended as an extra field only when it is non-empty, giving for example
		// ", INVITE=abc" after DEVICE_TYPE=android.
		if(invite != null && invite.length() > 0) {
			request = request.concat(", INVITE=").concat(invite);
		}
		return sendRequest(request);
	}

	public static String removeDeviceToken(String userName, String password, String deviceToken) {
		return sendRequest(String.format(REMOVE_TOKEN_REQUEST, userName, SyranoPasswordEncoder.encode(password), deviceToken));
	}
	
	private static String replaceDotsUntilAt(String email) {
		if(email.indexOf('@') == -1) {
			return email;
		}
		return email.substring(0, email.indexOf('@')).replace(".", "") + email.substring(email.indexOf('@'), email.length());
	}

	public static String restorePassword(String userNameOrEmail) {
		String REQUEST_TEMPLATE = null;
		Object[] ARGUMENTS = null;
		
		// Any '@' selects the email form, whose value is Base64 of the string's default-charset
		// bytes with no line breaks. A plain user name is sent as it is.
		if(userNameOrEmail.contains("@")) {
			REQUEST_TEMPLATE = HOMEBRIDGE_RESTORE_PASSWORD_VIA_EMAIL;
			ARGUMENTS = new Object[] { Base64.encodeToString(userNameOrEmail.getBytes(), Base64.NO_WRAP) };
		} else {
			REQUEST_TEMPLATE = HOMEBRIDGE_RESTORE_PASSWORD_VIA_NAME;
			ARGUMENTS = new Object[] { userNameOrEmail };
		}
		
		// The Object array is spread as String.format varargs and fills the template's single %s.
		return sendRequest(String.format(REQUEST_TEMPLATE, ARGUMENTS));
		
	}

	public static String sendGetInviteCount(String name, String password) {
		return sendRequest(String.format(SEND_GET_INVITE_COUNT, name, SyranoPasswordEncoder.encode(password)));
	}

	public static String sendInvite(String myEmail, String emailTo) {
		return sendRequest(String.format(SEND_INVITE, myEmail, emailTo));
	}
	
	private static String sendRequest(String request) {
		// Requests carry credentials, so only the command name is logged
		int commandEnd = request.indexOf(':');
		// A login request, for example, is logged as "HOMEBRIDGE_LOGIN". A request without ':' is
		// logged whole.
		LOG.info("REQUEST: "+(commandEnd == -1 ? request : request.substring(0, commandEnd)));
		NetworkStateUtil networkStateUtil = new NetworkStateUtil();
		// With no active network, this returns FAILED_CONNECTION without opening a socket.
		if (networkStateUtil.isNone(SyranoMobileApplication.getAppContext())) {
			return FAILED_CONNECTION;
		}
		
		Socket socket = null;
		try {
			String gatewayHost = "gateway.example";
			socket = SSLSocketFactory.getDefault().createSocket(gatewayHost, 443);
			((SSLSocket) socket).startHandshake();
			// startHandshake runs first so the session holds the peer certificate, which the
			// default HostnameVerifier then checks against the host name.
			// SSLPeerUnverifiedException is an IOException, so a mismatch ends in the catch below
			// and yields FAILED_CONNECTION.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(gatewayHost, ((SSLSocket) socket).getSession())) {
				socket.close();
				throw new SSLPeerUnverifiedException("Host name mismatch: " + gatewayHost);
			}
			// Reads time out after 15000 ms, which also lands in the IOException catch.
			ConversationSocket conversationSocket = new ConversationSocket(socket, 15000);
			conversationSocket.sendWithNewLine(request);
			// Only the first reply line is read, and null comes back if the server closes before
			// sending one.
			String reply = conversationSocket.getResponse();
			LOG.info("RESPONSE: "+reply);
			return reply;
		} catch (IOException e) {
			LOG.error("IOException: "+e.getMessage());
			ThrowableExtension.printStackTrace(e);
			return FAILED_CONNECTION;
		} finally {
			// Runs on success, on failure and after the early close on host-name mismatch. Closing
			// an already closed socket has no effect.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
	public static String updateAccount(String name, String password, String firstName, String lastName, String email) {
		return sendRequest(String.format(HOMEBRIDGE_UPDATE_ACCOUNT, name, SyranoPasswordEncoder.encode(password), firstName, lastName, email));
	}

	public static String updateExternalIp(String userName, String password, String ipAddress) {
		return sendRequest(String.format(UPDATE_EXTERNALIP_REQUEST, userName, password, ipAddress));
	}
}
