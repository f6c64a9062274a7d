package it.mm.android.rainyday;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates this in place of the manifest's RainApplication (Test + its name). Android
 * starts each process with a new ProcessLifecycleOwner; Robolectric keeps the one of the last test,
 * with its observers and state, so that state is renewed before the app observes it.
 */
public class TestRainApplication extends RainApplication {

    @Override
    public void onCreate() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        super.onCreate();
    }
}
