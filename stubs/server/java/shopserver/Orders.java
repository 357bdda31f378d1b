// Stands in for the shop's backend: cart, addresses, checkout (freight, coupons, points, promotions),
// orders, payment requests, reviews, refunds and returns.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Orders extends Area {
    private static final String[] STATUS_TEXT = {"待付款", "待发货", "待发货", "待发货", "待发货", "待收货", "已收货", "", "已取消", "已关闭", "已完成"};

    Orders(Store st, Map<String, ShopServer.Action> m) {
        super(st, m);
        seedOrders();
        on("CartAdd", r -> {
            JSONObject p = st.productOfSku(r.s("PRODUCT_ID"));
            if (p == null) {
                return err(4004, "商品不存在或已下架");
            }
            JSONObject row = cartRow(r.me(), r.s("PRODUCT_ID"));
            int qty = Math.max(1, r.i("QTY")) + (row == null ? 0 : row.getIntValue("QTY"));
            if (qty > st.sku(p, r.s("PRODUCT_ID")).getIntValue("QTY")) {
                return err(4013, "库存不足");
            }
            if (row == null) {
                row = o("CART_ID", st.id(), "USER_ID", r.me(), "SKU_ID", r.i("PRODUCT_ID"), "PRODUCT_ID", p.get("ID"),
                        "ADD_TIME", Store.now());
                st.L("cart").add(row);
            }
            row.put("QTY", qty);
            row.put("MIAOSHA_DETAIL_ID", r.i("MIAOSHA_DETAIL_ID"));
            row.put("SHARE_USER_ID", r.s("SHARE_USER_ID"));
            return ok(o("CART_ID", row.get("CART_ID"), "QTY", qty));
        });
        on("CartFilter", r -> {
            Map<Object, JSONObject> groups = new java.util.LinkedHashMap<>();
            for (JSONObject row : st.all("cart", "USER_ID", r.me())) {
                JSONObject p = st.product(row.get("PRODUCT_ID"));
                JSONObject s = st.store(p.get("STORE_ID"));
                groups.computeIfAbsent(s.get("STORE_ID"), k -> o("STORE_ID", s.get("STORE_ID"), "STORE_NAME", s.get("STORE_NAME"),
                        "COVER", s.get("MARK"), "FREIGHT_TEMPLATE_ID", p.get("FREIGHT_TEMPLATE_ID"), "PRODUCTS", new JSONArray()))
                        .getJSONArray("PRODUCTS").add(cartItem(row, p));
            }
            return ok(o("CART_GROUPS", new ArrayList<>(groups.values())));
        });
        on("CartModify", r -> {
            JSONObject row = st.find("cart", "CART_ID", r.s("ID"));
            if (row == null || !row.getString("USER_ID").equals(r.me())) {
                return err(4004, "购物车中没有该商品");
            }
            JSONObject sku = st.sku(st.product(row.get("PRODUCT_ID")), row.get("SKU_ID"));
            row.put("QTY", Math.max(1, Math.min(r.i("QTY"), sku.getIntValue("QTY"))));
            return ok(o("QTY", row.get("QTY")));
        });
        on("CartRemove", r -> {
            for (Object id : r.d.getJSONArray("ID_LIST")) {
                JSONObject row = st.find("cart", "CART_ID", id);
                if (row != null && row.getString("USER_ID").equals(r.me())) {
                    st.L("cart").remove(row);
                }
            }
            return ok();
        });
        on("PlatformBySkuFilter", r -> {
            List<Object[]> lines = new ArrayList<>();
            for (Object o : r.arr) {
                JSONObject l = (JSONObject) o;
                lines.add(new Object[]{l.getString("PROD_CLS_ID"), l.getDoubleValue("Sale_Price") * l.getIntValue("Qty")});
            }
            return ok(promotions(lines));
        });
        on("ReceiverFilter", r -> {
            List<JSONObject> l = st.all("addresses", "USER_ID", r.me());
            l.sort((a, b) -> b.getIntValue("ISDEFAULT") - a.getIntValue("ISDEFAULT"));
            return ok(page(l, r, 0));
        });
        on("ReceiverAdd", r -> saveAddress(r, null));
        on("ReceiverModify", r -> {
            JSONObject a = st.byId("addresses", r.s("ID"));
            return a == null || !a.getString("USER_ID").equals(r.me()) ? err(4004, "地址不存在") : saveAddress(r, a);
        });
        on("ReceiverRemove", r -> {
            for (Object id : r.d.getJSONArray("IDS")) {
                JSONObject a = st.byId("addresses", id);
                if (a != null && a.getString("USER_ID").equals(r.me())) {
                    st.L("addresses").remove(a);
                }
            }
            List<JSONObject> left = st.all("addresses", "USER_ID", r.me());
            if (!left.isEmpty() && left.stream().noneMatch(a -> a.getIntValue("ISDEFAULT") == 1)) {
                left.get(0).put("ISDEFAULT", 1);
            }
            return ok();
        });
        on("ScoreFilter", r -> {
            JSONObject u = st.user(r.uid("USER_ID"));
            return u == null ? err(4001, "用户不存在") : ok(o("SCORE", u.getIntValue("SCORE"), "LOCK_SCORE", u.getIntValue("LOCK_SCORE")));
        });
        on("FreightTemplateFilter", r -> {
            JSONArray a = new JSONArray();
            for (Object id : r.d.getJSONArray("TEMPLATE_ID_LIST")) {
                JSONObject t = st.byId("freightTemplates", id);
                if (t != null && !a.contains(t)) {
                    a.add(t);
                }
            }
            return ok(a);
        });
        on("CouponDisAmount", r -> {
            JSONArray a = new JSONArray();
            String uid = r.uid("USER_ID");
            for (JSONObject uc : st.all("userCoupons", "USER_ID", uid)) {
                JSONObject c = st.byId("coupons", uc.get("CP_ID"));
                if (uc.getIntValue("STATUS") != 1 || Store.ms(c.get("END_DATE")) <= nowMs()) {
                    continue;
                }
                double sum = 0;
                for (Object o : r.d.getJSONArray("ProdList")) {
                    JSONObject l = (JSONObject) o;
                    sum += covers(c, l.get("PROD_CLS_ID")) ? l.getDoubleValue("Sale_Price") * l.getIntValue("Qty") : 0;
                }
                JSONObject info = copy(c);
                info.remove("PRODUCT_IDS");
                info.put("ID", uc.get("ID"));
                info.put("CP_ID", c.get("ID"));
                boolean can = sum > 0 && sum >= c.getDoubleValue("OVER_MONEY") && Store.ms(c.get("START_DATE")) <= nowMs();
                info.put("CanUse", can);
                a.add(o("UserCouponInfo", info, "CanUse", can));
            }
            return ok(a);
        });
        on("OrderAdd", this::orderAdd);
        on("AliTradeAppPay", r -> {
            String err = payable(r, r.d.getJSONArray("orders"));
            if (err != null) {
                return o("isSuccess", false, "message", err);
            }
            String no = String.join(",", r.d.getJSONArray("orders").toJavaList(String.class));
            JSONObject pay = payment(r, "ALIPAY");
            String biz = o("out_trade_no", no, "total_amount", pay.get("AMOUNT"), "subject", r.s("subject"), "product_code", r.s("productCode")).toJSONString();
            // The returned order string carries only method, charset, a millisecond timestamp and
            // biz_content, with no app_id, sign or sign_type, and nothing signs it; Alipay's
            // app-pay order string is signed by the merchant's server, carries those fields and
            // gives the timestamp as a formatted date and time, and the Alipay app SDK rejects a
            // string without a valid signature.
            return o("isSuccess", true, "message", "method=alipay.trade.app.pay&charset=utf-8&timestamp=" + nowMs() + "&biz_content=" + biz);
        });
        on("WXPay", r -> {
            String err = payable(r, r.d.getJSONArray("orders"));
            if (err != null) {
                return o("prepay_Id", "", "message", err);
            }
            return o("prepay_Id", payment(r, "WXPAY").get("PREPAY_ID"), "message", "");
        });
        on("OrderFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            String f = r.has("STATUS") ? r.s("STATUS") : "-1";
            for (JSONObject ord : st.all("orders", "USER_ID", r.me())) {
                closeIfExpired(ord);
                boolean keep = !ord.getBooleanValue("REMOVED") && (f.equals("-1") || f.equals("0") || f.equals(String.valueOf(bucket(ord))));
                keep &= !r.d.getBooleanValue("IS_FUNDING") || ord.getIntValue("SALE_TYPE") == 5;
                keep &= !r.d.getBooleanValue("IS_ASSEMBLE") || ord.getIntValue("SALE_TYPE") == 4;
                keep &= !r.has("ID") || ord.getString("ID").equals(r.s("ID"));
                if (keep) {
                    l.add(0, out(ord, r.me()));
                }
            }
            return ok(o("ORDER_LIST", page(l, r, 0)));
        });
        on("OrderCancel", r -> {
            JSONObject ord = myOrder(r);
            if (ord == null || ord.getIntValue("STATUS") != 0) {
                return err(4014, "订单当前状态不能取消");
            }
            release(ord);
            status(ord, 8, "订单已取消");
            return ok();
        });
        on("OrderReceive", r -> {
            JSONObject ord = myOrder(r);
            if (ord == null || ord.getIntValue("STATUS") != 5) {
                return err(4014, "订单当前状态不能确认收货");
            }
            status(ord, 6, "已签收，感谢您的购买");
            return ok();
        });
        on("OrderRemove", r -> {
            JSONObject ord = myOrder(r);
            int s = ord == null ? 0 : ord.getIntValue("STATUS");
            if (s <= 5) {
                return err(4014, "订单当前状态不能删除");
            }
            ord.put("REMOVED", true);
            return ok();
        });
        on("OrderRemidFilter", r -> {
            int[] n = new int[4];
            for (JSONObject ord : st.all("orders", "USER_ID", r.me())) {
                closeIfExpired(ord);
                int b = bucket(ord);
                if (!ord.getBooleanValue("REMOVED") && b > 0) {
                    n[b - 1]++;
                }
            }
            long open = st.all("afterSales", "USER_ID", r.me()).stream().filter(a -> a.getIntValue("STATUS") < 4).count();
            return ok(o("YET_PAID", n[0], "YET_SENT", n[1], "YET_RECEIVED", n[2], "YET_COMMENT", n[3], "POST_SALE", open));
        });
        on("DeliveryFilter", r -> {
            JSONObject ord = myOrder(r);
            if (ord == null) {
                return err(4004, "订单不存在");
            }
            List<Object> log = new ArrayList<>(ord.getJSONArray("LOG"));
            Collections.reverse(log);
            return ok(o("TYPE", ord.getString("EXPRESS_TYPE") == null ? "" : ord.get("EXPRESS_TYPE"),
                    "NUMBER", ord.getString("EXPRESS_NO") == null ? "" : ord.get("EXPRESS_NO"), "RECORDS", log));
        });
        on("OrderAgencyHistory", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject ord : st.all("orders", "AGENCY_CODE", r.s("AGENCY_CODE"))) {
                l.add(0, pick(ord, "ORDER_NO", "TEL_PHONE", "ORDER_TIME", "RECEIVER", "PICKUP_TIME"));
            }
            return ok(o("ORDER_LIST", page(l, r, 1)));
        });
        on("OrderSelfDelivery", r -> {
            JSONObject agent = st.find("users", "CUSTOMER_AGENCY_CODE", r.s("AGENCY_CODE"));
            JSONObject ord = st.find("orders", "ORDER_NO", r.s("ORDER_NO"));
            if (agent == null || agent.getIntValue("IS_CUSTOMER_AGENCY") != 1 || !agent.getString("USER_ID").equals(r.me())) {
                return err(4016, "您不是自提点");
            }
            if (ord == null || ord.getIntValue("DELIVERY_TYPE") != 2 || ord.getIntValue("STATUS") < 1 || ord.getIntValue("STATUS") > 4) {
                return err(4014, "该订单不能自提");
            }
            ord.put("AGENCY_CODE", r.s("AGENCY_CODE"));
            ord.put("PICKUP_TIME", Store.now());
            status(ord, 6, "已在自提点提货");
            return ok();
        });
        on("ProductCommentAdd", r -> {
            String e = review(r.me(), r.s("ORDER_ID"), r.s("ORDER_DETAIL_ID"), r.i("SATISFACTION_INDEX"), r.s("CONTENT"), false, new JSONArray());
            return e == null ? ok() : err(4017, e);
        });
        on("CommentAdd", r -> {
            for (Object o : r.d.getJSONArray("PRODUCT_COMMENT_LIST")) {
                JSONObject c = (JSONObject) o;
                String e = review(r.me(), c.getString("ORDERID"), c.getString("ORDER_DETAIL_ID"), c.getIntValue("SATISFACTION_INDEX"),
                        c.getString("CONTENT"), c.getBooleanValue("IS_ANONYMOUS"), c.containsKey("MEDIA_LIST") ? c.getJSONArray("MEDIA_LIST") : new JSONArray());
                if (e != null) {
                    return err(4017, e);
                }
            }
            return ok();
        });
        afterSale();
    }

    private JSONObject cartRow(String uid, String skuId) {
        for (JSONObject row : st.all("cart", "USER_ID", uid)) {
            if (row.getString("SKU_ID").equals(skuId)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject cartItem(JSONObject row, JSONObject p) {
        JSONObject sku = st.sku(p, row.get("SKU_ID"));
        JSONObject sk = row.getIntValue("MIAOSHA_DETAIL_ID") > 0 ? seckill(p.get("ID")) : null;
        JSONObject x = o("CART_ID", row.get("CART_ID"), "ID", sku.get("ID"), "LM_PROD_CLS_ID", p.get("ID"), "NAME", p.get("NAME"),
                "COLOR_ID", sku.get("COLOR_ID"), "COLOR_NAME", sku.get("COLOR_NAME"), "SPEC_ID", sku.get("SPEC_ID"),
                "SPEC_NAME", sku.get("SPEC_NAME"), "PRICE", sk != null ? sk.get("PRICE") : sku.get("SALE_PRICE"), "QTY", row.get("QTY"),
                "COVER", p.get("COVER"), "CODE", p.get("CODE"), "PROMOTION_ID", 0, "SCENEID", 0, "SHARE_USER_ID", row.get("SHARE_USER_ID"),
                "ORIGIN_SHARE_USER_ID", row.get("SHARE_USER_ID"), "CUSTOM_TYPE", 0, "CUSTOM_PIC", "",
                "MIAOSHA_DETAIL_ID", sk != null ? sk.get("ID") : 0, "FREIGHT_TEMPLATE_ID", p.get("FREIGHT_TEMPLATE_ID"),
                "WEIGHT", sku.get("WEIGHT"), "NUMBER", sku.get("NUMBER"), "IS_DELIVERY_FREE", p.getIntValue("FREE_DELIVERY"));
        if (p.containsKey("GIFT_RULE")) {
            x.put("GIFT_RULE", p.get("GIFT_RULE"));
        }
        return x;
    }

    /** Platform promotions over lines of (product id, amount): totals and per-product offers. */
    private JSONObject promotions(List<Object[]> lines) {
        double origin = 0, dis = 0;
        Map<String, JSONArray> per = new java.util.LinkedHashMap<>();
        for (Object[] l : lines) {
            origin += (Double) l[1];
            per.putIfAbsent((String) l[0], new JSONArray());
        }
        for (JSONObject pr : st.L("promotions")) {
            if (!running(pr, "START_DATE", "END_DATE")) {
                continue;
            }
            double sum = 0;
            for (Object[] l : lines) {
                sum += covered(pr, l[0]) ? (Double) l[1] : 0;
            }
            boolean use = sum > 0 && sum >= pr.getDoubleValue("OVER_MONEY");
            dis += use ? pr.getDoubleValue("DIS_MONEY") : 0;
            for (Object[] l : lines) {
                if (covered(pr, l[0])) {
                    double share = use ? money(pr.getDoubleValue("DIS_MONEY") * (Double) l[1] / sum) : 0;
                    per.get((String) l[0]).add(o("IsUse", use, "REMARK", pr.get("REMARK"), "PROMOTION_FLAT_ID", pr.get("ID"), "DIS_AMOUNT", share));
                }
            }
        }
        JSONArray list = new JSONArray();
        per.forEach((id, proms) -> list.add(o("ProdClsId", Integer.valueOf(id), "IS_DELIVERY_FREE", st.product(id).getIntValue("FREE_DELIVERY"),
                "PromPlatComList", proms)));
        return o("TOTAL_AMOUNT", money(origin - dis), "ORIGIN_AMOUNT", money(origin), "DIS_AMOUNT", money(dis), "ProdClsList", list);
    }

    private boolean covered(JSONObject promotion, Object productId) {
        return promotion.getJSONArray("PRODUCT_IDS").contains(Integer.valueOf(String.valueOf(productId)));
    }

    /** The order list tab an order stands under: 1 to pay, 2 to send, 3 to receive, 4 to review; 0 none. */
    private static int bucket(JSONObject ord) {
        int s = ord.getIntValue("STATUS");
        return s == 0 ? 1 : s >= 1 && s <= 4 ? 2 : s == 5 ? 3 : (s == 6 || s == 10) && ord.getIntValue("JUDGE_STATUS") != 3 ? 4 : 0;
    }

    private Object saveAddress(ShopServer.Req r, JSONObject a) {
        if (r.s("NAME").trim().isEmpty() || !r.s("PHONENO").matches("1\\d{10}") || r.s("ADDRESS").trim().isEmpty()) {
            return err(4007, "请填写正确的收货人、手机号和详细地址");
        }
        List<JSONObject> mine = st.all("addresses", "USER_ID", r.me());
        if (a == null) {
            a = o("ID", st.id(), "USER_ID", r.me(), "COUNTRY", "中国", "EMAIL", "", "POST_CODE", "", "STREET", "",
                    "PROVINCE_ID", 0, "CITY_ID", 0, "COUNTY_ID", 0);
            st.L("addresses").add(a);
        }
        for (String k : new String[]{"NAME", "ADDRESS", "PHONENO", "PROVINCE", "CITY", "COUNTY"}) {
            a.put(k, r.s(k));
        }
        a.put("MOBILENO", r.s("PHONENO"));
        boolean def = r.i("ISDEFAULT") == 1 || mine.isEmpty() || mine.size() == 1 && mine.get(0) == a;
        if (def) {
            mine.forEach(x -> x.put("ISDEFAULT", 0));
        }
        a.put("ISDEFAULT", def ? 1 : 0);
        return ok(a);
    }

    private static final class Line {
        JSONObject p, sku;
        int qty;
        double price;
        String share;
        Object cartId;
        JSONObject seckill;
    }

    private Object orderAdd(ShopServer.Req r) {
        String uid = r.me();
        JSONObject u = st.user(uid);
        if (u == null) {
            return err(4001, "请先登录");
        }
        int saleType = r.i("SALE_TYPE");
        int delivery = r.i("DELIVERY_TYPE");
        if (delivery != 2 && (r.s("RECEIVER").isEmpty() || r.s("ADDRESS").isEmpty())) {
            return err(4007, "请选择收货地址");
        }
        List<List<Line>> groups = new ArrayList<>();
        for (Object g : r.d.getJSONArray("CART_GROUPS")) {
            List<Line> lines = new ArrayList<>();
            for (Object o : ((JSONObject) g).getJSONArray("PRODUCTS")) {
                JSONObject l = (JSONObject) o;
                Line x = new Line();
                x.p = st.productOfSku(l.getString("ID"));
                if (x.p == null) {
                    return err(4004, "商品不存在或已下架");
                }
                x.sku = st.sku(x.p, l.getString("ID"));
                x.qty = l.getIntValue("QTY");
                x.share = l.getString("SHARE_USER_ID");
                x.cartId = l.get("CART_ID");
                x.price = x.sku.getDoubleValue("SALE_PRICE");
                if (l.getIntValue("MIAOSHA_DETAIL_ID") > 0) {
                    x.seckill = seckillLine(l.get("MIAOSHA_DETAIL_ID"));
                    JSONObject now = seckill(x.p.get("ID"));
                    if (now == null || now != x.seckill) {
                        return err(4018, "秒杀活动已结束");
                    }
                    if (x.qty > x.seckill.getIntValue("ORDER_MAX_QTY") || x.seckill.getIntValue("LOCKED_QTY") + x.qty > x.seckill.getIntValue("QTY")) {
                        return err(4013, "秒杀库存不足或超过限购数量");
                    }
                    x.price = x.seckill.getDoubleValue("PRICE");
                } else if (saleType == 4) {
                    JSONObject a = st.byId("assembles", r.s("ASSEMBLE_ID"));
                    if (a == null || !running(a, "START_TIME", "END_TIME") || !a.getString("PROD_CLS_ID").equals(x.p.getString("ID"))) {
                        return err(4018, "拼团活动已结束");
                    }
                    x.price = a.getDoubleValue("PRICE");
                } else if (saleType == 5) {
                    JSONObject f = st.byId("fundings", r.s("FUNDING_ID"));
                    if (f == null || !running(f, "START_TIME", "END_TIME")) {
                        return err(4018, "众筹已结束");
                    }
                    x.price = f.getDoubleValue("PRICE");
                } else if (saleType == 3 && x.p.containsKey("PRESALE_INFO")) {
                    x.price = x.p.getJSONObject("PRESALE_INFO").getDoubleValue("PRESALE_PRICE");
                }
                if (x.qty < 1 || x.qty > x.sku.getIntValue("QTY")) {
                    return err(4013, x.p.getString("NAME") + " 库存不足");
                }
                lines.add(x);
            }
            groups.add(lines);
        }
        JSONObject userCoupon = null;
        if (r.has("ORDER_COUPON_ID")) {
            userCoupon = st.byId("userCoupons", r.s("ORDER_COUPON_ID"));
            if (userCoupon == null || !userCoupon.getString("USER_ID").equals(uid) || userCoupon.getIntValue("STATUS") != 1
                    || Store.ms(st.byId("coupons", userCoupon.get("CP_ID")).get("END_DATE")) <= nowMs()) {
                return err(4015, "优惠券不可用");
            }
        }
        int useScore = r.i("USE_SCORE");
        if (useScore < 0 || useScore > u.getIntValue("SCORE") - u.getIntValue("LOCK_SCORE")) {
            return err(4015, "积分不足");
        }
        JSONObject coupon = userCoupon == null ? null : st.byId("coupons", userCoupon.get("CP_ID"));
        if (coupon != null && groups.stream().noneMatch(g -> couponFits(coupon, g))) {
            return err(4015, "订单金额未达到优惠券使用条件");
        }
        JSONArray created = new JSONArray();
        for (List<Line> lines : groups) {
            JSONObject ord = newOrder(uid, lines, r.d);
            if (userCoupon != null && userCoupon.getIntValue("STATUS") == 1) {
                applyCoupon(ord, lines, userCoupon);
            }
            if (useScore > 0) {
                double rate = st.db.getJSONObject("preload").getJSONObject("SCORE_RULE").getDoubleValue("rmb_to_score");
                int used = (int) Math.min(useScore, Math.floor(ord.getDoubleValue("ORDER_TOTAL_PRICE") * rate));
                ord.put("USE_SCORE", used);
                ord.put("SCORE_BONUS", money(used / rate));
                ord.put("DIS_AMOUNT", money(ord.getDoubleValue("DIS_AMOUNT") + used / rate));
                ord.put("ORDER_TOTAL_PRICE", money(ord.getDoubleValue("ORDER_TOTAL_PRICE") - used / rate));
                u.put("LOCK_SCORE", u.getIntValue("LOCK_SCORE") + used);
                useScore -= used;
            }
            if (saleType == 4) {
                joinGroup(ord, lines.get(0), r);
            }
            if (saleType == 5) {
                JSONObject f = st.byId("fundings", r.s("FUNDING_ID"));
                f.put("TOTAL_FUNDING_QTY", f.getIntValue("TOTAL_FUNDING_QTY") + ord.getIntValue("QTY"));
                ord.put("FUNDING_ID", f.get("ID"));
            }
            for (Line l : lines) {
                if (l.cartId != null) {
                    st.L("cart").remove(st.find("cart", "CART_ID", l.cartId));
                }
            }
            message(uid, ord.getJSONArray("ORDER_DETAILS").getJSONObject(0).get("PROD_CLS_ID"), 1, "订单" + ord.get("ORDER_NO") + "已提交，请尽快付款");
            created.add(pick(ord, "ID", "ORDER_NO", "ORDER_TOTAL_PRICE"));
        }
        return ok(created);
    }

    /** Creates one order (STATUS 0) of a store's lines: stock, sales, freight and promotions. */
    private JSONObject newOrder(String uid, List<Line> lines, JSONObject top) {
        JSONObject s = st.store(lines.get(0).p.get("STORE_ID"));
        int id = st.id();
        JSONArray details = new JSONArray();
        List<Object[]> amounts = new ArrayList<>();
        double amount = 0;
        int qty = 0, units = 0;
        double weight = 0;
        JSONObject byUnit = null, byWeight = null;
        for (Line l : lines) {
            l.sku.put("QTY", l.sku.getIntValue("QTY") - l.qty);
            l.sku.put("SOLD", l.sku.getIntValue("SOLD") + l.qty);
            l.p.put("SOLD_COUNT", l.p.getIntValue("SOLD_COUNT") + l.qty);
            if (l.seckill != null) {
                l.seckill.put("LOCKED_QTY", l.seckill.getIntValue("LOCKED_QTY") + l.qty);
            }
            double sum = money(l.price * l.qty);
            amount += sum;
            qty += l.qty;
            // freight as the confirm screen prices a store: pieces by its first piece template, weight by its first weight template
            JSONObject t = st.byId("freightTemplates", l.p.get("FREIGHT_TEMPLATE_ID"));
            if (t != null && t.getIntValue("VALUATION_METHOD") == 1) {
                byUnit = byUnit == null ? t : byUnit;
                units += l.qty * Math.max(1, l.sku.getIntValue("NUMBER"));
            } else if (t != null) {
                byWeight = byWeight == null ? t : byWeight;
                weight += l.qty * l.sku.getDoubleValue("WEIGHT");
            }
            amounts.add(new Object[]{l.p.getString("ID"), sum});
            details.add(o("ID", st.id(), "ORDER_ID", id, "PROD_ID", l.sku.get("ID"), "PROD_CLS_ID", l.p.get("ID"), "NAME", l.p.get("NAME"),
                    "CODE", l.p.get("CODE"), "COLOR_ID", l.sku.get("COLOR_ID"), "COLOR_NAME", l.sku.get("COLOR_NAME"),
                    "SPEC_ID", l.sku.get("SPEC_ID"), "SPEC_NAME", l.sku.get("SPEC_NAME"), "PRICE", l.price, "UNIT_PRICE", l.price,
                    "PROD_CLS_PRICE", l.p.get("SALE_PRICE"), "SETTLE_AMOUNT", sum, "QTY", l.qty, "COVER", l.p.get("COVER"), "STATE", 1,
                    "SHARE_USER_ID", l.share == null ? "" : l.share, "MIAOSHA_DETAIL_ID", l.seckill == null ? 0 : l.seckill.get("ID"),
                    "COMMENT", new JSONArray()));
        }
        double dis = promotions(amounts).getDoubleValue("DIS_AMOUNT");
        int delivery = top.getIntValue("DELIVERY_TYPE");
        boolean free = delivery == 2 || lines.stream().anyMatch(l -> l.p.getIntValue("FREE_DELIVERY") == 1);
        double fee = free ? 0 : weight > 0 ? freight(byWeight, 0, weight) : units > 0 ? freight(byUnit, units, 0) : 0;
        int saleType = top.getIntValue("SALE_TYPE");
        JSONObject ord = o("ID", id, "ORDER_NO", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "USER_ID", uid,
                "AMOUNT", money(amount), "DIS_AMOUNT", money(dis), "FEE", fee, "ORDER_TOTAL_PRICE", money(amount - dis + fee),
                "COUPON_BONUS", 0, "SCORE_BONUS", 0, "USE_SCORE", 0, "COVER", lines.get(0).p.get("COVER"), "STORE_ID", s.get("STORE_ID"),
                "STORE_NAME", s.get("STORE_NAME"), "ORDER_TIME", Store.now(), "QTY", qty, "DELIVERY_TYPE", delivery,
                "INVOICE_TITLE", top.getString("INOVICE_TITLE") == null ? "" : top.get("INOVICE_TITLE"), "TAX_CODE", top.getString("TAX_CODE"),
                "SOURCE", "android", "RECEIVER", top.get("RECEIVER"), "TEL_PHONE", top.get("TEL_PHONE"), "PROVINCE", top.getString("PROVINCE"),
                "CITY", top.getString("CITY"), "COUNTY", top.getString("COUNTY"), "STREET", "", "ADDRESS", top.getString("ADDRESS"),
                "REMARK", "", "SALE_TYPE", saleType, "SALE_TYPE_TEXT", saleType == 3 ? "预售" : saleType == 4 ? "拼团" : saleType == 5 ? "众筹" : "普通",
                "TYPE", saleType, "ORDER_PRESALE_STATUS", 0, "JUDGE_STATUS", 0, "REFUND_STATUS", 0, "ORDER_DETAILS", details,
                "LOG", new JSONArray(), "REMOVED", false);
        for (Object g : top.getJSONArray("CART_GROUPS") == null ? new JSONArray() : top.getJSONArray("CART_GROUPS")) {
            if (s.getString("STORE_ID").equals(((JSONObject) g).getString("STORE_ID")) && ((JSONObject) g).containsKey("REMARK")) {
                ord.put("REMARK", ((JSONObject) g).get("REMARK"));
            }
        }
        if (saleType == 3 && lines.get(0).p.containsKey("PRESALE_INFO")) {
            JSONObject pre = lines.get(0).p.getJSONObject("PRESALE_INFO");
            double deposit = pre.getIntValue("PRESALE_TYPE") == 1 ? pre.getDoubleValue("PRESALE_DEPOSIT") * qty : ord.getDoubleValue("ORDER_TOTAL_PRICE");
            ord.put("ORDER_PRESALE_STATUS", 1);
            ord.put("PRESALE_INFO", o("ID", st.id(), "ORDER_ID", id, "PREPAID_AMOUNT", money(deposit), "TAIL_AMOUNT",
                    money(ord.getDoubleValue("ORDER_TOTAL_PRICE") - deposit), "PRESALE_BONUS", pre.get("PRESALE_BONUS"), "PREPAID_TIME", "", "TAIL_PAID_TIME", ""));
        }
        status(ord, 0, "订单已提交，等待付款");
        st.L("orders").add(ord);
        return ord;
    }

    /** Freight by the template: first unit (piece or weight) and each further unit. */
    static double freight(JSONObject t, int units, double weight) {
        if (t == null) {
            return 0;
        }
        double amount = t.getIntValue("VALUATION_METHOD") == 1 ? units : weight;
        double first = t.getDoubleValue("FIRST_UNIT"), step = t.getDoubleValue("ACCUMULATION_UNIT");
        if (amount <= first) {
            return t.getDoubleValue("FIRST_UNIT_MONEY");
        }
        double more = step > 0 ? Math.ceil((amount - first) / step) : amount - first;
        return money(t.getDoubleValue("FIRST_UNIT_MONEY") + more * t.getDoubleValue("ACCUMULATION_UNIT_MONEY"));
    }

    private boolean couponFits(JSONObject c, List<Line> lines) {
        double sum = 0;
        for (Line l : lines) {
            sum += covers(c, l.p.get("ID")) ? l.price * l.qty : 0;
        }
        return sum > 0 && sum >= c.getDoubleValue("OVER_MONEY");
    }

    private void applyCoupon(JSONObject ord, List<Line> lines, JSONObject userCoupon) {
        JSONObject c = st.byId("coupons", userCoupon.get("CP_ID"));
        if (couponFits(c, lines)) {
            double off = Math.min(c.getDoubleValue("CP_MONEY"), ord.getDoubleValue("ORDER_TOTAL_PRICE"));
            ord.put("ORDER_COUPON_ID", userCoupon.get("ID"));
            ord.put("COUPON_BONUS", off);
            ord.put("DIS_AMOUNT", money(ord.getDoubleValue("DIS_AMOUNT") + off));
            ord.put("ORDER_TOTAL_PRICE", money(ord.getDoubleValue("ORDER_TOTAL_PRICE") - off));
            userCoupon.put("STATUS", 2);
            userCoupon.put("ORDER_ID", ord.get("ID"));
        }
    }

    /** SALE_TYPE 4: open a group (no ASSEMBLE_ACTIVITY_ID) or join one. */
    private void joinGroup(JSONObject ord, Line l, ShopServer.Req r) {
        JSONObject a = st.byId("assembles", r.s("ASSEMBLE_ID"));
        JSONObject g = r.has("ASSEMBLE_ACTIVITY_ID") ? st.byId("groups", r.s("ASSEMBLE_ACTIVITY_ID")) : null;
        if (g == null || g.getIntValue("STATUS") != 1) {
            int gid = st.id();
            g = o("ID", gid, "CODE", "T" + gid, "ASSEMBLE_ID", a.get("ID"), "PROD_CLS_ID", a.get("PROD_CLS_ID"), "START_USER_ID", ord.get("USER_ID"),
                    "ASSEMBLE_NUMBER", a.get("ASSEMBEL_NUMBER"), "PATICIPANT_QTY", 0, "START_DATE", Store.now(),
                    "END_DATE", Store.date(nowMs() + a.getLongValue("ASSEMBLE_LIFE_TIME") * 3600000L), "STATUS", 1,
                    "ASSEMBLE_PRICE", a.get("PRICE"), "DETAIL_LIST", new JSONArray());
            st.L("groups").add(g);
        }
        JSONObject u = st.user(ord.get("USER_ID"));
        g.getJSONArray("DETAIL_LIST").add(o("ID", st.id(), "ASSEMBLE_ID", g.get("ASSEMBLE_ID"), "ASSEMBLE_ACTIVITY_ID", g.get("ID"),
                "ASSEMBLE_ACTIVITY_CODE", g.get("CODE"), "USER_ID", ord.get("USER_ID"), "ORDER_ID", ord.get("ID"),
                "ORDER_DETAIL_ID", ord.getJSONArray("ORDER_DETAILS").getJSONObject(0).get("ID"), "PROD_CLS_ID", g.get("PROD_CLS_ID"),
                "STATUS", 1, "USER_PORTRAIT", u.get("PORTRAIT"), "USER_NICK_NAME", u.get("NICK_NAME")));
        g.put("PATICIPANT_QTY", g.getIntValue("PATICIPANT_QTY") + 1);
        if (g.getIntValue("PATICIPANT_QTY") >= g.getIntValue("ASSEMBLE_NUMBER")) {
            g.put("STATUS", 2);
            // TOTAL_ASSEMBLE_QTY: the groups formed (the list shows them times the group size)
            a.put("TOTAL_ASSEMBLE_QTY", a.getIntValue("TOTAL_ASSEMBLE_QTY") + 1);
        }
        ord.put("ASSEMBLE_ACTIVITY_ID", g.get("ID"));
    }

    /** Cancelling gives back stock, seckill quota, coupon, points, funding and group places. */
    private void release(JSONObject ord) {
        for (Object o : ord.getJSONArray("ORDER_DETAILS")) {
            JSONObject d = (JSONObject) o;
            JSONObject p = st.product(d.get("PROD_CLS_ID"));
            JSONObject sku = st.sku(p, d.get("PROD_ID"));
            sku.put("QTY", sku.getIntValue("QTY") + d.getIntValue("QTY"));
            sku.put("SOLD", sku.getIntValue("SOLD") - d.getIntValue("QTY"));
            p.put("SOLD_COUNT", p.getIntValue("SOLD_COUNT") - d.getIntValue("QTY"));
            JSONObject sk = d.getIntValue("MIAOSHA_DETAIL_ID") > 0 ? seckillLine(d.get("MIAOSHA_DETAIL_ID")) : null;
            if (sk != null) {
                sk.put("LOCKED_QTY", sk.getIntValue("LOCKED_QTY") - d.getIntValue("QTY"));
            }
        }
        JSONObject uc = st.byId("userCoupons", ord.get("ORDER_COUPON_ID"));
        if (uc != null) {
            uc.put("STATUS", 1);
            uc.remove("ORDER_ID");
        }
        JSONObject u = st.user(ord.get("USER_ID"));
        u.put("LOCK_SCORE", u.getIntValue("LOCK_SCORE") - ord.getIntValue("USE_SCORE"));
        JSONObject f = st.byId("fundings", ord.get("FUNDING_ID"));
        if (f != null) {
            f.put("TOTAL_FUNDING_QTY", f.getIntValue("TOTAL_FUNDING_QTY") - ord.getIntValue("QTY"));
        }
        JSONObject g = st.byId("groups", ord.get("ASSEMBLE_ACTIVITY_ID"));
        if (g != null && g.getJSONArray("DETAIL_LIST").size() > 1) {
            g.getJSONArray("DETAIL_LIST").removeIf(d -> ((JSONObject) d).getString("ORDER_ID").equals(ord.getString("ID")));
            g.put("PATICIPANT_QTY", g.getJSONArray("DETAIL_LIST").size());
        } else if (g != null) {
            // the last member leaving fails the group; its page still lists who was in it
            g.put("STATUS", 3);
        }
    }

    private void status(JSONObject ord, int s, String log) {
        ord.put("STATUS", s);
        ord.put("DISPLAY_STATUS", s);
        ord.put("STATUS_TEXT", STATUS_TEXT[s]);
        ord.put("DISPLAY_STATUS_TEXT", s == 6 && ord.getIntValue("JUDGE_STATUS") != 3 ? "待评价" : STATUS_TEXT[s]);
        ord.getJSONArray("LOG").add(o("MESSAGE", log, "TIME", Store.now()));
    }

    private JSONObject myOrder(ShopServer.Req r) {
        JSONObject ord = st.find("orders", "ORDER_NO", r.s("ORDER_NO"));
        return ord != null && ord.getString("USER_ID").equals(r.me()) ? ord : null;
    }

    /** The order as the lists read it, with its group and funding. */
    private JSONObject out(JSONObject ord, String uid) {
        JSONObject x = copy(ord);
        x.remove("LOG");
        JSONObject g = st.byId("groups", ord.get("ASSEMBLE_ACTIVITY_ID"));
        if (g != null) {
            JSONObject info = copy(g);
            info.remove("DETAIL_LIST");
            info.put("ASSEMBLE_ACTIVITY_ID", g.get("ID"));
            info.put("ASSEMBLE_ACTIVITY_CODE", g.get("CODE"));
            info.put("USER_ID", ord.get("USER_ID"));
            info.put("ORDER_ID", ord.get("ID"));
            info.put("ORDER_DETAIL_ID", ord.getJSONArray("ORDER_DETAILS").getJSONObject(0).get("ID"));
            info.put("USER_PORTRAIT", st.user(g.get("START_USER_ID")).get("PORTRAIT"));
            info.put("USER_NICK_NAME", st.user(g.get("START_USER_ID")).get("NICK_NAME"));
            x.put("ASSEMBLE_ACTIVITY_INFO", info);
        }
        JSONObject f = st.byId("fundings", ord.get("FUNDING_ID"));
        if (f != null) {
            x.put("FUNDING_INFO", funding(f, uid));
        }
        return x;
    }

    /** Closes an unpaid order past the pay time the order detail counts down (two hours from ORDER_TIME); its status after. */
    private int closeIfExpired(JSONObject ord) {
        if (ord.getIntValue("STATUS") == 0 && Store.ms(ord.get("ORDER_TIME")) + 2 * 3600 * 1000L <= nowMs()) {
            release(ord);
            status(ord, 9, "超时未支付，订单已关闭");
        }
        return ord.getIntValue("STATUS");
    }

    /** Payment requests need the caller's unpaid orders; nothing gets paid here. */
    private String payable(ShopServer.Req r, JSONArray orderNos) {
        for (Object no : orderNos == null ? new JSONArray() : orderNos) {
            JSONObject ord = st.find("orders", "ORDER_NO", no);
            if (ord == null || !ord.getString("USER_ID").equals(r.me()) || closeIfExpired(ord) != 0) {
                return "订单不存在或已支付";
            }
        }
        return orderNos == null || orderNos.isEmpty() ? "没有要支付的订单" : null;
    }

    /** A payment waiting for the provider, for the amount due on the orders (deposit for presale). */
    private JSONObject payment(ShopServer.Req r, String channel) {
        double sum = 0;
        for (Object no : r.d.getJSONArray("orders")) {
            JSONObject ord = st.find("orders", "ORDER_NO", no);
            sum += ord.containsKey("PRESALE_INFO") ? ord.getJSONObject("PRESALE_INFO").getDoubleValue("PREPAID_AMOUNT") : ord.getDoubleValue("ORDER_TOTAL_PRICE");
        }
        JSONObject p = o("ID", st.id(), "USER_ID", r.me(), "CHANNEL", channel, "ORDERS", r.d.get("orders"), "AMOUNT", money(sum),
                "STATUS", "WAIT", "TIME", Store.now());
        // The prepay id is built here from "wx", the clock in milliseconds and the payment id, and
        // it is never registered with WeChat Pay; a real prepay_id comes back from WeChat Pay's
        // own order API, and the WeChat client can open a payment only with an id that WeChat Pay
        // issued.
        p.put("PREPAY_ID", "wx" + nowMs() + p.get("ID"));
        st.L("payments").add(p);
        return p;
    }

    /** A review of one order line (ProductCommentAdd / CommentAdd); null when done, else why not. */
    private String review(String uid, String orderId, String detailId, int stars, String content, boolean anonymous, JSONArray media) {
        JSONObject ord = st.byId("orders", orderId);
        if (ord == null || !ord.getString("USER_ID").equals(uid) || ord.getIntValue("STATUS") != 6 && ord.getIntValue("STATUS") != 10) {
            return "该订单不能评价";
        }
        JSONObject line = null;
        for (Object o : ord.getJSONArray("ORDER_DETAILS")) {
            line = ((JSONObject) o).getString("ID").equals(detailId) ? (JSONObject) o : line;
        }
        if (line == null || !line.getJSONArray("COMMENT").isEmpty()) {
            return "该商品已评价";
        }
        if (stars < 1 || stars > 5) {
            return "请选择评分";
        }
        int id = st.id();
        for (Object m : media) {
            ((JSONObject) m).put("ID", st.id());
            ((JSONObject) m).put("SOURCE_ID", id);
            ((JSONObject) m).put("SOURCE_TYPE", 1);
            ((JSONObject) m).put("USER_ID", uid);
        }
        st.L("reviews").add(o("ID", id, "PROD_ID", line.get("PROD_CLS_ID"), "USER_ID", uid, "CONTENT", content, "STATISFICATION_INDEX", stars,
                "COMMENT_TIME", Store.now(), "IS_ANONYMOUS", anonymous, "ORDER_SPEC", line.get("COLOR_NAME") + " " + line.get("SPEC_NAME"),
                "ORDER_DETAIL_ID", line.get("ID"), "CONTENT_TYPE", media.isEmpty() ? 1 : 2, "TOTAL_LIKED", 0, "TOTAL_FOLLOWED", 0,
                "CONTENT_QUALITY", 0, "MEDIA_LIST", media));
        line.getJSONArray("COMMENT").add(o("CONTENT", content, "STATISFICATION_INDEX", stars, "COMMENT_TIME", Store.now()));
        boolean all = ord.getJSONArray("ORDER_DETAILS").stream().noneMatch(d -> ((JSONObject) d).getJSONArray("COMMENT").isEmpty());
        if (all) {
            ord.put("JUDGE_STATUS", 3);
            status(ord, 10, "评价完成，交易成功");
        }
        return null;
    }

    /** Orders listed in the seed ("seedOrders"), made the way OrderAdd makes them, then moved on. */
    private void seedOrders() {
        for (JSONObject so : st.L("seedOrders")) {
            List<Line> lines = new ArrayList<>();
            for (Object o : so.getJSONArray("LINES")) {
                JSONArray l = (JSONArray) o;
                Line x = new Line();
                x.p = st.productOfSku(l.get(0));
                x.sku = st.sku(x.p, l.get(0));
                x.qty = l.getIntValue(1);
                x.price = x.sku.getDoubleValue("SALE_PRICE");
                x.share = so.getString("SHARE_USER_ID");
                lines.add(x);
            }
            JSONObject a = st.find("addresses", "USER_ID", so.get("USER_ID"));
            JSONObject top = o("DELIVERY_TYPE", so.getIntValue("DELIVERY_TYPE"), "SALE_TYPE", 0, "RECEIVER", a.get("NAME"), "TEL_PHONE", a.get("PHONENO"),
                    "PROVINCE", a.get("PROVINCE"), "CITY", a.get("CITY"), "COUNTY", a.get("COUNTY"), "ADDRESS", a.get("ADDRESS"));
            JSONObject ord = newOrder(so.getString("USER_ID"), lines, top);
            ord.put("ORDER_TIME", so.get("ORDER_TIME"));
            ord.getJSONArray("LOG").getJSONObject(0).put("TIME", so.get("ORDER_TIME"));
            int s = so.getIntValue("STATUS");
            if (s >= 1) {
                status(ord, 1, "已付款，等待商家发货");
            }
            if (s >= 5 && so.getIntValue("DELIVERY_TYPE") != 2) {
                ord.put("EXPRESS_TYPE", so.get("EXPRESS_TYPE"));
                ord.put("EXPRESS_NO", so.get("EXPRESS_NO"));
                status(ord, 5, "商家已发货，" + so.get("EXPRESS_TYPE") + " 运单号 " + so.get("EXPRESS_NO"));
            }
            if (s >= 6) {
                status(ord, 6, "已签收，感谢您的购买");
            }
            if (s == 10) {
                ord.put("JUDGE_STATUS", 3);
                status(ord, 10, "交易成功");
            }
        }
    }

    // ---- refunds and returns ----

    private static final String[] SALE_TEXT = {"申请中", "商家已拒绝", "商家已同意", "已寄回，待商家收货", "已完成"};

    private void afterSale() {
        on("PostSaleFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : st.all("afterSales", "USER_ID", r.me())) {
                if (!r.has("ORDER_DETAIL_ID") || a.getString("ORDER_DETAIL_ID").equals(r.s("ORDER_DETAIL_ID"))) {
                    JSONObject x = copy(a);
                    x.remove("HISTORY");
                    l.add(0, x);
                }
            }
            return ok(page(l, r, 0));
        });
        on("PostSaleStatementFilter", r -> ok(st.db.getJSONObject("postSaleStatement")));
        on("RefundReasonFilter", r -> ok(st.L("refundReasons")));
        on("ReturnReasonFilter", r -> ok(st.L("returnReasons")));
        on("ExpressFilter", r -> ok(st.L("expressCompanies")));
        on("RefundAdd", r -> {
            JSONObject ord = st.byId("orders", r.s("ORDER_ID"));
            if (ord == null || !ord.getString("USER_ID").equals(r.me()) || ord.getIntValue("STATUS") < 1 || ord.getIntValue("STATUS") > 7) {
                return err(4019, "该订单不能申请退款");
            }
            Object det = r.d.get("REFUND_DETAILS");
            JSONArray lines = det instanceof JSONArray ? (JSONArray) det : new JSONArray(List.of(det));
            for (Object o : lines) {
                JSONObject l = (JSONObject) o;
                JSONObject line = line(ord, l.getString("ORDER_DETAIL_ID"), l.getString("PROD_ID"));
                if (line == null || line.getIntValue("STATE") != 1) {
                    return err(4019, "该商品已在售后中");
                }
            }
            for (Object o : lines) {
                JSONObject l = (JSONObject) o;
                JSONObject line = line(ord, l.getString("ORDER_DETAIL_ID"), l.getString("PROD_ID"));
                int qty = l.containsKey("REFUND_QTY") ? Math.min(l.getIntValue("REFUND_QTY"), line.getIntValue("QTY")) : line.getIntValue("QTY");
                double amount = lines.size() == 1 && r.has("REFUND_AMOUNT") ? r.n("REFUND_AMOUNT") : line.getDoubleValue("PRICE") * qty;
                open(r, ord, line, true, qty, Math.min(amount, ord.getDoubleValue("ORDER_TOTAL_PRICE")), r.d);
            }
            return ok();
        });
        on("RefundModify", r -> {
            JSONObject det = r.d.getJSONObject("REFUND_DETAILS");
            JSONObject a = null;
            for (JSONObject x : st.all("afterSales", "USER_ID", r.me())) {
                boolean same = r.has("ID") ? x.getString("ID").equals(r.s("ID")) : det != null && x.getString("ORDER_DETAIL_ID").equals(det.getString("ORDER_DETAIL_ID"));
                a = same && x.getIntValue("IS_REFUND") == 1 && x.getIntValue("STATUS") == 0 ? x : a;
            }
            return a == null ? err(4019, "退款申请不存在或已处理") : modify(a, r, det == null ? null : det.getInteger("REFUND_QTY"), r.n("REFUND_AMOUNT"));
        });
        on("ReturnAdd", r -> {
            JSONObject ord = st.byId("orders", r.s("ORDER_ID"));
            JSONObject det = r.d.getJSONObject("RETURN_DETAILS");
            int s = ord == null ? 0 : ord.getIntValue("STATUS");
            if (ord == null || det == null || !ord.getString("USER_ID").equals(r.me()) || !(s >= 5 && s <= 7 || s == 10)) {
                return err(4019, "该订单不能申请退货");
            }
            JSONObject line = line(ord, det.getString("ORDER_DETAIL_ID"), det.getString("PROD_ID"));
            if (line == null || line.getIntValue("STATE") != 1) {
                return err(4019, "该商品已在售后中");
            }
            int qty = Math.min(Math.max(1, det.getIntValue("RETURN_QTY")), line.getIntValue("QTY"));
            open(r, ord, line, false, qty, det.containsKey("RETURN_AMOUNT") ? det.getDoubleValue("RETURN_AMOUNT") : line.getDoubleValue("PRICE") * qty, r.d);
            return ok();
        });
        on("ReturnModify", r -> {
            JSONObject a = st.byId("afterSales", r.s("ID"));
            JSONObject det = r.d.getJSONObject("RETURN_DETAILS");
            if (a == null || !a.getString("USER_ID").equals(r.me()) || a.getIntValue("IS_REFUND") != 0 || a.getIntValue("STATUS") > 1) {
                return err(4019, "退货申请不存在或已处理");
            }
            return modify(a, r, det == null ? null : det.getInteger("RETURN_QTY"), det == null ? 0 : det.getDoubleValue("RETURN_AMOUNT"));
        });
        ShopServer.Action cancel = r -> {
            JSONObject a = st.byId("afterSales", r.s("ID"));
            if (a == null || !a.getString("USER_ID").equals(r.me()) || a.getIntValue("STATUS") > 2) {
                return err(4019, "该申请不能撤销");
            }
            a.put("STATUS", 9);
            text(a, "已撤销");
            history(a, "用户撤销了申请");
            JSONObject ord = st.byId("orders", a.get("ORDER_ID"));
            line(ord, a.getString("ORDER_DETAIL_ID"), null).put("STATE", 1);
            ord.put("REFUND_STATUS", 0);
            return ok();
        };
        on("RefundCancel", cancel);
        on("ReturnCancel", cancel);
        on("OperationInfoFilter", r -> {
            JSONObject a = st.byId("afterSales", r.s("ID"));
            return a == null || !a.getString("USER_ID").equals(r.me()) ? err(4004, "记录不存在") : ok(a.getJSONArray("HISTORY"));
        });
        ShopServer.Action retail = r -> {
            JSONObject a = st.byId("afterSales", r.s("RETURN_ID"));
            if (a == null || !a.getString("USER_ID").equals(r.me()) || a.getIntValue("IS_REFUND") != 0 || a.getIntValue("STATUS") > 3 || a.getIntValue("STATUS") == 1) {
                return err(4019, "退货申请不存在或已处理");
            }
            if (r.s("EXPRESS_NO").trim().isEmpty()) {
                return err(4007, "请填写快递单号");
            }
            JSONObject e = pick(r.d, "EXPRESS_ID", "EXPRESS_NO", "EXPRESSNAME", "MOBILE_NO", "RETURN_DESC");
            e.put("ID", st.id());
            e.put("RETURN_ID", a.get("ID"));
            e.put("RETURN_TIME", Store.now());
            a.getJSONArray("EXPRESS_INFO_LIST").clear();
            a.getJSONArray("EXPRESS_INFO_LIST").add(e);
            a.put("STATUS", 3);
            text(a, SALE_TEXT[3]);
            history(a, "用户已寄回商品：" + r.s("EXPRESSNAME") + " " + r.s("EXPRESS_NO"));
            return ok();
        };
        on("ReturnRetailAdd", retail);
        on("ReturnRetailModify", retail);
    }

    private JSONObject line(JSONObject ord, String detailId, String skuId) {
        for (Object o : ord.getJSONArray("ORDER_DETAILS")) {
            JSONObject d = (JSONObject) o;
            if (detailId != null ? d.getString("ID").equals(detailId) : d.getString("PROD_ID").equals(skuId)) {
                return d;
            }
        }
        return null;
    }

    private void open(ShopServer.Req r, JSONObject ord, JSONObject line, boolean refund, int qty, double amount, JSONObject d) {
        int id = st.id();
        JSONObject a = o("ID", id, "CODE", (refund ? "TK" : "TH") + id, "IS_REFUND", refund ? 1 : 0, "USER_ID", r.me(),
                "ORDER_ID", ord.get("ID"), "ORDER_DETAIL_ID", line.get("ID"), "ORDER_NO", ord.get("ORDER_NO"), "ORDER_TIME", ord.get("ORDER_TIME"),
                "PROD_ID", line.get("PROD_ID"), "STORE_NAME", ord.get("STORE_NAME"), "COVER", line.get("COVER"), "PRODUCT_NAME", line.get("NAME"),
                "COLOR_NAME", line.get("COLOR_NAME"), "SPEC_NAME", line.get("SPEC_NAME"), "AMOUNT", money(amount), "QTY", qty, "STATUS", 0,
                "REASON", d.getString("REASON"), "REMARK", d.getString("DESCRIPTION") == null ? "" : d.get("DESCRIPTION"),
                "APPLICATION_PICS", d.containsKey("APPLICATION_PICS") ? d.get("APPLICATION_PICS") : new JSONArray(), "FILE_PATH", "",
                "EXPRESS_INFO_LIST", new JSONArray(), "HISTORY", new JSONArray(), "CREATE_DATE", Store.now());
        text(a, SALE_TEXT[0]);
        history(a, "用户提交了" + (refund ? "退款" : "退货") + "申请，原因：" + a.get("REASON"));
        st.L("afterSales").add(a);
        line.put("STATE", refund ? 2 : 3);
        ord.put("REFUND_STATUS", 1);
        message(r.me(), line.get("PROD_CLS_ID"), 1, (refund ? "退款" : "退货") + "申请已提交：" + line.get("NAME"));
    }

    private Object modify(JSONObject a, ShopServer.Req r, Integer qty, double amount) {
        JSONObject line = line(st.byId("orders", a.get("ORDER_ID")), a.getString("ORDER_DETAIL_ID"), null);
        if (qty != null) {
            a.put("QTY", Math.min(Math.max(1, qty), line.getIntValue("QTY")));
        }
        if (amount > 0) {
            a.put("AMOUNT", money(amount));
        }
        for (String k : new String[]{"REASON", "APPLICATION_PICS"}) {
            if (r.d.containsKey(k)) {
                a.put(k, r.d.get(k));
            }
        }
        if (r.d.containsKey("DESCRIPTION")) {
            a.put("REMARK", r.s("DESCRIPTION"));
        }
        history(a, "用户修改了申请");
        return ok();
    }

    private void text(JSONObject a, String t) {
        a.put("REFUND_STATUS_TEXT", a.getIntValue("IS_REFUND") == 1 ? t : "");
        a.put("RETURN_STATUS_TEXT", a.getIntValue("IS_REFUND") == 0 ? t : "");
        a.put("STATUS_TEXT", t);
    }

    private void history(JSONObject a, String remark) {
        JSONObject u = st.user(a.get("USER_ID"));
        a.getJSONArray("HISTORY").add(0, o("OPER_USER", u.get("NICK_NAME"), "REMARK", remark, "OPER_TIME", Store.now()));
    }
}
