// Stands in for the native hbserver library behind service/HomeBridgeManager's hb_* methods: the phone's own mail server, key store and crypto.
package com.syrano.homebridge.host;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps its state in files under the data folder it is given (DATA_PATH): users as the JSON the
 * Java side writes in hbserver/users, one mailbox folder per user in hbserver/mail (any message file
 * dropped there is new mail), mail for other addresses in hbserver/outgoing, and each address's keys
 * in keys/ADDRESS.xml (&lt;keystore&gt; with &lt;created&gt;, &lt;public&gt; and the private &lt;key&gt;).
 * Host.keyServer() stands for the key server. Keys are "PUBLIC-KEY:x" / "PRIVATE-KEY:x" pairs, and
 * encrypting wraps the MIME file in a Base64 body that names the keys that may open it.
 * Once started, the server's own POP3S (GreenMail on 127.0.0.1:Main/pop3_port of config.cfg) serves
 * the mailboxes; a message deleted there is deleted from the mailbox folder.
 */
@Implements(className = ShadowHomeBridgeManager.MANAGER, isInAndroidSdk = false)
public class ShadowHomeBridgeManager {

    static final String MANAGER = "com.syrano.homebridge.service.HomeBridgeManager";
    private static final String STATISTICS = "com.syrano.homebridge.statistics.Statistics";
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
    private static final Logger LOGGER = LoggerFactory.getLogger(ShadowHomeBridgeManager.class);
    private static final String ENCRYPTED = "X-Syrano-Encrypted: True";
    private static final String KEYS = "X-Syrano-Keys: ";
    private static final Set<String> KEPT_HEADERS = new HashSet<>(Arrays.asList("from", "to", "cc", "date", "message-id"));
    private static final Pattern HEADER_END = Pattern.compile("\r?\n\r?\n");
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, File> MAILS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> MAIL_IDS = new ConcurrentHashMap<>();
    /** The POP3 server, held in the JVM's properties too so that a later sandbox can stop it. */
    private static final String POP3 = "hbserver-pop3";
    private static final Map<File, Long> POP3_UIDS = new ConcurrentHashMap<>();
    private static GreenMail pop3;

    private static String configDir;
    private static String reportsDir;
    private static boolean initialized;
    private static boolean connected;
    private static boolean started;
    /** Keep-alive signals and network changes the app has passed on since the last reset. */
    public static volatile int keepAlives;
    public static volatile int networkChanges;
    /** How often the phone server was told to make new certificates. */
    public static volatile int newCertificates;

    /** The installer's part: the packaged Qt sqlite driver in DATA_DIR/lib, before the app first looks for it. */
    @Implementation
    protected static void __staticInitializer__() {
        Context app = ReflectionHelpers.callStaticMethod(
                load("com.syrano.homebridge.SyranoMobileApplication"), "getAppContext");
        if (app != null) {
            installLibrary(app);
        }
        Shadow.directInitialize(load(MANAGER));
    }

    static void installLibrary(Context app) {
        File library = new File(app.getApplicationInfo().dataDir, "lib/libqsqlite.so");
        try {
            if (!library.exists()) {
                FileUtils.writeStringToFile(library, "stand-in for the packaged Qt sqlite driver", StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOGGER.error("cannot lay " + library, e);
        }
    }

    /** A new device: the library in place, no users, mail or keys (the loaded library stays loaded). */
    static void reset(Context app) throws Exception {
        synchronized (LOCK) {
            installLibrary(app);
            started = false;
            keepAlives = networkChanges = newCertificates = 0;
            endSessions();
            stopPop3();
            MAILS.clear();
            MAIL_IDS.clear();
            FileUtils.deleteDirectory(new File(root(), "hbserver"));
            FileUtils.deleteDirectory(new File(root(), "keys"));
        }
    }

    /** The public key published on the key server for the address, or null. */
    static String publishedKey(String email) {
        return io(null, () -> {
            File key = published(email);
            return key.exists() ? read(key) : null;
        });
    }

    // Server life cycle

    @Implementation
    protected static void hb_setConfigDir(String dir) {
        configDir = dir;
    }

    @Implementation
    protected static boolean hb_init() {
        return true;
    }

    @Implementation
    protected static boolean hb_initialize(String data, String plugins) {
        initialized = true;
        return true;
    }

    @Implementation
    protected static boolean hb_connectToDatabase() {
        connected = initialized;
        return connected;
    }

    @Implementation
    protected static void hb_setReportsDirectory(String dir) {
        reportsDir = dir;
    }

    @Implementation
    protected static boolean hb_start() {
        if (!connected) {
            return false;
        }
        if (!io(false, ShadowHomeBridgeManager::startPop3)) {
            return false;
        }
        started = true;
        fire("from_hb_setServiceState", ClassParameter.from(int.class, 2));
        fire("from_hb_notifyHBStarted", ClassParameter.from(boolean.class, true));
        return true;
    }

    @Implementation
    protected static boolean hb_stop() {
        started = false;
        endSessions();
        fire("from_hb_setServiceState", ClassParameter.from(int.class, 0));
        fire("from_hb_notifyHBStopped");
        return true;
    }

    @Implementation
    protected static boolean hb_cleanup() {
        initialized = connected = started = false;
        return true;
    }

    @Implementation
    protected static void hb_keepAliveEmitted() {
        keepAlives++;
    }

    @Implementation
    protected static void hb_networkStateChanged() {
        networkChanges++;
    }

    @Implementation
    protected static void hb_generatingNewCertificatesEmitted() {
        newCertificates++;
    }

    // Users

    @Implementation
    protected static boolean hb_createUser(String data) {
        return io(false, () -> {
            String name = new JSONObject(data).getString("username");
            if (user(name).exists()) {
                return false;
            }
            write(user(name), data);
            mailbox(name).mkdirs();
            return true;
        });
    }

    @Implementation
    protected static String hb_getUser(String name) {
        return io(null, () -> user(name).exists() ? read(user(name)) : "{}");
    }

    @Implementation
    protected static String hb_getUsers() {
        return io(null, () -> {
            JSONArray users = new JSONArray();
            File[] files = new File(root(), "hbserver/users").listFiles((dir, file) -> file.endsWith(".json"));
            for (File file : files == null ? new File[0] : files) {
                users.put(new JSONObject(read(file)));
            }
            return users.toString();
        });
    }

    @Implementation
    protected static boolean hb_updateUser(String name, String data) {
        return io(false, () -> {
            if (!user(name).exists()) {
                return false;
            }
            JSONObject stored = new JSONObject(read(user(name)));
            JSONObject changes = new JSONObject(data);
            for (String key : iterable(changes)) {
                stored.put(key, changes.get(key));
            }
            write(user(name), stored.toString());
            return true;
        });
    }

    @Implementation
    protected static boolean hb_deleteUser(String name) {
        return io(false, () -> {
            boolean existed = user(name).delete();
            FileUtils.deleteQuietly(settings(name));
            FileUtils.deleteDirectory(mailbox(name));
            return existed;
        });
    }

    @Implementation
    protected static boolean hb_enableUser(String name) {
        return setActive(name, true);
    }

    @Implementation
    protected static boolean hb_disableUser(String name) {
        return setActive(name, false);
    }

    @Implementation
    protected static String hb_getUserSettings(String name) {
        return io(null, () -> !user(name).exists() ? null : settings(name).exists() ? read(settings(name)) : "{\"external_email_auth\":false}");
    }

    @Implementation
    protected static boolean hb_updateUserSettings(String name, String data) {
        return io(false, () -> {
            if (!user(name).exists()) {
                return false;
            }
            write(settings(name), new JSONObject(data).toString());
            return true;
        });
    }

    private static boolean setActive(String name, boolean active) {
        return io(false, () -> user(name).exists() && hb_updateUser(name, new JSONObject().put("active", active).toString()));
    }

    // Mail

    @Implementation
    protected static String hb_getEmailIds(String name, String folder) {
        return io(null, () -> {
            if (!user(name).exists()) {
                return null;
            }
            if (pop3 != null) {
                syncPop3(name);
            }
            File[] files = mailbox(name).listFiles(File::isFile);
            files = files == null ? new File[0] : files;
            Arrays.sort(files);
            JSONArray ids = new JSONArray();
            for (File file : files) {
                int id = id(file);
                ids.put(new JSONObject().put("mailid", id).put("size", file.length()).put("uuid", String.valueOf(id)));
            }
            return ids.toString();
        });
    }

    /** A message's id for its life: its mail id, the uuid the app keeps, and its UID on the POP3 side. */
    private static int id(File file) {
        Integer id = MAIL_IDS.computeIfAbsent(file.getPath(), path -> MAIL_IDS.size() + 1);
        MAILS.put(id, file);
        return id;
    }

    /** The header block, up to and with the blank line. */
    @Implementation
    protected static String hb_getEmailHeader(int mailId) {
        return io(null, () -> {
            String mail = read(MAILS.get(mailId));
            return mail.substring(0, headerEnd(mail)[1]);
        });
    }

    /** A file with the message's text parts, for the caller to read and delete. */
    @Implementation
    protected static String hb_getEmailBody(int mailId) {
        return io(null, () -> {
            File mail = MAILS.get(mailId);
            MimeMessage message = parse(mail);
            File body = temporary("body");
            if (!message.isMimeType("multipart/*")) {
                FileUtils.copyFile(mail, body);
                return body.getPath();
            }
            List<Part> texts = new ArrayList<>();
            collect(message, texts, new ArrayList<>());
            String mime = read(mail);
            StringBuilder headers = new StringBuilder();
            for (String header : headers(mime.substring(0, headerEnd(mime)[0]))) {
                if (!header.toLowerCase().startsWith("content-") && !header.toLowerCase().startsWith("mime-version")) {
                    headers.append(header).append("\r\n");
                }
            }
            try (OutputStream out = new FileOutputStream(body)) {
                out.write((headers + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"hb-body\"\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                for (Part text : texts) {
                    out.write("--hb-body\r\n".getBytes(StandardCharsets.UTF_8));
                    text.writeTo(out);
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write("--hb-body--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            return body.getPath();
        });
    }

    /** [{"filename","number","size"}], numbered from 1. */
    @Implementation
    protected static String hb_getEmailAttachements(int mailId) {
        return io(null, () -> {
            JSONArray list = new JSONArray();
            List<Part> attachments = attachments(mailId);
            for (int i = 0; i < attachments.size(); i++) {
                Part part = attachments.get(i);
                list.put(new JSONObject().put("filename", part.getFileName() == null ? "" : part.getFileName())
                        .put("number", i + 1).put("size", IOUtils.toByteArray(part.getInputStream()).length));
            }
            return list.toString();
        });
    }

    /** A file with the attachment as one Base64 MIME part, for the caller to read and delete. */
    @Implementation
    protected static String hb_getEmailAttachementById(int mailId, int number) {
        return io(null, () -> {
            MimePart part = (MimePart) attachments(mailId).get(number - 1);
            String disposition = part.getHeader("Content-Disposition", null);
            if (disposition == null) {
                disposition = part.getContentID() != null ? "inline"
                        : "attachment" + (part.getFileName() == null ? "" : "; filename=\"" + part.getFileName() + "\"");
            }
            File file = temporary("attachment");
            write(file, "Content-Type: " + part.getContentType() + "\r\nContent-Disposition: " + disposition + "\r\n"
                    + (part.getContentID() == null ? "" : "Content-ID: " + part.getContentID() + "\r\n")
                    + "Content-Transfer-Encoding: base64\r\n\r\n"
                    + Base64.getMimeEncoder().encodeToString(IOUtils.toByteArray(part.getInputStream())) + "\r\n");
            return file.getPath();
        });
    }

    /** Mail the server took in for its user: a file in the mailbox, then (when started) the new-mail callback. */
    public static void receive(String name, String mime) {
        io(null, () -> {
            write(new File(mailbox(name), UUID.randomUUID() + ".eml"), mime);
            return null;
        });
        if (started) {
            fire("from_hb_notifyAboutNewEmail");
        }
    }

    /** Called with (sender, password, comma-separated recipients, MIME file). */
    @Implementation
    protected static String hb_sendMessage(String from, String password, String recipients, String mimeFile) {
        Boolean local = io(null, () -> {
            boolean delivered = false;
            for (InternetAddress recipient : InternetAddress.parse(recipients)) {
                String address = recipient.getAddress().toLowerCase();
                int at = address.indexOf('@');
                String name = address.substring(0, at).replace(".", "");
                boolean isLocal = Gateway.LOCAL_DOMAINS.contains(address.substring(at + 1)) && user(name).exists();
                File folder = isLocal ? mailbox(name) : new File(root(), "hbserver/outgoing");
                FileUtils.copyFile(new File(mimeFile), new File(folder, UUID.randomUUID() + ".eml"));
                reportSession(address, new File(mimeFile).length());
                delivered |= isLocal;
            }
            return delivered;
        });
        if (local != null && local && started) {
            fire("from_hb_notifyAboutNewEmail");
        }
        return local == null ? "FAILED" : "OK";
    }

    /** Each copy sent is an outgoing SMTP session, reported to statistics/Statistics; sessions end when the server stops. */
    private static void reportSession(String client, long size) {
        String session = "smtp-" + UUID.randomUUID();
        Class<?> statistics = load(STATISTICS);
        ReflectionHelpers.callStaticMethod(statistics, "createSession", ClassParameter.from(String.class, session),
                ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "direct"), ClassParameter.from(String.class, "SMTP"));
        ReflectionHelpers.callStaticMethod(statistics, "updateSessionClient", ClassParameter.from(String.class, session),
                ClassParameter.from(String.class, client));
        ReflectionHelpers.callStaticMethod(statistics, "updateSessionProgress", ClassParameter.from(String.class, session),
                ClassParameter.from(long.class, size), ClassParameter.from(long.class, size));
        SESSIONS.add(session);
    }

    private static void endSessions() {
        for (String session : SESSIONS) {
            ReflectionHelpers.callStaticMethod(load(STATISTICS), "removeSession", ClassParameter.from(String.class, session));
        }
        SESSIONS.clear();
    }

    /** Serves the port config.cfg holds now, restarting the server when it changed. */
    private static boolean startPop3() throws Exception {
        Matcher port = Pattern.compile("(?m)^pop3_port=(\\d+)").matcher(read(new File(root(), "config.cfg")));
        if (!port.find()) {
            return false;
        }
        if (pop3 != null && pop3.getPop3s().getServerSetup().getPort() == Integer.parseInt(port.group(1))) {
            return true;
        }
        stopPop3();
        pop3 = Host.startMail(new ServerSetup(Integer.parseInt(port.group(1)), "127.0.0.1", ServerSetup.PROTOCOL_POP3S));
        System.getProperties().put(POP3, pop3);
        File[] users = new File(root(), "hbserver/users").listFiles((dir, file) -> file.endsWith(".json"));
        for (File user : users == null ? new File[0] : users) {
            syncPop3(user.getName().replace(".json", ""));
        }
        return true;
    }

    private static void stopPop3() {
        Object running = System.getProperties().remove(POP3);
        if (running != null) {
            ReflectionHelpers.callInstanceMethod(running, "stop");
        }
        pop3 = null;
        POP3_UIDS.clear();
    }

    /** New files in the user's mailbox go to its POP3 inbox; files whose message was deleted there are deleted. */
    private static void syncPop3(String name) throws Exception {
        GreenMailUser account = pop3.getUserManager().getUser(name);
        if (account == null) {
            account = pop3.setUser(name, name, new JSONObject(read(user(name))).getString("password"));
        }
        MailFolder inbox = pop3.getManagers().getImapHostManager().getInbox(account);
        Set<Long> present = new HashSet<>();
        for (StoredMessage message : inbox.getMessages()) {
            present.add(message.getUid());
        }
        File[] files = mailbox(name).listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        // new files get their ids in name order, as hb_getEmailIds gives them; they go in by id
        Arrays.sort(files);
        for (File file : files) {
            id(file);
        }
        Arrays.sort(files, Comparator.comparingInt(ShadowHomeBridgeManager::id));
        for (File file : files) {
            Long uid = POP3_UIDS.get(file);
            if (uid == null) {
                ((AtomicLong) ReflectionHelpers.getField(inbox, "nextUid")).set(id(file));
                POP3_UIDS.put(file, inbox.appendMessage(parse(file), new Flags(), new Date()));
            } else if (!present.contains(uid)) {
                FileUtils.deleteQuietly(file);
                POP3_UIDS.remove(file);
            }
        }
    }

    // Keys and crypto

    @Implementation
    protected static boolean hb_generateKey(int keyType, String email, String passphrase) {
        return io(false, () -> {
            String key = hex(16);
            write(localKeys(email), "<keystore email=\"" + email + "\"><created>" + System.currentTimeMillis() + "</created><public>PUBLIC-KEY:"
                    + key + "</public><key>PRIVATE-KEY:" + key + "</key></keystore>");
            return true;
        });
    }

    @Implementation
    protected static boolean hb_hasPrivateKeys(int keyType, String email, String password) {
        return io(false, () -> localKeys(email).exists());
    }

    @Implementation
    protected static String hb_keyCreationTime(int keyType, String email, String password) {
        return io("", () -> {
            long created = Long.parseLong(tag(read(localKeys(email)), "created"));
            return DateFormat.getDateTimeInstance().format(new Date(created));
        });
    }

    /** "OK" when the local public key is the one on the key server, else the app's keys_dont_match text. */
    @Implementation
    protected static String hb_checkKeyMatch(int keyType, String email, String password) {
        return io(string("keys_dont_match"), () -> match(email));
    }

    /** Writes the keys, locked with the account password, to the file the user picked. */
    @Implementation
    protected static boolean hb_exportKeys(int keyType, String email, String password, String file) {
        return io(false, () -> {
            write(new File(file), lock(read(localKeys(email)), password));
            return true;
        });
    }

    @Implementation
    protected static boolean hb_importKeys(int keyType, String email, String password, String file, StringBuffer error) {
        return io(false, () -> restore(email, read(new File(file)), password, error));
    }

    @Implementation
    protected static boolean hb_uploadKeystoreToServer(int keyType, String email, String password, String keystorePassword,
                                                       StringBuffer error) {
        return io(false, () -> {
            if (!localKeys(email).exists()) {
                error.append("No keys to upload");
                return false;
            }
            write(stored(email), lock(read(localKeys(email)), keystorePassword));
            error.append(match(email));
            return true;
        });
    }

    @Implementation
    protected static boolean hb_getKeystoreFromServer(int keyType, String email, String password, String keystorePassword,
                                                      StringBuffer error) {
        return io(false, () -> {
            File keystore = stored(email);
            if (!keystore.exists()) {
                // nothing to fetch: the phone's own keys, if any, stay and may be uploaded
                error.append(string("no_export_key"));
                return localKeys(email).exists();
            }
            return restore(email, read(keystore), keystorePassword, error);
        });
    }

    @Implementation
    protected static boolean hb_hasPrivateKeyOnServer(int keyType, String email, String password) {
        return io(false, () -> stored(email).exists());
    }

    @Implementation
    protected static boolean hb_uploadPublicKey(int keyType, String email, String password) {
        return io(false, () -> {
            write(published(email), tag(read(localKeys(email)), "public"));
            return true;
        });
    }

    /** The certificate here is the PEM armour of a public key. */
    @Implementation
    protected static String hb_extractKeyFromCert(String cert) {
        return io(null, () -> new String(Base64.getMimeDecoder().decode(cert.replaceAll("-----[^-]*-----", "")), StandardCharsets.UTF_8));
    }

    @Implementation
    protected static String hb_generateSessionKey() {
        return "SESSION-KEY:" + hex(16);
    }

    /** Wraps the MIME file for the given public keys, or for the session key given as the sender argument. */
    @Implementation
    protected static boolean hb_encryptMime(String mimeFile, String[] keys, String sender) {
        return io(false, () -> {
            List<String> ids = new ArrayList<>();
            for (String key : keys == null ? new String[0] : keys) {
                if (!key.trim().isEmpty()) {
                    ids.add(keyId(key));
                }
            }
            if (sender != null && !sender.isEmpty()) {
                ids.add(keyId(sender));
            }
            if (ids.isEmpty()) {
                return false;
            }
            byte[] mime = FileUtils.readFileToByteArray(new File(mimeFile));
            String text = new String(mime, StandardCharsets.ISO_8859_1);
            StringBuilder wrapped = new StringBuilder(ENCRYPTED + "\r\n" + KEYS + String.join(" ", ids) + "\r\n");
            for (String header : headers(text.substring(0, headerEnd(text)[0]))) {
                if (KEPT_HEADERS.contains(header.substring(0, Math.max(header.indexOf(':'), 0)).trim().toLowerCase())) {
                    wrapped.append(header).append("\r\n");
                }
            }
            wrapped.append("MIME-Version: 1.0\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                    .append(Base64.getMimeEncoder().encodeToString(mime)).append("\r\n");
            FileUtils.writeStringToFile(new File(mimeFile), wrapped.toString(), StandardCharsets.ISO_8859_1);
            return true;
        });
    }

    /** Unwraps the file in place when one of the keys opens it. */
    @Implementation
    protected static boolean hb_decryptMime(String mimeFile, String[] keys) {
        return io(false, () -> {
            String wrapped = read(new File(mimeFile));
            Matcher names = Pattern.compile(KEYS + "(.*)").matcher(wrapped);
            if (!wrapped.startsWith(ENCRYPTED) || !names.find()) {
                return false;
            }
            List<String> ids = Arrays.asList(names.group(1).trim().split(" "));
            for (String key : keys == null ? new String[0] : keys) {
                if (key != null && ids.contains(keyId(key))) {
                    byte[] mime = Base64.getMimeDecoder().decode(wrapped.substring(headerEnd(wrapped)[1]).trim());
                    FileUtils.writeByteArrayToFile(new File(mimeFile), mime);
                    return true;
                }
            }
            return false;
        });
    }

    // Helpers

    private static <T> T io(T failure, Callable<T> action) {
        synchronized (LOCK) {
            try {
                return action.call();
            } catch (Exception e) {
                LOGGER.error("hbserver stand-in: " + e);
                return failure;
            }
        }
    }

    private static void fire(String callback, ClassParameter<?>... arguments) {
        ReflectionHelpers.callStaticMethod(load(MANAGER), callback, arguments);
    }

    private static Class<?> load(String name) {
        return ReflectionHelpers.loadClass(ShadowHomeBridgeManager.class.getClassLoader(), name);
    }

    private static Context app() {
        return ReflectionHelpers.callStaticMethod(load("com.syrano.homebridge.SyranoMobileApplication"), "getAppContext");
    }

    private static File root() {
        return new File(configDir != null ? configDir : app().getExternalFilesDir(null) + "/data");
    }

    private static File user(String name) {
        return new File(root(), "hbserver/users/" + name + ".json");
    }

    private static File settings(String name) {
        return new File(root(), "hbserver/users/" + name + ".settings");
    }

    private static File mailbox(String name) {
        return new File(root(), "hbserver/mail/" + name);
    }

    /** The key server's files, by the address as the gateway knows it. */
    private static File published(String email) throws Exception {
        return new File(Host.keyServer(), Gateway.key(email) + ".pub");
    }

    private static File stored(String email) throws Exception {
        return new File(Host.keyServer(), Gateway.key(email) + ".kst");
    }

    private static File localKeys(String email) {
        return new File(root(), "keys/" + email + ".xml");
    }

    private static File temporary(String prefix) throws Exception {
        File dir = new File(root(), "hbserver/tmp");
        dir.mkdirs();
        return File.createTempFile(prefix, ".eml", dir);
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static Iterable<String> iterable(JSONObject object) {
        return object::keys;
    }

    private static MimeMessage parse(File mail) throws Exception {
        try (InputStream in = new FileInputStream(mail)) {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), in);
            message.getContent();
            return message;
        }
    }

    /** Splits text parts from attachments: parts marked attachment, with a Content-ID, or not text. */
    private static void collect(Part part, List<Part> texts, List<Part> attachments) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collect(multipart.getBodyPart(i), texts, attachments);
            }
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || ((MimePart) part).getContentID() != null
                || !part.isMimeType("text/*")) {
            attachments.add(part);
        } else {
            texts.add(part);
        }
    }

    private static List<Part> attachments(int mailId) throws Exception {
        List<Part> attachments = new ArrayList<>();
        collect(parse(MAILS.get(mailId)), new ArrayList<>(), attachments);
        return attachments;
    }

    /** Start and end of the blank line after the header block (the text's end when there is none). */
    private static int[] headerEnd(String mime) {
        Matcher end = HEADER_END.matcher(mime);
        return end.find() ? new int[]{end.start(), end.end()} : new int[]{mime.length(), mime.length()};
    }

    /** Header fields with their folded lines. */
    private static List<String> headers(String block) {
        List<String> headers = new ArrayList<>();
        for (String line : block.split("\r?\n")) {
            if (!headers.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                headers.set(headers.size() - 1, headers.get(headers.size() - 1) + "\r\n" + line);
            } else if (!line.isEmpty()) {
                headers.add(line);
            }
        }
        return headers;
    }

    private static String match(String email) throws Exception {
        String published = publishedKey(email);
        boolean same = localKeys(email).exists() && tag(read(localKeys(email)), "public").equals(published);
        return same ? "OK" : string("keys_dont_match");
    }

    private static boolean restore(String email, String locked, String password, StringBuffer error) throws Exception {
        String[] parts = locked.split("\n", 2);
        if (parts.length < 2 || !parts[0].equals("HBKST " + sha256(password))) {
            error.append("Wrong password or damaged key store");
            return false;
        }
        write(localKeys(email), new String(Base64.getDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8));
        error.append(match(email));
        return true;
    }

    private static String lock(String keys, String password) throws Exception {
        return "HBKST " + sha256(password) + "\n" + Base64.getEncoder().encodeToString(keys.getBytes(StandardCharsets.UTF_8));
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Both keys of a pair, and a session key, open what was wrapped for them. */
    private static String keyId(String key) throws Exception {
        String trimmed = key.trim();
        return sha256(trimmed.matches("(PUBLIC|PRIVATE|SESSION)-KEY:.*") ? trimmed.substring(trimmed.indexOf(':') + 1) : trimmed);
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(int length) {
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        return hex(random);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String string(String name) {
        Context app = app();
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id == 0 ? name : app.getString(id);
    }
}
