/*
 * Holds app-wide settings as static fields that other classes read directly. These cover version
 * numbers, splash and notice ad links, feature switches, the share app id, the server paths, the
 * channel name and the fixed tag list. The fields start with built-in defaults and are overwritten
 * in place when a "global_info" response arrives. Code that reads them before then sees the
 * defaults.
 */
package com.welvirix.share;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Global {
    //版本情况
    public static int localVersion = 0;
    /**
     * localVersion and localVersionName describe the installed build and are filled by
     * InitActivity from the package manager. serverVersion holds the version number the server
     * reports.
     */
    public static String localVersionName = "0";
    public static int serverVersion = 0;

    //开屏广告链接地址
    public static String initAdUrl = "";
    //开屏广告图片地址
    public static String initAdImgUrl = "";

    //提示链接与图片地址
    public static String notifyUrl = "";
    public static String notifyImgUrl = "";

    //性能不支持
    public static int forbidden = 0;

    //登录方式
    public static int loginWay = 0;

    //分享方式
    public static int shareWay = 0;

    //APP ID
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    //是否开启闪屏广告
    public static int adSplash = 0;
    //是否开启广告Banner
    public static int adBanner = 0;

    //文件下载目录
    public static String downloadDir = "app/download/";

    //服务器域
    public static String cookieHost = "https://www.newsportal.example";

    //请求路径
    public static String requestPath = "https://www.newsportal.example/mport.php";

    //下载路径
    public static String downloadPath = "https://www.newsportal.example/apk/download.php";

    //主APP广告情况请求来源路径
    public static String masterAdUrl = "https://www.newsportal.example/master_ad.php";
    //渠道名字
    public static String channelName = "s1";

    //标签列表
    public static String tagList = "[{\"id\":\"-1\",\"tag\":\"推荐\"}, {\"id\":\"0\",\"tag\":\"新闻\"}, {\"id\":\"3\",\"tag\":\"娱乐\"},{\"id\":\"8\",\"tag\":\"健康\"},{\"id\":\"29\",\"tag\":\"搞笑\"},{\"id\":\"22\",\"tag\":\"美食\"},{\"id\":\"18\",\"tag\":\"星座\"},{\"id\":\"1\",\"tag\":\"社会\"},{\"id\":\"2\",\"tag\":\"财经\"},{\"id\":\"4\",\"tag\":\"教育\"},{\"id\":\"5\",\"tag\":\"科技\"},{\"id\":\"6\",\"tag\":\"情感\"},{\"id\":\"7\",\"tag\":\"体育\"},{\"id\":\"9\",\"tag\":\"历史\"},{\"id\":\"10\",\"tag\":\"家居\"},{\"id\":\"11\",\"tag\":\"文化\"},{\"id\":\"12\",\"tag\":\"游戏\"},{\"id\":\"13\",\"tag\":\"数码\"},{\"id\":\"14\",\"tag\":\"房产\"},{\"id\":\"15\",\"tag\":\"军事\"},{\"id\":\"16\",\"tag\":\"汽车\"},{\"id\":\"17\",\"tag\":\"旅游\"},{\"id\":\"19\",\"tag\":\"国际\"},{\"id\":\"20\",\"tag\":\"电影\"},{\"id\":\"21\",\"tag\":\"探索\"},{\"id\":\"23\",\"tag\":\"动漫\"},{\"id\":\"24\",\"tag\":\"职场\"},{\"id\":\"25\",\"tag\":\"图集\"},{\"id\":\"26\",\"tag\":\"母婴\"},{\"id\":\"27\",\"tag\":\"时尚\"},{\"id\":\"28\",\"tag\":\"法律\"},{\"id\":\"30\",\"tag\":\"地方\"},{\"id\":\"31\",\"tag\":\"政务\"},{\"id\":\"32\",\"tag\":\"企业\"},{\"id\":\"33\",\"tag\":\"生活服务\"}]";

    //初始化全局变量
    public static void initGlobal(RequestQueue mQueue) {
        // Posts action "global_info" with the channel name to requestPath and fills the fields
        // from the JSON reply. Keys are read in order with getInt and getString, which throw on a
        // missing or mistyped key. In that case the fields before that key are updated and the
        // rest keep their previous values.
        try{
            //请求全局变量数据
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response);

                        serverVersion = jsonObject.getInt("version");
                        initAdImgUrl = jsonObject.getString("init_ad_img_url");
                        initAdUrl = jsonObject.getString("init_ad_url");

                        notifyImgUrl = jsonObject.getString("notify_img_url");
                        notifyUrl = jsonObject.getString("notify_url");

                        forbidden = jsonObject.getInt("forbidden");
                        loginWay = jsonObject.getInt("login_way");
                        shareWay = jsonObject.getInt("wx_share_way");

                        APP_ID = jsonObject.getString("app_id");

                        adSplash = jsonObject.getInt("ad_splash");
                        adBanner = jsonObject.getInt("ad_banner");
                    }catch (Exception ex) {
                        // A reply that is not a JSON object, or lacks a key, only prints the
                        // trace; no field after the failing key changes.
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // A failed request leaves every field at its previous value.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("action", "global_info");
                    // getParams is called when the request body is built, so the channel sent is
                    // the value channelName holds at that time.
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
