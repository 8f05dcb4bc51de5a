package com.welvirix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

// Sharing an article, after an order at the portal, and sharing a link.
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Requests passed to sendReq, in the order they were sent.
     */
    private final List<SendMessageToWX.Req> sent = new ArrayList<>();
    private Portal portal;
    private ArticleActivity article;
    private String url;

    // Stands for an installed WeChat app, which the real SDK finds absent here: it records what is sent.
    private final IWXAPI weChat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
            (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) args[0]) : true);

    @Before
    public void setUp() throws Exception {
        portal = AppRun.portal();
        // Static, so it is reset on each test; 0 means sending through IWXAPI.
        Global.shareWay = 0;
        AppRun.saveUser("42");
        // The share buttons read MainActivity.mQueue and userId, which only this onCreate sets.
        AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void openArticle(String id) throws Exception {
        // The article url is the portal's request path with "/mport.php" replaced by
        // "/article?id=" and the id.
        url = portal.requestPath().replace("/mport.php", "/article?id=" + id);
        article = (ArticleActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("url", url));
        // Replaced after onCreate, because onCreate sets api through WxTools.regToWX.
        article.api = weChat;
    }

    private SendMessageToWX.Req send(int button, int count) throws Exception {
        article.findViewById(button).performClick();
        // Waits until the click has led to count recorded requests, then returns the newest one.
        assertTrue(AppRun.runUntil(() -> sent.size() == count, 5));
        return sent.get(count - 1);
    }

    private static Bitmap thumb(SendMessageToWX.Req req) {
        // Decodes the thumbnail bytes so the tests can check the image height.
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    @Test
    public void shareCreatesAnOrderThenSendsToChatOrTimeline() throws Exception {
        openArticle("3");
        SendMessageToWX.Req req = send(R.id.share_chat, 1);
        // The newest order at the portal is the one this click created.
        JSONObject order = portal.orders.getJSONObject(portal.orders.length() - 1);
        assertEquals("3", order.getString("article_id"));
        assertEquals("42", order.getString("user_id"));
        // The shared link is the article url plus "&u=42", with the saved user id appended.
        assertEquals(url + "&u=42", order.getString("article_link"));
        assertEquals(url + "&u=42", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Today in the city.", req.message.description);
        // The transaction is the portal's order id.
        assertEquals(order.getString("order_id"), req.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // A thumbnail 80 high comes from article 3's cover, unlike the 120-high icon used below.
        assertEquals(80, thumb(req).getHeight());

        // The timeline button sends a second request, with the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, send(R.id.share_timeline, 2).scene);
    }

    @Test
    public void coverThatFailsSendsTheIcon() throws Exception {
        openArticle("24");
        SendMessageToWX.Req req = send(R.id.share_chat, 1);
        assertEquals("Tickets go on sale Friday.", req.message.description);
        // Article 24's cover fails to load, so the thumbnail is the 120-high icon.
        assertEquals(120, thumb(req).getHeight());
    }

    @Test
    public void shareWayOneOpensTheBrowserInstead() throws Exception {
        Global.shareWay = 1;
        openArticle("3");
        article.findViewById(R.id.share_chat).performClick();
        Intent browser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // In browser mode the url also gets "&from=app", and nothing goes through IWXAPI.
        assertEquals(url + "&u=42&from=app", browser.getDataString());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void shareALinkSendsItWithTheIcon() throws Exception {
        openArticle("3");
        // This overload sends the given url, title and description directly, with no order.
        WxTools.share(article, weChat, "http://example.org/a?id=1", "Title", "Desc", 1);
        SendMessageToWX.Req req = sent.get(0);
        assertEquals("http://example.org/a?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Desc", req.message.description);
        assertEquals(120, thumb(req).getHeight());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }
}
