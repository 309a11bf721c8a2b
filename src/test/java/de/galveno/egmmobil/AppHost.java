package de.galveno.egmmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.galveno.egmmobil.lib.model.DFBLibMenuItem;
import de.galveno.egmmobil.server.ReplacementServer;

/**
 * The host's part that Robolectric leaves out: the replacement server the app's base URLs point at
 * (system properties set by the build), running the IntentServices the app starts, and idling the
 * main looper until the app is quiet.
 */
public final class AppHost {

    private static ReplacementServer server;

    /** The task's activities, bottom first, as the system keeps them. */
    private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    private AppHost() {
    }

    /** Starts a freshly seeded server on the port the base URLs name. */
    public static ReplacementServer startServer() {
        stopServer();
        try {
            server = ReplacementServer.start(Integer.getInteger("egm.server.port", 18471));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs what the app has started (services, main-looper messages, results of background threads)
     * until nothing has happened for a while.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        int quiet = 0;
        for (int round = 0; round < 2000 && quiet < 12; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                runService(intent);
                quiet = 0;
            } else if (closeFinished()) {
                quiet = 0;
            } else {
                quiet++;
                sleep(25);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the top activity when it has finished and brings the one below back to the front. */
    private static boolean closeFinished() {
        ActivityController<? extends Activity> top = activities.peekLast();
        if (top == null || !top.get().isFinishing()) {
            return false;
        }
        activities.removeLast();
        top.pause().stop().destroy();
        ActivityController<? extends Activity> below = activities.peekLast();
        if (below != null) {
            below.restart().resume();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                        .create().handleIntent().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Launches the activity that {@code from} started last (Robolectric only records it), settles,
     * and returns it; returns {@code from} when it started none. A singleTop launch (launch mode or
     * intent flag) of the class on top hands the intent to that activity (onNewIntent) instead.
     */
    public static Activity launchStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> below = activities.peekLast();
            if (below != null && below.get().getClass() == type && isSingleTop(next)) {
                below.newIntent(next);
                settle();
                return below.get();
            }
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            if (below != null) {
                below.stop();
            }
            activities.addLast(controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isSingleTop(Intent intent) throws PackageManager.NameNotFoundException {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0);
        return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
    }

    /** Starts the app as its launcher does: MainActivity, settled. */
    public static ActivityController<MainActivity> startApp() {
        activities.clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activities.addLast(main);
        settle();
        return main;
    }

    /**
     * Logs in through the login screen that a logged-out start shows; returns the login screen,
     * which has closed on success.
     */
    public static Activity logIn(ActivityController<MainActivity> main, String user, String password) {
        Activity login = launchStarted(main.get());
        ((TextView) login.findViewById(R.id.login_username)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_send).performClick();
        settle();
        return login;
    }

    /**
     * A new start of the app's process with the files the last one left: the app's state is
     * created again as at a start (HostApp.onCreate), then MainActivity is launched.
     */
    public static ActivityController<MainActivity> restartApp() {
        RuntimeEnvironment.getApplication().onCreate();
        return startApp();
    }

    /** Turns the device: the activity on top is created again from its saved state; returns it, settled. */
    public static Activity rotate() {
        ActivityController<? extends Activity> top = activities.peekLast();
        top.recreate();
        settle();
        return top.get();
    }

    /** Starts the app logged out and logs the user in; returns MainActivity. */
    public static MainActivity startLoggedIn(String user, String password) {
        ActivityController<MainActivity> main = startApp();
        logIn(main, user, password);
        return main.get();
    }

    /**
     * Taps the drawer's menu item with this label (as the server names it) and settles; returns
     * the activity that shows the result: a detail screen's FragmentHolderActivity when the item
     * starts one, else {@code main}.
     */
    public static Activity openMenuItem(MainActivity main, String label) {
        ExpandableListView drawer = main.findViewById(R.id.drawer_menu);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                DFBLibMenuItem item = (DFBLibMenuItem) adapter.getChild(group, child);
                if (label.equals(item.getLabel())) {
                    drawer.expandGroup(group);
                    int position = drawer.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child));
                    drawer.performItemClick(null, position, adapter.getChildId(group, child));
                    settle();
                    return launchStarted(main);
                }
            }
        }
        throw new AssertionError("No menu item " + label);
    }

    /** Taps the drawer's logout footer (the footers: logout, then version) and settles. */
    public static void tapLogout(MainActivity main) {
        ExpandableListView drawer = main.findViewById(R.id.drawer_menu);
        ListAdapter rows = drawer.getAdapter();
        rows.getView(rows.getCount() - 2, null, drawer).performClick();
        settle();
    }

    /** The visible texts of the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The visible texts of an activity's view tree, one "id: text" line each. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The first view of this type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in this tree that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if ((text != null && text.length() > 0) || (hint != null && hint.length() > 0)) {
                String id = view.getId() == View.NO_ID ? "-"
                        : view.getResources().getResourceEntryName(view.getId());
                out.append(id).append(": ").append(text != null && text.length() > 0 ? text : "[" + hint + "]")
                        .append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
