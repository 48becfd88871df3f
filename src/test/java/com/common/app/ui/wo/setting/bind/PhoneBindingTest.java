/*
 * Robolectric tests of phone binding. To change a number, the user confirms in a dialog, the old
 * number is checked by SMS, a new number is entered and checked by SMS too, and the server then
 * treats the new number as this user's login. A second test checks that the SMS screen's confirm
 * button is enabled only for a four-digit code.
 */
package com.common.app.ui.wo.setting.bind;

import static com.common.app.ui.wo.WoTest.decor;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.common.app.StandInBackend;
import com.common.app.api.session.UserManager;
import com.common.app.network.response.Login;
import com.common.app.ui.wo.setting.SettingActivity;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

    /** Opens the SMS step, waits for the code the server sent to be filled in, then confirms. */
    private static Intent confirmCode(Intent intent) {
        // The code is filled in from what the server sent, so the confirm button is enabled only
        // once the code has arrived.
        Activity sms = Robolectric.buildActivity(PhoneSmsActivity.class, intent).setup().get();
        View confirm = sms.findViewById(R.id.tv_confirm);
        waitFor(confirm::isEnabled);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(sms::isFinishing);
        assertTrue(sms.isFinishing());
        // The next screen's intent is returned, or null if the SMS screen started none.
        return shadowOf(sms).getNextStartedActivity();
    }

    @Test
    public void changeVerifiesOldNumberThenBindsNewOne() {
        Login me = newUser("钓友");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((View) withText(decor(setting), "绑定手机号").getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_bt_Confirm).performClick();
        // Confirming the dialog starts the SMS check of the current number.
        Intent verifyOld = shadowOf(setting).getNextStartedActivity();
        assertEquals(me.phone, verifyOld.getStringExtra("intent_data_key_two"));

        Intent enterNew = confirmCode(verifyOld);
        assertEquals(PhoneBindActivity.Type_change, enterNew.getIntExtra("intent_data_key", 0));
        Activity bind = Robolectric.buildActivity(PhoneBindActivity.class, enterNew).setup().get();
        // The prefix is replaced and the last 8 digits are kept, e.g. "13700004217" becomes
        // "15900004217".
        String newPhone = "159" + me.phone.substring(3);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(newPhone);
        bind.findViewById(R.id.tv_confirm).performClick();

        // The last SMS step starts no screen the test needs; only its effects are checked.
        confirmCode(shadowOf(bind).getNextStartedActivity());
        assertEquals(newPhone, UserManager.getInstance().getString("user_phone"));
        assertTrue(bind.isFinishing());
        // Logging in with the new number returns the same user_no, so the number really moved to
        // this user on the server.
        assertEquals(me.user_no, StandInBackend.loginAs(newPhone).user_no);
    }

    @Test
    public void codeMustHaveFourDigits() {
        newUser("钓友");
        Intent intent = PhoneSmsActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), PhoneSmsActivity.Type_bind, "13800000000");
        Activity sms = Robolectric.buildActivity(PhoneSmsActivity.class, intent).setup().get();
        EditText code = sms.findViewById(R.id.et_sms);
        View confirm = sms.findViewById(R.id.tv_confirm);

        // Codes of 3 and 5 digits both keep the button disabled; only exactly 4 digits enable it.
        code.setText("123");
        assertFalse(confirm.isEnabled());
        code.setText("12345");
        assertFalse(confirm.isEnabled());
        code.setText("1234");
        assertTrue(confirm.isEnabled());
    }
}
