/*
 * Drives the gesture-lock screens under Robolectric by dispatching touch events to CustomLockView,
 * with account 111111 logged in through MeFragmentTest.login before each test. EditActivity's
 * switch leads through AuthenticationActivity to SetGestureLockActivity, which takes a pattern
 * drawn twice. GestureLockActivity checks a drawn pattern before a change or a switch-off. Results
 * are passed back by hand with receiveResult, and LockUtil's stored pattern, status and lockout
 * are asserted per account.
 */
package com.dx168.efsmobile.me.gesturelock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.me.AuthenticationActivity;
import com.dx168.efsmobile.me.EditActivity;
import com.dx168.efsmobile.me.MeFragmentTest;
import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.dx168.trade.TradeHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.nortevio.tools.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.dx168.efsmobile.me.MeFragmentTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gesture lock of personal settings: switching it on sets a pattern, which can be changed,
 * checked to switch it off, and locks for ten minutes after five wrong tries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GestureLockActivityTest {
    /**
     * The trading account whose password setUp sets and under which LockUtil stores the pattern
     * and the lockout.
     */
    private static final String ACCOUNT = "111111";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        Backend.start().trading.setPassword(ACCOUNT, "TRADE_PASSWORD");
        app = RuntimeEnvironment.getApplication();
        MeFragmentTest.login(ACCOUNT, "TRADE_PASSWORD");
    }

    @After
    public void tearDown() {
        UserHelper.getInstance(app).logout();
        TradeHelper.clearLoginInfo(app);
    }

    /** Draws the pattern through the cells' centres (0-8, row by row). */
    private static void draw(Activity activity, int... cells) {
        CustomLockView view = (CustomLockView) activity.findViewById(R.id.cl);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        for (int i = 0; i < cells.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    left + cell * (cells[i] % 3 + 0.5f), top + cell * (cells[i] / 3 + 0.5f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drawing the same pattern twice confirms it, so the screen must finish; the finished activity
     * is returned.
     */
    private static SetGestureLockActivity setPattern(Intent intent, int... cells) {
        SetGestureLockActivity set = AppHost.start(SetGestureLockActivity.class, intent);
        draw(set, cells);
        draw(set, cells);
        assertTrue(set.isFinishing());
        return set;
    }

    @Test
    public void switchingOnSetsAPatternThatCanBeChangedAndMustBeDrawnToSwitchOff() throws Exception {
        EditActivity edit = AppHost.start(EditActivity.class, new Intent(app, EditActivity.class));
        SwitchButton lockSwitch = (SwitchButton) edit.findViewById(R.id.sb_gestureSwitch);
        // Turning the switch on does not check it at once; authentication is requested first.
        lockSwitch.performClick();
        assertFalse(lockSwitch.isChecked());
        Intent auth = next(AuthenticationActivity.class);
        shadowOf(edit).receiveResult(auth, Activity.RESULT_OK, null);
        Intent create = next(SetGestureLockActivity.class);
        assertEquals("create", create.getStringExtra("bootFlag"));

        SetGestureLockActivity set = AppHost.start(SetGestureLockActivity.class, create);
        draw(set, 0, 1, 2);
        // Three points are fewer than the minimum of four.
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.tvWarn));
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        // A second drawing that differs is refused and starts the two-step entry over, so the next
        // two drawings must match each other.
        assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.tvWarn));
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // The confirmed pattern is stored for the account and its status is switched on.
        assertArrayEquals(new int[]{0, 1, 2, 5}, LockUtil.getPwd(app, ACCOUNT));
        assertTrue(LockUtil.getPwdStatus(app, ACCOUNT));
        shadowOf(edit).receiveResult(create, Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_setGesturePwd).getVisibility());

        // The change row first checks the current pattern, then opens SetGestureLockActivity for
        // the new one.
        edit.findViewById(R.id.rl_setGesturePwd).performClick();
        GestureLockActivity check = AppHost.start(GestureLockActivity.class, next(GestureLockActivity.class));
        assertEquals("修改手势密码", text(check, R.id.common_toolbar_title));
        draw(check, 0, 1, 2, 5);
        setPattern(next(SetGestureLockActivity.class), 6, 7, 8, 5);
        assertArrayEquals(new int[]{6, 7, 8, 5}, LockUtil.getPwd(app, ACCOUNT));

        lockSwitch.performClick();
        // Switching off also leaves the switch on until the check passes.
        assertTrue(lockSwitch.isChecked());
        Intent disable = next(GestureLockActivity.class);
        GestureLockActivity off = AppHost.start(GestureLockActivity.class, disable);
        assertEquals("验证手势密码", text(off, R.id.common_toolbar_title));
        draw(off, 6, 7, 8, 5);
        // A passed check clears the stored pattern and turns its status off.
        shadowOf(edit).receiveResult(disable, shadowOf(off).getResultCode(), null);
        assertFalse(lockSwitch.isChecked());
        assertNull(LockUtil.getPwd(app, ACCOUNT));
        assertFalse(LockUtil.getPwdStatus(app, ACCOUNT));

        // A pattern stored with its status off: after authentication the switch is checked at once
        // and the status is set back on.
        setPattern(new Intent(app, SetGestureLockActivity.class), 0, 4, 8, 7);
        LockUtil.setPwdStatus(app, ACCOUNT, false);
        lockSwitch.performClick();
        shadowOf(edit).receiveResult(next(AuthenticationActivity.class), Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        assertTrue("a stored pattern is switched back on", LockUtil.getPwdStatus(app, ACCOUNT));
    }

    @Test
    public void fiveWrongPatternsLockTheCheckForTenMinutes() throws Exception {
        setPattern(new Intent(app, SetGestureLockActivity.class), 0, 1, 2, 5);
        Intent intent = new Intent(app, GestureLockActivity.class).putExtra("bootFlag", "disableGesture");
        GestureLockActivity check = AppHost.start(GestureLockActivity.class, intent);
        // Each wrong try counts down the remaining attempts shown in the warning, from 4 to 1.
        for (int left = 4; left > 0; left--) {
            draw(check, 0, 1, 2);
            assertEquals("密码错误，还可以再输入" + left + "次", text(check, R.id.tvWarn));
        }
        // The fifth wrong try, here a four-point pattern, locks the check: the warning changes, a
        // BaseMessageDialog appears and canSetLock turns false.
        draw(check, 3, 4, 5, 8);
        assertEquals("多次输入错误，请10分钟后重试", text(check, R.id.tvWarn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseMessageDialog);
        assertFalse(LockUtil.canSetLock(app, ACCOUNT));
        // While the lock holds, even the right pattern leaves the screen open.
        draw(check, 0, 1, 2, 5);
        assertFalse(check.isFinishing());

        // The lockout is kept per account, so a new screen opens already locked and refuses the
        // right pattern.
        GestureLockActivity again = AppHost.start(GestureLockActivity.class, intent);
        assertEquals("多次输入错误，请10分钟后重试", text(again, R.id.tvWarn));
        draw(again, 0, 1, 2, 5);
        assertFalse(again.isFinishing());
    }
}
