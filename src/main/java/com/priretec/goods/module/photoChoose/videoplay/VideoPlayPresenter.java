/*
 * Builds org.json request bodies for the note feed and for like/follow changes, sends them with
 * HttpClient's asynchronous calls, parses replies with fastjson and reports back through
 * IVideoPlay. Feed replies first pass through getNewData, which attaches to each media item the
 * tags that point at it, and then go to rendData. Like/follow replies change the bean the caller
 * passed in and ask the view to redraw that position.
 */
package com.priretec.goods.module.photoChoose.videoplay;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.main.NoteConcernBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseImageBean;
import com.priretec.goods.module.photoChoose.bean.ReleaseTagBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayPresenter {

    private IVideoPlay iVideoPlay;
    private Context context;

    public VideoPlayPresenter(IVideoPlay iVideoPlay, Context context){
        this.iVideoPlay=iVideoPlay;
        this.context=context;
    }

    /**
     * For type 0, it sends USER_ID, NEED_DETAIL and INCLUDE_SELF to FriendNoteFilter. Otherwise
     * NoteFilter receives EXCLUDE_ID_LIST when noteIdList is non-empty, or NOTE_ID when it is not.
     * For example, noteIdList [5, 8] sends EXCLUDE_ID_LIST [5, 8] and no NOTE_ID.
     */
    public void getNoteData(int type,int noteId,int page,List<Integer> noteIdList){
        JSONObject jsonObject=new JSONObject();
        // action is assigned after the puts. If a put throws, the exception is swallowed and the
        // request goes out with an empty action.
        String action="";
        try {

            if(type==0){
                jsonObject.put("USER_ID",UserInfo.instance().getUserId());
                jsonObject.put("NEED_DETAIL",1);
                jsonObject.put("INCLUDE_SELF",1);
                action="FriendNoteFilter";
            }else{
                jsonObject.put("NEED_DETAIL",1);

                JSONArray jsonArray=new JSONArray();

                if(noteIdList!=null&&noteIdList.size()>0){
                    for(int index=0;index<noteIdList.size();index++){
                        // The IDs are copied into the JSON array here, so IDs the activity adds to
                        // its list later do not change this request.
                        jsonArray.put(noteIdList.get(index));
                    }
                    jsonObject.put("EXCLUDE_ID_LIST",jsonArray);
                }else{
                    jsonObject.put("NOTE_ID",noteId);
                }
                action="NoteFilter";
            }


            // CONTENT_TYPE 3 is sent on both branches.
            jsonObject.put("CONTENT_TYPE",3);

        }catch (JSONException e){}

        Log.e("jsonObj",jsonObject.toString());
        HttpClient.getInstance(context).requestAsynWithPageIndex(action, page, jsonObject, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String s) {
                // Called first, for success replies whatever their CODE, and also on failures.
                iVideoPlay.finishLoadOrRefresh(page);
                String code=JSON.parseObject(s).getString("CODE");
                // CODE is compared as a string with CODE_SUCCESS; any other code shows the reply's
                // ERROR text as a toast.
                if(code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){
                    parseProductData(s);
                }else{
                    iVideoPlay.showToast(JSON.parseObject(s).getString("ERROR"));
                }
            }

            @Override
            public void onReqFailed(String s) {
                iVideoPlay.showToast(s);
                iVideoPlay.finishLoadOrRefresh(page);
            }
        });
    }

    //解析商品数据
    private void parseProductData(String s){
        List<NoteConcernBean> noteConcernBeanList;
        noteConcernBeanList=new ArrayList<>();
        // When DATA is missing or empty, rendData is not called, so the activity's page counter
        // stays where it is.
        if(JSON.parseObject(s).getJSONArray("DATA")!=null && JSON.parseObject(s).getJSONArray("DATA").size()>0){
            // The DATA array is turned back into a string and parsed as a list of NoteConcernBean.
            noteConcernBeanList.addAll(getNewData(JSON.parseArray(String.valueOf(JSON.parseObject(s).getJSONArray("DATA")), NoteConcernBean.class)));
            iVideoPlay.rendData(noteConcernBeanList);
        }
    }

    /**
     * For each note, every media item gets a new list of that note's tags whose MEDIA_ID equals
     * the item's ID. For example, media 10 and 11 with tags on 10, 11 and 10 give item 10 two tags
     * and item 11 one. The beans are changed in place and the same list is returned.
     */
    private List<NoteConcernBean> getNewData(List<NoteConcernBean> concernBeanList){
        for(int i=0;i<concernBeanList.size();i++){
            List<ReleaseImageBean> releaseImageBeanList = concernBeanList.get(i).getSOCIAL_MEDIA_LIST();
            List<ReleaseTagBean> releaseTagBeanList = concernBeanList.get(i).getSOCIAL_MEDIA_TAG_LIST();
            for(int j=0;j<releaseImageBeanList.size();j++){
                List<ReleaseTagBean> temp=new ArrayList<>();
                for(int k=0;k<releaseTagBeanList.size();k++){
                    if(releaseTagBeanList.get(k).getMEDIA_ID()==releaseImageBeanList.get(j).getID()){
                        temp.add(releaseTagBeanList.get(k));
                    }
                }
                releaseImageBeanList.get(j).setADDED_SOCIAL_MEDIA_TAG_LIST(temp);
            }
            concernBeanList.get(i).setSOCIAL_MEDIA_LIST(releaseImageBeanList);
        }
        return concernBeanList;
    }

    //点赞
    public void addFavorite(int position,int sourceId,int MODIFY_TYPE,String FOLLOWED_USER_ID,NoteConcernBean noteConcernBean){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("USER_ID", UserInfo.instance().getUserId());
            jsonObject.put("SOURCE_ID", sourceId);
            jsonObject.put("SOURCE_TYPE", MODIFY_TYPE);
            jsonObject.put("FOLLOWED_USER_ID", FOLLOWED_USER_ID);
            Log.e("addF param",jsonObject.toString());
            HttpClient.getInstance(context).requestAsyn("FavoriteModify", HttpClient.TYPE_POST_JOSN, jsonObject, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String s) {
                    Log.e("FavoriteModify s",s);
                    String code=JSON.parseObject(s).getString("CODE");
                    if(code.equals(String.valueOf(ResponseCodeUtils.CODE_SUCCESS))){

                        if(MODIFY_TYPE==9){
                            if(noteConcernBean.getIS_LIKED()==0){
                                noteConcernBean.setIS_LIKED(1);
                                noteConcernBean.setTOTAL_LIKED(noteConcernBean.getTOTAL_LIKED()+1);
                            }else{
                                noteConcernBean.setIS_LIKED(0);
                                noteConcernBean.setTOTAL_LIKED(noteConcernBean.getTOTAL_LIKED()-1);
                            }

                            // The bean is the caller's own instance, so redrawing the position
                            // shows the new values.
                            iVideoPlay.onUpdateUi(position);

                        }else if(MODIFY_TYPE==5){
                            if(noteConcernBean.getIS_FOLLOWED()==0){
                                noteConcernBean.setIS_FOLLOWED(1);
                                noteConcernBean.setTOTAL_FOLLOWED(noteConcernBean.getTOTAL_FOLLOWED()+1);
                            }else{
                                noteConcernBean.setIS_FOLLOWED(0);
                                noteConcernBean.setTOTAL_FOLLOWED(noteConcernBean.getTOTAL_FOLLOWED()-1);
                            }
                            iVideoPlay.onUpdateUi(position);
                        }
                    }
                }

                @Override
                public void onReqFailed(String s) {
                    // A failed request is only logged; the bean and the view stay unchanged.
                    Log.e("FavoriteModify e",s);
                }
            });
        } catch (Exception e) {

        }
    }
}
