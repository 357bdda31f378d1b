// Stands in for the shop's backend: what its action areas share (replies, paging, product views).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Serves as the base of the backend's action areas: it holds the shared Store and the action map,
 * and a subclass registers its handlers with on. Static helpers build insertion-ordered JSON
 * replies with CODE and ERROR (DATA when there is data), keep chosen keys with pick, and deep-copy
 * records through a JSON round trip so a reply can be changed without altering stored state. They
 * also slice lists into pages, round money to cents and compare times against now. Instance
 * helpers read the store to build product summaries with seckill, member-store and stock fields,
 * turn template components into media cells, and append user messages.
 */
abstract class Area {
    final Store st;
    private final Map<String, ShopServer.Action> actions;

    Area(Store st, Map<String, ShopServer.Action> actions) {
        this.st = st;
        this.actions = actions;
    }

    void on(String name, ShopServer.Action a) {
        actions.put(name, a);
    }

    static JSONObject ok(Object data) {
        JSONObject r = ok();
        r.put("DATA", data);
        return r;
    }

    static JSONObject ok() {
        return o("CODE", 200, "ERROR", "");
    }

    static JSONObject err(int code, String msg) {
        return o("CODE", code, "ERROR", msg);
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    /** A copy of the record with only these keys (absent ones left out). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) {
            if (src.containsKey(k)) {
                r.put(k, src.get(k));
            }
        }
        return r;
    }

    /** A deep copy, to change for a reply without touching the state. */
    static JSONObject copy(JSONObject src) {
        return JSON.parseObject(JSON.toJSONString(src));
    }

    /** One page: offset (PAGE_INDEX - base) * PAGE_SIZE; all when the request has no paging. */
    static <T> List<T> page(List<T> l, ShopServer.Req r, int base) {
        if (!r.paged()) {
            return l;
        }
        int from = Math.max(0, (r.index() - base) * r.size());
        return new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + r.size(), l.size())));
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static long nowMs() {
        return System.currentTimeMillis();
    }

    static Calendar cal(Object date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Store.ms(date));
        return c;
    }

    static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    static boolean running(JSONObject o, String start, String end) {
        return Store.ms(o.get(start)) <= nowMs() && nowMs() < Store.ms(o.get(end));
    }

    /** Whether the coupon holds for this product: it names no products, or names this one. */
    static boolean covers(JSONObject coupon, Object productId) {
        JSONArray ids = coupon.getJSONArray("PRODUCT_IDS");
        return ids == null || ids.contains(Integer.valueOf(String.valueOf(productId)));
    }

    /** The seckill line running now for this product, or null. */
    JSONObject seckill(Object productId) {
        for (JSONObject m : st.L("miaosha")) {
            if (running(m, "START_DATE", "END_DATE")) {
                for (Object d : m.getJSONArray("DETAILS")) {
                    if (String.valueOf(productId).equals(((JSONObject) d).getString("PRODUCT_CLS_ID"))) {
                        return (JSONObject) d;
                    }
                }
            }
        }
        return null;
    }

    JSONObject seckillLine(Object detailId) {
        for (JSONObject m : st.L("miaosha")) {
            for (Object d : m.getJSONArray("DETAILS")) {
                if (String.valueOf(detailId).equals(((JSONObject) d).getString("ID"))) {
                    return (JSONObject) d;
                }
            }
        }
        return null;
    }

    int stock(JSONObject p) {
        int n = 0;
        for (Object s : p.getJSONArray("PRODUCT_ITEMS")) {
            n += ((JSONObject) s).getIntValue("QTY");
        }
        return n;
    }

    int memberShopId(String uid) {
        JSONObject u = st.user(uid);
        return u == null ? 0 : u.getIntValue("SHOP_ID");
    }

    boolean inMemberStore(String uid, Object productId) {
        JSONObject shop = st.find("memberShops", "STORE_USER_ID", memberShopId(uid));
        return shop != null && shop.getJSONArray("PRODUCT_IDS").contains(Integer.valueOf(String.valueOf(productId)));
    }

    /** A product as the list cells read it (ProductSummary / StoreProduct). */
    JSONObject summary(JSONObject p, String uid) {
        JSONObject r = pick(p, "ID", "NAME", "CODE", "PRICE", "SALE_PRICE", "SELLER_ORG_PRICE", "TAG_PRICE", "STORE_ID",
                "COVER", "VR_FLAG", "THREE_PIC_URL", "WIDTH_PIC_URL", "DESCRIPTION", "PRESALE_INFO", "GIFT_RULE", "TAG_LIST");
        JSONObject store = st.store(p.get("STORE_ID"));
        r.put("SELLER_USER_ID", store == null ? 0 : store.get("SELLER_USER_ID"));
        r.put("MINI_PRICE", minPrice(p));
        JSONObject sk = seckill(p.get("ID"));
        r.put("MIAOSHA_PRICE", sk == null ? 0 : sk.get("PRICE"));
        if (sk != null) {
            JSONObject m = st.byId("miaosha", sk.get("MIAOSHA_ID"));
            r.put("MIAOSHA_START_TIME", m.get("START_DATE"));
            r.put("MIAOSHA_END_TIME", m.get("END_DATE"));
            r.put("MIAOSH_QTY", sk.get("QTY"));
        }
        r.put("IN_MEMBER_STORE", inMemberStore(uid, p.get("ID")) ? 1 : 0);
        r.put("LIST_QTY", stock(p) + p.getIntValue("SOLD_COUNT"));
        r.put("SALE_QTY", p.getIntValue("SOLD_COUNT"));
        r.put("STATUS", 1);
        r.put("STATUS_TEXT", "在售");
        if (!r.containsKey("TAG_LIST")) {
            r.put("TAG_LIST", new JSONArray());
        }
        return r;
    }

    /** The lowest price the platform sells at (its supply price): a member earns a share of the margin above it. */
    double minPrice(JSONObject p) {
        return p.containsKey("SELLER_ORG_PRICE") ? p.getDoubleValue("SELLER_ORG_PRICE") : p.getDoubleValue("SALE_PRICE");
    }

    List<JSONObject> summaries(List<JSONObject> products, String uid) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject p : products) {
            r.add(summary(p, uid));
        }
        return r;
    }

    /** A media cell of a template that opens a product: cover image, PAGE_PARAM the summary as text. */
    JSONObject productMedia(JSONObject p, String uid) {
        JSONObject s = summary(p, uid);
        return o("MEDIA_URL", p.get("COVER"), "MEDIA_TYPE", 1, "PAGE_URL_TYPE", 1, "SUB_PAGE_URL_TYPE", 4,
                "PAGE_PARAM", s.toJSONString(), "COMPONENT_ID", p.get("ID"), "COMPONENT_NAME", p.get("NAME"));
    }

    /** A template component ready to send: PAGE_PARAM objects become text, PRODUCT_IDS become media. */
    JSONObject component(JSONObject c, String uid) {
        JSONObject r = copy(c);
        JSONArray media = r.containsKey("MEDIA_LIST") ? r.getJSONArray("MEDIA_LIST") : new JSONArray();
        if (r.containsKey("PRODUCT_IDS")) {
            for (Object id : r.getJSONArray("PRODUCT_IDS")) {
                JSONObject p = st.product(id);
                if (p != null) {
                    media.add(productMedia(p, uid));
                }
            }
            r.remove("PRODUCT_IDS");
        }
        for (Object m : media) {
            JSONObject mo = (JSONObject) m;
            if (mo.get("PAGE_PARAM") instanceof JSONObject) {
                mo.put("PAGE_PARAM", mo.getJSONObject("PAGE_PARAM").toJSONString());
            }
        }
        r.put("MEDIA_LIST", media);
        return r;
    }

    JSONArray components(JSONArray list, String uid) {
        JSONArray r = new JSONArray();
        if (list != null) {
            for (Object c : list) {
                r.add(component((JSONObject) c, uid));
            }
        }
        return r;
    }

    /** The template page with this code: {NAME, COMPONENT_LIST}, or null. */
    JSONObject template(String code, String uid) {
        JSONObject t = st.db.getJSONObject("templates").getJSONObject(code);
        return t == null ? null : o("NAME", t.get("NAME"), "COMPONENT_LIST", components(t.getJSONArray("COMPONENT_LIST"), uid));
    }

    /** Message for the user's news list (MessageFilter); a tap opens type 1 as the product sourceId, 2 as the shop. */
    void message(String uid, Object sourceId, int type, String text) {
        st.L("messages").add(o("ID", st.id(), "USER_ID", uid, "SourceId", sourceId, "MessageType", type,
                "MessageInfo", text, "MessageTime", Store.now()));
    }

    JSONObject funding(JSONObject f, String uid) {
        JSONObject x = copy(f);
        JSONObject p = st.product(f.get("PROD_CLS_ID"));
        boolean reached = f.getIntValue("TOTAL_FUNDING_QTY") >= f.getIntValue("FUNDING_NUMBER");
        x.put("STATUS", Store.ms(f.get("END_TIME")) > nowMs() ? 1 : reached ? 2 : 3);
        x.put("PRODUCT_COVER", p.get("COVER"));
        x.put("PRODUCT_NAME", p.get("NAME"));
        x.put("PRODUCT_ORIGIN_PRICE", p.get("SALE_PRICE"));
        x.put("LIKED", st.faved(uid, 3, f.get("ID")) ? 1 : 0);
        return x;
    }
}
