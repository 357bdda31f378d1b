// Stands in for the shop's backend: member stores, commissions and reports, bank cards and withdrawals.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class Money extends Area {
    Money(Store st, Map<String, ShopServer.Action> m) {
        super(st, m);
        on("MemberShopAdd", r -> {
            JSONObject u = st.user(r.me());
            if (u == null) {
                return err(4001, "请先登录");
            }
            JSONObject shop = st.find("memberShops", "USER_ID", r.me());
            if (shop == null) {
                if (r.s("SHOP_NAME").trim().isEmpty() || r.s("PHONE_NUM").trim().isEmpty()) {
                    return err(4007, "请填写店铺名称和联系电话");
                }
                int id = st.id();
                shop = o("STORE_USER_ID", String.valueOf(id), "STORE_CODE", "M" + id, "USER_ID", r.me(), "MARK", u.get("PORTRAIT"),
                        "PRODUCT_IDS", new JSONArray(), "CREATE_DATE", Store.now());
                st.L("memberShops").add(shop);
                u.put("SHOP_ID", id);
                fill(shop, r);
            }
            return ok(shopOut(shop, r, null));
        });
        on("MemberShopModify", r -> {
            JSONObject shop = st.find("memberShops", "USER_ID", r.me());
            if (shop == null) {
                return err(4004, "您还没有开通店铺");
            }
            fill(shop, r);
            return ok(shopOut(shop, r, null));
        });
        on("MemberShopFilter", r -> {
            JSONObject shop = r.has("SHOP_ID") ? st.find("memberShops", "STORE_USER_ID", r.s("SHOP_ID")) : st.find("memberShops", "USER_ID", r.me());
            return shop == null ? err(4004, "店铺不存在") : ok(shopOut(shop, r, r.has("CATEGORY_ID") ? r.s("CATEGORY_ID") : null));
        });
        on("MembershopProdAdd", r -> {
            JSONObject shop = myShop(r);
            if (shop == null || st.product(r.s("PRODUCT_CLS_ID")) == null) {
                return err(4004, "店铺或商品不存在");
            }
            JSONArray ids = shop.getJSONArray("PRODUCT_IDS");
            Integer id = r.i("PRODUCT_CLS_ID");
            boolean had = ids.remove(id);
            if (!had) {
                ids.add(id);
            }
            return ok(o("IN_MEMBER_STORE", had ? 0 : 1));
        });
        on("MembershopProdRemove", r -> {
            JSONObject shop = myShop(r);
            if (shop == null) {
                return err(4004, "店铺不存在");
            }
            shop.getJSONArray("PRODUCT_IDS").remove(Integer.valueOf(r.i("PRODUCT_CLS_ID")));
            return ok();
        });
        on("ProfitOverviewFilter", r -> {
            double today = 0, month = 0, last = 0;
            Calendar now = Calendar.getInstance();
            for (JSONObject c : commissions(st, r.uid("USER_ID"))) {
                if (c.getIntValue("SETTLE_STATUS") == 3) {
                    continue;
                }
                Calendar t = cal(c.get("ORDER_TIME"));
                double v = c.getDoubleValue("REWARD_AMOUNT");
                today += sameDay(t, now) ? v : 0;
                month += monthsAgo(t, now) == 0 ? v : 0;
                last += monthsAgo(t, now) == 1 ? v : 0;
            }
            // TOTAL_AMOUNT: what can be withdrawn (the Mine page's 可提现)
            return ok(o("TOTAL_AMOUNT", account(st, r.uid("USER_ID")).get("TOTAL_CASH_AMOUNT"), "TODAY_COMMISSION", money(today), "CURRENT_MONTH_COMMISSION", money(month),
                    "LAST_MONTH_COMMISSION", money(last)));
        });
        on("CustomerAccountFilter", r -> ok(new JSONArray(List.of(account(st, r.uid("CUSTOMER_USER_ID"))))));
        on("CustomerBalanceReportFilter", r -> {
            String uid = r.me();
            Calendar now = Calendar.getInstance();
            JSONArray a = new JSONArray();
            if (r.i("IS_DEFAULT") == 1) {
                // yesterday's daily report (昨日日报) and this month's
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                a.add(report(uid, yesterday, true));
                a.add(report(uid, now, false));
            } else if (r.i("REPORT_CATEGORY") == 1) {
                Calendar day = Calendar.getInstance();
                day.set(r.i("YEAR"), r.i("MONTH") - 1, r.i("DAY"));
                a.add(report(uid, day, true));
            } else {
                // the past months, last month first
                for (int i = 1; i <= Math.max(1, r.i("LAST_REPORT_NUMBER")); i++) {
                    Calendar mon = Calendar.getInstance();
                    mon.add(Calendar.MONTH, -i);
                    a.add(report(uid, mon, false));
                }
            }
            return ok(o("data", a));
        });
        on("SharedRecordFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : commissions(st, r.uid("USER_ID"))) {
                if (c.getIntValue("REWARD_TYPE") == 1 && c.getString("SETTLE_STATUS").equals(r.s("SETTLE_STATUS")) && inMonth(c, r)) {
                    l.add(c);
                }
            }
            return ok(new JSONArray(List.of(o("SHARED_RECORD_LIST", page(l, r, 1)))));
        });
        on("TeamBalanceFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : commissions(st, r.uid("USER_ID"))) {
                if (c.getIntValue("REWARD_TYPE") == 2 && c.getIntValue("SETTLE_STATUS") != 3 && inMonth(c, r)) {
                    JSONObject x = copy(c);
                    x.put("COMMISION_DATE", c.get("ORDER_TIME"));
                    x.put("TASK_NAME", "团队奖励");
                    x.put("CO_USER_NAME", c.get("NICK_NAME"));
                    x.put("CO_USER_PORTRAIT", c.get("PORTRAIT"));
                    l.add(x);
                }
            }
            return ok(page(l, r, 1));
        });
        on("TaskBalanceFilter", r -> {
            JSONArray l = new JSONArray();
            for (JSONObject t : st.all("taskRewards", "USER_ID", r.uid("USER_ID"))) {
                Calendar c = cal(t.get("COMMISION_DATE"));
                if (c.get(Calendar.YEAR) == r.i("YEAR") && c.get(Calendar.MONTH) + 1 == r.i("MONTH")) {
                    l.add(t);
                }
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            List<JSONObject> all = (List) l;
            return ok(page(all, r, 1));
        });
        on("CustomerAccountApplyAdd", r -> {
            JSONObject a = r.arr == null || r.arr.isEmpty() ? new JSONObject() : r.arr.getJSONObject(0);
            String uid = a.getString("CUSTOMER_ID") == null ? r.me() : a.getString("CUSTOMER_ID");
            JSONObject card = st.byId("cards", a.get("CARD_ID"));
            double amount = a.getDoubleValue("AMOUNT");
            double min = distributionRule(st, "COMMISSION_THRESHOLD");
            if (card == null || !card.getString("CUSTOMER_USER_ID").equals(uid)) {
                return err(4022, "请选择提现账户");
            }
            if (amount < min || amount <= 0) {
                return err(4023, "提现金额不能少于" + min + "元");
            }
            if (amount > account(st, uid).getDoubleValue("TOTAL_CASH_AMOUNT")) {
                return err(4023, "可提现金额不足");
            }
            int id = st.id();
            st.L("withdrawals").add(o("ID", id, "CODE", "TX" + id, "CUSTOMER_ID", uid, "AMOUNT", money(amount), "APPLY_TIME", Store.now(),
                    "VERIFY_TIME", "", "TRANSFER_TIME", "", "STATUS", 1, "STATUS_TEXT", "审核中", "CARD_ID", card.get("ID"),
                    "CARD_NAME", card.get("CARD_NAME"), "CARD_NO", card.get("CARD_NO"), "CARD_TYPE", card.get("CARD_TYPE"), "BANK_NAME", card.get("BANK_NAME")));
            message(uid, id, 4, "提现申请已提交：" + money(amount) + "元");
            return ok();
        });
        on("CustomerAccountApplyFilter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject w : st.all("withdrawals", "CUSTOMER_ID", r.uid("CUSTOMER_ID"))) {
                l.add(0, w);
            }
            return ok(page(l, r, 1));
        });
        on("CustomerCardFilter", r -> ok(st.all("cards", "CUSTOMER_USER_ID", r.uid("CUSTOMER_USER_ID"))));
        on("CustomerCardAdd", r -> {
            String uid = r.uid("CUSTOMER_USER_ID");
            JSONObject u = st.user(uid);
            if (u == null || r.s("CARD_NO").trim().isEmpty()) {
                return err(4007, "请填写账号");
            }
            JSONObject card = r.has("ID") ? st.byId("cards", r.s("ID")) : null;
            if (card != null && !card.getString("CUSTOMER_USER_ID").equals(uid)) {
                return err(4004, "账户不存在");
            }
            if (card == null) {
                card = o("ID", st.id(), "ACCOUNT_ID", uid, "CUSTOMER_USER_ID", uid, "CUSTOMER_USER_NAME", u.get("NICK_NAME"), "STATUS", 1,
                        "CREATE_USER", uid, "CREATE_DATE", Store.now(), "IS_DEFAULT", 0, "CARD_NAME", "");
                st.L("cards").add(card);
            }
            for (String k : new String[]{"CARD_TYPE", "BANK_NAME", "CARD_NO", "CARD_NAME"}) {
                if (r.has(k)) {
                    card.put(k, r.s(k));
                }
            }
            if (r.i("IS_DEFAULT") == 1) {
                st.all("cards", "CUSTOMER_USER_ID", uid).forEach(c -> c.put("IS_DEFAULT", 0));
                card.put("IS_DEFAULT", 1);
            }
            return ok(st.all("cards", "CUSTOMER_USER_ID", uid));
        });
        on("CustomerCardRemove", r -> {
            JSONObject card = st.byId("cards", r.s("id"));
            if (card == null || !card.getString("CUSTOMER_USER_ID").equals(r.uid("USER_ID"))) {
                return o("CODE", 4004, "ERROR", "账户不存在", "IsSuccess", false);
            }
            st.L("cards").remove(card);
            JSONObject res = ok();
            res.put("IsSuccess", true);
            return res;
        });
        on("BankCardQuery", r -> {
            String no = r.s("CARD_NO").replace(" ", "");
            for (JSONObject b : st.L("bankBins")) {
                if (no.startsWith(b.getString("BIN")) && no.matches("\\d{16,19}") && luhn(no)) {
                    return ok(new JSONArray(List.of(o("BANK_NAME", b.get("BANK_NAME"), "CARD_TYPE", b.get("CARD_TYPE"), "CARD_NO", no))));
                }
            }
            return err(4021, "无法识别的银行卡号");
        });
    }

    private JSONObject myShop(ShopServer.Req r) {
        JSONObject shop = st.find("memberShops", "STORE_USER_ID", r.s("MEMBER_SELLER_ID"));
        return shop != null && shop.getString("USER_ID").equals(r.me()) ? shop : null;
    }

    private void fill(JSONObject shop, ShopServer.Req r) {
        JSONObject u = st.user(shop.get("USER_ID"));
        shop.put("STORE_NAME", r.has("SHOP_NAME") ? r.s("SHOP_NAME") : shop.getString("STORE_NAME"));
        shop.put("PHONE_NUM", r.has("PHONE_NUM") ? r.s("PHONE_NUM") : shop.getString("PHONE_NUM"));
        shop.put("ACT_NAME", r.has("ACT_NAME") ? r.s("ACT_NAME") : shop.getOrDefault("ACT_NAME", u.get("NICK_NAME")));
        if (r.d.containsKey("CATEGORYIDS")) {
            shop.put("CATEGORYIDS", r.d.getJSONArray("CATEGORYIDS"));
        }
    }

    /** The member store with its products (paged), categories and the products of one category. */
    private JSONObject shopOut(JSONObject shop, ShopServer.Req r, String categoryId) {
        JSONObject x = pick(shop, "STORE_USER_ID", "STORE_CODE", "STORE_NAME", "ACT_NAME", "PHONE_NUM", "MARK", "CATEGORYIDS");
        List<JSONObject> products = new ArrayList<>();
        for (Object id : shop.getJSONArray("PRODUCT_IDS")) {
            products.add(st.product(id));
        }
        String owner = shop.getString("USER_ID");
        x.put("PRODUCT_COUNT", products.size());
        List<JSONObject> list = summaries(page(products, r, 0), owner);
        double shareRate = shareRate(st);
        for (JSONObject p : list) {
            // the store's cells read the rebate rate: the product's own, else the platform's
            p.putIfAbsent("GIFT_RULE", o("PRODUCT_CLS_ID", p.get("ID"), "DISTRIBUTION_REBATE_RATE", shareRate));
        }
        x.put("PRODUCT_LIST", list);
        x.put("PATTEN_COMPONENT", template("MEMBER_STORE_HEAD", r.me()));
        JSONArray cats = new JSONArray();
        JSONArray topic = new JSONArray();
        for (JSONObject p : products) {
            JSONObject c = st.byId("categories", p.get("CATEGORY_ID"));
            JSONObject cat = pick(c, "ID", "NAME");
            if (!cats.contains(cat)) {
                cats.add(cat);
            }
            if (categoryId == null || categoryId.equals(c.getString("ID")) || categoryId.equals(c.getString("PARENT_ID"))) {
                topic.add(pick(p, "ID", "NAME", "CODE", "PRICE", "COVER", "SALE_PRICE"));
            }
        }
        x.put("CATEGORIES", cats);
        x.put("CATEGORY_TOPIC", new JSONArray(List.of(o("ID", categoryId == null ? 0 : Integer.valueOf(categoryId), "PRODUCTS", topic))));
        return x;
    }

    static int monthsAgo(Calendar t, Calendar now) {
        return (now.get(Calendar.YEAR) - t.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - t.get(Calendar.MONTH);
    }

    private static boolean inMonth(JSONObject c, ShopServer.Req r) {
        Calendar t = cal(c.get("ORDER_TIME"));
        return !r.has("YEAR") || t.get(Calendar.YEAR) == r.i("YEAR") && t.get(Calendar.MONTH) + 1 == r.i("MONTH");
    }

    /**
     * Commissions of a user, from paid orders: share reward (REWARD_TYPE 1) for lines shared by the
     * user, team reward (2) for orders of the user's invitees. SETTLE_STATUS: 1 pending, 2 settled
     * (order finished), 3 in after-sale.
     */
    static List<JSONObject> commissions(Store st, String uid) {
        JSONObject preload = st.db.getJSONObject("preload");
        double teamRate = preload.getDoubleValue("TEAM_RATE");
        double shareRate = shareRate(st);
        List<JSONObject> l = new ArrayList<>();
        for (int i = st.L("orders").size() - 1; i >= 0; i--) {
            JSONObject ord = st.L("orders").get(i);
            int s = ord.getIntValue("STATUS");
            JSONObject buyer = st.user(ord.get("USER_ID"));
            if (s == 0 || s == 8 || s == 9 || buyer.getString("USER_ID").equals(uid)) {
                continue;
            }
            for (Object o : ord.getJSONArray("ORDER_DETAILS")) {
                JSONObject d = (JSONObject) o;
                boolean share = uid.equals(d.getString("SHARE_USER_ID"));
                boolean team = uid.equals(buyer.getString("INVITER"));
                if (!share && !team) {
                    continue;
                }
                JSONObject p = st.product(d.get("PROD_CLS_ID"));
                JSONObject rule = p.getJSONObject("GIFT_RULE");
                double rate = share ? (rule != null ? rule.getDoubleValue("DISTRIBUTION_REBATE_RATE") : shareRate) : teamRate;
                int settle = d.getIntValue("STATE") != 1 ? 3 : s == 10 ? 2 : 1;
                l.add(o("ORDER_NO", ord.get("ORDER_NO"), "ORDER_TIME", ord.get("ORDER_TIME"), "PRODUCT_NAME", d.get("NAME"),
                        "PRODUCT_COVER", d.get("COVER"), "PRICE", d.get("PRICE"), "QTY", d.get("QTY"), "PURCHASE_AMOUNT", d.get("SETTLE_AMOUNT"),
                        "REWARD_AMOUNT", money(d.getDoubleValue("SETTLE_AMOUNT") * rate / 100), "REWARD_TYPE", share ? 1 : 2,
                        "REWARD_TYPE_TEXT", share ? "分享奖励" : "团队奖励", "RECORD_TYPE", 1, "RECORD_TYPE_TEXT", "订单佣金",
                        "STATUS", settle, "STATUS_TEXT", settle == 1 ? "未结算" : settle == 2 ? "已结算" : "维权中", "SETTLE_STATUS", settle,
                        "SETTLE_TIME", settle == 2 ? ord.getJSONArray("LOG").getJSONObject(ord.getJSONArray("LOG").size() - 1).get("TIME") : "",
                        "FROM_USER_ID", buyer.get("USER_ID"), "NICK_NAME", buyer.get("NICK_NAME"), "PORTRAIT", buyer.get("PORTRAIT"),
                        "CO_USER_NICK_NAME", "", "CO_USER_PORTRAIT", "", "CO_USER_REWARD_AMOUNT", 0));
            }
        }
        return l;
    }

    /** The platform's share rebate in percent (COMMISSION_RATE), for products without a rule of their own. */
    static double shareRate(Store st) {
        return distributionRule(st, "COMMISSION_RATE");
    }

    /** The value of the platform's distribution rule with this key (the preload's DISTRIBUTION_RULES), else 0. */
    private static double distributionRule(Store st, String key) {
        double value = 0;
        for (Object rule : com.alibaba.fastjson.JSON.parseArray(st.db.getJSONObject("preload").getString("DISTRIBUTION_RULES"))) {
            value = key.equals(((JSONObject) rule).getString("Key")) ? ((JSONObject) rule).getDoubleValue("Value") : value;
        }
        return value;
    }

    /**
     * TOTAL_AMOUNT all settled (累计到账), BALANCE_AMOUNT withdrawn (已提现), WAIT_SETTLED_AMOUNT pending,
     * TOTAL_CASH_AMOUNT what can be withdrawn now.
     */
    static JSONObject account(Store st, String uid) {
        JSONObject u = st.user(uid);
        double settled = u == null ? 0 : u.getDoubleValue("CASH"), pending = 0, out = 0;
        for (JSONObject c : commissions(st, uid)) {
            settled += c.getIntValue("SETTLE_STATUS") == 2 ? c.getDoubleValue("REWARD_AMOUNT") : 0;
            pending += c.getIntValue("SETTLE_STATUS") == 1 ? c.getDoubleValue("REWARD_AMOUNT") : 0;
        }
        for (JSONObject t : st.all("taskRewards", "USER_ID", uid)) {
            settled += t.getDoubleValue("REWARD_AMOUNT");
        }
        for (JSONObject w : st.all("withdrawals", "CUSTOMER_ID", uid)) {
            out += w.getDoubleValue("AMOUNT");
        }
        return o("TOTAL_CASH_AMOUNT", money(settled - out), "TOTAL_AMOUNT", money(settled), "BALANCE_AMOUNT", money(out),
                "WAIT_SETTLED_AMOUNT", money(pending));
    }

    private JSONObject report(String uid, Calendar when, boolean daily) {
        double share = 0, team = 0, task = 0;
        int shareQty = 0, shareCancel = 0, fanQty = 0, fanCancel = 0, newFans = 0;
        java.util.Set<String> woke = new java.util.HashSet<>();
        for (JSONObject ord : st.L("orders")) {
            Calendar t = cal(ord.get("ORDER_TIME"));
            JSONObject buyer = st.user(ord.get("USER_ID"));
            if (!(daily ? sameDay(t, when) : monthsAgo(t, when) == 0)) {
                continue;
            }
            boolean cancelled = ord.getIntValue("STATUS") >= 8 && ord.getIntValue("STATUS") <= 9;
            if (uid.equals(buyer.getString("INVITER"))) {
                fanQty++;
                fanCancel += cancelled ? 1 : 0;
                woke.add(buyer.getString("USER_ID"));
            }
            if (ord.getJSONArray("ORDER_DETAILS").stream().anyMatch(d -> uid.equals(((JSONObject) d).getString("SHARE_USER_ID")))) {
                shareQty++;
                shareCancel += cancelled ? 1 : 0;
            }
        }
        for (JSONObject c : commissions(st, uid)) {
            Calendar t = cal(c.get("ORDER_TIME"));
            if (c.getIntValue("SETTLE_STATUS") != 3 && (daily ? sameDay(t, when) : monthsAgo(t, when) == 0)) {
                share += c.getIntValue("REWARD_TYPE") == 1 ? c.getDoubleValue("REWARD_AMOUNT") : 0;
                team += c.getIntValue("REWARD_TYPE") == 2 ? c.getDoubleValue("REWARD_AMOUNT") : 0;
            }
        }
        for (JSONObject t : st.all("taskRewards", "USER_ID", uid)) {
            Calendar c = cal(t.get("COMMISION_DATE"));
            task += (daily ? sameDay(c, when) : monthsAgo(c, when) == 0) ? t.getDoubleValue("REWARD_AMOUNT") : 0;
        }
        for (JSONObject f : st.all("users", "INVITER", uid)) {
            Calendar c = cal(f.get("CREATE_DATE"));
            newFans += (daily ? sameDay(c, when) : monthsAgo(c, when) == 0) ? 1 : 0;
        }
        return o("ID", (daily ? 1 : 2) * 100000000 + when.get(Calendar.YEAR) * 10000 + (when.get(Calendar.MONTH) + 1) * 100 + (daily ? when.get(Calendar.DAY_OF_MONTH) : 0),
                "REPORT_CATEGORY", daily ? 1 : 2, "YEAR", when.get(Calendar.YEAR), "MONTH", when.get(Calendar.MONTH) + 1,
                "DAY", daily ? when.get(Calendar.DAY_OF_MONTH) : 0, "SHARE_BONUS", money(share), "TASK_BONUS", money(task), "TEAM_BONUS", money(team),
                "SHARE_ORDER_QTY", shareQty, "SHARE_ORDER_CANCEL_QTY", shareCancel, "TOTAL_FAN_ORDER_QTY", fanQty,
                "TOTAL_FAN_ORDER_CANCEL_QTY", fanCancel, "FIRST_FAN_NUMBER_INCREASED", newFans, "NORMAL_FAN_NUMER_INCREASED", 0,
                "FIRST_FAN_WAKE_NUMBER", woke.size(), "NORMAL_FAN_WAKE_NUMER", 0);
    }

    private static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }
}
