// Stands in for the shop's backend: its data, held in memory for one run and seeded from seed.json.
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named lists of JSON records (db.products, db.orders, ...). In the seed, "now+3d" / "now-2h" are
 * dates relative to the start and strings starting with "/files/" or "/page/" are served by this server.
 */
class Store {
    private static final Pattern REL = Pattern.compile("now([+-]\\d+)([dhm])");
    final String base;
    final JSONObject db;
    private int seq = 900000;

    Store(Path seed, String base) throws IOException {
        this.base = base;
        db = (JSONObject) fix(JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
    }

    private Object fix(Object v) {
        if (v instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                e.setValue(fix(e.getValue()));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, fix(a.get(i)));
            }
        } else if (v instanceof String) {
            String s = (String) v;
            Matcher m = REL.matcher(s);
            if (m.matches()) {
                long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
                return date(System.currentTimeMillis() + Long.parseLong(m.group(1)) * unit);
            }
            if (s.startsWith("/files/") || s.startsWith("/page/")) {
                return base + s;
            }
        }
        return v;
    }

    /** The named list, created empty when the seed has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<JSONObject> L(String name) {
        if (!db.containsKey(name)) {
            db.put(name, new JSONArray());
        }
        return (List) db.getJSONArray(name);
    }

    JSONObject find(String list, String key, Object val) {
        for (JSONObject o : L(list)) {
            if (val != null && String.valueOf(val).equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    List<JSONObject> all(String list, String key, Object val) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : L(list)) {
            if (val != null && String.valueOf(val).equals(o.getString(key))) {
                r.add(o);
            }
        }
        return r;
    }

    JSONObject byId(String list, Object id) {
        return find(list, "ID", id);
    }

    int id() {
        return ++seq;
    }

    static String date(long ms) {
        return "/Date(" + ms + "-0000)/";
    }

    static long ms(Object d) {
        String s = String.valueOf(d);
        int a = s.indexOf('('), b = s.indexOf('-', a);
        return a < 0 || b < 0 ? 0 : Long.parseLong(s.substring(a + 1, b));
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    JSONObject user(Object id) {
        return find("users", "USER_ID", id);
    }

    JSONObject product(Object id) {
        return byId("products", id);
    }

    /** The product that holds the sku with this id. */
    JSONObject productOfSku(Object skuId) {
        for (JSONObject p : L("products")) {
            if (sku(p, skuId) != null) {
                return p;
            }
        }
        return null;
    }

    JSONObject sku(JSONObject product, Object skuId) {
        for (Object s : product.getJSONArray("PRODUCT_ITEMS")) {
            if (String.valueOf(skuId).equals(((JSONObject) s).getString("ID"))) {
                return (JSONObject) s;
            }
        }
        return null;
    }

    JSONObject store(Object storeId) {
        return find("stores", "STORE_ID", storeId);
    }

    /** Favourites and follows: (USER_ID, SOURCE_TYPE, SOURCE_ID); type 8 is keyed by the writer. */
    JSONObject fav(String uid, int type, Object sourceId) {
        for (JSONObject f : L("favorites")) {
            if (f.getIntValue("SOURCE_TYPE") == type && String.valueOf(sourceId).equals(f.getString("SOURCE_ID"))
                    && f.getString("USER_ID").equals(uid)) {
                return f;
            }
        }
        return null;
    }

    boolean faved(String uid, int type, Object sourceId) {
        return uid != null && fav(uid, type, sourceId) != null;
    }

    int favCount(int type, Object sourceId) {
        int n = 0;
        for (JSONObject f : L("favorites")) {
            if (f.getIntValue("SOURCE_TYPE") == type && String.valueOf(sourceId).equals(f.getString("SOURCE_ID"))) {
                n++;
            }
        }
        return n;
    }

    List<JSONObject> favsOf(String uid, int type) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject f : L("favorites")) {
            if (f.getIntValue("SOURCE_TYPE") == type && f.getString("USER_ID").equals(uid)) {
                r.add(f);
            }
        }
        return r;
    }
}
