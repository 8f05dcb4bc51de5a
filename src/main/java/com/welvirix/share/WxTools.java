/*
 * Shares an article to WeChat as a web-page message, sent to a chat or to the timeline depending
 * on flag. regToWX creates and registers the IWXAPI handle that both share overloads take, so it
 * has to be called first. The first share reads the link and title from the activity's web view
 * and posts a create_order request. On the reply it either opens the link in a browser or fetches
 * the cover as a thumbnail and sends, falling back to the bundled icon if the image fails. The
 * second share builds the message from given strings with the icon thumbnail and a time-based
 * transaction id, and both do nothing when WeChat is not installed.
 */
package com.welvirix.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WxTools {
    public static IWXAPI regToWX(Context mContext) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, Global.APP_ID, true);
        // Registration under Global.APP_ID must precede any sendReq made through the returned
        // handle.
        msgApi.registerApp(Global.APP_ID);
        return msgApi;
    }

    public static void share(final Context context, RequestQueue mQueue, final IWXAPI msgApi, final String mUser, final int flag) {

        // Without WeChat installed the method returns at once, with no order request and no
        // message to the user.
        if (msgApi.isWXAppInstalled()) {

            // The context must be an ArticleActivity, since the web view is looked up on it; any
            // other context makes this cast throw.
            ArticleActivity activity = (ArticleActivity) context;
            WebView mWebView = activity.findViewById(R.id.webView1);
            // The user is appended with a bare ampersand, so a page URL ending in ?id=7 with user
            // 42 becomes one ending in ?id=7&u=42.
            final String article_link = mWebView.getUrl() + "&u=" + mUser;
            final String title = mWebView.getTitle();
            Map<String, String> _get = CRequest.URLRequest(article_link);

            // The article id comes from the map built from the link and is sent as article_id in
            // getParams.
            final String id = _get.get("id");
            //创建订单
            StringRequest request = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Each getString throws JSONException if its key is missing, which lands
                        // in the catch below and ends the share.
                        final String orderId = jsonObject.getString("order_id");
                        final String desc = jsonObject.getString("desc");
                        final String cover = jsonObject.getString("cover");
                        // In browser mode the order id and cover are not used; the link gets
                        // from=app appended and is opened with ACTION_VIEW.
                        if (Global.shareWay == 1) {
                            Toast.makeText(context, "请在浏览器中分享此文章", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(article_link + "&from=app");
                            intent.setData(content_url);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "正在前往微信", Toast.LENGTH_LONG).show();
                            final WXWebpageObject web = new WXWebpageObject();
                            web.webpageUrl = article_link;

                            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                            final WXMediaMessage msg = new WXMediaMessage(web);
                            msg.title = title;
                            msg.description = desc;


                            // The cover is decoded at most 120 by 120 in RGB_565, which keeps the
                            // thumbData byte array small.
                            ImageRequest imageRequest = new ImageRequest(cover,
                                    new Response.Listener<Bitmap>() {
                                        @Override
                                        public void onResponse(Bitmap response) {
                                            Log.e("gdragon", "image res");
                                            msg.thumbData = Tools.bmpToByteArray(response, true);

                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // The server's order id becomes the transaction, tying
                                            // this send to the order just created.
                                            req.transaction = orderId;
                                            req.message = msg;
                                            // A flag of 0 targets a chat session; every other
                                            // value targets the timeline.
                                            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                                            msgApi.sendReq(req);
                                        }
                                    }, 120, 120, Bitmap.Config.RGB_565,
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            //直接发送
                                            Log.e("gdragon", "image error");
                                            // The fallback thumbnail is the bundled icon scaled to
                                            // the same 120 by 120, so the message is still sent
                                            // without the cover.
                                            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.welvirix_icon);
                                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                                            msg.thumbData = Tools.bmpToByteArray(thumbBmp, true);
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            req.transaction = orderId;
                                            req.message = msg;
                                            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                                            msgApi.sendReq(req);
                                        }
                                    });


                            mQueue.add(imageRequest);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks one of the three keys, ends here with
                        // nothing sent.
                        Log.e("gdragon", "res error");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The parameters are built when the request is sent, from the final values
                    // captured above.
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "create_order");
                    map.put("user_id", mUser);
                    map.put("title", title);
                    map.put("article_id", id);
                    map.put("article_link", article_link);
                    System.out.print(map);
                    return map;
                }
            };
            // Queuing returns immediately; the browser launch or WeChat send happens later in the
            // response callbacks.
            mQueue.add(request);
        }
    }

    public static void share(final Context context, IWXAPI msgApi, String article_link, String title, String desc, final int flag) {

        if (msgApi.isWXAppInstalled()) {

            // Browser mode opens the link, and execution then continues to the WeChat send below.
            if (Global.shareWay == 1) {
                Toast.makeText(context, "请在浏览器中分享此文章", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(article_link);
                intent.setData(content_url);
                context.startActivity(intent);
            }
            final WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = article_link;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            final WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = desc;
            final int WX_THUMB_SIZE = 120;
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.welvirix_icon);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
            // Only the scaled copy is used afterward, so the full-size decoded icon is recycled.
            thumb.recycle();
            msg.thumbData = Tools.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // No order exists on this path, so the current time in milliseconds serves as the
            // transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            msgApi.sendReq(req);
        }
    }
}
