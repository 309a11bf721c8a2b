package de.galveno.egmmobil;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * DFBApp as the host starts it. Each test is a new start of the app's process, but Robolectric keeps
 * the classes of a sandbox, so the app's singletons and Koin are cleared first. Then, like a
 * device, it creates the manifest's content providers (Firebase, WorkManager start-up, files) before
 * Application.onCreate, which Robolectric leaves out. Named in robolectric.properties.
 */
public class HostApp extends DFBApp {

    /** The app's process-wide singletons: classes whose static instance fields a new process lacks. */
    private static final String[] SINGLETONS = {
            "de.galveno.egmmobil.lib.DFBLibApiClient",
            "de.galveno.egmmobil.lib.util.Preferences",
            "de.galveno.egmmobil.lib.util.DFBSnack",
            "de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerTimesManager",
            "de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerLabelsManager",
            "de.galveno.egmmobil.lib.config.DFBnetConfiguration",
            "de.galveno.egmmobil.lib.auth.TokenPersistenceService",
            "de.galveno.egmmobil.lib.network.ServiceManager",
            "de.galveno.egmmobil.lib.data.util.DFBImageLoader",
            "de.galveno.egmmobil.lib.data.PersistenceFacadeFactory",
            "de.galveno.egmmobil.lib.push.DFBnetPushService",
            "de.galveno.egmmobil.lib.push.PushTokenPersistenceService",
    };

    @Override
    public void onCreate() {
        // AsyncTasks (login, code fetch) run their background part at once, so the host can tell
        // when they are done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, the app runs in the process named after its package; WorkManager runs
        // work only there.
        getApplicationInfo().processName = getPackageName();
        GlobalContext.INSTANCE.stopKoin();
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
