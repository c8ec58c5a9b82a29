package com.syrano.homebridge.jobs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.SyranoMobilePrefsFile_;
import com.syrano.homebridge.activity.MainActivity;
import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.MailAccount;
import com.syrano.homebridge.database.homebridge.NativeAccount;
import com.syrano.homebridge.database.homebridge.NativeAccountJsonDAOImpl;
import com.syrano.homebridge.host.Host;
import com.syrano.homebridge.service.HomeBridgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the stand-ins, the app's start-up, a logged-in account, waiting. */
public final class JobFixture {

    private JobFixture() {
    }

    /** Starts the stand-ins and waits for the app's start-up work (SyranoMobileApplication.initialize). */
    public static SyranoMobileApplication start() {
        Host.start();
        until(() -> SyranoMobileApplication.isInitializeError
                || (HomeBridgeManager.isHBLibraryLoaded() && new File(ContextConstants.DATA_PATH, "config.cfg").exists()));
        return (SyranoMobileApplication) RuntimeEnvironment.getApplication();
    }

    /** A HomeBridge account stored as LoginFragment.authenticate stores it; terms and privacy agreed. */
    public static MailAccount localAccount(String username, String password) {
        SyranoMobileApplication app = start();
        NativeAccount nativeAccount = new NativeAccount.Builder().username(username).displayUsername(username)
                .password(password).firstName("Test").lastName("User").email("").build();
        new NativeAccountJsonDAOImpl().insertUser(nativeAccount);
        MailAccount account = MailAccount.fromNative(nativeAccount);
        app.getDaoSession().getMailAccountDao().insert(account);
        SyranoMobilePrefsFile_ prefs = new SyranoMobilePrefsFile_(app);
        prefs.edit().PREF_TOS_AGREED().put(true).isPrivacyAgreed().put(true).apply();
        return account;
    }

    /** A pro account on the gateway, stored as LoginFragment.createOrUpdateProAccount and SaveProAccountTask store it. */
    public static MailAccount proAccount(String email, String password, boolean hipaa) {
        SyranoMobileApplication app = start();
        Host.gateway.addPro(email, password, "Pro", "User", hipaa);
        MailAccount account = new MailAccount();
        account.setProAccount(true);
        account.setHipaaAccount(hipaa);
        account.setInServerUsername(email);
        account.setInServerPassword(password);
        account.setInServerName("127.0.0.1");
        account.setInServerPort(Host.mail.getPop3s().getServerSetup().getPort());
        account.setInServerSecure(true);
        account.setOutServerUsername(email);
        account.setOutServerPassword(password);
        account.setOutServerName("127.0.0.1");
        account.setOutServerPort(Host.mail.getSmtps().getServerSetup().getPort());
        account.setOutServerSecure(true);
        account.setType(1);
        account.setEmailAddress(email);
        account.setFirstName("Pro");
        account.setLastName("User");
        account.setSignature(app.getString(R.string.shazzlemail_signature));
        account.setActive(true);
        account.setLocal(false);
        account.setBypassTrash(false);
        account.setCheckPeriod(5);
        account.setToDeviceSync(true);
        account.setToServerSync(false);
        app.getDaoSession().getMailAccountDao().insert(account);
        new SyranoMobilePrefsFile_(app).edit().PREF_TOS_AGREED().put(true).isPrivacyAgreed().put(true).apply();
        return account;
    }

    /** Runs the main looper, letting background work go on, until the condition holds (60 s at most, for slow machines). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 60 s");
    }

    /** Taps the drawer entry (a child, or a group without children) whose title is shown as this text. */
    public static void clickDrawer(MainActivity main, String title) {
        ExpandableListView list = main.drawerList;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        for (int flat = 0; flat < list.getCount(); flat++) {
            View row = list.getAdapter().getView(flat, null, list);
            TextView text = row.findViewById(R.id.group_header);
            text = text != null ? text : (TextView) row.findViewById(R.id.title_text_view);
            long packed = list.getExpandableListPosition(flat);
            boolean opensChildren = ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    && list.getExpandableListAdapter().getChildrenCount(ExpandableListView.getPackedPositionGroup(packed)) > 0;
            if (!opensChildren && title.contentEquals(text.getText())) {
                list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    /** The activity the app started last (it must be of this type), created and shown. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the preference with this key in the list of a shown preference fragment. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key + " shown");
    }

    /** Waits until the app starts an activity; returns its intent. */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Whether a visible view in any window (activities, dialogs, snackbars) shows the text. */
    public static boolean shows(String text) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (shows(root, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static final Map<String, Service> SERVICES = new LinkedHashMap<>();
    private static Application servicesOf;

    /**
     * Runs the services of the given classes that the app started or stopped, as Android runs them: created once,
     * each start given to onStartCommand, destroyed when stopped or stopped by themselves; ActivityManager lists
     * the running ones. Returns the started intents of other services, not run.
     */
    public static List<Intent> runServices(Class<?>... types) {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            SERVICES.clear();
            servicesOf = app;
        }
        List<String> names = new ArrayList<>();
        for (Class<?> type : types) {
            names.add(type.getName());
        }
        List<Intent> others = new ArrayList<>();
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (!names.contains(name)) {
                others.add(intent);
                continue;
            }
            Service service = SERVICES.get(name);
            if (service != null && shadowOf(service).isStoppedBySelf()) {
                // an IntentService that stopped itself after its last intent: Android makes a new one
                destroy(app, name);
                service = null;
            }
            if (service == null) {
                SERVICES.put(name, null);
                listRunning(app);
                service = (Service) Robolectric.buildService(load(name), intent).create().get();
                SERVICES.put(name, service);
            }
            service.onStartCommand(intent, 0, 1);
            if (shadowOf(service).isStoppedBySelf()) {
                destroy(app, name);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            destroy(app, intent.getComponent().getClassName());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return others;
    }

    /** The running service of the type runServices created, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) SERVICES.get(type.getName());
    }

    /**
     * Delivers a system broadcast to the manifest's receivers whose filters (data included, which Robolectric's
     * own delivery leaves out) match it, each a new instance as Android makes them.
     */
    public static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the services runServices left running (for a test's end: their state is static). */
    public static void stopServices() {
        for (String name : new ArrayList<>(SERVICES.keySet())) {
            destroy(servicesOf, name);
        }
    }

    private static void destroy(Application app, String name) {
        Service service = SERVICES.remove(name);
        if (service != null) {
            service.onDestroy();
            listRunning(app);
        }
    }

    private static void listRunning(Application app) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> load(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
