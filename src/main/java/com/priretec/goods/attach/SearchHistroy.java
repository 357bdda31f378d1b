/*
 * Shows the saved search history as a list of title and time rows with a clear button. initView
 * loads the stored entries into arrayList, and the SimpleAdapter is bound to that same list.
 * Appends, clears and row clicks all work on this shared list, so the rows and the click lookups
 * stay in step. A tapped row passes its title to the registered listener, and clearing empties
 * both the stored history and the list.
 */
package com.priretec.goods.attach;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.priretec.goods.R;
import com.priretec.goods.Utils.MallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchHistroy extends RelativeLayout {
    /**
     * Raw list of String-to-String maps keyed "title" and "time"; the adapter is bound to this
     * same object.
     */
    private ArrayList arrayList;
    private SimpleAdapter adapter;
    private ListView listView;
    private Button clearBtn;
    /**
     * Optional; a row click with no listener set is ignored.
     */
    private OnSearchHistoryListener listener;

    public SearchHistroy(Context context) {
        super(context);
        initView(context);
    }

    public SearchHistroy(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHistroy(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_history_layout, this, true);
        listView = (ListView) findViewById(R.id.search_history_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("onItemClick: ", "index:" + i);
                if (listener != null) {
                    // The row position indexes the same list the adapter shows, so the map
                    // returned is the tapped entry.
                    Map<String, String> map = (HashMap<String, String>) arrayList.get(i);
                    String str = map.get("title");
                    listener.searchHistoryClickIndex(str);
                }
            }
        });

        String[] fromArr = new String[]{"title", "time"};
        // Must run before the adapter is built, since the adapter takes this list; calling it
        // again later gives arrayList a new list the adapter does not show.
        initDataList();
        int[] toArr = new int[]{R.id.search_item_title, R.id.search_item_time};
        adapter = new SimpleAdapter(getContext(), arrayList, R.layout.search_item_cell, fromArr, toArr);
        listView.setAdapter(adapter);

        clearBtn = (Button) findViewById(R.id.search_history_clear);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchHistory();
            }
        });
    }

    /**
     * Adds a row to the shown list only; saving is done by the caller. An empty title adds nothing
     * but still redraws.
     */
    public void updateListview(String title, String time) {
        if (!TextUtils.isEmpty(title)) {
            Map<String, String> map = new HashMap<>();
            map.put("title", title);
            map.put("time", time);
            arrayList.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the stored history and the list in place, so the adapter sees the now-empty list.
     */
    public void clearSearchHistory() {
        MallUtil.clearSearchHistory(getContext());
        arrayList.clear();
        adapter.notifyDataSetChanged();
    }

    public void initDataList() {
        arrayList = MallUtil.getSearchHistory(getContext());
    }

    public void setOnSearchHistoryListener(OnSearchHistoryListener listener) {
        this.listener = listener;
    }

    public interface OnSearchHistoryListener {
        void searchHistoryClickIndex(String str);
    }
}
