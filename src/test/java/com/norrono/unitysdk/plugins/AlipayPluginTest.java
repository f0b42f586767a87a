/*
 * Tests AlipayPlugin.recharge against PayTask, whose answerPaidInTests switches its answer between
 * unpaid and paid. With both permissions the pay runs on its own thread and ends in a toast.
 * Without them the plugin requests both and pays only when a later result grants both.
 */
package com.norrono.unitysdk.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.norrono.unitysdk.GameTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AlipayPluginTest extends GameTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @After
    public void answerUnpaidAgain() {
        // PayTask's answer is static, so it is reset after each test to keep a paid answer from
        // reaching the next one.
        PayTask.answerPaidInTests(false);
    }

    /** Waits for the pay thread's toast, the count-th one shown. */
    private String toast(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each time
        // because the toast is posted there.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private AlipayPlugin alipay() {
        return plugin("AliPay");
    }

    @Test
    public void rechargeWithBothPermissionsPaysAndToastsTheResult() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        alipay().recharge("order=1");
        // The first recharge gets the unpaid answer and the second, after answerPaidInTests(true),
        // the paid one, so the two toasts differ.
        assertEquals("支付失败", toast(1));
        PayTask.answerPaidInTests(true);
        alipay().recharge("order=2");
        assertEquals("支付成功", toast(2));
    }

    @Test
    public void rechargeWithoutPermissionsAsksForBothAndPaysOnlyOnceBothAreGranted() throws Exception {
        alipay().recharge("order=3");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        settle();
        // No pay starts while the request is open, so even after settling no toast has appeared.
        assertEquals(0, ShadowToast.shownToastCount());

        // A mixed result shows a toast and starts no pay.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{GRANTED, DENIED});
        assertEquals("需要授权手机相关权限", ShadowToast.getTextOfLatestToast());
        // An empty result array, as Android sends when the prompt is interrupted, also only shows
        // a toast, making two.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());

        // Only both granted starts the pay, whose unpaid answer shows the third toast.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{GRANTED, GRANTED});
        assertEquals("支付失败", toast(3));
    }
}
