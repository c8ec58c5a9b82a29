/*
 * Holds app-wide constants: file paths, server hosts and URLs, size limits, HTML fragments,
 * permission request codes and permission lists. Most are literals, but DATA_PATH, PACKAGE_NAME
 * and NON_FETCHED_ATTACHMENTS_CONTENT are computed once from the application context when the
 * class initializes, and KEYS_PATH and PUBLIC_KEYS_PATH build on DATA_PATH.
 */
package com.syrano.homebridge.constants;

import android.Manifest;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;

import java.io.File;

/**
 * Several fields read the application context during class initialization.
 * SyranoMobileApplication.getAppContext() must therefore return a context before this class is
 * first used.
 */
public class ContextConstants {
    public static final String LOG_TAG = "MailMobile";
    public static final String LOCALHOST_ADDRESS = "127.0.0.1";
    //    DATA_PATH для работы приложения
    public static final String DATA_PATH = SyranoMobileApplication.getAppContext().getExternalFilesDir(null) + "/data";
    public static final String OLD_DATA_PATH = "/sdcard/syrano/homebridge/data";
    public static final String SHAZZLEMAIL_COM = "mailapp.example";
    public static final String SHAZZLEMAIL_COM_WITH_AT = "@mailapp.example";
    public static final int SOCKET_DEFAULT_TIMEOUT = 15000;
    public static final String GET_EXTERNAL_IP_URL = "https://mailapp.example/prod/MailApp/getexternalip";
    public static final String PRO_ACCOUNT = "pro";
    public static final String REPORT_SUBMIT_PATH_LOCAL = "https://localfeedback.mailapp.example:9002";
    public static final String REPORT_SUBMIT_PATH = "https://admin.mailapp.example:9002";
    public static final int NO_BEEP_MAX_TIMEOUT = 300000;
    public static final int NOTIFICATION_BATTERY_STATUS = 41;
    public static final String BACKUP_FILE_EXTENSION = ".sma";
    public static final String KEY_FILE_EXTENSION = ".kst";
    public static final String PDF_EXTENSION = ".pdf";
    public static final String OK = "OK";
    public static final int FACEBOOK_ID = 2;
    public static final int TWITTER_ID = 1;
    public static final String CHECK_APP_URL = "https://update.mailapp.example/ver_control/";

    /**
     * Refers to DATA_PATH by qualified name, which skips Java's forward-reference check; the value
     * is right only because DATA_PATH is declared above. It ends in a separator so file names
     * append directly, making PUBLIC_KEYS_PATH equal DATA_PATH + "/keys/keys.txt" on Android.
     */
    public static final String KEYS_PATH = ContextConstants.DATA_PATH + File.separator + "keys" + File.separator;
    public static final String PUBLIC_KEYS_PATH = ContextConstants.KEYS_PATH + "keys.txt";
//    Имя пакета приложения
    public static final String PACKAGE_NAME = SyranoMobileApplication.getAppContext().getPackageName();
    public static final String PLUG_INFO_SERVER = "maildata.example";
    public static final int PLUG_INFO_PORT = 443;
    /**
     * Computed in int, then widened: 1024 * 1024 * 30 = 31,457,280. The limit below,
     * 1,073,741,824, still fits in int; a larger product would overflow before widening unless one
     * operand were a long.
     */
    public static final long RECEIVE_ATTACHMENTS_MAX_SIZE = 1024 * 1024 * 30; // 30 мегабайтов общий размер файлов
    public static final long SEND_ATTACHMENTS_MAX_SIZE = 1024 * 1024 * 1024; // 1 гигабайт общий размер файлов
    public static final String IMG_ATTACH_CONTENT_OPEN_DIV = "<div id=\"img_attachement_content\">";
    public static final String FILE_ATTACH_CONTENT_OPEN_DIV = "<div id=\"file_attachement_content\">";
    public static final String END_DIV = "</div>";
//    HTML данные для WebView
    public static final String CUSTOM_HTML_BODY = "<html data=\"custom_webview\">";
    /**
     * The resource string is resolved once, in the locale active at class initialization.
     */
    public static final String NON_FETCHED_ATTACHMENTS_CONTENT = "<div id=\"non_fetched_attachement_content\">" + SyranoMobileApplication.getAppContext().getResources().getString(R.string.has_non_fetched_attaches) + END_DIV;
    //    "</div></body></html>" - окончание тела
    public static final String END_BODY_HTML = END_DIV + "</body></html>";
    public static final String USERNAME_EMPTY = "-----";
    public static final String CUSTOM_SYMBOL = "%&%&%&%&%&";
    /**
     * Mutable and shared by all code in the process; starts at 0.
     */
    public static long TIME_STAMP_BEEP_LAST = 0;
    public static final boolean TRANSPORT_DEBUG = false;
//    коды запросов разрешений
    public static final int REQUEST_STORAGE = 253;
    public static final int REQUEST_CONTACTS = 255;
    public static final int REQUEST_DISPLAY_CONTACTS = 254;
    public static final int REQUEST_STORAGE_BY_SHARE = 252;
    /**
     * Not final, so the array reference itself can be replaced.
     */
    public static String[] PERMISSIONS_CONTACT = {
            Manifest.permission.READ_CONTACTS
    };

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
