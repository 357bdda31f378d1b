// Stands in for the shop's backend: the plain web pages the app opens (AppUrl's page prefixes,
// articles and share targets), showing the user's data from the store.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class Pages {
    /** The page's HTML, or null for an unknown page. */
    static String page(Store st, String name, Map<String, String> q) {
        String uid = q.getOrDefault("userId", "");
        JSONObject u = st.user(uid);
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "member": {
                JSONObject inviter = u == null ? null : st.user(u.get("INVITER"));
                b.append(h("会员关系")).append(p("我的邀请人：" + (inviter == null ? "无" : inviter.getString("NICK_NAME"))));
                b.append(users(st.all("users", "INVITER", uid), "我邀请的会员"));
                break;
            }
            case "score":
                b.append(h("我的积分")).append(p("积分：" + (u == null ? 0 : u.getIntValue("SCORE"))))
                        .append(p("冻结积分：" + (u == null ? 0 : u.getIntValue("LOCK_SCORE"))))
                        .append(p("积分规则：" + st.db.getJSONObject("preload").getJSONObject("SCORE_RULE").getString("rmb_to_score") + " 积分抵 1 元"));
                break;
            case "history":
            case "income":
            case "bonus": {
                JSONObject acc = Money.account(st, uid);
                b.append(h(name.equals("history") ? "分享记录" : "我的收益"));
                if (!name.equals("history")) {
                    b.append(p("累计收益：¥" + acc.get("TOTAL_AMOUNT"))).append(p("可提现：¥" + acc.get("TOTAL_CASH_AMOUNT")))
                            .append(p("待结算：¥" + acc.get("WAIT_SETTLED_AMOUNT")));
                }
                b.append("<table border=1><tr><th>订单</th><th>商品</th><th>金额</th><th>佣金</th><th>状态</th></tr>");
                for (JSONObject c : Money.commissions(st, uid)) {
                    if (!name.equals("history") || c.getIntValue("REWARD_TYPE") == 1) {
                        b.append(row(c.getString("ORDER_NO"), c.getString("PRODUCT_NAME"), c.getString("PURCHASE_AMOUNT"),
                                c.getString("REWARD_AMOUNT"), c.getString("STATUS_TEXT")));
                    }
                }
                b.append("</table>");
                break;
            }
            case "teamEarn": {
                double sum = 0;
                for (JSONObject c : Money.commissions(st, uid)) {
                    sum += c.getIntValue("REWARD_TYPE") == 2 ? c.getDoubleValue("REWARD_AMOUNT") : 0;
                }
                b.append(h("团队收益")).append(p("团队编号：" + q.getOrDefault("teamCode", ""))).append(p("团队奖励合计：¥" + Area.money(sum)));
                break;
            }
            case "team":
                b.append(h("我的团队")).append(users(st.all("users", "INVITER", uid), "团队成员"));
                break;
            case "own": {
                b.append(h("专享商品")).append("<ul>");
                JSONObject shop = st.find("memberShops", "USER_ID", uid);
                String level = "MEMBER_LV" + (u == null ? 1 : u.getIntValue("GRADE_LEVEL"));
                List<Object> ids = shop != null ? shop.getJSONArray("PRODUCT_IDS") : st.db.getJSONObject("memberProducts").getJSONArray(level);
                for (Object id : ids == null ? List.of() : ids) {
                    JSONObject pr = st.product(id);
                    b.append("<li><img src='").append(pr.getString("COVER")).append("' width=60> ").append(esc(pr.getString("NAME")))
                            .append(" ¥").append(pr.get("SALE_PRICE")).append("</li>");
                }
                b.append("</ul>");
                break;
            }
            case "oauth": {
                JSONObject inviter = st.user(q.get("shareCode"));
                b.append(h("邀请你加入")).append(p(inviter == null ? "邀请人不存在" : inviter.getString("NICK_NAME") + " 邀请你成为会员"));
                if (inviter != null) {
                    b.append(p("邀请码：" + inviter.getString("PLATFORM_ID"))).append(p("会员等级：" + q.getOrDefault("type", "")));
                }
                break;
            }
            case "article": {
                JSONObject a = st.byId("articles", q.get("id"));
                if (a == null) {
                    return null;
                }
                a.put("READ_COUNT", a.getIntValue("READ_COUNT") + 1);
                b.append(h(a.getString("NAME"))).append("<img src='").append(a.getString("COVER")).append("' width=100%>")
                        .append(p(a.getString("DESCRIPTION"))).append(p(a.getString("BODY")));
                break;
            }
            case "agreement": {
                JSONObject a = st.byId("agreements", q.get("type"));
                if (a == null) {
                    return null;
                }
                b.append(h(a.getString("NAME"))).append(p(a.getString("BODY")));
                break;
            }
            case "share": {
                JSONObject pr = st.product(q.get("PROD_CLS_ID"));
                JSONObject sharer = st.user(uid);
                b.append(h(pr != null ? pr.getString("NAME") : "分享")).append(p("分享人：" + (sharer == null ? "" : sharer.getString("NICK_NAME"))));
                if (pr != null) {
                    b.append("<img src='").append(pr.getString("COVER")).append("' width=200>").append(p("¥" + pr.get("SALE_PRICE")));
                }
                break;
            }
            default:
                return null;
        }
        if (u == null && !name.equals("oauth") && !name.equals("article") && !name.equals("agreement") && !name.equals("share")) {
            b.append(p("用户不存在"));
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + name + "</title></head><body>" + b + "</body></html>";
    }

    private static String users(List<JSONObject> l, String title) {
        StringBuilder b = new StringBuilder("<h3>" + title + "（" + l.size() + "）</h3><ul>");
        for (JSONObject f : l) {
            b.append("<li>").append(esc(f.getString("NICK_NAME"))).append(" ").append(esc(f.getString("TEL_PHONE").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")))
                    .append("</li>");
        }
        return b.append("</ul>").toString();
    }

    private static String h(String s) {
        return "<h2>" + esc(s) + "</h2>";
    }

    private static String p(String s) {
        return "<p>" + esc(s) + "</p>";
    }

    private static String row(String... cells) {
        StringBuilder b = new StringBuilder("<tr>");
        for (String c : cells) {
            b.append("<td>").append(esc(c)).append("</td>");
        }
        return b.append("</tr>").toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
