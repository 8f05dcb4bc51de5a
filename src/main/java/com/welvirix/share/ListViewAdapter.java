/*
 * Binds each map in the article list to one row view: a network image, a title, an info line built
 * from three counts and an ad marker. All rows load images through one ImageLoader that combines
 * MainActivity's static request queue with the process-wide LruImageCache. MainActivity.mQueue
 * must therefore be set before an adapter is constructed.
 */
package com.welvirix.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Map;

//文章列表的每一行：图片、标题、阅读与转发数、每次分享收益、广告标记
public class ListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy. Each map must hold image and title as String,
     * read_num, repost_num and per_charge for the info format, and is_ad as an Integer.
     */
    private List<Map<String, Object>> data;
    private ImageLoader imageLoader;

    public ListViewAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.imageLoader = new ImageLoader(MainActivity.mQueue, LruImageCache.instance());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids name slots, not articles, and change when the
        // list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is set on every call, so no value from
        // an earlier article remains.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);

        Map<String, Object> item = data.get(position);

        NetworkImageView image = convertView.findViewById(R.id.image);
        // If the image URL fails to load, the row shows this drawable instead.
        image.setErrorImageResId(R.drawable.ad);
        image.setImageUrl((String) item.get("image"), imageLoader);

        ((TextView) convertView.findViewById(R.id.title)).setText((String) item.get("title"));
        ((TextView) convertView.findViewById(R.id.info)).setText(context.getString(R.string.article_info,
                item.get("read_num"), item.get("repost_num"), item.get("per_charge")));
        // Only 1 shows the marker; any other value hides it with GONE, so the row leaves no gap
        // for it.
        convertView.findViewById(R.id.ad).setVisibility((Integer) item.get("is_ad") == 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
