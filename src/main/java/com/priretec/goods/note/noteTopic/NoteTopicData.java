/*
 * Sends the two topic-screen requests for a topic id and returns each raw reply through one
 * listener, with tag 0 for the banner and tag 1 for a note page. Both calls return at once and
 * deliver the reply later through the HttpClient callback. A failed request is passed on as an
 * empty string with the same tag, so the receiver handles it on its parse-error path.
 */
package com.priretec.goods.note.noteTopic;

import com.priretec.goods.Utils.HttpClient;

import org.json.JSONObject;

public class NoteTopicData {

    public interface OnTopicNetListener{
        void netResponse(String response,int tag);
    }

    public void fetchBanner(int topicId){
        try {
            JSONObject object = new JSONObject();
            object.put("SOCIAL_TOPIC_ID",topicId);

            // The banner request always asks for page 1 with a page size of 10.
            HttpClient.getInstance(null).requestAsynWithPageIndex("SocialTopicFilter", 1, 10,object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    netResponse(result,0);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    netResponse("",0);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void fetchNote(int topicId,int page){
        try {
            JSONObject object = new JSONObject();
            object.put("SOCIAL_TOPIC_ID",topicId);

            // Note pages hold 20 entries each; the caller supplies the page number.
            HttpClient.getInstance(null).requestAsynWithPageIndex("NoteFilter", page, 20,object, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    netResponse(result,1);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    netResponse("",1);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private OnTopicNetListener listener;
    /**
     * With no listener set, replies are dropped.
     */
    private void netResponse(String response,int tag){
        if (listener != null)
            listener.netResponse(response,tag);
    }

    public void setOnTopicNetListener(OnTopicNetListener listener) {
        this.listener = listener;
    }
}
