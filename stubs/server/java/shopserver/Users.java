// Stands in for the shop's backend: login, registration, SMS codes, profiles, preload and invitations.
package shopserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers handlers by action name through on(), and each one reads the request and changes JSON
 * collections held in st.db, such as users, logins, smsCodes and powerCodes. SmsCode must run
 * before Register, Login with VALID_CODE or PasswordModify, because codeOk compares the request's
 * VALID_CODE against the code stored under the phone number. Register is the only handler that
 * deletes that code, so a code can be reused for logins and password changes until the phone
 * registers. Passwords pass through md5 before being stored or compared, and a value that is
 * already 32 lowercase hex digits is kept as it is. Every user sent back is shaped by out, which
 * fills fixed defaults such as SELLER_ID 0.
 */
class Users extends Area {
    private final Random random = new Random();

    Users(Store st, Map<String, ShopServer.Action> m) {
        super(st, m);
        st.db.putIfAbsent("smsCodes", new JSONObject());
        on("AppRequestErrorLogAdd", r -> {
            JSONObject log = copy(r.d);
            log.put("TIME", Store.now());
            st.L("errorLog").add(log);
            return ok();
        });
        on("SmsCode", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            st.db.getJSONObject("smsCodes").put(r.s("TEL_PHONE"), code);
            // No SMS is sent here: the six-digit code is only stored and printed to standard
            // output, so it has to be read from the server console.
            System.out.println("SMS to " + r.s("TEL_PHONE") + ": " + code);
            return ok();
        });
        on("Login", this::login);
        on("Register", this::register);
        on("PasswordModify", r -> {
            JSONObject u = st.find("users", "TEL_PHONE", r.s("TEL_PHONE"));
            if (u == null) {
                return err(4001, "该手机号未注册");
            }
            if (!codeOk(r)) {
                return err(4005, "验证码错误");
            }
            u.put("PASSWORD", md5(r.s("PASSWORD")));
            return ok();
        });
        on("RenewLogin", r -> {
            JSONObject u = st.user(r.me());
            JSONObject login = st.find("logins", "USER_ID", r.me());
            if (u == null || login == null) {
                return err(4010, "登录已失效，请重新登录");
            }
            login.put("LOGIN_TIME", Store.now());
            return ok(out(u));
        });
        on("WechatOAuth", r -> {
            // WeChat is not reachable: the auth code stands for the WeChat account itself.
            String union = "wx_" + r.s("CODE");
            JSONObject u = st.find("users", "UNION_ID", union);
            return ok(u == null ? o("UNION_ID", union, "TEL_PHONE", "") : out(u));
        });
        on("WxBind", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            JSONObject other = st.find("users", "UNION_ID", r.s("UNION_ID"));
            if (u == null) {
                return err(4001, "用户不存在");
            }
            if (other != null && other != u) {
                return err(4006, "该微信已绑定其他账号");
            }
            u.put("UNION_ID", r.s("UNION_ID"));
            if (u.getString("PORTRAIT").isEmpty()) {
                u.put("PORTRAIT", r.s("PORTRAIT"));
            }
            return ok(out(u));
        });
        on("UserBind", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            JSONObject inviter = st.user(r.s("DIST_USER_ID"));
            if (u == null || inviter == null || u == inviter) {
                return err(4004, "邀请人不存在");
            }
            u.put("INVITER", inviter.get("USER_ID"));
            return ok();
        });
        on("ProfileFilter", r -> {
            JSONObject u = r.has("PLATFORM_ID") ? st.find("users", "PLATFORM_ID", r.s("PLATFORM_ID")) : st.user(r.s("USER_ID"));
            JSONArray a = new JSONArray();
            if (u != null) {
                a.add(pick(u, "NICK_NAME", "PORTRAIT", "PLATFORM_ID", "USER_ID"));
            }
            return ok(a);
        });
        on("ProfileModify", r -> {
            JSONObject u = st.user(r.me());
            if (u == null) {
                return err(4001, "用户不存在");
            }
            if (r.has("NICK_NAME") && r.s("NICK_NAME").trim().isEmpty()) {
                return err(4007, "昵称不能为空");
            }
            for (String k : new String[]{"NICK_NAME", "PORTRAIT", "REGION", "DESCRIPTION"}) {
                if (r.d.containsKey(k)) {
                    u.put(k, r.s(k));
                }
            }
            if (r.d.containsKey("Gender")) {
                u.put("GENDER", r.i("Gender"));
            }
            return ok(out(u));
        });
        on("DefaultBindUserFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : st.L("users")) {
                if (u.getIntValue("DEFAULT_INVITER") == 1) {
                    a.add(pick(u, "NICK_NAME", "USER_ID", "USER_NAME", "PORTRAIT", "TEL_PHONE", "PLATFORM_ID"));
                }
            }
            return ok(a);
        });
        on("PreloadFilter", r -> {
            JSONObject p = copy(st.db.getJSONObject("preload"));
            JSONObject u = st.user(r.me());
            if (u != null) {
                p.put("SHOW_CHECKIN", checkedIn(u) ? 0 : 1);
            }
            return ok(p);
        });
        on("EasemobRegister", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            if (u == null) {
                return err(4001, "用户不存在");
            }
            if (!u.containsKey("EASEMOB_USER_CODE")) {
                u.put("EASEMOB_USER_CODE", Long.toHexString(random.nextLong()));
            }
            return ok(o("EASEMOB_USER_NAME", "goods_" + u.get("USER_ID"), "EASEMOB_USER_CODE", u.get("EASEMOB_USER_CODE")));
        });
        on("Checkin", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            if (u == null) {
                return err(4001, "用户不存在");
            }
            if (checkedIn(u)) {
                return ok(o("CHEKIN_OK", true, "MESSAGE", "今天已经签到过了"));
            }
            int bonus = st.db.getJSONObject("preload").getIntValue("CHECKIN_SCORE");
            u.put("CHECKIN_DATE", Store.now());
            u.put("SCORE", u.getIntValue("SCORE") + bonus);
            return ok(o("CHEKIN_OK", true, "MESSAGE", "签到成功，积分+" + bonus));
        });
        on("UserTaskProgressFilter", r -> {
            JSONObject u = st.user(r.s("USER_ID"));
            JSONArray a = new JSONArray();
            if (u == null) {
                return ok(a);
            }
            List<JSONObject> fans = st.all("users", "INVITER", u.get("USER_ID"));
            for (JSONObject t : st.L("tasks")) {
                if (t.getIntValue("GRADE_LEVEL") != u.getIntValue("GRADE_LEVEL")) {
                    continue;
                }
                double progress = 0;
                JSONArray co = new JSONArray();
                for (JSONObject f : fans) {
                    co.add(o("PORTRAIT", f.get("PORTRAIT")));
                    if (t.getIntValue("TASK_SOURCE_TYPE") != 2) {
                        progress++;
                        continue;
                    }
                    for (JSONObject ord : st.all("orders", "USER_ID", f.get("USER_ID"))) {
                        int s = ord.getIntValue("STATUS");
                        progress += s >= 1 && s <= 7 || s == 10 ? ord.getDoubleValue("ORDER_TOTAL_PRICE") : 0;
                    }
                }
                JSONObject x = pick(t, "TASK_SOURCE_TYPE", "GOAL_AMOUNT", "TASK_NAME");
                x.put("BEGIN_TIME", u.get("CREATE_DATE"));
                x.put("END_TIME", Store.date(Store.ms(u.get("CREATE_DATE")) + t.getLongValue("DAYS") * 86400000L));
                x.put("PROGRESS_AMOUNT", money(progress));
                x.put("CO_USER_LIST", co);
                a.add(x);
            }
            return ok(a);
        });
        on("MemberProductFilter", r -> {
            JSONArray ids = st.db.getJSONObject("memberProducts").getJSONArray(r.s("MEMBER_LEVEL_CODE"));
            JSONArray a = new JSONArray();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject p = st.product(id);
                JSONObject x = pick(p, "ID", "NAME", "COVER", "SALE_PRICE", "SELLER_ORG_PRICE", "DESCRIPTION");
                x.put("SALE_QTY", p.getIntValue("SOLD_COUNT"));
                a.add(x);
            }
            return ok(a);
        });
        on("InvitationPosterFilter", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : st.all("posters", "CODE", r.s("INVITATION_CATEGORY_CODE"))) {
                JSONObject x = copy(p);
                for (Object d : x.getJSONArray("DETAIL")) {
                    JSONObject dj = (JSONObject) d;
                    if ("RULE".equals(dj.getString("PD_CODE"))) {
                        dj.put("PD_VALUE", java.net.URLEncoder.encode(dj.getString("PD_VALUE"), StandardCharsets.UTF_8));
                    }
                }
                a.add(x);
            }
            return ok(o("INVITATION_POSTER", a.isEmpty() ? "" : a.toJSONString()));
        });
        on("PowerInvititionCodeAdd", r -> {
            JSONObject u = st.find("users", "TEL_PHONE", r.s("USER_TELPHONE"));
            if (u == null || !st.db.getJSONObject("preload").getString("POWER_INVITATION").contains("\"" + r.s("USER_TELPHONE") + "\"")) {
                return err(4008, "没有特权邀请权限");
            }
            st.L("powerCodes").add(o("CODE", "P" + (100000 + random.nextInt(900000)), "USER_ID", u.get("USER_ID"), "CREATE_DATE", Store.now()));
            JSONArray a = new JSONArray();
            for (JSONObject c : st.all("powerCodes", "USER_ID", u.get("USER_ID"))) {
                a.add(0, pick(c, "CODE", "CREATE_DATE")); // newest first: the app shows the first
            }
            return ok(o("POWER_INVITITION_ENTITY_LIST", a));
        });
    }

    private Object login(ShopServer.Req r) {
        JSONObject u;
        if (r.has("UNION_ID")) {
            u = st.find("users", "UNION_ID", r.s("UNION_ID"));
            if (u == null) {
                return err(4001, "该微信未绑定手机号");
            }
        } else {
            u = st.find("users", "TEL_PHONE", r.s("TEL_PHONE"));
            if (u == null) {
                return err(4001, "该手机号未注册");
            }
            if (r.has("VALID_CODE") ? !codeOk(r) : !md5(r.s("PASSWORD")).equals(u.getString("PASSWORD"))) {
                return err(4002, r.has("VALID_CODE") ? "验证码错误" : "手机号或密码错误");
            }
        }
        JSONObject login = st.find("logins", "USER_ID", u.get("USER_ID"));
        if (login == null) {
            st.L("logins").add(o("USER_ID", u.get("USER_ID"), "LOGIN_TIME", Store.now()));
        } else {
            login.put("LOGIN_TIME", Store.now());
        }
        return ok(out(u));
    }

    private Object register(ShopServer.Req r) {
        if (st.find("users", "TEL_PHONE", r.s("TEL_PHONE")) != null) {
            return err(4003, "该手机号已注册");
        }
        if (!r.s("TEL_PHONE").matches("1\\d{10}")) {
            return err(4009, "手机号格式不正确");
        }
        if (!codeOk(r)) {
            return err(4005, "验证码错误");
        }
        Object inviter = "";
        if (r.has("PLATFORM_ID")) {
            JSONObject by = st.find("users", "PLATFORM_ID", r.s("PLATFORM_ID"));
            JSONObject power = st.find("powerCodes", "CODE", r.s("PLATFORM_ID"));
            if (by == null && power == null) {
                return err(4004, "邀请码不存在");
            }
            inviter = by != null ? by.get("USER_ID") : power.get("USER_ID");
        }
        int id = st.id();
        String phone = r.s("TEL_PHONE");
        JSONObject u = o("USER_ID", String.valueOf(id), "USER_NAME", phone, "NICK_NAME", "用户" + phone.substring(7),
                "PORTRAIT", "", "TEL_PHONE", phone, "PASSWORD", md5(r.s("PASSWORD")), "GENDER", 0, "UNION_ID", r.s("UNION_ID"),
                "PLATFORM_ID", String.valueOf(id), "GRADE_LEVEL", 1, "GRADE_NAME", "普通会员", "SHOP_ID", 0, "INVITER", inviter,
                "SCORE", 0, "CASH", 0, "DESCRIPTION", "", "REGION", "", "CREATE_DATE", Store.now());
        st.L("users").add(u);
        st.db.getJSONObject("smsCodes").remove(phone);
        return ok(out(u));
    }

    /** The SMS code last sent to the phone; it stays valid until used for registering. */
    private boolean codeOk(ShopServer.Req r) {
        String sent = st.db.getJSONObject("smsCodes").getString(r.s("TEL_PHONE"));
        return sent != null && sent.equals(r.s("VALID_CODE"));
    }

    private boolean checkedIn(JSONObject u) {
        return u.containsKey("CHECKIN_DATE") && sameDay(cal(u.get("CHECKIN_DATE")), Calendar.getInstance());
    }

    /** md5 as the app sends it; a text that is already 32 hex digits is kept. */
    static String md5(String s) {
        if (s.matches("[0-9a-f]{32}")) {
            return s;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as UserInfo.setInfo reads it. */
    private JSONObject out(JSONObject u) {
        JSONObject r = pick(u, "USER_ID", "USER_NAME", "NICK_NAME", "PORTRAIT", "TEL_PHONE", "GENDER", "UNION_ID",
                "PLATFORM_ID", "GRADE_LEVEL", "GRADE_NAME", "DESCRIPTION", "REGION", "IS_CUSTOMER_AGENCY",
                "CUSTOMER_AGENCY_CODE", "IS_TEAM_ACCOUNT", "TEAM_ACCOUNT_CODE");
        r.put("MEMBER_SELLER_ID", u.getIntValue("SHOP_ID"));
        r.put("SHOP_ID", u.getIntValue("SHOP_ID"));
        r.put("SELLER_ID", 0);
        r.put("ORG_ID", 0);
        r.put("MEMBER_DISCOUNT", 0);
        for (String k : new String[]{"IS_CUSTOMER_AGENCY", "IS_TEAM_ACCOUNT"}) {
            r.putIfAbsent(k, 0);
        }
        for (String k : new String[]{"CUSTOMER_AGENCY_CODE", "TEAM_ACCOUNT_CODE", "UNION_ID"}) {
            r.putIfAbsent(k, "");
        }
        return r;
    }
}
