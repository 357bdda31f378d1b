/*
 * Hosts a NoteView that fills the ll_main container and feeds it a type plus a JSON parameter
 * object. getInstance packs both into the fragment arguments, initView adds the view and unpacks
 * them, and fetchData, fetchFilterData and the event handler push the current parameters to the
 * view and refresh it. The jsonObject field is shared state: the keyword methods change it in
 * place, so every later refresh carries the last keyword. initView has to run first, because it
 * creates noteView.
 */
package com.priretec.goods.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.base.MessageEvent;
import com.priretec.goods.views.NoteView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NoteShowFragment extends BaseFragment {
    @BindView(R.id.ll_main)
    LinearLayout llMain;

    /**
     * Created in initView and null before that, so fetchData, fetchFilterData and Event all depend
     * on initView having run.
     */
    private NoteView noteView;
    private int type;
    /**
     * Starts as an empty object so it stays usable when the argument string fails to parse below.
     */
    private JSONObject jsonObject = new JSONObject();

    /**
     * Both values go into the arguments Bundle rather than fields, so initView can read them back
     * after the fragment is recreated.
     */
    public static NoteShowFragment getInstance(int type, String jsonObject) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("jsonObject", jsonObject);

        NoteShowFragment noteFragment = new NoteShowFragment();
        noteFragment.setArguments(bundle);
        return noteFragment;

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_note_show;
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        noteView = new NoteView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        noteView.setLayoutParams(params);
        llMain.addView(noteView);

        // A missing type falls back to 0.
        type = getArguments().getInt("type", 0);
        String jsonString = getArguments().getString("jsonObject");

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchData() {
        noteView.setParams(type,jsonObject);
        noteView.refresh();
    }

    /**
     * Acts as setKeyWord followed by a refresh; a second call overwrites the earlier keyword under
     * the same key.
     */
    public void fetchFilterData(String keyWord){
        try {
            jsonObject.put("KEY_WORD",keyWord);
            noteView.setParams(type,jsonObject);
            noteView.refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only stores the keyword; the view sees it at the next fetchData, fetchFilterData or
     * refreshNoteList event.
     */
    public void setKeyWord(String keyWord){
        try {
            jsonObject.put("KEY_WORD",keyWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void doBusiness(Context mContext) {

    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Any other message is ignored; the refresh reuses the parameters already handed to the
        // view.
        if(messageEvent.getMessage().equals("refreshNoteList")){
            noteView.refresh();
        }
    }
}
