/*
 * Bridges the game's SDK calls (init, login, logout, pay, report, exit) to the FishManager
 * listener and to analytics, sharing, clipboard, album-saving, IP lookup and APK-update features.
 * Most entry points post their work to the main looper, so listener callbacks run on the UI thread
 * whatever thread called in. Results go back through LYSDKManager.nativeCallback as a method name
 * ("doPay" or "doReport"), a success flag, an integer code and a message. saveBitmap and
 * downloadAPK store their arguments in static fields before checking storage permissions, so
 * restoreSaveBitmap and restoreDownloadAPK can replay them after a permission result. On a replay,
 * a permission that is still missing is reported instead of requested again.
 */
package com.ly.sdk.unit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alex.fish.core.FishManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ly.sdk.mgr.LYSDKManager;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each override calls the matching LYSDKUnit method first and then adds this class's forwarding or
 * feature handling.
 */
public class LYSDKUnitLogic extends LYSDKUnit {
    private static String TAG = "LYSDKUnitLogic";
    /**
     * Holds the permissions that were still denied at the last doInit; only doInit writes it.
     */
    private ArrayList<String> _permissions = new ArrayList<>();
    public LYSDKUnitLogic(Context activity){
        super(activity);
    }
    @Override
    public void doInit(final Context activity, String params) {
        super.doInit(activity,params);
        Log.d(TAG,"doInit 申请权限");
        //检查启动SDK所需要的权限
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
        };
        ArrayList<String> newPermissions = new ArrayList<>();
        for(String p : permissions){
            // forceAndroidSupportV4 chooses between FishManager's own v4 helpers and the AndroidX
            // compat calls; every permission check and request in this class uses the same switch.
            int permission = FishManager.forceAndroidSupportV4 ? FishManager.v4_checkSelfPermission(FishManager.getInstance().getActivity(),p) : ContextCompat.checkSelfPermission(FishManager.getInstance().getActivity(),p);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                newPermissions.add(p);
            }
        }
        // A single denied permission is enough to take this branch and skip the AppLog start
        // report on this call.
        if(newPermissions.size() > 0){
            _permissions = newPermissions;
            Log.d(TAG,"permission_doInit "+newPermissions);
            if(FishManager.forceAndroidSupportV4){
                FishManager.v4_requestPermissions(FishManager.getInstance().getActivity(),_permissions.toArray(new String[]{}),FishManager.initRequestFlag);
            }else{
                ActivityCompat.requestPermissions(FishManager.getInstance().getActivity(),_permissions.toArray(new String[]{}),FishManager.initRequestFlag);
            }
        }
        //向今日头条上报启动
        else{
            if(FishManager.getInstance().supportJrttSDK()){
                // AppLog is keyed by the Jrtt app id and the channel id from FishManager;
                // setUriConfig(0) and setEnablePlay(true) are passed exactly as configured here.
                InitConfig config=new InitConfig(FishManager.getInstance().getJrttAppID(), FishManager.getInstance().fetchChannelID());
                config.setUriConfig(0);
                config.setEnablePlay(true);
                AppLog.setEnableLog(false);
                AppLog.init(FishManager.getInstance().getActivity(),config);
            }
        }

        if(FishManager.getInstance().getListener() != null){
            FishManager.getInstance().getListener().onGameStart();
        }
    }

    @Override
    public void doLogin(final String params) {
        super.doLogin(params);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(FishManager.getInstance().getListener() != null){
                    FishManager.getInstance().getListener().onGameLogin(params);
                }
            }
        });

    }

    @Override
    public void doLogout(final String params) {
        super.doLogout(params);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(FishManager.getInstance().getListener() != null){
                    FishManager.getInstance().getListener().onGameLogout();
                }
            }
        });

    }

    @Override
    public void doPay(final String params) {
        super.doPay(params);
        try {
            JSONObject object = new JSONObject(params);
            final String orderID = object.getString("order");//订单号
            final String ext = object.getString("ext");//透传参数
            final int amount = object.getInt("amount");
            final String productName = object.getString("productName");//商品名
            final String productDesc = object.getString("productDesc");//商品描述
            final String rechargeID = object.getString("rechargeId");//充值项编号
            // roleID is the text before the first '-' in ext, e.g. "1001-s3-x" gives "1001"; an
            // ext without '-' yields the whole string.
            final String roleID = ext.split("-")[0];
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(FishManager.getInstance().getListener() != null){
                        FishManager.getInstance().getListener().onGamePay(orderID,roleID,rechargeID,productName,productDesc,amount,ext,params);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LYSDKManager.getInstance().nativeCallback("doPay",false,-999,"支付参数格式不正确");
        }
    }

    @Override
    public void doReport(final String params) {
        super.doReport(params);
        Log.i(TAG,"params = "+params);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    //如果包含action和scene字段，是游戏运行时上报的参数
                    if(jsonObject.has("action") && jsonObject.has("scene")){
                        final String action = jsonObject.getString("action");
                        final String roleId = jsonObject.getString("roleId");
                        if(FishManager.getInstance().supportUmeng()){
                            // Login and register both map to onProfileSignIn, so Umeng sees no
                            // difference between the two.
                            if(action.equals("login")){
                                UMGameAgent.onProfileSignIn(roleId);
                            }else if(action.equals("register")){
                                UMGameAgent.onProfileSignIn(roleId);
                            }
                        }
                        // reportURL matters only when it is non-empty. With Jrtt support, register
                        // and paySuccess go to GameReportHelper and the URL itself is unused.
                        // Without it, the URL goes to doUpload unless it contains
                        // "reportBuildUser".
                        if(jsonObject.has("reportURL") && jsonObject.getString("reportURL").length() > 0){
                            String reportURL = jsonObject.getString("reportURL");
                            if(FishManager.getInstance().supportJrttSDK()){
                                Log.e(TAG,"come to SDK上报");
                                if(action.equals("register")){
                                    GameReportHelper.onEventRegister("mobile",true);
                                 }else if(action.equals("paySuccess")){
                                     if(jsonObject.has("rechargeId")){
                                         // Reported as one item in "¥" with the JSON amount; a
                                         // paySuccess without rechargeId is not reported, and
                                         // productName and amount are required when it is present.
                                         GameReportHelper.onEventPurchase("道具", jsonObject.getString("productName"), jsonObject.getString("rechargeId"), 1, "default", "¥", true,jsonObject.getInt("amount"));
                                     }
                                 }
                            }else{
                                if(reportURL.contains("reportBuildUser")){
                                    Log.e(TAG,"come to reportBuildUser");
                                }else if(action.equals("register") || action.equals("login") || action.equals("active") || action.equals("paySuccess")){
                                    Log.e(TAG,"come to API");
                                    // roleId and event_type default to an empty string when
                                    // absent; actions other than these four are not uploaded.
                                    doUpload(reportURL,jsonObject.has("roleId") ? jsonObject.getString("roleId") : "",jsonObject.has("event_type") ? jsonObject.getString("event_type") : "");
                                 }

                            }
                        }
                        Log.e(TAG,"before onGameReport");
                        if(FishManager.getInstance().getListener() != null){
                            // onGameReport fires for every runtime report, whatever happened in
                            // the reporting branches above.
                            FishManager.getInstance().getListener().onGameReport(action,jsonObject.getString("scene"),jsonObject.getString("roleId"),params);
                        }
                    }else{
                        // Probe keys are tested in list order, and the first one present decides
                        // the reply and returns, so other keys in the same JSON are ignored.
                        // "checkShareCallbcak" must match the caller's spelling exactly.
                        // checkUpdateAPK is not offered in forceAndroidSupportV4 mode, so that
                        // probe gets no reply there.
                        ArrayList<String> list = new ArrayList<>();
                        list.add("checkShare");
                        list.add("checkShareCallbcak");
                        list.add("checkSave");
                        list.add("checkClipboard");
                        list.add("checkGetIpAddress");
                        if(!FishManager.forceAndroidSupportV4){
                            list.add("checkUpdateAPK");
                        }
                        for(int i = 0;i < list.size();i ++){
                            String str = list.get(i);
                            if(jsonObject.has(str)){
                                if(str.equals("checkShare")){
                                    // The share probes are answered only when QQ or WeChat sharing
                                    // is supported; otherwise the probe still returns but sends
                                    // nothing.
                                    if(FishManager.getInstance().supportQQShare() || FishManager.getInstance().supportWXShare()){
                                        LYSDKManager.getInstance().nativeCallback("doReport",true,0,"canShare");
                                    }
                                }else if(str.equals("checkShareCallbcak")){
                                    if(FishManager.getInstance().supportQQShare() || FishManager.getInstance().supportWXShare()){
                                        LYSDKManager.getInstance().nativeCallback("doReport",true,0,str);
                                    }
                                }else{
                                    // The remaining probes always succeed and echo their own key
                                    // back as the message.
                                    LYSDKManager.getInstance().nativeCallback("doReport",true,0,str);
                                }
                                return;
                            }
                        }
                        //分享
                        if(jsonObject.has("isShare")){
                            // shareState 0 shares the thumbnail image alone; any other value
                            // shares a web page. All five fields are read either way, so each must
                            // be present.
                            int shareState = jsonObject.getInt("shareState");//分享形式 0表示图片  1表示网站
                            String shareURL = jsonObject.getString("shareURL");//如果是分享网站 表示网站链接地址
                            String shareTitle = jsonObject.getString("shareTitle");
                            String shareDescription = jsonObject.getString("shareDescription");
                            String shareThumb = jsonObject.getString("shareThumb");
                            // Share outcomes all use success flag true, told apart by code: 0
                            // started, 1 result, -1 cancelled, -2 error.
                            UMShareListener shareListener = new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                    LYSDKManager.getInstance().nativeCallback("doReport",true,0,"isShare");
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    LYSDKManager.getInstance().nativeCallback("doReport",true,1,"isShare");
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    LYSDKManager.getInstance().nativeCallback("doReport",true,-2,"isShare");
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    LYSDKManager.getInstance().nativeCallback("doReport",true,-1,"isShare");
                                }
                            };
                            ShareAction shareAction = new ShareAction(FishManager.getInstance().getActivity()).setCallback(shareListener);
                            // Both platforms give QQ, WeChat and Moments; WeChat alone gives
                            // WeChat and Moments; QQ alone gives QQ. With neither, no display list
                            // is set.
                            if(FishManager.getInstance().supportQQShare() && FishManager.getInstance().supportWXShare()){
                                shareAction.setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
                            }else if(FishManager.getInstance().supportWXShare()){
                                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
                            }else if(FishManager.getInstance().supportQQShare()){
                                shareAction.setDisplayList(SHARE_MEDIA.QQ);
                            }
                            if(shareState == 0){
                                shareAction.withMedia(new UMImage(FishManager.getInstance().getActivity(), shareThumb));
                            }else{
                                UMWeb web = new UMWeb(shareURL, shareTitle, shareDescription, new UMImage(FishManager.getInstance().getActivity(), shareThumb));
                                shareAction.withMedia(web);
                            }
                            shareAction.open();
                        }
                        //保存到相册
                        else if(jsonObject.has("saveAlbum")){
                            //图片链接
                            String imageURL = jsonObject.getString("imageURL");
                            // qrCode is optional, but qrPosition is required once qrCode is given;
                            // the "0" default is never parsed because a null qrCode skips the
                            // overlay.
                            String qrCode = null;
                            String qrPosition = "0";
                            if(jsonObject.has("qrCode")){
                                qrCode = jsonObject.getString("qrCode");
                                qrPosition = jsonObject.getString("qrPosition");
                            }
                            // Without saveName, every save writes invite.jpg, which replaces the
                            // previous file of that name.
                            String imageName = "invite.jpg";
                            if(jsonObject.has("saveName")){
                                imageName = jsonObject.getString("saveName");
                            }
                            saveBitmap(imageURL,qrCode,qrPosition,imageName,false);
                        }else if(jsonObject.has("copyToClipboard")){
                            // Copies the content field as plain text; no callback is sent for this
                            // request.
                            ClipboardManager cmb = (ClipboardManager) FishManager.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Label",jsonObject.getString("content")));
                        }else if(jsonObject.has("updateAPK")){
                            String apkURL = jsonObject.getString("apkURL");
                            // version only names the saved APK file; an empty apkURL is ignored
                            // without any callback.
                            int version = jsonObject.getInt("version");
                            if(apkURL.length() > 0){
                                downloadAPK(apkURL,version,FishManager.getInstance().getActivity(),false);
                            }
                        }
                        else if(jsonObject.has("IpAddress")){
                            // A fresh Volley queue is created per lookup and stopped in each
                            // callback. Status 0 returns the city as "IpAddress@<city>". Any other
                            // status, a parse error or a network error returns "IpAddress@null"
                            // with false and -1.
                            final HashMap<String, String> map = new HashMap<>();
                            RequestQueue mQueue = Volley.newRequestQueue(FishManager.getInstance().getActivity());
                            String apiURL = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK";
                            StringRequest request = new StringRequest(Request.Method.GET, apiURL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    mQueue.stop();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if(jsonObject.getInt("status") == 0){
                                            String ipAddress = jsonObject.getJSONObject("content").getJSONObject("address_detail").getString("city");
                                            LYSDKManager.getInstance().nativeCallback("doReport",true,0,"IpAddress@"+ipAddress);
                                        }else{
                                            LYSDKManager.getInstance().nativeCallback("doReport",false,-1,"IpAddress@null");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LYSDKManager.getInstance().nativeCallback("doReport",false,-1,"IpAddress@null");
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mQueue.stop();
                                    LYSDKManager.getInstance().nativeCallback("doReport",false,-1,"IpAddress@null");
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    LYSDKManager.getInstance().nativeCallback("doReport",false,-1,"IpAddress@null");
                                    return map;
                                }
                            };
                            mQueue.add(request);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void doExit() {
        super.doExit();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(FishManager.getInstance().getListener() != null){
                    FishManager.getInstance().getListener().onGameExit();
                }
            }
        });
    }

    /**
     * These four fields hold the arguments of the last saveBitmap call so restoreSaveBitmap can
     * replay them; being static, they are shared by every instance.
     */
    private static String holder_imageURL = "";
    private static String holder_qrCode = "";
    private static String holder_qrPosition = "";
    private static String holder_imageName = "";
    /**
     * Replays only when both the URL and the file name are non-empty, and passes restore=true so a
     * still-denied permission is reported as -3 instead of prompting again.
     */
    public static void restoreSaveBitmap(){
        if(holder_imageURL != null && holder_imageURL.length() > 0){
            if(holder_imageName != null && holder_imageName.length() > 0){
                saveBitmap(holder_imageURL,holder_qrCode,holder_qrPosition,holder_imageName,true);
            }
        }
    }
    /**
     * The first call downloads the image into a cache file and then calls itself with
     * restore=true. A call that finds the cached file decodes it, optionally overlays a QR code,
     * writes a JPEG to DCIM/Camera, reports 0 and broadcasts a media scan. Failures report -3
     * (permission still denied on replay), -2 (download) or -1 (anything else).
     */
    private static void saveBitmap(final String imageURL,String qrCode,String qrPosition,String imageName,boolean restore){
        final Activity activity = FishManager.getInstance().getActivity();
        holder_imageURL = imageURL;
        holder_qrCode = qrCode;
        holder_qrPosition = qrPosition;
        holder_imageName = imageName;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ArrayList<String> newPermissions = new ArrayList<>();
        for(String p : permissions){
            int permission = FishManager.forceAndroidSupportV4 ? FishManager.v4_checkSelfPermission(activity,p) : ContextCompat.checkSelfPermission(activity,p);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                newPermissions.add(p);
            }
        }
        // A first call only raises the request with savePictureFlag and returns; the
        // permission-result handler is expected to call restoreSaveBitmap.
        if(newPermissions.size() > 0){
            if(!restore){
                if(FishManager.forceAndroidSupportV4){
                    FishManager.v4_requestPermissions(activity,newPermissions.toArray(new String[]{}),FishManager.savePictureFlag);
                }else{
                    ActivityCompat.requestPermissions(activity,newPermissions.toArray(new String[]{}),FishManager.savePictureFlag);
                }
            }else{
                LYSDKManager.getInstance().nativeCallback("doReport",false,-3,"saveAlbum");
            }
            return;
        }
        String path = activity.getFilesDir().getAbsolutePath()+"/cache";
        String path_save = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DCIM +File.separator+"Camera"+File.separator;
        try {
            File saveFile = new File(path);
            if(!saveFile.exists()){
                saveFile.mkdirs();
            }
            String encode = URLEncoder.encode(imageURL, "utf-8");
            final File cacheFile = new File(path+"/"+encode);
            // On a cache miss this call returns without any callback; the recursive call on the
            // download thread sends the final result, so that callback arrives off the main
            // thread.
            if(!cacheFile.exists()){
                //先下载到缓存，下载完成后重新保存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(imageURL); //创建URL对象
                            DataInputStream dis = new DataInputStream(url.openStream());//通过URL对象创建数据输入流
                            FileOutputStream fos = new FileOutputStream(cacheFile); //创建文件的输出流对象
                            // The whole image is buffered in memory and then written to the cache
                            // file in one go.
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];//创建存储空间
                            int len;
                            while ((len = dis.read(buffer)) > 0)
                            {
                                output.write(buffer, 0, len);//数据存储到文件中
                            }
                            fos.write(output.toByteArray());
                            dis.close();
                            fos.close();
                            //重新保存
                            saveBitmap(imageURL,qrCode,qrPosition,imageName,true);
                        } catch (Exception e) {
                            // Deleting the partial file makes the next attempt download again
                            // instead of decoding a truncated image.
                            cacheFile.delete();
                            LYSDKManager.getInstance().nativeCallback("doReport",false,-2,"saveAlbum");
                        }
                    }
                }).start();
                return;
            }else{
                Bitmap bitmap = BitmapFactory.decodeFile(path+"/"+encode);
                if (qrCode != null && qrCode.length() > 0) {
                    // qrPosition is "left,top,size", e.g. "40,600,200" draws a 200×200 code with
                    // its top-left corner at (40,600) in image pixels. Fewer than three parts, or
                    // non-numeric parts, throw and are reported as -1.
                    String[] qrInfo = qrPosition.split(",");
                    Bitmap qrBitmap = createQRCode(qrCode,Integer.parseInt(qrInfo[2]));
                    bitmap = mixtureBitmap(bitmap, qrBitmap, Float.parseFloat(qrInfo[0]), Float.parseFloat(qrInfo[1]));
                }
                saveFile = new File(path_save);
                if(!saveFile.exists()){
                    saveFile.mkdirs();
                }
                FileOutputStream fileOutputStream=new FileOutputStream(path_save+"/"+imageName);
                // JPEG quality 80; an existing file with the same name in the album folder is
                // overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            LYSDKManager.getInstance().nativeCallback("doReport",false,-1,"saveAlbum");
            return ;
        }
        // Success is reported before the media-scan broadcast is sent.
        LYSDKManager.getInstance().nativeCallback("doReport",true,0,"saveAlbum");
        //通知相册更新
        Intent intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path_save+"/"+imageName)));
        activity.sendBroadcast(intent);
    }
    /**
     * Encodes content as a px×px QR code in UTF-8 with error-correction level H and a one-module
     * margin, filling pixels row-major, e.g. px=200 puts (x=3, y=2) at index 403. It returns null
     * when encoding throws WriterException.
     */
    private static Bitmap createQRCode(String content, int px){
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType,Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET,"utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content,BarcodeFormat.QR_CODE,px,px,hints);
            int[] pixels = new int[px * px];
            for(int y = 0;y < px;y ++){
                for(int x = 0;x < px;x ++){
                    if (matrix.get(x, y)){
                        pixels[y * px + x] = 0xff000000;
                    }else{
                        pixels[y * px + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, px, 0, 0, px, px);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds a new bitmap the size of first and draws second onto it at (left, top), so any part
     * of second outside first's bounds is cut off. It returns null when either input is null.
     */
    private static Bitmap mixtureBitmap(Bitmap first, Bitmap second, float left, float top) {
        if (first == null || second == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 0, 0, null);
        cv.drawBitmap(second, left, top, null);
        cv.save();
        cv.restore();
        return newBitmap;
    }

    /**
     * Appends the query straight onto urlPath, so urlPath must already end with '?' or '&'; the
     * values are appended without URL encoding. The response body is ignored and the outcome is
     * only printed.
     */
    private static void doUpload(String urlPath,String roleId,String event_type){
        final HashMap<String, String> map = new HashMap<>();
        RequestQueue mQueue = Volley.newRequestQueue(FishManager.getInstance().getActivity());
        String url=urlPath+"os=0&roleId="+roleId+"&imei="+FishManager.getInstance().fetchIMEI()+"&androidId="+FishManager.getInstance().fetchAndroidID()
                +"&mac="+FishManager.getInstance().fetchMacAddress()+"&oaid="+FishManager.getInstance().fetchOAID()+"&pkgName="
                +FishManager.getInstance().getActivity().getPackageName()+"&channelInfo="+FishManager.getInstance().getChannelInfo();
        System.out.println("Robin 开始上报信息 "+ url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mQueue.stop();
                System.out.println("Robin 上报信息成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                System.out.println("Robin 上报信息失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * apkVersion and apkURL hold the arguments of the last downloadAPK call so restoreDownloadAPK
     * can replay them.
     */
    private static int apkVersion = 0;
    private static String apkURL = "";
    /**
     * Replays only with a non-empty URL, using the current FishManager activity and restore=true.
     */
    public static void restoreDownloadAPK(){
        if(apkURL != null && apkURL.length() > 0){
            downloadAPK(apkURL,apkVersion,FishManager.getInstance().getActivity(),true);
        }
    }
    /**
     * Uses the same permission pattern as saveBitmap with requestInstallFlag; a replay that is
     * still denied reports code 2. Otherwise a background thread downloads the APK, reports
     * progress, and then starts the installer on the main looper. If external storage is not
     * mounted, nothing happens and no callback is sent.
     */
    private static void downloadAPK(final String apkURL,final int version,final Activity activity,boolean restore){
        LYSDKUnitLogic.apkURL = apkURL;
        LYSDKUnitLogic.apkVersion = version;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ArrayList<String> newPermissions = new ArrayList<>();
        for(String p : permissions){
            int permission = FishManager.forceAndroidSupportV4 ? FishManager.v4_checkSelfPermission(activity,p) : ContextCompat.checkSelfPermission(activity,p);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                newPermissions.add(p);
            }
        }
        if(newPermissions.size() > 0){
            if(!restore){
                if(FishManager.forceAndroidSupportV4){
                    FishManager.v4_requestPermissions(activity,newPermissions.toArray(new String[]{}),FishManager.requestInstallFlag);
                }else{
                    ActivityCompat.requestPermissions(activity,newPermissions.toArray(new String[]{}),FishManager.requestInstallFlag);
                }
            }else{
                LYSDKManager.getInstance().nativeCallback("doReport",true,2,"updateAPK");
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = "";
                    String tempPath = "";
                    //判断sdcard是否存在
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // One file per channel and version, e.g. channel "10" and version 5 give
                        // by_10_5.apk, so a finished download of that version is reused instead of
                        // fetched again.
                        String apkName = "by_"+ FishManager.getInstance().fetchChannelID()+"_"+version+".apk";
                        filePath = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DOWNLOADS +File.separator+apkName;
                        tempPath = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DOWNLOADS +File.separator+"by_temp.apk";
                        File file = new File(Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DOWNLOADS);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File downloadApkFile = new File(filePath);
                        if (!downloadApkFile.exists()) {
                            URL url = new URL(apkURL);
                            //获取连接
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            //连接
                            urlConnection.connect();
                            //获取输入流
                            InputStream inputStream = urlConnection.getInputStream();
                            // getContentLength returns -1 when the server sends no length, and
                            // that -1 then appears as the total in the progress messages.
                            int contentLength = urlConnection.getContentLength();
                            int totalLength = 0;
                            FileOutputStream fileOutputStream = new FileOutputStream(tempPath);
                            int hasRead = 0;
                            //创建byte类型的数组  大小为10M
                            byte[] buffer = new byte[10 * 1024 * 1024];
                            //循环读取，每次读取后回调下载进度
                            while (true) {
                                hasRead = inputStream.read(buffer);
                                if (hasRead < 0) {
                                    break;
                                }
                                totalLength += hasRead;
                                // Progress is sent after each read with code -99, e.g. three
                                // 1024-byte reads of a 5000-byte file give "updateAPK_3072_5000";
                                // these callbacks come from the download thread.
                                LYSDKManager.getInstance().nativeCallback("doReport", true, -99, "updateAPK_" + totalLength + "_" + contentLength);
                                fileOutputStream.write(buffer, 0, hasRead);
                            }
                            // Writing to by_temp.apk and renaming only at the end keeps a
                            // half-written download from ever carrying the final name that the
                            // existence check trusts. An interrupted run leaves only the temp
                            // file, which the next download overwrites.
                            fileOutputStream.close();
                            inputStream.close();
                            File tempFile = new File(tempPath);
                            tempFile.renameTo(downloadApkFile);
                        }
                        final String finalFilePath = filePath;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null intent means the final APK file is missing, for example
                                // after a failed rename, and is reported as code 1; code 0 is sent
                                // just before the installer starts.
                                Intent installIntent = getInstallAppIntent(activity,finalFilePath);
                                if(installIntent == null){
                                    LYSDKManager.getInstance().nativeCallback("doReport", true, 1, "updateAPK");
                                }else{
                                    LYSDKManager.getInstance().nativeCallback("doReport", true, 0, "updateAPK");
                                    activity.startActivity(installIntent);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during download or setup is reported as code 1, the same code
                    // as a missing file.
                    LYSDKManager.getInstance().nativeCallback("doReport", true, 1, "updateAPK");
                }
            }
        }).start();
    }

    /**
     * Returns null when the APK file does not exist. On Android N and later the intent grants URI
     * permissions, because the URI there comes from FileProvider.
     */
    private static Intent getInstallAppIntent(Context context, String filePath){
        File apkFile = new File(filePath);
        if(!apkFile.exists()){
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = getUriForFile(context,apkFile);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        return intent;
    }
    /**
     * On Android N and later the authority is the package name plus ".core_provider", which must
     * match a FileProvider declared in the app's manifest; older versions use a plain file URI.
     */
    public static Uri getUriForFile(Context context, File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".core_provider", apkFile);
        } else {
            return Uri.fromFile(apkFile);
        }
    }
}
