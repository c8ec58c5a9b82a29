// Stands in for the app's data gateway (gateway.example:443, net/SyranoDataGateway): one TLS line in, one line out, from its own account store.
package com.syrano.homebridge.host;

import com.syrano.homebridge.util.SyranoPasswordEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLServerSocketFactory;

public class Gateway {

    /** Domains of ordinary (non-pro) accounts, whose addresses are looked up by the user name. */
    static final List<String> LOCAL_DOMAINS = Arrays.asList("mail.example", "inbox.example");
    static final String FAILED_LOGIN = "FAILED: ERROR=Invalid name or password";

    public static class Account {
        public String name;
        /** As SyranoPasswordEncoder encoded it. */
        public String password;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        /** "false" for an ordinary account, the mail domain for a pro one. */
        public String domain = "false";
        public String deviceType = "android";
        public boolean hipaa;
        /** Base64 JSON, or the literal null. */
        public String data = "null";
        public String ip;
        public final Set<String> tokens = new HashSet<>();
    }

    /** Accounts by name: the user name without dots for ordinary accounts, the address for pro ones. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Invites sent, each {FROM, TO}. */
    public final List<String[]> invites = new ArrayList<>();

    private final ServerSocket server;

    Gateway(SSLServerSocketFactory factory) throws IOException {
        server = factory.createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "gateway.example");
        thread.setDaemon(true);
        thread.start();
    }

    /** An ordinary account, as REGISTER would store it. */
    public Account add(String name, String password, String firstName, String lastName) {
        Account account = new Account();
        account.name = key(name);
        account.password = SyranoPasswordEncoder.encode(password);
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.put(account.name, account);
        return account;
    }

    /** A pro account whose DATA points at the loopback POP3S and SMTPS servers, with its mailbox there. */
    public Account addPro(String email, String password, String firstName, String lastName, boolean hipaa) {
        Account account = add(email, password, firstName, lastName);
        account.email = email;
        account.domain = email.substring(email.indexOf('@') + 1);
        account.deviceType = "pro";
        account.hipaa = hipaa;
        String settings = String.format("{\"Settings\":{\"Incoming\":{\"Host\":\"127.0.0.1\",\"ExternalPort\":%d},"
                        + "\"Outgoing\":{\"Host\":\"127.0.0.1\",\"ExternalPort\":%d}}}",
                Host.mail.getPop3s().getServerSetup().getPort(), Host.mail.getSmtps().getServerSetup().getPort());
        account.data = Base64.getEncoder().encodeToString(settings.getBytes(StandardCharsets.UTF_8));
        Host.mail.setUser(email, email, password);
        return account;
    }

    synchronized void reset() {
        accounts.clear();
        invites.clear();
        add("demo", "demo", "Demo", "User");
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread thread = new Thread(() -> talk(socket), "gateway.example conversation");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket client = socket) {
            client.setSoTimeout(15000);
            String request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
            Writer writer = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(answer(request) + "\r\n");
            writer.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply line to one request line. */
    public synchronized String answer(String request) {
        if (request == null) {
            return "FAILED: ERROR=Empty request";
        }
        int colon = request.indexOf(':');
        String command = colon < 0 ? request : request.substring(0, colon);
        Map<String, String> params = new HashMap<>();
        for (String pair : request.substring(colon + 1).split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Account account = find(params.get("NAME"));
        boolean authorized = account != null && account.password.equals(params.get("PASSWORD"));
        switch (command) {
            case "HOMEBRIDGE_FIND":
                return account == null ? "FAILED_NOT_EXISTS" : ok("NAME", account.name, "FIRST_NAME", account.firstName,
                        "LAST_NAME", account.lastName, "EMAIL", account.email, "DOMAIN", account.domain,
                        "DEVICE_TYPE", account.deviceType, "HIPAA", account.hipaa, "DATA", account.data);
            case "HOMEBRIDGE_LOGIN":
                return !authorized ? FAILED_LOGIN
                        : ok("FIRST_NAME", account.firstName, "LAST_NAME", account.lastName, "EMAIL", account.email);
            case "HOMEBRIDGE_REGISTER":
                if (account != null) {
                    return "FAILED_EXISTS";
                }
                account = new Account();
                account.name = key(params.get("NAME"));
                account.password = params.get("PASSWORD");
                account.firstName = params.get("FIRST_NAME");
                account.lastName = params.get("LAST_NAME");
                account.email = params.get("EMAIL");
                account.domain = params.get("DOMAIN");
                account.deviceType = params.get("DEVICE_TYPE");
                accounts.put(account.name, account);
                return "OK";
            case "HOMEBRIDGE_FORGOT_PASSWORD":
                if (params.containsKey("EMAIL")) {
                    String email = new String(Base64.getDecoder().decode(params.get("EMAIL")), StandardCharsets.UTF_8);
                    for (Account byEmail : accounts.values()) {
                        account = email.equalsIgnoreCase(byEmail.email) ? byEmail : account;
                    }
                }
                return account == null ? "FAILED: ERROR=Account not found by email or name" : "OK";
            case "HOMEBRIDGE_UPDATE_ACCOUNT":
                if (!authorized) {
                    return FAILED_LOGIN;
                }
                account.firstName = params.get("FIRST_NAME");
                account.lastName = params.get("LAST_NAME");
                account.email = params.get("EMAIL");
                return "OK";
            case "HOMEBRIDGE_CHANGE_PASSWORD":
                if (!authorized) {
                    return FAILED_LOGIN;
                }
                account.password = params.get("NEWPASSWORD");
                return "OK";
            case "HOMEBRIDGE_UPDATE_DATA":
                if (!authorized) {
                    return FAILED_LOGIN;
                }
                account.ip = params.get("IP");
                return "OK";
            case "ADD_DEVICE_TOKEN":
            case "REMOVE_DEVICE_TOKEN":
                if (!authorized) {
                    return FAILED_LOGIN;
                }
                if (command.startsWith("ADD")) {
                    account.tokens.add(params.get("TOKEN"));
                } else {
                    account.tokens.remove(params.get("TOKEN"));
                }
                return "OK";
            case "SEND_BULK_INVITE":
                for (String to : params.get("TO").split(";")) {
                    invites.add(new String[]{params.get("FROM"), to.trim()});
                }
                return "OK";
            case "GET_INVITE_COUNT":
                if (!authorized) {
                    return FAILED_LOGIN;
                }
                int count = 0;
                for (String[] invite : invites) {
                    count += invite[0].equals(account.firstName + " " + account.lastName) ? 1 : 0;
                }
                return ok("COUNT", count);
            case "GET_DOMAIN_USER_INFO":
                String key = ShadowHomeBridgeManager.publishedKey(params.get("EMAIL"));
                return key == null ? "FAILED_NOT_EXISTS"
                        : ok("KEY", Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
            default:
                return "FAILED: ERROR=Unknown command " + command;
        }
    }

    /** An ordinary user@mail.example or user@inbox.example address finds the account by its user name. */
    private Account find(String name) {
        if (name == null) {
            return null;
        }
        Account account = accounts.get(key(name));
        int at = name.indexOf('@');
        if (account == null && at > 0 && LOCAL_DOMAINS.contains(name.substring(at + 1).toLowerCase())) {
            account = accounts.get(key(name.substring(0, at)));
        }
        return account;
    }

    /** Lower case, without dots before the @. */
    static String key(String name) {
        int at = name.indexOf('@');
        String user = at < 0 ? name : name.substring(0, at);
        return (user.replace(".", "") + (at < 0 ? "" : name.substring(at))).toLowerCase();
    }

    private static String ok(Object... pairs) {
        StringBuilder reply = new StringBuilder("OK:");
        for (int i = 0; i < pairs.length; i += 2) {
            reply.append(i == 0 ? " " : ", ").append(pairs[i]).append('=').append(pairs[i + 1]);
        }
        return reply.toString();
    }
}
