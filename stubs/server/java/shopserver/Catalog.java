// Stands in for the shop's backend: home and template pages, categories, products, shops, reviews,
// coupons, promotions, seckill, crowdfunding, group buy, regions and places.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Its constructor first gives each seed product that has no PRODUCT_ITEMS one sku per colour and
 * size, then registers one handler per action name. Each handler reads request fields through Req,
 * looks records up in the Store, and returns an ok or err reply. The handlers for category,
 * product and search pages share products, which collects a category and its descendants by
 * repeated passes, panel, which derives brand and attribute choices from the found set, sift,
 * which filters and sorts that set, and page. detail builds the product page from the summary plus
 * skus, whose event price comes from a running seckill first, then a group buy or funding.
 */
class Catalog extends Area {
    Catalog(Store st, Map<String, ShopServer.Action> m) {
        super(st, m);
        expandSkus();
        on("HomeNewFilter", r -> {
            JSONObject home = template("HOME", r.me());
            List<JSONObject> floors = new ArrayList<>();
            floors.add(o("ID", 0, "CODE", "seckill", "NAME", "限时秒杀", "CHILDREN", new JSONArray()));
            for (JSONObject c : st.all("categories", "PARENT_ID", 0)) {
                JSONArray kids = new JSONArray();
                for (JSONObject p : products(c.get("ID"))) {
                    kids.add(pick(p, "ID", "NAME", "CODE", "STORE_ID", "COVER"));
                }
                floors.add(o("ID", c.get("ID"), "CODE", c.get("CODE"), "NAME", c.get("NAME"), "COVER", c.get("COVER"),
                        "BRAND", "", "CATEGORY_ID", c.get("ID"), "CHILDREN", kids));
            }
            boolean first = !r.paged() || r.index() == 0;
            return ok(o("COMPONENT_LIST", first ? home.get("COMPONENT_LIST") : new JSONArray(),
                    "MIAOSHA_TOPIC", seckillTopic(), "CATEOGRY_LIST", page(floors, r, 0)));
        });
        on("HomeNewFilter2", r -> {
            JSONObject home = template("HOME", r.me());
            @SuppressWarnings({"unchecked", "rawtypes"})
            List<Object> comps = (List) home.getJSONArray("COMPONENT_LIST");
            return ok(o("COMPONENT_LIST", page(comps, r, 0), "MIAOSHA_TOPIC", seckillTopic(),
                    "HAS_FIXED_HEADER", st.db.getJSONObject("templates").getJSONObject("HOME").getIntValue("HAS_FIXED_HEADER")));
        });
        on("PattenFilter", this::patten);
        on("ChannelFilter", r -> ok(template("CHANNEL", r.me())));
        on("ArticleFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject art : page(st.L("articles"), r, 0)) {
                JSONObject x = pick(art, "ID", "COVER", "CODE", "NAME", "DESCRIPTION", "READ_COUNT", "CHANNEL_ID");
                JSONObject ch = st.byId("channels", art.get("CHANNEL_ID"));
                x.put("CHANNEL_NAME", ch.get("NAME"));
                x.put("CHANNEL_COVER", ch.get("COVER"));
                x.put("CHANNEL_CODE", ch.get("CODE"));
                x.put("URL", st.base + "/page/article?id=" + art.get("ID"));
                a.add(x);
            }
            return ok(o("ARTICLE_LIST", a));
        });
        on("MessageFilter", r -> {
            List<JSONObject> mine = st.all("messages", "USER_ID", r.me());
            mine.sort(Comparator.comparingLong((JSONObject x) -> Store.ms(x.get("MessageTime"))).reversed());
            return ok(o("MESSAGE_LIST", page(mine, r, 0)));
        });
        on("ProductDetailFilter", r -> {
            JSONObject p = st.product(r.s("PROD_CLS_ID"));
            return p == null ? err(4004, "商品不存在或已下架") : ok(detail(p, r.me()));
        });
        on("ProductFilter", this::productFilter);
        on("CategoryProductFilter", r -> {
            JSONObject c = st.byId("categories", r.s("CATEGORY_ID"));
            List<JSONObject> found = products(r.s("CATEGORY_ID"));
            JSONObject res = panel(found, r);
            List<JSONObject> list = page(sift(found, r), r, 0);
            // an empty page ends the grid's paging (or shows its "no data")
            res.put("CATEGORY_TOPIC", list.isEmpty() ? new JSONArray() : new JSONArray(List.of(o("ID", r.i("CATEGORY_ID"),
                    "NAME", c == null ? "" : c.get("NAME"), "PRODUCTS", summaries(list, r.me())))));
            JSONObject parent = c == null || c.getIntValue("PARENT_ID") == 0 ? c : st.byId("categories", c.get("PARENT_ID"));
            res.put("CATEGORIES", parent == null ? new JSONArray() : new JSONArray(List.of(category(parent, 1))));
            return ok(res);
        });
        on("ProductSearch", r -> {
            String key = r.s("KEY_WORDS").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : st.L("products")) {
                if (key.isEmpty() || (p.getString("NAME") + " " + p.getString("DESCRIPTION") + " " + brandName(p)).contains(key)) {
                    found.add(p);
                }
            }
            JSONObject res = panel(found, r);
            // the search screen pages from 0; the note tag picker (no KEY_WORDS) from 1
            res.put("PRODUCTS", summaries(page(sift(found, r), r, r.d.containsKey("KEY_WORDS") ? 0 : 1), r.me()));
            return ok(res);
        });
        on("CategoryNavFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : st.all("categories", "PARENT_ID", 0)) {
                a.add(category(c, 2));
            }
            return ok(o("CATEGORIES", a));
        });
        on("CategoryShopListFilter", r -> {
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (JSONObject s : st.all("stores", "SHOP_TYPE", r.i("SHOP_TYPE"))) {
                groups.computeIfAbsent(s.getString("GROUP"), g -> new JSONArray())
                        .add(pick(s, "SLOGON_PIC", "STORE_NAME", "SELLER_USER_ID"));
            }
            JSONArray a = new JSONArray();
            groups.forEach((g, l) -> a.add(o("NAME", g, "SHOP_LIST", l)));
            return ok(a);
        });
        on("CategoryFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : st.all("categories", "PARENT_ID", 0)) {
                a.add(pick(c, "ID", "NAME", "COVER"));
            }
            return ok(o("CATEGORIES", a));
        });
        on("ProductItemColorGroupFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : st.L("products")) {
                for (Object s : skus(p)) {
                    if (r.s("COLOR_ID").equals(((JSONObject) s).getString("COLOR_ID"))) {
                        a.add(s);
                    }
                }
            }
            return ok(o("PRODUCT_ITEMS", a));
        });
        on("ShopFilter", this::shop);
        on("TagSaleFilter", r -> {
            JSONObject t = r.has("TAG_ID") ? st.byId("tagSales", r.s("TAG_ID")) : st.find("tagSales", "CODE", r.s("TAG_CODE"));
            if (t == null) {
                return err(4004, "活动不存在");
            }
            JSONObject res = pick(t, "ID", "CODE", "NAME", "START_TIME", "END_TIME");
            res.put("PRODUCT_LIST", summaries(page(byIds(t.getJSONArray("PRODUCT_IDS")), r, 0), r.me()));
            return ok(res);
        });
        on("ProductCommentFilter", r -> {
            List<JSONObject> all = st.all("reviews", "PROD_ID", r.s("PROD_ID"));
            all.sort(Comparator.comparingLong((JSONObject x) -> Store.ms(x.get("COMMENT_TIME"))).reversed());
            double sum = 0;
            int good = 0;
            for (JSONObject c : all) {
                sum += c.getIntValue("STATISFICATION_INDEX");
                good += c.getIntValue("STATISFICATION_INDEX") >= 4 ? 1 : 0;
            }
            JSONArray a = new JSONArray();
            for (JSONObject c : page(all, r, 0)) {
                a.add(review(c));
            }
            return ok(o("COMMENTS", a, "OVERALL_STATISFICATION_INDEX", all.isEmpty() ? 5.0 : money(sum / all.size()),
                    "OVERALL_GOOD_RATE", all.isEmpty() ? 100 : good * 100 / all.size(), "TOTAL", all.size()));
        });
        on("CouponPlatFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : st.L("coupons")) {
                if (Store.ms(c.get("END_DATE")) > nowMs() && (!r.has("PRODUCT_CLS_ID") || covers(c, r.s("PRODUCT_CLS_ID")))) {
                    a.add(coupon(c, r.me()));
                }
            }
            return ok(a);
        });
        on("CouponPlatFetch", r -> {
            JSONObject c = st.byId("coupons", r.s("CP_ID"));
            String uid = r.uid("USER_ID");
            if (c == null || Store.ms(c.get("END_DATE")) <= nowMs()) {
                return err(4004, "优惠券不存在或已过期");
            }
            if (claimed(c, uid) != null) {
                return err(4011, "您已领取过该优惠券");
            }
            if (st.all("userCoupons", "CP_ID", c.get("ID")).size() >= c.getIntValue("CP_NUM")) {
                return err(4012, "优惠券已被领完");
            }
            st.L("userCoupons").add(o("ID", st.id(), "CP_ID", c.get("ID"), "USER_ID", uid, "STATUS", 1, "FETCH_DATE", Store.now()));
            return ok(coupon(c, uid));
        });
        on("CouponUserFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject uc : st.all("userCoupons", "USER_ID", r.uid("USER_ID"))) {
                JSONObject c = st.byId("coupons", uc.get("CP_ID"));
                boolean expired = Store.ms(c.get("END_DATE")) <= nowMs();
                int status = uc.getIntValue("STATUS") == 2 ? 2 : expired ? -1 : 1;
                if (String.valueOf(status).equals(r.s("UserCpStatus"))) {
                    JSONObject x = pick(c, "CP_MONEY", "CP_NAME", "START_DATE", "END_DATE", "RULE_TYPE", "RULE_TEXT", "OVER_MONEY");
                    x.put("ID", uc.get("ID"));
                    x.put("CP_ID", c.get("ID"));
                    x.put("STATUS", status);
                    x.put("prodLst", prodLst(c));
                    a.add(x);
                }
            }
            return ok(a);
        });
        on("CouponProductFilter", r -> ok(summaries(byIds(r.d.getJSONArray("PRODUCT_CLS_ID_LIST")), r.me())));
        on("PromotionPlatformFilter", r -> {
            JSONArray a = new JSONArray();
            if (r.d.containsKey("PromtionRangeDtlLst")) {
                for (Object v : r.d.getJSONArray("PromtionRangeDtlLst")) {
                    JSONObject p = st.find("products", "CODE", ((JSONObject) v).getString("VALUE"));
                    JSONArray lines = new JSONArray();
                    for (JSONObject pr : st.L("promotions")) {
                        if (p != null && running(pr, "START_DATE", "END_DATE") && pr.getJSONArray("PRODUCT_IDS").contains(p.getIntValue("ID"))) {
                            lines.add(o("REMARK", pr.get("REMARK")));
                        }
                    }
                    a.add(o("PromPlatComDtlList", lines));
                }
                return ok(a);
            }
            JSONObject pr = st.byId("promotions", r.s("ID"));
            if (pr == null) {
                return err(4004, "活动不存在");
            }
            JSONArray range = new JSONArray();
            for (JSONObject p : byIds(pr.getJSONArray("PRODUCT_IDS"))) {
                range.add(o("PROD_CLS_ID", p.get("ID"), "PROD_CLS_NAME", p.get("NAME"), "SALE_PRICE", p.get("SALE_PRICE"),
                        "PROMOTION_ID", pr.get("ID"), "PIC_URL", p.get("COVER")));
            }
            a.add(o("ID", pr.get("ID"), "NAME", pr.get("NAME"), "REMARK", pr.get("REMARK"), "PIC_URL", pr.get("PIC_URL"), "PromtionRangeDtlLst", range));
            return ok(a);
        });
        on("MiaoshaFilter", r -> {
            JSONArray sessions = new JSONArray();
            JSONObject chosen = r.has("MIAOSHA_ID") ? st.byId("miaosha", r.s("MIAOSHA_ID")) : null;
            for (JSONObject s : st.L("miaosha")) {
                if (Store.ms(s.get("END_DATE")) > nowMs()) {
                    sessions.add(session(s));
                    if (chosen == null) {
                        chosen = s;
                    }
                }
            }
            JSONArray lines = new JSONArray();
            for (Object d : chosen == null ? new JSONArray() : chosen.getJSONArray("DETAILS")) {
                lines.add(seckillOut((JSONObject) d));
            }
            return ok(o("TOTAL", lines.size(), "MIAOSHA_LIST", sessions, "MIAOSHA_DETAIL_LIST", lines));
        });
        on("FundingFilter", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : st.L("fundings")) {
                boolean current = Store.ms(f.get("END_TIME")) > nowMs();
                if (r.has("FUNDING_ID") ? f.getString("ID").equals(r.s("FUNDING_ID")) : current == r.d.getBooleanValue("IS_CURRENT")) {
                    list.add(funding(f, r.me()));
                }
            }
            JSONObject res = ok(page(list, r, 0));
            res.put("PATTEN", template("FUNDING_HEAD", r.me()));
            return res;
        });
        on("AssembleFilter", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.L("assembles")) {
                if ((Store.ms(a.get("END_TIME")) > nowMs()) == r.d.getBooleanValue("IS_CURRENT")) {
                    list.add(assemble(a));
                }
            }
            JSONObject res = ok(page(list, r, 0));
            res.put("PATTEN", template("ASSEMBLE_HEAD", r.me()));
            return res;
        });
        on("AssembleActivityFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : st.L("groups")) {
                boolean match = r.has("ASSEMBLE_ACTIVITY_ID") ? g.getString("ID").equals(r.s("ASSEMBLE_ACTIVITY_ID")) : false;
                for (Object d : g.getJSONArray("DETAIL_LIST")) {
                    match |= r.has("ORDER_ID") && r.s("ORDER_ID").equals(((JSONObject) d).getString("ORDER_ID"));
                }
                if (match) {
                    JSONObject x = group(g);
                    JSONObject pi = detail(st.product(g.get("PROD_CLS_ID")), r.me());
                    pi.put("FUNDING_PRICE", 0);
                    x.put("PRODUCT_INFO", pi);
                    a.add(x);
                }
            }
            return ok(a);
        });
        on("AssembleActivityNews", r -> {
            List<JSONObject> open = new ArrayList<>();
            for (int i = st.L("groups").size() - 1; i >= 0; i--) {
                JSONObject g = st.L("groups").get(i);
                if (g.getIntValue("STATUS") == 1 && (!r.has("PROD_CLS_ID") || g.getString("PROD_CLS_ID").equals(r.s("PROD_CLS_ID")))) {
                    JSONObject x = group(g);
                    x.put("PRODUCT_COVER", st.product(g.get("PROD_CLS_ID")).get("COVER"));
                    open.add(x);
                }
            }
            return ok(page(open, r, 0));
        });
        on("RegionFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : st.all("regions", "PARENT_ID", r.s("ID"))) {
                a.add(pick(x, "ID", "NAME", "CODE"));
            }
            return ok(o("CHILDREN", a));
        });
        on("LocationFilter", r -> {
            double lng = r.n("LONGITUDE"), lat = r.n("LATITUDE");
            List<JSONObject> l = new ArrayList<>(st.L("places"));
            l.sort(Comparator.comparingDouble(p -> Math.hypot(p.getDoubleValue("LONGITUDE") - lng, p.getDoubleValue("LATITUDE") - lat)));
            return ok(page(l, r, 1));
        });
        on("XappQrFilter", r -> {
            StringBuilder target = new StringBuilder(st.base + "/page/share?type=" + r.i("CODE_TYPE") + "&userId=" + r.s("USER_ID"));
            for (String k : new String[]{"PROD_CLS_ID", "BRAND_SHOP_ID", "ASSEMBLE_ACTIVITY_ID", "FUNDING_ID", "PATTEN_CODE", "NOTE_ID", "MEMBER_SELLER_ID"}) {
                if (r.has(k)) {
                    target.append('&').append(k).append('=').append(r.s(k));
                }
            }
            // the text goes in the path: the app decodes the URL and appends a resize query to it
            return ok(o("SHARE_CODE_URL", st.base + "/qr/" + Base64.getUrlEncoder().encodeToString(target.toString().getBytes(StandardCharsets.UTF_8))));
        });
        on("ParamDtlFilter", r -> {
            JSONArray a = st.db.getJSONObject("params").getJSONArray(r.s("CODE"));
            return ok(a == null ? new JSONArray() : a);
        });
    }

    /** Seed products list colours and sizes; each colour x size becomes a sku with its stock. */
    private void expandSkus() {
        for (JSONObject p : st.L("products")) {
            if (p.containsKey("PRODUCT_ITEMS")) {
                continue;
            }
            JSONArray items = new JSONArray();
            int ci = 0;
            for (Object c : p.getJSONArray("COLOR_LIST")) {
                JSONObject color = (JSONObject) c;
                color.put("LM_PROD_CLS_ID", p.get("ID"));
                color.putIfAbsent("CODE", p.getString("CODE") + "-" + ci);
                int si = 0;
                for (Object size : p.getJSONArray("SIZES")) {
                    items.add(o("ID", p.getIntValue("ID") * 100 + ci * 10 + si, "COLOR_ID", color.get("ID"), "COLOR_NAME", color.get("NAME"),
                            "SPEC_ID", si + 1, "SIZE_ID", si + 1, "SPEC_NAME", size, "QTY", p.getIntValue("STOCK"),
                            "SALE_PRICE", p.get("SALE_PRICE"), "WEIGHT", p.getDoubleValue("WEIGHT"), "NUMBER", 1));
                    si++;
                }
                ci++;
            }
            p.put("PRODUCT_ITEMS", items);
        }
    }

    private JSONArray skus(JSONObject p) {
        JSONArray a = new JSONArray();
        JSONObject sk = seckill(p.get("ID")), ev = event(p);
        for (Object o : p.getJSONArray("PRODUCT_ITEMS")) {
            JSONObject s = copy((JSONObject) o);
            // the app reads a sku's stock as LIST_QTY - SALE_QTY
            s.put("LIST_QTY", s.getIntValue("QTY") + s.getIntValue("SOLD"));
            s.put("SALE_QTY", s.getIntValue("SOLD"));
            s.put("PRODUCT_PRICE", p.get("PRICE"));
            s.put("EVENT_PRICE", sk != null ? sk.get("PRICE") : ev != null ? ev.get("PRICE") : s.get("SALE_PRICE"));
            a.add(s);
        }
        return a;
    }

    /** Products of the category and its sub-categories (all products for none). */
    private List<JSONObject> products(Object categoryId) {
        Set<String> cats = new LinkedHashSet<>();
        if (categoryId != null && !String.valueOf(categoryId).isEmpty() && !"0".equals(String.valueOf(categoryId))) {
            cats.add(String.valueOf(categoryId));
            for (int n = 0; n != cats.size(); ) {
                n = cats.size();
                for (JSONObject c : st.L("categories")) {
                    if (cats.contains(c.getString("PARENT_ID"))) {
                        cats.add(c.getString("ID"));
                    }
                }
            }
        }
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject p : st.L("products")) {
            if (cats.isEmpty() || cats.contains(p.getString("CATEGORY_ID"))) {
                r.add(p);
            }
        }
        return r;
    }

    private List<JSONObject> byIds(JSONArray ids) {
        List<JSONObject> r = new ArrayList<>();
        for (Object id : ids == null ? new JSONArray() : ids) {
            JSONObject p = st.product(id);
            if (p != null) {
                r.add(p);
            }
        }
        return r;
    }

    private String brandName(JSONObject p) {
        JSONObject b = st.byId("brands", p.get("BRAND_ID"));
        return b == null ? "" : b.getString("NAME");
    }

    /** Brand and attribute choices (BRAND_LIST, EXPAND_ATTRIBUTR_LIST) of the found products. */
    private JSONObject panel(List<JSONObject> found, ShopServer.Req r) {
        JSONArray brands = new JSONArray();
        Map<String, Set<String>> attrs = new LinkedHashMap<>();
        for (JSONObject p : found) {
            JSONObject b = st.byId("brands", p.get("BRAND_ID"));
            if (b != null && !brands.contains(b)) {
                brands.add(b);
            }
            JSONObject at = p.getJSONObject("ATTRS");
            for (String k : at == null ? Set.<String>of() : at.keySet()) {
                attrs.computeIfAbsent(k, x -> new LinkedHashSet<>()).add(at.getString(k));
            }
        }
        JSONArray ex = new JSONArray();
        attrs.forEach((k, v) -> ex.add(o("ATTRIBUTR_KEY", k, "ATTRIBUTR_VALUE", new ArrayList<>(v))));
        return o("BRAND_LIST", brands, "EXPAND_ATTRIBUTR_LIST", ex);
    }

    /** The found products after BRAND_LIST / EXPAND_ATTRIBUTR filters and SORT_BY / IS_ASC. */
    private List<JSONObject> sift(List<JSONObject> found, ShopServer.Req r) {
        JSONArray brands = r.d.getJSONArray("BRAND_LIST");
        JSONArray attrs = r.d.getJSONArray("EXPAND_ATTRIBUTR");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : found) {
            boolean keep = brands == null || brands.isEmpty() || brands.contains(p.getIntValue("BRAND_ID")) || brands.contains(p.getString("BRAND_ID"));
            for (Object a : attrs == null ? new JSONArray() : attrs) {
                JSONObject at = p.getJSONObject("ATTRS");
                JSONObject want = (JSONObject) a;
                keep &= at != null && want.getString("ATTRIBUTR_VALUE").equals(at.getString(want.getString("ATTRIBUTR_KEY")));
            }
            if (keep) {
                l.add(p);
            }
        }
        Comparator<JSONObject> c = null;
        if (r.s("SORT_BY").equals("price")) {
            c = Comparator.comparingDouble(p -> p.getDoubleValue("SALE_PRICE"));
        } else if (r.s("SORT_BY").equals("latest")) {
            c = Comparator.comparingLong(p -> Store.ms(p.get("CREATE_DATE")));
        }
        if (c != null) {
            l.sort(r.i("IS_ASC") == 1 ? c : c.reversed());
        }
        return l;
    }

    private Object productFilter(ShopServer.Req r) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products(r.s("CATEGORY_ID"))) {
            if (!r.has("SHOP_ID") || p.getString("STORE_ID").equals(r.s("SHOP_ID"))) {
                found.add(p);
            }
        }
        JSONObject res = panel(found, r);
        JSONArray topics = new JSONArray();
        JSONObject c = st.byId("categories", r.s("CATEGORY_ID"));
        if (r.paged()) {
            List<JSONObject> pageOf = page(sift(found, r), r, 0);
            if (!pageOf.isEmpty()) {
                topics.add(o("ID", r.i("CATEGORY_ID"), "NAME", c == null ? "全部" : c.get("NAME"), "PRODUCTS", summaries(pageOf, r.me())));
            }
        } else {
            List<JSONObject> subs = c == null ? st.all("categories", "PARENT_ID", 0) : st.all("categories", "PARENT_ID", c.get("ID"));
            if (subs.isEmpty()) {
                subs = List.of(c);
            }
            for (JSONObject sub : subs) {
                List<JSONObject> ps = products(sub.get("ID"));
                if (!ps.isEmpty()) {
                    topics.add(o("ID", sub.get("ID"), "NAME", sub.get("NAME"), "PRODUCTS", summaries(ps, r.me())));
                }
            }
        }
        res.put("CATEGORY_TOPIC", topics);
        return ok(res);
    }

    private JSONObject category(JSONObject c, int depth) {
        JSONObject x = pick(c, "ID", "PARENT_ID", "NAME", "CODE", "COVER", "FLAT_URL", "PATTEN_CODE", "IS_BRAND_SHOP");
        x.put("NODE_HEIGHT", depth);
        JSONArray kids = new JSONArray();
        if (depth > 0) {
            for (JSONObject k : st.all("categories", "PARENT_ID", c.get("ID"))) {
                kids.add(category(k, depth - 1));
            }
        }
        x.put("CHILDREN", kids);
        return x;
    }

    private Object patten(ShopServer.Req r) {
        String uid = r.me();
        int source = r.i("DATA_SOURCE_TYPE");
        if (source == 5 || source == 9) {
            // product grid of a source (5) or the brand video list (9), one page at a time
            JSONArray media = new JSONArray();
            if (source == 5) {
                JSONObject src = st.db.getJSONObject("sources").getJSONObject(r.has("DATA_SOURCE_ID") ? r.s("DATA_SOURCE_ID") : r.s("CODE"));
                List<JSONObject> ps = src == null ? st.L("products") : src.containsKey("PRODUCT_IDS") ? byIds(src.getJSONArray("PRODUCT_IDS")) : products(src.get("CATEGORY_ID"));
                for (JSONObject p : page(ps, r, 0)) {
                    media.add(productMedia(p, uid));
                }
            } else {
                for (JSONObject n : page(st.L("tvNotes"), r, 1)) {
                    media.add(o("MEDIA_URL", n.get("COVER_URL"), "MEDIA_TYPE", 2, "PAGE_URL_TYPE", 0, "SUB_PAGE_URL_TYPE", 1,
                            "DATA_SOURCE_TYPE", 9, "PAGE_PARAM", o("ID", n.get("ID"), "NAME", n.get("TITLE"), "TITLE", n.get("TITLE"), "SUB_TITLE", n.get("SUB_TITLE"),
                                    "COVER", n.get("COVER_URL"), "VIEW_NUMBER", n.get("VIEW_COUNT")).toJSONString()));
                }
            }
            JSONArray comps = new JSONArray();
            if (!media.isEmpty()) {
                comps.add(o("TEMPLATE_CODE", source == 5 ? "dynamic_02" : "video_03", "TITLE", "", "MEDIA_LIST", media));
            }
            return ok(o("NAME", "", "COMPONENT_LIST", comps));
        }
        JSONObject t = template(r.s("CODE"), uid);
        if (t != null) {
            return ok(t);
        }
        if (source > 0) {
            // a product's "guess you like" (same category) or "hot" (best sold) block
            JSONObject p = st.product(r.s("PRODUCT_CLS_ID"));
            List<JSONObject> l = new ArrayList<>(p == null ? st.L("products") : products(p.get("CATEGORY_ID")));
            l.remove(p);
            if (r.s("CODE").equals("PRODUCT_HOT")) {
                l = new ArrayList<>(st.L("products"));
                l.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("SOLD_COUNT")).reversed());
            }
            JSONArray media = new JSONArray();
            for (JSONObject x : l.subList(0, Math.min(6, l.size()))) {
                media.add(productMedia(x, uid));
            }
            return ok(o("NAME", "", "COMPONENT_LIST", new JSONArray(List.of(o("TEMPLATE_CODE", "pic_06", "MEDIA_LIST", media)))));
        }
        return ok(o("NAME", "", "COMPONENT_LIST", new JSONArray()));
    }

    private Object shop(ShopServer.Req r) {
        JSONObject s = st.store(r.s("SHOP_ID"));
        if (s == null) {
            return err(4004, "店铺不存在");
        }
        String uid = r.me();
        List<JSONObject> ps = st.all("products", "STORE_ID", s.get("STORE_ID"));
        JSONObject res = pick(s, "STORE_ID", "STORE_NAME", "STORE_CODE", "MARK", "SLOGON_PIC", "SLOGON_TEXT", "SELLER_USER_ID");
        res.put("PRODUCT_COUNT", ps.size());
        res.put("POPULARRITY", st.favCount(1, s.get("STORE_ID")));
        res.put("IS_ATTENTION", st.faved(uid, 1, s.get("STORE_ID")));
        Map<String, JSONArray> byCat = new LinkedHashMap<>();
        JSONArray cats = new JSONArray();
        for (JSONObject p : ps) {
            JSONObject c = st.byId("categories", p.get("CATEGORY_ID"));
            if (!byCat.containsKey(c.getString("ID"))) {
                byCat.put(c.getString("ID"), new JSONArray());
                cats.add(pick(c, "ID", "NAME"));
            }
            if (!r.has("CATEGORY_ID") || r.s("CATEGORY_ID").equals(c.getString("ID"))) {
                byCat.get(c.getString("ID")).add(summary(p, uid));
            }
        }
        res.put("CATEGORIES", cats);
        JSONObject head = template(s.getString("HEAD_TEMPLATE"), uid);
        res.put("HEAD_COMPONENTS", head == null ? new JSONArray() : head.get("COMPONENT_LIST"));
        List<JSONObject> hot = new ArrayList<>(ps);
        hot.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("SOLD_COUNT")).reversed());
        JSONArray hotList = new JSONArray();
        for (JSONObject p : hot.subList(0, Math.min(4, hot.size()))) {
            hotList.add(pick(p, "ID", "COVER", "NAME", "SALE_PRICE"));
        }
        res.put("HOT_PRODUCT_LIST", hotList);
        JSONArray notes = new JSONArray();
        for (JSONObject n : st.all("tvNotes", "SELLER_USER_ID", s.get("SELLER_USER_ID"))) {
            notes.add(pick(n, "ID", "COVER_URL", "TITLE", "SUB_TITLE", "VIEW_COUNT"));
        }
        res.put("SHOP_NOTE_LIST", notes);
        JSONArray topics = new JSONArray();
        if (r.i("STORE_INFO_ONLY") != 1) {
            for (Object c : cats) {
                JSONObject cat = (JSONObject) c;
                if (!byCat.get(cat.getString("ID")).isEmpty()) {
                    topics.add(o("ID", cat.get("ID"), "NAME", cat.get("NAME"), "PRODUCTS", byCat.get(cat.getString("ID"))));
                }
            }
        }
        res.put("CATEGORY_TOPIC", topics);
        return ok(res);
    }

    /** The group buy running now for this product, or null. */
    private JSONObject groupBuy(JSONObject p) {
        JSONObject a = st.find("assembles", "PROD_CLS_ID", p.get("ID"));
        return a != null && running(a, "START_TIME", "END_TIME") ? a : null;
    }

    /** The group buy or funding running now for this product (its PRICE is the event price), or null. */
    private JSONObject event(JSONObject p) {
        JSONObject a = groupBuy(p), f = st.find("fundings", "PROD_CLS_ID", p.get("ID"));
        return a != null ? a : f != null && running(f, "START_TIME", "END_TIME") ? f : null;
    }

    /** The product page (ProductDetail). */
    JSONObject detail(JSONObject p, String uid) {
        JSONObject d = copy(p);
        for (String k : new String[]{"SIZES", "STOCK", "ATTRS", "BRAND_ID", "WEIGHT"}) {
            d.remove(k);
        }
        d.putAll(summary(p, uid));
        d.put("PRODUCT_ITEMS", skus(p));
        for (String k : new String[]{"SLIDE_IMAGE_LIST", "PRODUCT_ARTICLE_LIST", "CERTIFICATION_LIST", "QUESTION_ANWSER_LIST", "TAG_LIST"}) {
            d.putIfAbsent(k, new JSONArray());
        }
        for (String k : new String[]{"REMARK", "VIDEO_SRC", "VIDEO_COVER", "SIZE_PIC_URL"}) {
            d.putIfAbsent(k, "");
        }
        d.putIfAbsent("PRODUCT_DURATION", 0);
        d.putIfAbsent("PRODUCE_DURATION", 0);
        // 1: the page and cart take the sku's SALE_PRICE; else its EVENT_PRICE (the running seckill's price; 0: the group buy's or funding's)
        d.putIfAbsent("EVENT_TYPE", seckill(p.get("ID")) != null ? 2 : event(p) != null ? 0 : 1);
        JSONArray attrs = new JSONArray();
        JSONObject at = p.getJSONObject("ATTRS");
        for (String k : at == null ? Set.<String>of() : at.keySet()) {
            attrs.add(o("NAME", k, "DESC", at.get(k)));
        }
        d.put("ATTRIBUTE_LIST", attrs);
        JSONObject s = st.store(p.get("STORE_ID"));
        JSONObject store = pick(s, "STORE_ID", "STORE_NAME", "STORE_CODE", "MARK", "STORE_RATE", "SERVICE_RATE", "SLOGON_TEXT");
        store.put("PRODUCT_CLS_COUNT", st.all("products", "STORE_ID", s.get("STORE_ID")).size());
        d.put("STORE", store);
        List<JSONObject> reviews = st.all("reviews", "PROD_ID", p.get("ID"));
        d.put("COMMENT_COUNT", reviews.size());
        if (!reviews.isEmpty()) {
            d.put("LAST_COMMENT", review(reviews.get(reviews.size() - 1)));
        }
        d.put("SOLD_COUNT", p.getIntValue("SOLD_COUNT"));
        JSONObject c = st.byId("categories", p.get("CATEGORY_ID"));
        JSONObject parent = st.byId("categories", c.get("PARENT_ID"));
        d.put("PRODUCT_CATEGORY_ID", c.get("ID"));
        d.put("PRODUCT_CATEGORY_NAME", c.get("NAME"));
        d.put("PRODUCT_PARENT_CATEGORY_ID", parent == null ? 0 : parent.get("ID"));
        d.put("PRODUCT_PARENT_CATEGORY_NAME", parent == null ? "" : parent.get("NAME"));
        d.put("SCENE_ID", 0);
        JSONObject sk = seckill(p.get("ID"));
        d.put("MIAOSHA_DETAIL_ID", sk == null ? 0 : sk.get("ID"));
        d.put("MIAOSHA_LOCKED_QTY", sk == null ? 0 : sk.getIntValue("LOCKED_QTY"));
        if (sk != null) {
            d.put("MIAOSHA_QTY", sk.get("QTY"));
            d.put("MIAOSHA_ORDER_MAX_QTY", sk.get("ORDER_MAX_QTY"));
        }
        JSONObject f = st.find("fundings", "PROD_CLS_ID", p.get("ID"));
        if (f != null && running(f, "START_TIME", "END_TIME")) {
            d.put("FUNDING_INFO", funding(f, uid));
            d.put("FUNDING_PRICE", f.get("PRICE"));
        }
        JSONObject a = groupBuy(p);
        if (a != null) {
            d.put("ASSEMBLE_INFO", assemble(a));
            d.put("ASSEMBLE_PRICE", a.get("PRICE"));
            JSONArray open = new JSONArray();
            for (JSONObject g : st.all("groups", "PROD_CLS_ID", p.get("ID"))) {
                if (g.getIntValue("STATUS") == 1) {
                    open.add(group(g));
                }
            }
            d.put("ASSEMBLE_ACTIVITY_LIST", open);
        }
        JSONArray tabs = new JSONArray();
        tabs.add(o("COMPONENT_CODE", "PRODUCT_GUESS", "COMPONENT_NAME", "猜你喜欢", "DATA_SOURCE_TYPE", 6, "MEDIA_URL", "", "PAGE_PARAM", "{}"));
        tabs.add(o("COMPONENT_CODE", "PRODUCT_HOT", "COMPONENT_NAME", "热销榜单", "DATA_SOURCE_TYPE", 7, "MEDIA_URL", "", "PAGE_PARAM", "{}"));
        d.put("PATTEN", o("COMPONENT_LIST", new JSONArray(List.of(o("TEMPLATE_CODE", "container_02", "MEDIA_LIST", tabs)))));
        return d;
    }

    private JSONObject review(JSONObject c) {
        JSONObject x = copy(c);
        JSONObject u = st.user(c.get("USER_ID"));
        boolean anon = c.getBooleanValue("IS_ANONYMOUS");
        x.put("USER_NAME", anon || u == null ? "匿名用户" : u.get("NICK_NAME"));
        x.put("POTRAIT", anon || u == null ? "" : u.get("PORTRAIT"));
        x.putIfAbsent("MEDIA_LIST", new JSONArray());
        return x;
    }

    private JSONObject claimed(JSONObject c, String uid) {
        for (JSONObject uc : st.all("userCoupons", "CP_ID", c.get("ID"))) {
            if (uc.getString("USER_ID").equals(uid)) {
                return uc;
            }
        }
        return null;
    }

    private JSONArray prodLst(JSONObject c) {
        JSONArray a = new JSONArray();
        for (Object id : c.getJSONArray("PRODUCT_IDS") == null ? new JSONArray() : c.getJSONArray("PRODUCT_IDS")) {
            a.add(o("PROD_CLS_ID", id));
        }
        return a;
    }

    /** A coupon of the platform as the coupon centre shows it to this user. */
    JSONObject coupon(JSONObject c, String uid) {
        JSONObject x = copy(c);
        x.remove("PRODUCT_IDS");
        int taken = st.all("userCoupons", "CP_ID", c.get("ID")).size();
        boolean mine = uid != null && claimed(c, uid) != null;
        x.put("LOCK_NUM", taken);
        x.put("STATUS", taken < c.getIntValue("CP_NUM") ? 1 : 0);
        // -1: can be claimed (CouponListDialog and center.html show the claim button), 1: claimed, 0: none left
        x.put("USER_STATUS", mine ? 1 : taken < c.getIntValue("CP_NUM") ? -1 : 0);
        x.put("USER_STATUS_TEXT", mine ? "已领取" : taken < c.getIntValue("CP_NUM") ? "立即领取" : "已领完");
        x.put("FETCH_TEXT", "已领" + taken + "/" + c.getIntValue("CP_NUM"));
        x.put("prodLst", prodLst(c));
        return x;
    }

    private JSONObject session(JSONObject s) {
        JSONObject x = pick(s, "ID", "CODE", "NAME", "START_DATE", "END_DATE");
        x.put("STATUS", running(s, "START_DATE", "END_DATE") ? 1 : Store.ms(s.get("START_DATE")) > nowMs() ? 0 : 2);
        return x;
    }

    private JSONObject seckillOut(JSONObject d) {
        JSONObject x = pick(d, "ID", "MIAOSHA_ID", "PRODUCT_CLS_ID", "PRICE", "ORDER_MAX_QTY", "SHARE_COUPON", "QTY", "LOCKED_QTY");
        JSONObject p = st.product(d.get("PRODUCT_CLS_ID"));
        x.put("ORIGIN_PRODUCT_PRICE", p.get("SALE_PRICE"));
        x.put("COVER", p.get("COVER"));
        x.put("PRODUCT_NAME", p.get("NAME"));
        x.putIfAbsent("SHARE_COUPON", 0);
        return x;
    }

    private JSONObject seckillTopic() {
        for (JSONObject s : st.L("miaosha")) {
            if (running(s, "START_DATE", "END_DATE")) {
                JSONArray lines = new JSONArray();
                for (Object d : s.getJSONArray("DETAILS")) {
                    lines.add(seckillOut((JSONObject) d));
                }
                return o("MIAOSHA_INFO", session(s), "MIAOSHA_DETAIL_LIST", lines);
            }
        }
        return null;
    }

    JSONObject assemble(JSONObject a) {
        JSONObject x = copy(a);
        JSONObject p = st.product(a.get("PROD_CLS_ID"));
        x.put("STATUS", running(a, "START_TIME", "END_TIME") ? 1 : 2);
        x.put("PRODUCT_NAME", p.get("NAME"));
        x.put("PRODUCT_COVER", p.get("COVER"));
        x.put("PRODUCT_ORIGIN_PRICE", p.get("SALE_PRICE"));
        return x;
    }

    JSONObject group(JSONObject g) {
        JSONObject x = copy(g);
        JSONObject u = st.user(g.get("START_USER_ID"));
        x.put("START_USER_NICK_NAME", u.get("NICK_NAME"));
        x.put("START_USER_PORTRAIT", u.get("PORTRAIT"));
        return x;
    }
}
