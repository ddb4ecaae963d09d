package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.weldeno.demo.DemoMainActivity;
import com.weldeno.demo.R;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Password strength, the saved-account list of the account login view and the register alert's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @After
    public void emptyAccountStore() {
        // the saved-account store outlives a test: leave it empty, as on a new install
        for (UserInfo saved : UserDBHelper.getUserList(PluginApplication.getContext())) {
            UserDBHelper.deleteUser(PluginApplication.getContext(), saved.userName);
        }
    }

    @Test
    public void passwordStrength() {
        assertEquals(1, new PwdIntensity("ab_12").getPostPwdFormat());
        assertEquals(1, new PwdIntensity("abcdefghij").getPostPwdFormat());
        assertEquals(2, new PwdIntensity("abcd1234").getPostPwdFormat());
        assertEquals(3, new PwdIntensity("Abcd_1234").getPostPwdFormat());
    }

    @Test
    public void deletingASavedAccountRemovesItFromTheListAndTheStore() {
        Activity activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        Context context = PluginApplication.getContext();
        List<UserInfo> users = new ArrayList<>();
        for (String name : new String[]{"keep01", "gone01"}) {
            UserInfo info = new UserInfo();
            info.userName = name;
            info.passwd = "pw";
            UserDBHelper.saveUser(context, info);
            users.add(info);
        }
        final List<String> deleted = new ArrayList<>();
        UserListAdapter adapter = new UserListAdapter(activity, users, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean noMoreUser) {
                deleted.add(userName + ":" + noMoreUser);
            }
        });
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        adapter.getView(1, null, list).findViewById(R.id.ch_list_delete).performClick();

        assertEquals("[gone01:false]", deleted.toString());
        assertEquals(1, adapter.getCount());
        assertEquals("keep01", users.get(0).userName);
        assertNull(UserDBHelper.getUser(context, "gone01"));
        assertEquals("pw", UserDBHelper.getUser(context, "keep01").passwd);
    }

    @Test
    public void registerAlertShowsOncePerDayWhileTheRegistrationPasswordIsKept() {
        Activity activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        Context context = PluginApplication.getContext();
        GameParams.getInstance().saveUserName("alert01");
        assertFalse(RegisterAlertDialog.showAlert(activity));

        DataStorage.saveRegisterUser(context, "alert01", "md5");
        assertTrue(RegisterAlertDialog.showAlert(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterAlertDialog);
        assertFalse(RegisterAlertDialog.showAlert(activity));
        GameParams.getInstance().dispose();
    }
}
