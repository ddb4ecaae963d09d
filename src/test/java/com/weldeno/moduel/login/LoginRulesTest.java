/*
 * Unit checks of PwdIntensity's strength levels and of when RegisterAlertDialog.showAlert shows,
 * with the demo main activity as the dialog's host.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.weldeno.demo.DemoMainActivity;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Password strength and the register alert's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void passwordStrength() {
        // Short or letters-only passwords give level 1, letters with digits give 2, and mixed case
        // with an underscore and digits gives 3.
        assertEquals(1, new PwdIntensity("ab_12").getPostPwdFormat());
        assertEquals(1, new PwdIntensity("abcdefghij").getPostPwdFormat());
        assertEquals(2, new PwdIntensity("abcd1234").getPostPwdFormat());
        assertEquals(3, new PwdIntensity("Abcd_1234").getPostPwdFormat());
    }

    @Test
    public void registerAlertShowsOncePerDayWhileTheRegistrationPasswordIsKept() {
        Activity activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        Context context = PluginApplication.getContext();
        GameParams.getInstance().saveUserName("alert01");
        // With no registration password saved for the user, no alert is shown.
        assertFalse(RegisterAlertDialog.showAlert(activity));

        DataStorage.saveRegisterUser(context, "alert01", "md5");
        // Once the registration password is saved, the first call shows the dialog and returns
        // true, and a second call on the same day returns false.
        assertTrue(RegisterAlertDialog.showAlert(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterAlertDialog);
        assertFalse(RegisterAlertDialog.showAlert(activity));
        // dispose clears the saved user name, so later tests start without it.
        GameParams.getInstance().dispose();
    }
}
