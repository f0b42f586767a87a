/*
 * Bridges a Unity game to the WeChat Open SDK for login, sharing and payment, and reports results
 * back to the game through UnityBridge callback ids. setAppId must run before login, share or
 * sendPayReq, because they all use the api it creates. login and share store a callback id that
 * onResp later uses to report the outcome. The login id is cleared after each report, while the
 * share id is kept. Share requests wrap a WXMediaMessage with a small JPEG thumbnail, whose image
 * getImage loads from a file, URL, asset or the app icon; screenshot files are first shrunk by
 * compe and compressImage.
 */
package com.norrono.unitysdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.LifecycleObserverAdapter;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPlugin extends LifecycleObserverAdapter implements IPlugin, IWXAPIEventHandler {
    private static final String TAG = "WeChatPlugin";

    /**
     * Thumbnails are scaled to a 120 by 120 square whatever the source's aspect ratio, so
     * non-square images are stretched.
     */
    private static final int THUMB_SIZE = 120;
    private IWXAPI api = null;
    private static final int HAVING = 0;
    /**
     * Result codes sent to the game in the "code" field of a share result.
     */
    private static final int SUCCESS = 1;
    private static final int REFUSE = 2;
    private static final int CANCEL = 3;
    private static final int FAIL = 4;
    /**
     * Values matched against the "type" field of the share JSON.
     */
    private static final int SHARE_TYPE_TEXT = 1;
    private static final int SHARE_TYPE_IMAGE = 2;
    private static final int SHARE_TYPE_MUSIC = 3;
    private static final int SHARE_TYPE_VIDEO = 4;
    private static final int SHARE_TYPE_WEBPAGE = 5;
    /**
     * Echoed back in every share result so the game can match it to its request; each call to
     * share overwrites it.
     */
    private int reqTransaction = 0;

    /**
     * Set in onCreate and used for toasts and the install check; it stays null until onCreate has
     * run.
     */
    private Context context;
    private String id;

    /**
     * -1 means no result is awaited for that operation.
     */
    private int loginCallback = -1;
    private int shareCallback = -1;

    @Override
    public void initialize() {
        // Registers with the lifecycle manager.
        LifecycleNotifyManager.getInstance().addObserver(this);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        context = activity;
    }

    public void setAppId(String appId) {
        // The third argument asks the SDK to check the app signature; the wrapper's context is
        // used rather than the activity stored in onCreate.
        api = WXAPIFactory.createWXAPI(UnityPlayerActivityWrapper.getContext(), appId, true);
        api.registerApp(appId);
    }

    public IWXAPI getIWXAPI()
    {
        return api;
    }

    /**
     * 判断微信是否安装
     */
    public String getIsWeChatInstall() {

        // Builds a separate api with a null app id, so the check works even before setAppId, but
        // it needs the context from onCreate.
        if (WXAPIFactory.createWXAPI(context, null).isWXAppInstalled())
            return "true";
        else {
            return "false";
        }
    }

    /*
     * 发送登陆结果数据回C#
     *
     */
    public void sendLoginMessage(String message) {
        // Reports at most once per login: the id is cleared afterwards, so a second response with
        // no pending login is dropped.
        if(loginCallback != -1)
            UnityBridge.getInstance().sendMessage(loginCallback, message);
        loginCallback = -1;
    }

    public void sendShareMessage(int code, String msg) {
        // The id is not cleared after sending, so later share responses reuse the last registered
        // callback.
        if(shareCallback == -1)
        {
            Log.e(TAG, "no share result callback");
            return;
        }

        // For a successful share this produces JSON such as
        // {"code":1,"reqTransaction":7,"msg":"#分享成功"}, where 7 is whatever share last stored.
        JSONObject param = new JSONObject();
        try {
            param.put("code", code);
            param.put("reqTransaction", reqTransaction);
            param.put("msg", msg);
            UnityBridge.getInstance().sendMessage(shareCallback, param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void login(int callback) {
        // Stored before the api check so the failure path below can still report "failed" to this
        // callback.
        this.loginCallback = callback;

        if (api == null) {
            Log.e(TAG, "please set wechat appid first!!");
            sendLoginMessage("failed");
            return;
        }

        Log.e(TAG, "the hash code is " + callback);
        // Asks for the user-info scope; the SDK answers with a SendAuth.Resp whose code onResp
        // forwards to the game.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }


    private void shareText(String text, int scene) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the prefix followed by the current millisecond count.
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        // Scene 1 is the timeline; if the installed WeChat is too old for it, the game gets FAIL
        // instead of a request being sent.
        if(scene == 1 && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT)
        {
            sendShareMessage(FAIL, "#分享失败#微信版本过低");
        }
        else
        {
            api.sendReq(req);
        }
    }

    //获取应用图标
    public Bitmap getApplicationBitmap() {
        ApplicationInfo applicationInfo = null;
        PackageManager pm = null;
        try {
            pm = UnityPlayerActivityWrapper.getContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(
                    UnityPlayerActivityWrapper.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable d = applicationInfo.loadIcon(pm);
        // Drawn into a new bitmap: the icon may be an adaptive icon, and callers recycle what they
        // get, which must not be the bitmap that the icon cache shares.
        Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        d.draw(new Canvas(bm));
        return bm;
    }


    /**
     * Picks a source by substring, checked in this order: "screenADerWeiMa" must come before
     * "screen" because it contains it, and such files skip compression. A missing screenshot file
     * falls back to the app icon, an undecodable one returns null, and a failed download also
     * returns null.
     */
    public Bitmap getImage(String path) {
        Bitmap bm = null;
        if (path.indexOf("screenADerWeiMa") != -1) {
            File f = new File(path);
            if (f.exists()) {
                bm = BitmapFactory.decodeFile(path);
                if (bm == null) {
                    return null;
                }
            } else {
                bm = getApplicationBitmap();
            }
            return bm;
        } else if (path.indexOf("screen") != -1) {
            File f = new File(path);
            if (f.exists()) {
                bm = BitmapFactory.decodeFile(path);
                if (bm == null) {
                    return null;
                }
                bm = compe(bm);
            } else {
                bm = getApplicationBitmap();
            }
            return bm;
        } else if (path.indexOf("http") != -1) {
            try {
                URL imgUrl = new URL(path);
                try (InputStream is = imgUrl.openStream()) {
                    bm = BitmapFactory.decodeStream(is);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bm;
        } else if (path.indexOf("Icon-144.png") != -1) {
            return getApplicationBitmap();
        } else {
            // Anything else is read as a path inside the app's assets; a failed open leaves bm
            // null.
            AssetManager assetManager = UnityPlayerActivityWrapper.getContext()
                    .getResources().getAssets();
            try (InputStream is = assetManager.open(path)) {
                bm = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }

    public void shareImage(String path, int scene) {
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bmp = getImage(path);
        // Shows a toast and returns, reporting nothing to the game's share callback.
        if (bmp == null) {
            Toast.makeText(context, "图片加载失败", Toast.LENGTH_LONG).show();
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;

        // bmpToByteArray recycles this thumbnail once it is encoded.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        Log.e("msg.thumbData", msg.thumbData.length / 1024 + "");

        // Recycled only after the image object and thumbnail have been built from it.
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;

        if(scene == 1 && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT)
        {
            sendShareMessage(FAIL, "#分享失败#微信版本过低");
        }
        else
        {
            api.sendReq(req);
        }
    }

    public void shareWebpage(String title, String desc, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The webpage thumbnail is always the app icon, never an image named in the share request.
        Bitmap bmp = getImage("Icon-144.png");
        if (bmp == null) {
            Toast.makeText(context, "图片加载失败", Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        Log.e("msg.thumbData", msg.thumbData.length + "");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        if(scene == 1 && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT)
        {
            sendShareMessage(FAIL, "#分享失败#微信版本过低");
        }
        else
        {
            api.sendReq(req);
        }
    }

    /**
     * Expects JSON with integer reqTransaction, type and scene; title, desc, url and imagePath are
     * optional and default to empty strings.
     */
    public void share(int shareCallback, String jsonStr)
    {
        // Stored before parsing, so a malformed request still replaces the previous callback even
        // though nothing is sent.
        this.shareCallback = shareCallback;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing or non-integer required field throws JSONException, which is only printed;
            // the game receives no result.
            reqTransaction = jsonObject.getInt("reqTransaction");
            int type = jsonObject.getInt("type");
            int scene = jsonObject.getInt("scene");
            String title = jsonObject.has("title")?jsonObject.getString("title"):"";
            String desc = jsonObject.has("desc")?jsonObject.getString("desc"):"";
            String url = jsonObject.has("url")?jsonObject.getString("url"):"";
            String imagePath = jsonObject.has("imagePath")?jsonObject.getString("imagePath"):"";

            // If WeChat is not installed nothing is sent and the game gets no result.
            if (api.isWXAppInstalled()) {
                switch (type) {
                    case SHARE_TYPE_TEXT:
                        // Text shares send the title as the text; desc is not used.
                        shareText(title, scene);
                        break;
                    case SHARE_TYPE_IMAGE:
                        shareImage(imagePath, scene);
                        break;
                    case SHARE_TYPE_MUSIC:
                    case SHARE_TYPE_VIDEO:
                        // music and video are ignored
                        break;
                    case SHARE_TYPE_WEBPAGE:
                        shareWebpage(title, desc, url, scene);
                        break;
                    // Unknown types fall back to a webpage share.
                    default:
                        shareWebpage(title, desc, url, scene);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Re-encodes as JPEG at quality 100, dropping to 50 if the result exceeds 1024 KB, then reads
     * only the dimensions to choose a sample size. The ratio is rounded up: a 3000 by 2000
     * landscape image gives 3000/1280 = 2 remainder 440, so 3; a 1440 by 2560 portrait image gives
     * exactly 1440/720 = 2.
     */
    public Bitmap compe(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // returned bitmap is not used.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // landscape images keep up to 1280 px width, portrait ones up to 720 px
        int maxWidth = w > h ? 1280 : 720;
        int sampleSize = 1;
        if (w > maxWidth) {
            sampleSize = w % maxWidth == 0 ? w / maxWidth : w / maxWidth + 1;
        }
        newOpts.inSampleSize = sampleSize;

        // A fresh stream is needed because the bounds decode consumed the previous one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Lowers JPEG quality in steps of 5 until the encoded size is at most 100 KB, then decodes
     * that JPEG back into a bitmap. The first pass inside the loop re-encodes at 100, so the
     * sequence is 100, 100, 95, 90 and so on; the quality loss is kept in the returned bitmap's
     * pixels.
     */
    public Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 5;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Returns the bitmap as JPEG bytes at quality 100, drawn over white so transparent pixels
     * become white rather than black. The input is recycled only when needRecycle is true; the
     * intermediate bitmap is always recycled.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        Log.i("bmpToByteArray", "正在运行中");
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // RGB_565 has no alpha channel, so the white fill below is what shows through transparent
        // areas.
        Bitmap localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);
        // white background for transparent areas
        localCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        localCanvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0,
                width, height), paint);
        if (needRecycle) {
            bmp.recycle();
            System.gc();
        }
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                localByteArrayOutputStream);
        localBitmap.recycle();
        System.gc();
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        try {
            localByteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }

    /**
     * All seven fields are required; if any is missing, JSONException stops the request from being
     * sent and nothing is reported to the game.
     */
    public void sendPayReq(String json) {
        PayReq request = new PayReq();
        try {
            JSONObject jsonObject = new JSONObject(json);

            request.appId = jsonObject.getString("appid");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.packageValue = jsonObject.getString("package");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");

            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Logs every response before dispatching on its class.
        Log.d(TAG, "错误号:" + resp.errCode + "; 信息:" + resp.errStr);
        if (resp instanceof SendAuth.Resp) {
            // A failed auth reports "failed" and returns, skipping the checks below.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                sendLoginMessage("failed");
                return;
            }

            String code = ((SendAuth.Resp) resp).code;
            Log.d(TAG, "auth code received");
            sendLoginMessage(code);
        }
        if(resp instanceof SendMessageToWX.Resp)
        {
            // Maps SDK error codes to the share result codes; any code other than these three is
            // sent as FAIL.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    sendShareMessage(SUCCESS, "#分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //cancel
                    sendShareMessage(CANCEL, "#分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //refuse
                    sendShareMessage(REFUSE, "#分享被拒绝");
                    break;
                default:
                    //unknown
                    sendShareMessage(FAIL, "#分享返回");
                    break;
            }
        }
        // Payment results are only shown as a toast and are not reported to the game through a
        // callback.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(UnityPlayerActivityWrapper.getContext(), "支付成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(UnityPlayerActivityWrapper.getContext(), "支付失败", Toast.LENGTH_LONG).show();
            }
        }

    }
}
