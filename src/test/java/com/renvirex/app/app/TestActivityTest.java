/*
 * Checks that the app's launcher intent resolves to TestActivity, and that Robolectric can drive
 * that activity to the resumed state with an AppCompat support action bar in place. The single
 * test shares no state.
 */
package com.renvirex.app.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动应用：启动器意图打开 TestActivity，并带有 AppCompat 的操作栏
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void launcherIntentStartsTestActivityWithActionBar() {
        // A null result would mean the manifest declares no launcher activity for this package, so
        // it is checked before the component is read.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvirex.app");
        assertNotNull(intent);
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());

        // setup() runs create, start, post-create, resume and visible in order, which is why the
        // lifecycle is expected at RESUMED.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // A non-null support action bar shows the activity's theme supplies an action bar.
        assertNotNull(activity.getSupportActionBar());
    }
}
