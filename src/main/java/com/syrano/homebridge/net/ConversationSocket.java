/*
 * Wraps a connected socket in line-oriented text I/O. The constructor sets the read timeout and
 * builds a buffered reader and writer over the socket streams. Both send methods flush right after
 * writing, and getResponse blocks for one line.
 */
package com.syrano.homebridge.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ConversationSocket {
	
	public static final String NEW_LINE = "\r\n";
	
	private Socket socket;
	
	private BufferedReader bufferedreader;

	private BufferedWriter bufferedwriter;

	public ConversationSocket(Socket socket, int soTimeout) throws IOException {
		this.socket = socket;
		// Set before any read, so getResponse throws a SocketTimeoutException once soTimeout
		// milliseconds pass without data. A value of 0 waits forever.
		this.socket.setSoTimeout(soTimeout);
		InputStream socketInputStream = this.socket.getInputStream();
		InputStreamReader socketInputStreamReader = new InputStreamReader(socketInputStream);
		bufferedreader = new BufferedReader(socketInputStreamReader);
		OutputStream socketOutputStream = this.socket.getOutputStream();
		OutputStreamWriter socketOutputStreamWriter = new OutputStreamWriter(socketOutputStream);
		bufferedwriter = new BufferedWriter(socketOutputStreamWriter);
	}

	public void close() throws IOException {
		socket.close();
	}

	public String getResponse() throws IOException {
		// Returns null if the peer closes the stream before sending a line.
		return bufferedreader.readLine();
	}

	public void isClosed() {
		socket.isClosed();
	}

	public void send(String s) throws IOException {
		bufferedwriter.write(s);
		bufferedwriter.flush();
	}

	public void sendWithNewLine(String s) throws IOException {
		bufferedwriter.write((new StringBuilder()).append(s).append(NEW_LINE).toString());
		bufferedwriter.flush();
	}
}
