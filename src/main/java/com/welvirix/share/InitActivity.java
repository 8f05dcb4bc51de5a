/*
 * Splash screen that starts the app. It loads user info, reads version and channel, fetches the
 * global settings, parses an incoming deep link, shows a splash ad and then opens either the main
 * screen or the login screen. The move on happens in jumpWhenCanClick, which is reached from a
 * five second timer, from a failed or unreadable settings response, or from onResume after a
 * deferred jump. canJumpImmediately is the shared flag that keeps the jump from happening while
 * the activity is in the background: a jump requested while paused only sets the flag, and the
 * next onResume performs it.
 */
package com.welvirix.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InitActivity extends AppCompatActivity {
    private RequestQueue mQueue;
    /**
     * Set to the latest created instance at the end of onCreate, so other classes can reach this
     * activity through it.
     */
    public static InitActivity _instance = null;

    /**
     * userId and firstLogin are StringBuilders handed to Tools.getUserInfo in onCreate.
     * jumpWhenCanClick treats userId "0" as not logged in.
     */
    private StringBuilder userId = new StringBuilder();
    private StringBuilder firstLogin = new StringBuilder();

    /**
     * Deep link results forwarded to MainActivity. With no link the target stays "list" and the
     * url and per_charge extras are empty.
     */
    private String target = "list";
    private String targetUrl = "";
    private String perCharge = "";

    /**
     * Becomes 1 when the splash ad image is tapped, and is passed on as the initAd extra.
     */
    private int initAd = 0;
    private Timer timer;

    public boolean canJumpImmediately = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        //初始化volley的请求队列
        mQueue = Volley.newRequestQueue(this);

        //友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        //检查用户id
        Tools.getUserInfo(this, userId, firstLogin);

        //检查版本号
        initGlobal(this);

        //解析跳转链接
        parseURI();

        _instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长

        // The flag starts false, so the first onResume does not jump and sets it to true. If the
        // timer fires while paused, jumpWhenCanClick only sets the flag back to true, and this
        // branch then jumps as soon as the activity is resumed.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }

        canJumpImmediately = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Clearing the flag on pause makes a timer tick in the background defer the jump instead
        // of starting a new activity.
        canJumpImmediately = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timer so the jump does not fire after the activity is gone. timer is
        // null when no settings response was parsed.
        if (timer != null)
            timer.cancel();
    }

    private void jumpWhenCanClick() {
        if (canJumpImmediately) {
            // A user id of "0" sends the user to LoginActivity; any other id opens MainActivity
            // with the deep link target. finish() removes the splash so that back does not return
            // to it.
            if (!userId.toString().equals("0")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("target", target);
                intent.putExtra("url", targetUrl);
                intent.putExtra("per_charge", perCharge);
                intent.putExtra("initAd", initAd);

                startActivity(intent);
                finish();
            }
            else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else
            canJumpImmediately = true;
    }

    /**
     * Only the paths /article, /ad and /home change the target; other paths keep the defaults. A
     * link without a path makes equals throw, which is caught and also leaves the defaults.
     */
    private void parseURI() {
        Uri uri = getIntent().getData();
        if (uri!=null) {
            try {
                String path = uri.getPath();
                if (path.equals("/article")) {
                    target = "article";
                    targetUrl = uri.getQueryParameter("url");
                    perCharge = uri.getQueryParameter("p");
                }
                if (path.equals("/ad")) {
                    target = "ad";
                    targetUrl = uri.getQueryParameter("url");
                }
                if (path.equals("/home")) {
                    // For /home the target comes from the "target" query parameter and is null if
                    // that parameter is absent.
                    target = uri.getQueryParameter("target");
                    targetUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initGlobal(Context context) {
        try{
            // The installed version code and name come from the package manager. The channel comes
            // from the UMENG_CHANNEL meta-data entry, which replaces the default channel before
            // the request below sends it.
            Global.localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Global.localVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Global.channelName = appInfo.metaData.getString("UMENG_CHANNEL");

            //请求全局变量数据
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);

                        // Same keys as Global.initGlobal. A missing key throws into the catch
                        // below, which moves on at once without showing the ad.
                        Global.serverVersion = jsonObject.getInt("version");
                        Global.initAdImgUrl = jsonObject.getString("init_ad_img_url");
                        Global.initAdUrl = jsonObject.getString("init_ad_url");

                        Global.notifyImgUrl = jsonObject.getString("notify_img_url");
                        Global.notifyUrl = jsonObject.getString("notify_url");

                        Global.forbidden = jsonObject.getInt("forbidden");
                        Global.loginWay = jsonObject.getInt("login_way");
                        Global.shareWay = jsonObject.getInt("wx_share_way");

                        Global.APP_ID = jsonObject.getString("app_id");

                        Global.adSplash = jsonObject.getInt("ad_splash");
                        Global.adBanner = jsonObject.getInt("ad_banner");

                        TextView versionInfo = findViewById(R.id.versionInfo);
                        // For example, version name "3.2" and code 6 give "VersionName:3.2
                        // Version:6".
                        String versionTips = "VersionName:" + Global.localVersionName + " Version:" + Global.localVersion;
                        versionInfo.setText(versionTips);

                        NetworkImageView networkImageView = findViewById(R.id.initAd);
                        LruImageCache lruImageCache = LruImageCache.instance();
                        ImageLoader imageLoader = new ImageLoader(mQueue, lruImageCache);
                        // The bundled ad drawable is shown if the image at initAdImgUrl fails to
                        // load.
                        networkImageView.setErrorImageResId(R.drawable.ad);
                        networkImageView.setImageUrl(Global.initAdImgUrl, imageLoader);
                        networkImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initAd = 1;
                            }
                        });

                        timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // A TimerTask runs on the timer's own thread, so the jump is
                                // posted to the UI thread before it starts any activity.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpWhenCanClick();
                                    }
                                });
                            }
                        };
                        // The splash stays for 5000 ms after the settings arrive. jumpWhenCanClick
                        // then moves on or, if the activity is paused, defers to onResume.
                        timer.schedule(task, 5000);     //5秒进入主页面
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        jumpWhenCanClick();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure skips the ad and moves on straight away with the settings
                    // left at their defaults.
                    jumpWhenCanClick();
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("action", "global_info");
                    map.put("channel", Global.channelName);
                    return map;
                }
            };
            mQueue.add(stringRequest);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
