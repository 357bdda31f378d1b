// Stands in for the shop's backend: notes, topics, note comments, social profiles, brand videos,
// favourites, likes, collections and follows.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Social extends Area {
    Social(Store st, Map<String, ShopServer.Action> m) {
        super(st, m);
        on("NoteFilter", r -> {
            JSONArray exclude = r.d.getJSONArray("EXCLUDE_ID_LIST");
            List<JSONObject> l = notes(n -> (!r.has("USER_ID") || n.getString("USER_ID").equals(r.s("USER_ID")))
                    && (!r.has("SOCIAL_TOPIC_ID") || n.getString("SOCIAL_TOPIC_ID").equals(r.s("SOCIAL_TOPIC_ID")))
                    && (!r.has("CONTENT_TYPE") || n.getString("CONTENT_TYPE").equals(r.s("CONTENT_TYPE")))
                    && (exclude == null || !exclude.contains(n.getIntValue("ID")))
                    && (!r.has("KEY_WORD") || n.getString("TEXT_CONTENT").contains(r.s("KEY_WORD"))));
            JSONObject first = st.byId("notes", r.s("NOTE_ID"));
            if (first != null) {
                l.remove(first);
                l.add(0, first);
            }
            return ok(notesOut(page(l, r, 1), r.me()));
        });
        on("FriendNoteFilter", r -> {
            String uid = r.uid("USER_ID");
            Set<String> writers = new LinkedHashSet<>();
            st.favsOf(uid, 8).forEach(f -> writers.add(f.getString("SOURCE_ID")));
            if (r.i("INCLUDE_SELF") == 1) {
                writers.add(uid);
            }
            return ok(notesOut(page(notes(n -> writers.contains(n.getString("USER_ID"))
                    && (!r.has("CONTENT_TYPE") || n.getString("CONTENT_TYPE").equals(r.s("CONTENT_TYPE")))), r, 1), r.me()));
        });
        on("FavoriteNoteFilter", r -> {
            String uid = r.uid("USER_ID");
            Set<String> ids = new LinkedHashSet<>();
            st.favsOf(uid, r.i("FOR_LIKE") == 1 ? 9 : 5).forEach(f -> ids.add(f.getString("SOURCE_ID")));
            return ok(notesOut(page(notes(n -> ids.contains(n.getString("ID"))
                    && (!r.has("KEY_WORD") || n.getString("TEXT_CONTENT").contains(r.s("KEY_WORD")))), r, 1), r.me()));
        });
        on("FavoriteCount", r -> {
            String uid = r.uid("USER_ID");
            return ok(o("SELF_NOTE_COUNT", st.all("notes", "USER_ID", uid).size(), "SELF_DRAFT_COUNT", 0,
                    "FAVORITE_NOTE_COUNT", st.favsOf(uid, 5).size(), "FAVORITE_FOLDER_COUNT", st.favsOf(uid, 9).size()));
        });
        on("CategoryNoteFilter", r -> {
            List<JSONObject> l = notes(n -> r.i("CATEGORY_ID") == 0 || n.getString("CATEGORY_ID").equals(r.s("CATEGORY_ID")));
            return ok(o("CATEGORIES", st.L("noteCategories"), "NOTES", notesOut(page(l, r, 1), r.me())));
        });
        on("HotSocialTopicFilter", r -> {
            List<JSONObject> l = new ArrayList<>(st.L("topics"));
            l.sort(Comparator.comparingInt((JSONObject t) -> st.favCount(7, t.get("ID")) + st.all("notes", "SOCIAL_TOPIC_ID", t.get("ID")).size()).reversed());
            return ok(topics(page(l, r, 0), r.me()));
        });
        on("SocialTopicFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : st.L("topics")) {
                if (r.has("SOCIAL_TOPIC_ID") ? t.getString("ID").equals(r.s("SOCIAL_TOPIC_ID"))
                        : (!r.has("CATEGORY_ID") || t.getString("TOPIC_CATEGORY_ID").equals(r.s("CATEGORY_ID"))) && t.getString("NAME").contains(r.s("NAME"))) {
                    l.add(t);
                }
            }
            return ok(topics(page(l, r, 1), r.me()));
        });
        on("SocialTopicCategoryFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : st.L("topicCategories")) {
                JSONObject x = copy(c);
                x.put("SOCIAL_TOPIC_LIST", topics(st.all("topics", "TOPIC_CATEGORY_ID", c.get("ID")), r.me()));
                a.add(x);
            }
            return ok(a);
        });
        on("SocialTopicAdd", r -> {
            String name = r.s("NAME").trim();
            JSONObject cat = st.byId("topicCategories", r.s("TOPIC_CATEGORY_ID"));
            if (name.isEmpty() || cat == null) {
                return err(4007, "请填写话题名称");
            }
            JSONObject t = st.find("topics", "NAME", name);
            if (t == null) {
                t = o("ID", st.id(), "TOPIC_CATEGORY_ID", cat.get("ID"), "NAME", name, "PIC_URL", "", "REMARK", "", "STATUS", 1,
                        "IS_REMOVED", 0, "CREATE_DATE", Store.now(), "CREATE_USER", r.me());
                st.L("topics").add(t);
            }
            return ok(topics(List.of(t), r.me()));
        });
        on("NoteAdd", this::noteAdd);
        on("SocialChatFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : st.all("chats", "SOURCE_ID", r.s("SOURCE_ID"))) {
                if (r.has("PARENT_ID") ? c.getString("ROOT_ID").equals(r.s("PARENT_ID")) : c.getIntValue("ROOT_ID") == 0) {
                    l.add(0, chat(c));
                }
            }
            return ok(page(l, r, 1));
        });
        on("SocialChatAdd", r -> {
            JSONObject note = st.byId("notes", r.s("SOURCE_ID"));
            if (st.user(r.me()) == null) {
                return err(4001, "请先登录");
            }
            if (note == null || r.s("TEXT_CONTENT").trim().isEmpty()) {
                return err(4007, "评论内容不能为空");
            }
            JSONObject prev = st.byId("chats", r.s("PREV_CHAT_ID"));
            JSONObject c = pick(r.d, "FROM_USER_ID", "FROM_NICK_NAME", "FROM_PORTRAIT", "TO_USER_ID", "TO_NICK_NAME", "TO_PORTRAIT",
                    "SOURCE_ID", "SOURCE_TYPE", "CHAT_TYPE", "TEXT_CONTENT");
            c.put("ID", st.id());
            c.put("FROM_USER_ID", r.me());
            c.put("PREV_CHAT_ID", prev == null ? 0 : prev.get("ID"));
            c.put("ROOT_ID", prev == null ? 0 : prev.getIntValue("ROOT_ID") == 0 ? prev.get("ID") : prev.get("ROOT_ID"));
            c.put("FROM_SELLER_ID", 0);
            c.put("TO_SELLER_ID", 0);
            c.put("CREATE_DATE", Store.now());
            // the screens show CREATE_USER as the writer's name
            c.put("CREATE_USER", st.user(r.me()).get("NICK_NAME"));
            st.L("chats").add(c);
            if (!note.getString("USER_ID").equals(r.me())) {
                message(note.getString("USER_ID"), note.get("ID"), 3, c.get("FROM_NICK_NAME") + " 评论了你的笔记：" + c.get("TEXT_CONTENT"));
            }
            return ok(chat(c));
        });
        on("SocialProfileFilter", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            if (u == null) {
                return ok(new JSONArray());
            }
            JSONObject x = pick(u, "USER_ID", "USER_NAME", "NICK_NAME", "PORTRAIT", "GENDER", "REGION", "DESCRIPTION", "PLATFORM_ID", "CREATE_DATE");
            x.put("ID", u.get("USER_ID"));
            x.put("LONGITUDE", 0);
            x.put("LATITUDE", 0);
            x.put("USER_FOLLOW_NUMBER", st.favsOf(u.getString("USER_ID"), 8).size());
            x.put("SOCIAL_FAN_NUMBER", st.favCount(8, u.get("USER_ID")));
            int collected = 0, liked = 0;
            for (JSONObject n : st.all("notes", "USER_ID", u.get("USER_ID"))) {
                collected += st.favCount(5, n.get("ID"));
                liked += st.favCount(9, n.get("ID"));
            }
            x.put("NOTE_FOLLOWED_NUMER", collected);
            x.put("NOTE_LIKED_NUMBER", liked);
            x.put("IS_FOLLOWED", st.faved(r.me(), 8, u.get("USER_ID")) ? 1 : 0);
            return ok(new JSONArray(List.of(x)));
        });
        on("ProductNoteFilter", r -> {
            JSONArray a = notesOut(page(notes(n -> n.getIntValue("NOTE_TYPE") == 3
                    && n.getString("PRODUCT_CLS_ID").equals(r.s("PRODUCT_CLS_ID"))), r, 1), r.me());
            // the material list's follow button reads IS_FOLLOWED as following the writer
            a.forEach(n -> ((JSONObject) n).put("IS_FOLLOWED", ((JSONObject) n).get("IS_WRITTER_FOLLOWED")));
            return ok(a);
        });
        on("PurchaseProductFilter", r -> {
            Set<JSONObject> bought = new LinkedHashSet<>();
            for (JSONObject ord : st.all("orders", "USER_ID", r.me())) {
                if (ord.getIntValue("STATUS") < 8 || ord.getIntValue("STATUS") == 10) {
                    for (Object d : ord.getJSONArray("ORDER_DETAILS")) {
                        bought.add(st.product(((JSONObject) d).get("PROD_CLS_ID")));
                    }
                }
            }
            JSONArray a = new JSONArray();
            for (JSONObject p : page(new ArrayList<>(bought), r, 1)) {
                a.add(pick(p, "ID", "STORE_ID", "NAME", "DESCRIPTION", "COVER", "SALE_PRICE"));
                a.getJSONObject(a.size() - 1).put("PRICE", p.get("SALE_PRICE"));
            }
            return ok(o("PRODUCTS", a));
        });
        on("ShopListFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : page(st.L("stores"), r, 1)) {
                JSONObject x = pick(s, "STORE_NAME", "SELLER_USER_ID", "STORE_CODE", "ACT_NAME", "PHONE_NUM", "MARK", "SLOGON_PIC", "SLOGON_TEXT");
                x.put("PRODUCT_COUNT", st.all("products", "STORE_ID", s.get("STORE_ID")).size());
                a.add(x);
            }
            return ok(a);
        });
        on("BrandCategoryNoteFilter", r -> {
            JSONArray notes = new JSONArray();
            for (JSONObject n : page(r.has("CATEGORY_ID") ? st.all("tvNotes", "CATEGORY_ID", r.s("CATEGORY_ID")) : st.L("tvNotes"), r, 1)) {
                notes.add(pick(n, "ID", "COVER_URL", "TITLE", "SUB_TITLE", "VIEW_COUNT"));
            }
            return ok(o("CATEGORIES", st.L("tvCategories"), "NOTES", notes));
        });
        on("BrandNoteDetailFilter", r -> {
            JSONObject n = st.byId("tvNotes", r.s("NOTE_ID"));
            if (n == null) {
                return err(4004, "视频不存在");
            }
            n.put("VIEW_COUNT", n.getIntValue("VIEW_COUNT") + 1);
            JSONObject s = st.store(n.get("SELLER_USER_ID"));
            JSONArray same = new JSONArray();
            for (JSONObject x : st.all("tvNotes", "SELLER_USER_ID", n.get("SELLER_USER_ID"))) {
                same.add(tv(x));
            }
            JSONArray products = new JSONArray();
            for (Object id : n.getJSONArray("PRODUCT_IDS")) {
                products.add(pick(st.product(id), "ID", "COVER", "NAME", "SALE_PRICE"));
            }
            JSONObject cat = st.byId("tvCategories", n.get("CATEGORY_ID"));
            return ok(o("SELLER_USER_ID", s.get("SELLER_USER_ID"), "SLOGON_TEXT", s.get("SLOGON_TEXT"), "STORE_NAME", s.get("STORE_NAME"),
                    "SOCIAL_MEDIA_MODEL", tv(n), "SOCIAL_MEDIA_LIST", same, "PRODUCT_LIST", products, "STORE_NOTE_CATEGORY_LIST",
                    new JSONArray(List.of(o("ID", n.get("ID"), "NOTE_ID", n.get("ID"), "CATEGORY_ID", cat.get("ID"), "CATEGORY_NAME", cat.get("NAME"))))));
        });
        on("BrandNoteRecommendFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : page(st.L("tvNotes").stream().filter(n -> !n.getString("ID").equals(r.s("NOTE_ID"))).toList(), r, 1)) {
                a.add(tv(x));
            }
            return ok(a);
        });
        favourites();
    }

    /** Notes passing the test, newest first. */
    private List<JSONObject> notes(Predicate<JSONObject> test) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : st.L("notes")) {
            if (test.test(n)) {
                l.add(0, n);
            }
        }
        return l;
    }

    private JSONArray notesOut(List<JSONObject> l, String uid) {
        JSONArray a = new JSONArray();
        for (JSONObject n : l) {
            a.add(note(n, uid));
        }
        return a;
    }

    /** A note with its writer, topic, counters and this user's like / collect / follow flags. */
    private JSONObject note(JSONObject n, String uid) {
        JSONObject x = copy(n);
        JSONObject w = st.user(n.get("USER_ID"));
        JSONObject t = st.byId("topics", n.get("SOCIAL_TOPIC_ID"));
        x.put("SOCIAL_TOPIC_NAME", t == null ? "" : t.get("NAME"));
        x.put("SOCIAL_TOPIC_CATEGORY_ID", t == null ? 0 : t.get("TOPIC_CATEGORY_ID"));
        x.put("TOTAL_LIKED", st.favCount(9, n.get("ID")));
        x.put("IS_LIKED", st.faved(uid, 9, n.get("ID")) ? 1 : 0);
        x.put("TOTAL_FOLLOWED", st.favCount(5, n.get("ID")));
        x.put("IS_FOLLOWED", st.faved(uid, 5, n.get("ID")) ? 1 : 0);
        x.put("IS_WRITTER_FOLLOWED", st.faved(uid, 8, n.get("USER_ID")) ? 1 : 0);
        x.put("WRITTER_NICK_NAME", w.get("NICK_NAME"));
        x.put("WRITTER_PORTRAIT", w.get("PORTRAIT"));
        x.putIfAbsent("TOTAL_SHARED", 0);
        x.put("IS_SHARED", 0);
        x.put("CONTENT_QUALITY", 0);
        x.put("IS_REMOVED", 0);
        x.put("CREATE_USER", n.get("USER_ID"));
        x.put("MODIFY_DATE", n.get("CREATE_DATE"));
        x.put("MODIFY_USER", n.get("USER_ID"));
        List<JSONObject> top = new ArrayList<>();
        List<JSONObject> chats = st.all("chats", "SOURCE_ID", n.get("ID"));
        for (JSONObject c : chats) {
            if (c.getIntValue("ROOT_ID") == 0) {
                top.add(0, chat(c));
            }
        }
        x.put("TOTAL_COMMENT_COUNT", chats.size());
        x.put("LAST_COMMENT", top.subList(0, Math.min(2, top.size())));
        JSONArray tags = x.containsKey("SOCIAL_MEDIA_TAG_LIST") ? x.getJSONArray("SOCIAL_MEDIA_TAG_LIST") : new JSONArray();
        x.put("SOCIAL_MEDIA_TAG_LIST", tags);
        Set<String> productIds = new LinkedHashSet<>();
        for (Object tg : tags) {
            JSONObject tag = (JSONObject) tg;
            if (tag.getIntValue("SOURCE_TYPE") == 2 || tag.getIntValue("SOURCE_TYPE") == 5) {
                productIds.add(tag.getString("SOURCE_ID"));
            }
        }
        if (n.containsKey("PRODUCT_CLS_ID")) {
            productIds.add(n.getString("PRODUCT_CLS_ID"));
        }
        for (Object md : x.getJSONArray("SOCIAL_MEDIA_LIST")) {
            JSONArray own = new JSONArray();
            for (Object tg : tags) {
                if (((JSONObject) tg).getString("MEDIA_ID").equals(((JSONObject) md).getString("ID"))) {
                    own.add(tg);
                }
            }
            ((JSONObject) md).put("ADDED_SOCIAL_MEDIA_TAG_LIST", own);
        }
        JSONArray products = new JSONArray();
        for (String id : productIds) {
            JSONObject p = st.product(id);
            if (p != null) {
                JSONObject s = summary(p, uid);
                s.put("PRESALE_INFO", s.containsKey("PRESALE_INFO") ? new JSONArray(List.of(s.get("PRESALE_INFO"))) : new JSONArray());
                s.put("GIFT_RULE", s.containsKey("GIFT_RULE") ? new JSONArray(List.of(s.get("GIFT_RULE"))) : new JSONArray());
                products.add(s);
            }
        }
        x.put("PRODUCT_LIST", products);
        return x;
    }

    private JSONObject chat(JSONObject c) {
        JSONObject x = copy(c);
        List<JSONObject> kids = st.all("chats", "ROOT_ID", c.get("ID"));
        x.put("CHILDREN_CHAT_TOTAL", kids.size());
        if (!kids.isEmpty()) {
            x.put("TOP_CHILD_CHAT", kids.get(kids.size() - 1));
        }
        x.put("MODIFY_DATE", c.get("CREATE_DATE"));
        x.put("MODIFY_USER", c.get("CREATE_USER"));
        return x;
    }

    private JSONArray topics(List<JSONObject> l, String uid) {
        JSONArray a = new JSONArray();
        for (JSONObject t : l) {
            JSONObject x = copy(t);
            JSONObject c = st.byId("topicCategories", t.get("TOPIC_CATEGORY_ID"));
            x.put("TOPIC_CATEGORY_NAME", c == null ? "" : c.get("NAME"));
            x.put("TOTAL_FOLLOWED", st.favCount(7, t.get("ID")));
            x.put("IS_FOLLOWED", st.faved(uid, 7, t.get("ID")));
            a.add(x);
        }
        return a;
    }

    private JSONObject tv(JSONObject n) {
        return o("ID", n.get("ID"), "SOURCE_ID", n.get("ID"), "SOURCE_TYPE", 6, "MEDIA_TYPE", 2,
                "MEDIA_URL", URLEncoder.encode(n.getString("MEDIA_URL"), StandardCharsets.UTF_8), "MEDIA_WIDTH", n.get("MEDIA_WIDTH"),
                "MEDIA_HEIGHT", n.get("MEDIA_HEIGHT"), "TITLE", n.get("TITLE"), "SUB_TITLE", n.get("SUB_TITLE"),
                "TEXT_CONTENT", n.get("TEXT_CONTENT"), "COVER_URL", n.get("COVER_URL"));
    }

    private Object noteAdd(ShopServer.Req r) {
        JSONArray media = r.d.getJSONArray("ADDED_SOCIAL_MEDIA_LIST");
        if (st.user(r.me()) == null) {
            return err(4001, "请先登录");
        }
        if (media == null || media.isEmpty()) {
            return err(4007, "请添加图片或视频");
        }
        int id = st.id();
        JSONArray list = new JSONArray();
        Map<String, Object> mediaIds = new java.util.HashMap<>();
        for (Object o : media) {
            JSONObject md = pick((JSONObject) o, "MEDIA_URL", "MEDIA_TYPE", "MEDIA_WIDTH", "MEDIA_HEIGHT", "SORT_NO");
            md.put("ID", st.id());
            md.put("USER_ID", r.me());
            md.put("SOURCE_ID", id);
            md.put("SOURCE_TYPE", 2);
            mediaIds.put(((JSONObject) o).getString("ID"), md.get("ID"));
            list.add(md);
        }
        JSONArray tags = new JSONArray();
        for (Object o : r.d.getJSONArray("ADDED_SOCIAL_MEDIA_TAG_LIST") == null ? new JSONArray() : r.d.getJSONArray("ADDED_SOCIAL_MEDIA_TAG_LIST")) {
            JSONObject tg = copy((JSONObject) o);
            tg.put("ID", st.id());
            tg.put("MEDIA_ID", mediaIds.getOrDefault(tg.getString("MEDIA_ID"), 0));
            tags.add(tg);
        }
        JSONObject topic = st.byId("topics", r.s("SOCIAL_TOPIC_ID"));
        JSONObject n = o("ID", id, "USER_ID", r.me(), "NOTE_TYPE", r.i("NOTE_TYPE") == 0 ? 1 : r.i("NOTE_TYPE"), "CONTENT_TYPE", r.i("CONTENT_TYPE"),
                "STATUS", 1, "TEXT_CONTENT", r.s("TEXT_CONTENT"), "COVER_URL", r.has("COVER_URL") ? r.s("COVER_URL") : list.getJSONObject(0).get("MEDIA_URL"),
                "COVER_WIDTH", r.i("COVER_WIDTH"), "COVER_HEIGHT", r.i("COVER_HEIGHT"), "SOCIAL_TOPIC_ID", topic == null ? 0 : topic.get("ID"),
                "CATEGORY_ID", 0, "TOTAL_SHARED", 0, "CREATE_DATE", Store.now(), "SOCIAL_MEDIA_LIST", list, "SOCIAL_MEDIA_TAG_LIST", tags);
        if (r.i("NOTE_TYPE") == 3) {
            n.put("PRODUCT_CLS_ID", r.i("PRODUCT_CLS_ID"));
        }
        st.L("notes").add(n);
        return ok(note(n, r.me()));
    }

    private void favourites() {
        on("FavoriteModify", r -> {
            String uid = r.uid("USER_ID");
            int type = r.i("SOURCE_TYPE");
            String source = type == 8 ? r.s("FOLLOWED_USER_ID") : r.s("SOURCE_ID");
            if (st.user(uid) == null || source.isEmpty() || type == 8 && source.equals(uid)) {
                return err(4007, "操作失败");
            }
            if (type == 15) {
                st.L("reports").add(o("USER_ID", uid, "SOURCE_ID", source, "TIME", Store.now()));
                return ok();
            }
            JSONObject f = st.fav(uid, type, source);
            if (f != null) {
                st.L("favorites").remove(f);
            } else {
                st.L("favorites").add(o("USER_ID", uid, "SOURCE_TYPE", type, "SOURCE_ID", source, "TIME", Store.now()));
            }
            return ok(o("IS_FAVORITE", f == null ? 1 : 0));
        });
        on("FavoriteFilter", r -> {
            String uid = r.uid("USER_ID");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : st.favsOf(uid, r.i("SOURCE_TYPE"))) {
                if (!r.has("SOURCE_ID") || f.getString("SOURCE_ID").equals(r.s("SOURCE_ID"))) {
                    l.add(0, favItem(f, uid));
                }
            }
            return ok(o("FUNDING_LIST", page(l, r, 0)));
        });
        on("FavoriteProductFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : st.favsOf(r.me(), 2)) {
                if (!r.has("PRODUCT_CLS_ID") || f.getString("SOURCE_ID").equals(r.s("PRODUCT_CLS_ID"))) {
                    l.add(0, favItem(f, r.me()));
                }
            }
            return ok(o("TOTAL", l.size(), "PRODUCT_CLS_LIST", page(l, r, 0)));
        });
        on("FavoriteStoreFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : st.favsOf(r.me(), 1)) {
                l.add(0, favItem(f, r.me()));
            }
            return ok(o("TOTAL", l.size(), "PRODUCT_CLS_LIST", page(l, r, 0)));
        });
        on("FavoriteProductAdd", r -> {
            if (st.product(r.s("PRODUCT_CLS_ID")) == null) {
                return err(4004, "商品不存在");
            }
            if (!st.faved(r.me(), 2, r.s("PRODUCT_CLS_ID"))) {
                st.L("favorites").add(o("USER_ID", r.me(), "SOURCE_TYPE", 2, "SOURCE_ID", r.s("PRODUCT_CLS_ID"), "TIME", Store.now()));
            }
            return ok();
        });
        on("FavoriteProductRemove", r -> {
            st.L("favorites").remove(st.fav(r.me(), 2, r.s("PRODUCT_CLS_ID")));
            return ok();
        });
    }

    /** A favourite as the lists show it: a product, a followed shop, a crowdfunding item, or the bare record. */
    private JSONObject favItem(JSONObject f, String uid) {
        Object id = f.get("SOURCE_ID");
        switch (f.getIntValue("SOURCE_TYPE")) {
            case 1: {
                JSONObject s = st.store(id);
                return o("ID", s.get("STORE_ID"), "STORE_ID", s.get("STORE_ID"), "NAME", s.get("STORE_NAME"), "COVER", s.get("MARK"),
                        "SALE_PRICE", 0, "PRICE", 0, "DESCRIPTION", s.get("SLOGON_TEXT"));
            }
            case 2:
                return summary(st.product(id), uid);
            case 3:
                return funding(st.byId("fundings", id), uid);
            default:
                return pick(f, "SOURCE_ID", "SOURCE_TYPE", "TIME");
        }
    }
}
