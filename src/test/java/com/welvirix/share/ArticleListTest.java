/*
 * Drives MainActivity with saved user 42 against the portal's fixed data: 35 tags, a first page of
 * 20 articles, a second page of 6 and two articles under tag 2. Each test starts from the first
 * page fully loaded, then taps tags, pulls the list, taps the title or taps a row, and checks the
 * rows, the tag marks and the intents that are started.
 */
package com.welvirix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The article list of MainActivity, its tags, paging, back to top, and opening an article.
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {
    /**
     * Kept so that a test can drive the lifecycle, as when returning from an article.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView listView;
    private LinearLayout tags;

    @Before
    public void setUp() throws Exception {
        AppRun.portal();
        // Saved before the activity is built, because MainActivity reads the id in onCreate.
        AppRun.saveUser("42");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main = controller.get();
        listView = main.findViewById(R.id.listView);
        tags = main.findViewById(R.id.linear);
        // getCount counts loaded items, while getChildCount counts laid-out row views. Waiting for
        // both means the data arrived and was drawn.
        assertTrue(AppRun.runUntil(() -> listView.getCount() == 20 && listView.getChildCount() > 1, 5));
    }

    /**
     * Exactly the tag at index marked must have main_title_back text and a background; every other
     * tag has black text and none.
     */
    private void assertMarked(int marked) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            LinearLayout tag = (LinearLayout) tags.getChildAt(i);
            assertEquals(main.getColor(i == marked ? R.color.main_title_back : R.color.black),
                    ((TextView) tag.getChildAt(0)).getCurrentTextColor());
            assertEquals(i == marked, tag.getBackground() != null);
        }
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends down, move and up at x=100 to the list's parent, from y=300 to 300+dy. pull(-400)
     * drags up to y=-100 and pull(400) drags down to y=700.
     */
    private void pull(int dy) {
        View layout = (View) listView.getParent();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void showsTheTagBarAndTheFirstPage() {
        // The first tag is expected to carry the label shown below.
        assertEquals(35, tags.getChildCount());
        assertEquals("推荐", ((TextView) ((LinearLayout) tags.getChildAt(0)).getChildAt(0)).getText().toString());
        assertMarked(0);
        View row = listView.getChildAt(0);
        assertEquals("City opens new riverside park", text(row, R.id.title));
        // The article_info format filled with read_num 107, repost_num 3 and per_charge 0.11.
        assertEquals("Read 107 · Reposts 3 · 0.11 per share", text(row, R.id.info));
        assertEquals(View.GONE, row.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void tappingATagMarksOnlyItAndLoadsItsArticles() throws Exception {
        // A tap on the third tag selects it.
        tags.getChildAt(2).performClick();
        // Tag 2 has exactly two articles, and both rows must be laid out before their views are
        // checked.
        assertTrue(AppRun.runUntil(() -> listView.getCount() == 2 && listView.getChildCount() == 2, 5));
        assertMarked(2);
        assertEquals("Singer announces farewell tour", text(listView.getChildAt(0), R.id.title));
        assertEquals(View.GONE, listView.getChildAt(0).findViewById(R.id.ad).getVisibility());
        // The second article has is_ad 1, so only its row shows the marker.
        assertEquals(View.VISIBLE, listView.getChildAt(1).findViewById(R.id.ad).getVisibility());

        // Back from an article, the bar is built anew and still marks the tag that the list shows.
        controller.pause().stop().restart().start().resume();
        assertEquals(35, tags.getChildCount());
        assertMarked(2);
        assertEquals(2, listView.getCount());
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        listView.setSelection(19);
        // Jumps to the last row and waits until the list cannot scroll further down, so the drag
        // starts at the bottom.
        assertTrue(AppRun.runUntil(() -> !listView.canScrollVertically(1), 2));
        pull(-400);
        // 20 items plus a second page of 6 gives 26.
        assertTrue(AppRun.runUntil(() -> listView.getCount() == 26, 5));
        // Item 1 still has id "2", so the new page was appended after the first page rather than
        // replacing it.
        assertEquals("2", ((java.util.Map<?, ?>) listView.getItemAtPosition(1)).get("id"));

        listView.setSelection(0);
        // Same idea at the top: the drag down must start where the list cannot scroll up.
        assertTrue(AppRun.runUntil(() -> !listView.canScrollVertically(-1), 2));
        pull(400);
        // Pulling down at the top reloads only the first page, so the count drops back from 26 to
        // 20.
        assertTrue(AppRun.runUntil(() -> listView.getCount() == 20, 5));
    }

    @Test
    public void tappingTheTitleScrollsBackToTheTop() throws Exception {
        // Scrolls away from the top first, so the tap below has something to undo.
        listView.setSelection(15);
        assertTrue(AppRun.runUntil(() -> listView.getFirstVisiblePosition() > 0, 2));
        main.findViewById(R.id.show_main_title).performClick();
        assertTrue(AppRun.runUntil(() -> listView.getFirstVisiblePosition() == 0, 5));
    }

    @Test
    public void tappingARowOpensItsArticle() throws Exception {
        // Taps row 1, the second article, with position 1 and id 1.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent next = AppRun.nextStarted();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/article?id=2"));
        // The extras carry tag id "0", the marked first tag, and that row's charge of 0.12.
        assertEquals("0", next.getStringExtra("tag_id"));
        assertEquals("0.12", next.getStringExtra("per_charge"));

        // Opening the intent that was started checks that ArticleActivity loads its url and
        // formats the charge.
        ArticleActivity article = (ArticleActivity) AppRun.open(next);
        assertEquals(next.getStringExtra("url"), ((WebView) article.findViewById(R.id.webView1)).getUrl());
        assertEquals("0.12 per share", ((TextView) article.findViewById(R.id.per_charge)).getText().toString());
    }
}
