// Stands in for the device's surroundings: starts the gateway, mail, feedback and update servers, the trusted CA and the contacts.
package com.syrano.homebridge.host;

import android.app.Application;
import android.provider.ContactsContract;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.syrano.homebridge.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host.start() (idempotent) starts the servers once per JVM and gives every new application (each
 * test) an empty world again: the gateway's accounts, the mailboxes, the key server and the native
 * server's files. The host names resolve through stubs/hosts.
 */
public final class Host {

    /** Host names the certificate is made for. */
    private static final String[] NAMES = {"gateway.example", "admin.vendor.example",
            "localfeedback.vendor.example", "update.mailapp.example"};
    private static final String KEEPER = "syrano-host";
    private static final char[] PASS = "changeit".toCharArray();

    public static GreenMail mail;
    /** The mail providers MailAccountCreator presets (imap.gmail.com:993, smtp.gmail.com:465, ...). */
    public static GreenMail provider;
    private static final ServerSetup[] PROVIDER = {new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
            new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)};
    public static Gateway gateway;
    /** POST https://admin.vendor.example:9002/collectFeedback (and localfeedback.vendor.example). */
    public static MockWebServer feedback;
    /** GET https://update.mailapp.example/ver_control/?device_type=android. */
    public static MockWebServer update;
    /** Whether the feedback server drops each connection unanswered. */
    public static volatile boolean feedbackDown;
    /** The version code the update server reports. */
    public static volatile int latestVersionCode = 1;

    private static Thread keeper;
    private static Application application;

    private Host() {
    }

    public static synchronized void start() {
        try {
            if (keeper == null || !keeper.isAlive()) {
                startServers();
            }
            if (RuntimeEnvironment.getApplication() != application) {
                application = RuntimeEnvironment.getApplication();
                reset();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Host stand-ins did not start", e);
        }
    }

    /** Folder of this JVM's host files: the TLS key store and the key server. */
    static File dir() throws Exception {
        String dir = System.getProperty(KEEPER);
        if (dir == null) {
            File created = Files.createTempDirectory(KEEPER).toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(created)));
            dir = created.getPath();
            System.setProperty(KEEPER, dir);
        }
        return new File(dir);
    }

    static File keyServer() throws Exception {
        return new File(dir(), "keyserver");
    }

    /** The run's CA, which is also the servers' certificate. */
    public static X509Certificate certificate() {
        try {
            return (X509Certificate) keyStore().getCertificate("host");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore keyStore() throws Exception {
        File file = new File(dir(), "host.p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "host", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=" + NAMES[0], "-ext", "SAN=dns:" + String.join(",dns:", NAMES), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASS)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASS);
        }
        return keyStore;
    }

    private static void startServers() throws Exception {
        // Servers started from another Robolectric sandbox hold the ports: stop them first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(thread.getName())) {
                thread.interrupt();
                thread.join();
            }
        }
        KeyStore keyStore = keyStore();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("host", keyStore.getCertificate("host"));
        // As on a device with the CA installed: the platform's default trust holds it (javax.net.ssl.trustStore),
        // the default TLS trusts it and host names are checked.
        File trustStore = new File(dir(), "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASS);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASS);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        mail = startMail(ServerSetup.createCopy(ServerSetupTest.ALL, setup -> setup.createCopy("127.0.0.1")));
        provider = startMail(PROVIDER);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultHostnameVerifier(Host::verify);
        Security.removeProvider(AndroidCAStore.PROVIDER);
        Security.addProvider(AndroidCAStore.provider());

        gateway = new Gateway(tls.getServerSocketFactory());
        feedback = https(tls, "127.0.0.1", 9002, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (feedbackDown) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                boolean ok = "POST".equals(request.getMethod()) && "/collectFeedback".equals(request.getPath());
                return new MockResponse().setResponseCode(ok ? 200 : 404);
            }
        });
        update = https(tls, "127.0.0.2", 443, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"android".equals(request.getRequestUrl().queryParameter("device_type"))) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"versionCode\":" + latestVersionCode + "}");
            }
        });
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                stopServers();
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
    }

    /** Robolectric puts Conscrypt first, as on a device; the JVM's own TLS (used by the servers here) must
     * set itself up without it, and GreenMail's TLS asks for cipher suites Conscrypt refuses. */
    static synchronized GreenMail startMail(ServerSetup... setups) throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            SSLContext jvm = SSLContext.getInstance("TLS", "SunJSSE");
            jvm.init(null, null, null);
            jvm.createSSLEngine();
            GreenMail greenMail = new GreenMail(setups);
            greenMail.start();
            return greenMail;
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    private static MockWebServer https(SSLContext tls, String address, int port, Dispatcher dispatcher) throws Exception {
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName(address), port);
        return server;
    }

    private static void stopServers() {
        gateway.close();
        mail.stop();
        provider.stop();
        try {
            feedback.shutdown();
            update.shutdown();
        } catch (Exception e) {
            // already down
        }
    }

    private static void reset() throws Exception {
        gateway.reset();
        mail.purgeEmailFromAllMailboxes();
        List<GreenMailUser> users = new ArrayList<>(mail.getUserManager().listUser());
        for (GreenMailUser user : users) {
            mail.getUserManager().deleteUser(user);
        }
        // Started anew: GreenMail cannot delete a user whose IMAP session the app left open.
        provider.stop();
        provider = startMail(PROVIDER);
        for (MockWebServer server : new MockWebServer[]{feedback, update}) {
            while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
                // drop the last test's requests
            }
        }
        latestVersionCode = 1;
        feedbackDown = false;
        FileUtils.deleteDirectory(keyServer());
        // A new device: the settings are read again, from its own config.cfg.
        ReflectionHelpers.setField(Settings.INSTANCE, "loaded", false);
        ReflectionHelpers.setField(Settings.INSTANCE, "sections", new LinkedHashMap<>());
        ShadowHomeBridgeManager.reset(application);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static boolean verify(String host, SSLSession session) {
        try {
            for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
                if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // unverified
        }
        return false;
    }
}
