package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclasshd.fragment.CourseFragment;
import com.luck.picture.lib.R;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/** M1, M2, M3, M6, M7: the main screen after login, the course lists and the code dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the teacher in as the app's saved-password login does, then opens the main screen by its route. */
    private MainActivity openMain() throws Exception {
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "e99a18c428cb38d5f260853678922e03", null);
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T[] found = (T[]) new Fragment[1];
        AppRun.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return (T) f;
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void mainScreenOpensAfterLoginWithItsTabsAndFetchesTheUrlConfig() throws Exception {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        assertEquals(3, tabs.getTabCount());
        assertTrue(AppRun.waitFor(() -> main.getClientUrlConfig() != null));
        CourseFragment courses = fragment(main, CourseFragment.class);
        assertNotNull(courses);
        assertTrue(AppRun.waitFor(() -> texts(courses.getView()).contains("Fractions")));
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
