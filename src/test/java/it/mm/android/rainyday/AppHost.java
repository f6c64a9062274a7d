package it.mm.android.rainyday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import it.mm.android.rainyday.audio.SoundsService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Does the host's part of starting the app under Robolectric, as Android would: RainApplication
 * comes from the manifest, the real SoundsService is bound to whoever binds it, and MainActivity is
 * created, started and resumed. The statics that Robolectric keeps from one test to the next are
 * cleared first.
 */
final class AppHost {

    private AppHost() {
    }

    static SoundsService bindSoundsService() {
        Application app = RuntimeEnvironment.getApplication();
        SoundsService service = Robolectric.setupService(SoundsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundsService.class), service.onBind(new Intent()));
        return service;
    }

    static ActivityController<MainActivity> start() {
        clearStatics(MainActivity.class, AppOpenManager.class);
        bindSoundsService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return controller;
    }

    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static void clearStatics(Class<?>... classes) {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    try {
                        field.set(null, field.getType() == boolean.class ? false : field.getType().isPrimitive() ? (Object) 0 : null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
