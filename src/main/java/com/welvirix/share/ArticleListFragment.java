/*
 * Shows a paged list of articles for one selected tag, with a row of tag buttons that switches the
 * tag and pull gestures that reload or append pages. onCreateView binds the list, queues the first
 * page request and installs the pull handlers. onActivityCreated finds the tag strip and header in
 * the host activity's layout, and onResume rebuilds the tag strip from Global.tagList. All article
 * fetching goes through getArticleList, which posts to Global.requestPath on MainActivity.mQueue
 * and fills articleList asynchronously. The fields tagId and pageNo are the shared state that
 * every click, pull and response reads, so each response is checked against them before it touches
 * the list.
 */
package com.welvirix.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListFragment extends Fragment {

    private ListView listView;
    private LinearLayout linear;

    private ListViewAdapter listViewAdapter;
    /**
     * Backing rows for the adapter, one map per article keyed by id, image, title, url,
     * per_charge, repost_num, read_num, tag_id and is_ad. The same list object is handed to each
     * new adapter, so clearing or appending here changes what the list shows once the adapter is
     * notified.
     */
    private List<Map<String, Object>> articleList = new ArrayList<Map<String,Object>>();

    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * Page currently shown or being loaded, starting at 1. pageSize is only used to work out the
     * scroll position after an append, as the number of rows each earlier page contributed.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    /**
     * Selected tag as a string. The default "-1" matches the first entry of Global.tagList, so
     * that tag is highlighted and loaded on first show.
     */
    private String tagId = "-1";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag strip and the header are looked up in the activity's layout, not in this
        // fragment's view, so they must exist there by the time the activity is created.
        linear = getActivity().findViewById(R.id.linear);

        RelativeLayout headLayout = getActivity().findViewById(R.id.show_main_title);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header scrolls the list back to the first row. listView is already
                // set here because onCreateView runs before onActivityCreated.
                listView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the fragment, so the old tag views are removed first;
        // otherwise each resume would append another full copy of the tags.
        linear.removeAllViews();
        getTagList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_list, container, false);

        listView = view.findViewById(R.id.listView);

        // The first page for the current tag is requested before any listener is set. The response
        // arrives later and builds the adapter then.
        getArticleList(tagId, pageNo);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                // position is used as a direct index into articleList, the list the adapter was
                // built from. The row's url, tag_id and per_charge are passed on as strings.
                intent.putExtra("url", (String)articleList.get(position).get("url"));
                intent.putExtra("tag_id", (String)articleList.get(position).get("tag_id"));
                intent.putExtra("per_charge", (String)articleList.get(position).get("per_charge"));

                startActivity(intent);
            }
        });

        //开启新闻下拉刷新
        pullToRefreshLayout = view.findViewById(R.id.pullListView);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener(){
            @Override
            public void refresh() {
                //下拉刷新
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // After a one second delay the first page is requested again.
                        // finishRefresh is called as soon as the request is queued, not when it
                        // answers.
                        pageNo = 1;
                        getArticleList(tagId, pageNo);
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void loadMore() {
                //上拉加载更多
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request so that the next pull
                        // asks for the page after it. If the request fails, the error listener in
                        // getArticleList steps it back.
                        pageNo++;
                        getArticleList(tagId, pageNo);
                        pullToRefreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

        return view;
    }

    private void getTagList() {
        try{
            // Tags come from the fixed JSON in Global.tagList, not from the server. Each entry has
            // an id and a tag name.
            JSONArray myJsonArray = new JSONArray(Global.tagList);

            for(int i=0; i<myJsonArray.length(); ++i) {
                JSONObject myjObject = myJsonArray.getJSONObject(i);
                String mTagName = myjObject.getString("tag");
                // The ids are stored as JSON strings and getInt parses them, so "-1" becomes -1.
                // String.valueOf then turns it back into "-1" for comparison with tagId.
                int mTagId = myjObject.getInt("id");

                LinearLayout myLinear = new LinearLayout(getActivity());
                myLinear.setOrientation(LinearLayout.VERTICAL);
                // The Integer id is kept as the view tag so the click handler can recover it. Each
                // tag is a vertical LinearLayout holding a single TextView at index 0, and the
                // click handler relies on that shape.
                myLinear.setTag(mTagId);
                //当前标签加底色
                if (String.valueOf(mTagId).equals(tagId))
                    myLinear.setBackgroundResource(R.drawable.toptag);

                linear.addView(myLinear);

                TextView textView = new TextView(getActivity());
                textView.setText(mTagName);
                textView.setHeight(100);
                textView.setWidth(150);
                textView.setGravity(Gravity.CENTER);
                //当前标签文字变色
                if (String.valueOf(mTagId).equals(tagId))
                    textView.setTextColor(getResources().getColor(R.color.main_title_back));
                else
                    textView.setTextColor(getResources().getColor(R.color.black));

                myLinear.addView(textView);

                myLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, tapping the entry with id 29 sets tagId to "29" and
                        // restarts at page 1. Any responses still in flight for the old tag are
                        // then dropped by getArticleList.
                        tagId = v.getTag().toString();
                        pageNo = 1;

                        getArticleList(tagId, pageNo);

                        //所有子view变黑，底色不要
                        int childCount = linear.getChildCount();
                        // Every child of the strip is reset to black text and no background before
                        // the tapped one is highlighted, so only one tag stays marked. The casts
                        // hold because getTagList adds only LinearLayouts with a TextView first.
                        for (int i=0; i<childCount; ++i) {
                            LinearLayout temp = (LinearLayout) linear.getChildAt(i);
                            TextView mView = (TextView) temp.getChildAt(0);
                            mView.setTextColor(getResources().getColor(R.color.black));
                            temp.setBackgroundResource(0);
                        }
                        //当前view加底色，文字变
                        v.setBackgroundResource(R.drawable.toptag);
                        TextView viewChild = (TextView)((LinearLayout) v).getChildAt(0);
                        viewChild.setTextColor(getResources().getColor(R.color.main_title_back));
                    }
                });
            }
        }catch (Exception e) {
        }
    }

    /**
     * Builds the same tag strip as getTagList, but from the reply to a "get_topic_tag" POST
     * instead of Global.tagList. The views are added to linear only when the answer arrives.
     */
    private void getTagListServer() {
        //请求标签数据
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONArray myJsonArray = new JSONArray(response);

                    for(int i=0; i<myJsonArray.length(); ++i) {
                        JSONObject myjObject = myJsonArray.getJSONObject(i);
                        String mTagName = myjObject.getString("tag");
                        int mTagId = myjObject.getInt("id");

                        LinearLayout myLinear = new LinearLayout(getActivity());
                        myLinear.setOrientation(LinearLayout.VERTICAL);
                        myLinear.setTag(mTagId);
                        //当前标签加底色
                        if (String.valueOf(mTagId).equals(tagId))
                            myLinear.setBackgroundResource(R.drawable.toptag);

                        linear.addView(myLinear);

                        TextView textView = new TextView(getActivity());
                        textView.setText(mTagName);
                        textView.setHeight(100);
                        textView.setWidth(150);
                        textView.setGravity(Gravity.CENTER);
                        //当前标签文字变色
                        if (String.valueOf(mTagId).equals(tagId))
                            textView.setTextColor(getResources().getColor(R.color.main_title_back));
                        else
                            textView.setTextColor(getResources().getColor(R.color.black));

                        myLinear.addView(textView);

                        myLinear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tagId = v.getTag().toString();
                                pageNo = 1;

                                getArticleList(tagId, pageNo);

                                //所有子view变黑，底色不要
                                int childCount = linear.getChildCount();
                                for (int i=0; i<childCount; ++i) {
                                    LinearLayout temp = (LinearLayout) linear.getChildAt(i);
                                    TextView mView = (TextView) temp.getChildAt(0);
                                    mView.setTextColor(getResources().getColor(R.color.black));
                                    temp.setBackgroundResource(0);
                                }
                                //当前view加底色，文字变
                                v.setBackgroundResource(R.drawable.toptag);
                                TextView viewChild = (TextView)((LinearLayout) v).getChildAt(0);
                                viewChild.setTextColor(getResources().getColor(R.color.main_title_back));
                            }
                        });
                    }
                }catch (Exception e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                map.put("action", "get_topic_tag");

                return map;
            }
        };
        MainActivity.mQueue.add(stringRequest);
    }

    /**
     * Requests one page of articles for a tag. The parameters shadow the fields, so the response
     * handlers compare the values this request was sent with against the fragment's current tagId
     * and pageNo.
     */
    public void getArticleList(final String tagId, final int pageNo) {
        //取文章列表
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.requestPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response for a tag that is no longer selected is ignored, so a slow answer
                // cannot overwrite the list of a tag the user has since switched to.
                if (!tagId.equals(ArticleListFragment.this.tagId))
                    return;
                try{
                    // Page 1 replaces the list; any later page is appended to the rows already
                    // there.
                    if (pageNo==1)
                        articleList.clear();

                    JSONArray myJsonArray = new JSONArray(response);

                    for(int i=0; i<myJsonArray.length(); ++i) {
                        JSONObject myjObject = myJsonArray.getJSONObject(i);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", myjObject.getString("article_id"));
                        map.put("image", myjObject.getString("img"));
                        map.put("title", myjObject.getString("title"));
                        map.put("url", myjObject.getString("url"));
                        map.put("per_charge", myjObject.getString("per_charge"));

                        map.put("repost_num", myjObject.getString("repost_num"));
                        map.put("read_num", myjObject.getString("read_num"));

                        map.put("tag_id", myjObject.getString("tag_id"));

                        // is_ad is set to 1 whenever the key is present, whatever its value, and
                        // to 0 otherwise.
                        if (myjObject.has("is_ad")) {
                            map.put("is_ad", 1);
                        } else {
                            map.put("is_ad", 0);
                        }

                        articleList.add(map);
                    }

                    // On page 1 a new adapter is built and set on the list. Later pages only
                    // notify the adapter created by an earlier page 1 response.
                    if (pageNo==1) {
                        listViewAdapter = new ListViewAdapter(getActivity(),  articleList);
                        listView.setAdapter(listViewAdapter);
                    }
                    else {
                        listViewAdapter.notifyDataSetChanged();
                        // Scrolls to the first row of the new page. For pageNo 3 with pageSize 20
                        // that is position (3-1)*20 = 40.
                        listView.smoothScrollToPosition((pageNo-1) * pageSize);
                    }
                }catch (Exception e) {
                    // Rows parsed before a malformed entry are already in articleList, so the
                    // adapter is still notified in order to show them.
                    if (listViewAdapter != null)
                        listViewAdapter.notifyDataSetChanged();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load-more rolls pageNo back by one, but only if no other pull has
                // changed it since. For example, a failed page 4 returns pageNo to 3, so the next
                // pull asks for page 4 again. Page 1 is never decremented.
                if (pageNo > 1 && pageNo == ArticleListFragment.this.pageNo)
                    ArticleListFragment.this.pageNo--;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                map.put("action", "article_list");
                // The form sends the tag and page this call was given, plus the user id and
                // channel read when the body is built.
                map.put("tagid", tagId);
                map.put("pageno", String.valueOf(pageNo));
                map.put("userid", MainActivity.userId);
                map.put("channel", Global.channelName);

                return map;
            }
        };
        MainActivity.mQueue.add(stringRequest);
    }

}
