/*
 * Builds the SDK content objects for a chat: visitor info from the current UserInfo, order info
 * and a visitor track from a ChatModel, and a queue identity from a queue name. Each factory call
 * gets null and is then filled through chained setters.
 */
package com.priretec.goods.kefu;

import android.text.TextUtils;

import com.priretec.goods.Utils.UserInfo;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.OrderInfo;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;

public class KeFuMessageHelper {
    /**
     * The name is the app user id; qq, company name, description and email are set to empty
     * strings.
     */
    public static VisitorInfo createVisitorInfo() {
        VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
        visitorInfo.nickName(UserInfo.instance().getNickName())
                .name(UserInfo.instance().getUserId())
                .qq("")
                .phone(UserInfo.instance().getPhoneNo())
                .companyName("")
                .description("")
                .email("");
        return visitorInfo;
    }
    /**
     * The ChatModel's order id goes into orderTitle; chatModel must be non-null.
     */
    public static OrderInfo createOrderInfo(ChatModel chatModel){
        OrderInfo orderInfo = ContentFactory.createOrderInfo(null);
        orderInfo.title(chatModel.getTitle())
                .orderTitle(chatModel.getOrderId())
                .price(chatModel.getPrice())
                .imageUrl(chatModel.getImageUrl())
                .itemUrl(chatModel.getItemUrl());
        return orderInfo;
    }
    /**
     * Uses the same product fields as createOrderInfo, with the description in place of the order
     * id.
     */
    public static VisitorTrack createVisitorTrack(ChatModel chatModel){
        VisitorTrack visotorTrack = ContentFactory.createVisitorTrack(null);
                visotorTrack.title(chatModel.getTitle())
                .price(chatModel.getPrice())
                .desc(chatModel.getDescribe())
                .imageUrl(chatModel.getImageUrl())
                .itemUrl(chatModel.getItemUrl());
        return visotorTrack;
    }
    public static QueueIdentityInfo createQueueIdentity(String name) {
        // A null or empty name yields null instead of an identity with no queue.
        if(TextUtils.isEmpty(name)) {
            return null;
        }
        QueueIdentityInfo queueIdentity = ContentFactory.createQueueIdentityInfo(null);
        queueIdentity.queueName(name);
        return queueIdentity;
    }
}
