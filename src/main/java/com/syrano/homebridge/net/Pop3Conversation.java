/*
 * Probes a POP3 server over TLS. It connects through DummySSLSocketFactory, reads the greeting,
 * sends NOOP and then QUIT, and checks that each reply begins with +OK. When a step fails, it
 * stores a message in the inherited problem field, logs it, closes the socket and returns. Callers
 * therefore read isSuccess or getProblem after doConversation finishes. soTimeout bounds both the
 * connect and each read.
 */
package com.syrano.homebridge.net;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.syrano.homebridge.util.LogUtil;
import com.syrano.homebridge.util.ProblemDescription;
import com.syrano.homebridge.util.StringUtil;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pop3Conversation extends AbstractConversation {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Pop3Conversation.class);

	private final String CLIENT_NOOP = "NOOP";

	private final String CLIENT_QUIT = "QUIT";

	private final String SERVER_CODE_OK = "+OK";

	private String host;

	private int port;
	
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout for every reply.
	 */
	private int soTimeout;

	public Pop3Conversation(String host, int port, int soTimeout) {
		this.host = host;
		this.port = port;
		this.soTimeout = soTimeout;
	}
	
	@Override
	public void doConversation() {
		SSLSocket socket;
		try {
			// Connect errors store the literal "Connection failed". No socket exists yet, so there
			// is nothing to close.
			socket = (SSLSocket) DummySSLSocketFactory.getDefault().createSocket(host, port, soTimeout);
		} catch (UnknownHostException uhe) {
			problem = "Connection failed";
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+uhe.getMessage());
			ThrowableExtension.printStackTrace(uhe);
			return;
		} catch (IOException ioe) {
			problem = "Connection failed";
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			ThrowableExtension.printStackTrace(ioe);
			return;
		}
		
		ConversationSocket conversationSocket;
		try {
			conversationSocket = new ConversationSocket(socket, soTimeout);
		} catch (IOException ioe) {
			problem = ProblemDescription.connectionFailed();
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", ioe);
			// The raw socket is closed directly because no ConversationSocket wraps it yet.
			try {
				socket.close();
			} catch (IOException closeIoe) {
				LogUtil.logException("SyranoMobile", closeIoe);
			}
			return;
		}
		
		String response;
		try {
			response = conversationSocket.getResponse();
			LogUtil.logResponse("SyranoMobile", response);
		} catch (IOException ioe) {
			problem = ProblemDescription.helloResponseFailed();
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", ioe);
			closeQuietly(conversationSocket);
			return;
		}
		
		// Any greeting that does not start with +OK, for example "-ERR busy", fails this check and
		// ends the conversation.
		if(StringUtil.emptyString(response) || !response.startsWith(SERVER_CODE_OK)) {
			problem = ProblemDescription.unexpectedHelloMessage(response);
			LOGGER.error("Pop3Conversation: {}", problem);
			LogUtil.logException("SyranoMobile", problem);
			closeQuietly(conversationSocket);
			return;
		}
		
		try {
			LogUtil.logRequest("SyranoMobile", CLIENT_NOOP);
			// In POP3, NOOP changes no server state, so it only confirms that the session answers
			// commands after the greeting.
			conversationSocket.sendWithNewLine(CLIENT_NOOP);
		} catch (IOException ioe) {
			problem = ProblemDescription.requestFailed(CLIENT_NOOP);
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", ioe);
			closeQuietly(conversationSocket);
			return;
		}
		
		try {
			response = conversationSocket.getResponse();
			LogUtil.logResponse("SyranoMobile", response);
		} catch (IOException ioe) {
			problem = ProblemDescription.responseFailed(CLIENT_NOOP);
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", ioe);
			closeQuietly(conversationSocket);
			return;
		}

		if(StringUtil.emptyString(response) || !response.startsWith(SERVER_CODE_OK)) {
			problem = ProblemDescription.unexpectedResponse(CLIENT_NOOP, response);
			LOGGER.error("Pop3Conversation: {}", problem);
			LogUtil.logException("SyranoMobile", problem);
			closeQuietly(conversationSocket);
			return;
		}
		
		try {
			LogUtil.logRequest("SyranoMobile", CLIENT_QUIT);
			// QUIT ends the POP3 session before the socket is closed.
			conversationSocket.sendWithNewLine(CLIENT_QUIT);
		} catch (IOException ioe) {
			problem = ProblemDescription.requestFailed(CLIENT_QUIT);
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", problem);
			closeQuietly(conversationSocket);
			return;
		}
		
		try {
			response = conversationSocket.getResponse();
			LogUtil.logResponse("SyranoMobile", response);
		} catch (IOException ioe) {
			problem = ProblemDescription.responseFailed(CLIENT_QUIT);
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", problem);
			closeQuietly(conversationSocket);
			return;
		}
		
		if(StringUtil.emptyString(response) || !response.startsWith(SERVER_CODE_OK)) {
			problem = ProblemDescription.unexpectedResponse(CLIENT_QUIT, response);
			LOGGER.error("Pop3Conversation: {}", problem);
			LogUtil.logException("SyranoMobile", problem);
			closeQuietly(conversationSocket);
			return;
		}
		
		// Reaching this point means all three replies began with +OK. A failure to close is only
		// logged and leaves problem null, so isSuccess still reports true.
		try {
			conversationSocket.close();
		} catch (IOException ioe) {
			LOGGER.error("Pop3Conversation: {}", "Exception occurred: "+ioe.getMessage());
			LogUtil.logException("SyranoMobile", ioe);
			return;
		}
	}

	/**
	 * Used on every error path once the ConversationSocket exists. A close error is logged and
	 * swallowed, so the stored problem stays the reported cause.
	 */
	private void closeQuietly(ConversationSocket conversationSocket) {
		try {
			conversationSocket.close();
		} catch (IOException ioe) {
			LogUtil.logException("SyranoMobile", ioe);
		}
	}
}
