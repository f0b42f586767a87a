/*
 * Starts an Alipay payment from a payment-info string and shows a success or failure toast when it
 * ends. recharge saves the string in a static field, then either pays at once or asks for
 * phone-state and storage permissions. The static observer, registered by initialize, resumes the
 * payment from the saved string once every requested permission is granted. Payment runs payV2 on
 * a new thread and posts the result map to a static Handler, which shows the toast.
 */
package com.norrono.unitysdk.plugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.norrono.unitysdk.base.ILifecycleObserver;
import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.LifecycleObserverAdapter;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;
import com.norrono.unitysdk.plugins.alipay.PayResult;

import java.util.Map;

public class AlipayPlugin extends LifecycleObserverAdapter implements IPlugin {

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * Holds the last info passed to recharge, because the permission callback gets no payment
     * argument of its own. It is static, so a newer recharge call on any instance replaces it.
     */
    private static String RechargePayInfo;

    /**
     * The no-argument Handler uses the looper of the thread that initializes this class. The pay
     * thread sends its result here so the toast is not raised on that worker thread.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(UnityPlayerActivityWrapper.getContext(), "支付成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UnityPlayerActivityWrapper.getContext(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private static final ILifecycleObserver observer = new LifecycleObserverAdapter() {
        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array means no decision came back, so no payment starts.
            if (grantResults.length == 0) {
                Toast.makeText(UnityPlayerActivityWrapper.getContext(), "需要授权手机相关权限", Toast.LENGTH_LONG).show();
                return;
            }
            int grantCount = 0;
            // Grants are counted only for this plugin's request code, so for another code the
            // count stays 0 and a non-empty result shows the toast. For example, 1 of 2 granted
            // gives 1 != 2 and no payment, while 2 of 2 calls AliPay with the saved info.
            if (requestCode == PERMISSIONS_REQUEST_CODE) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        grantCount++;
                    }
                }
            }
            if (grantCount == grantResults.length) {
                AliPay(RechargePayInfo);
            } else {
                Toast.makeText(UnityPlayerActivityWrapper.getContext(), "需要授权手机相关权限", Toast.LENGTH_LONG).show();
            }
        }
    };

    private String id;

    /**
     * Must run before recharge, or a payment waiting on permission never resumes.
     */
    @Override
    public void initialize() {
        LifecycleNotifyManager.getInstance().addObserver(observer);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 充值支付
     */
    public void recharge(String payInfo) {
        // Saved before the check, because a missing permission makes requestPermission return
        // false at once and the payment later resumes from this field.
        RechargePayInfo = payInfo;
        if (this.requestPermission()) {
            AliPay(payInfo);
        }
    }

    private static void AliPay(final String payInfo) {

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(UnityPlayerActivityWrapper.getContext());


                Log.i("alipayInfo", payInfo);
                // payV2 returns its result map synchronously, which is why it runs on its own
                // thread and passes the map on through mHandler.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private boolean requestPermission() {
        // Before API 23 this returns true and the payment starts at once. From 23 on it returns
        // true only if both permissions are held. Otherwise it starts an asynchronous request with
        // code 1002 and returns false, and the observer starts the payment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phoneStatePermission = ContextCompat.checkSelfPermission(UnityPlayerActivityWrapper.getContext(), Manifest.permission.READ_PHONE_STATE);
            int writeStoragePermission = ContextCompat.checkSelfPermission(UnityPlayerActivityWrapper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (phoneStatePermission == PackageManager.PERMISSION_GRANTED && writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ActivityCompat.requestPermissions(UnityPlayerActivityWrapper.getContext(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            return false;
        }
        return true;
    }
}
