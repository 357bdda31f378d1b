/*
 * Static helpers shared across the app. One private SharedPreferences file named by PREFERENCE_KEY
 * holds the saved login, device token, preload values, launch flags and search history, and the
 * getters read the keys the savers write. preload and autoLoginAction post asynchronously through
 * HttpClient and pass a successful DATA object to UserInfo, which getSearchHold and the
 * one-argument calcEarnPrice later read. Server time strings go through formatNetTime, which cuts
 * out the epoch milliseconds, before timeDate and timeDateWithFormat format them. The rest
 * converts units, reads screen and package data, builds image bytes, file paths and URLs, and
 * shows an order QR-code dialog.
 */
package com.priretec.goods.Utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.goods.R;
import com.priretec.goods.store.TFStoreProduct;
import com.priretec.goods.user.OrderInfo;
import com.google.zxing.encoding.EncodingHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class MallUtil {

    /**
     * Public so other code can name the entry; it is also the preference key under which
     * saveDeviceToken and getDeviceToken store the token.
     */
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    /**
     * Name of the single private preferences file that every save, get and clear method in this
     * class opens; changing it leaves all earlier stored values unread.
     */
    private static final String PREFERENCE_KEY = "gamll_app";

    /**
     * Only null, empty and length are checked, so any string of exactly 11 characters passes
     * whatever it holds, and a 10-digit string fails.
     */
    public static boolean isMobileNO(String phone) {

        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        return phone.length() == 11;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex characters; null or empty input, or a failure getting the digest, yields "".
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Integer.toHexString drops leading zeros, so a byte below 0x10 is padded: 0x0a
                // gives "0a", not "a", keeping two characters per byte.
                if ((b & 0xFF) < 0x10)
                    hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * All writes are staged on one editor and saved with apply, which returns at once and writes
     * to disk in the background.
     */
    public static void saveUserAccount(Context context, String account, String password, String userId) {


        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();

        accountSp.putString("account", account);

        // A null or empty password is not written, so a password stored earlier stays; account and
        // userId are written even when null.
        if (!TextUtils.isEmpty(password))
            accountSp.putString("password", password);

        accountSp.putString("userId", userId);

        accountSp.apply();
    }

    /**
     * Removes exactly the three keys saveUserAccount writes, leaving the device token, preload
     * values, launch flags and history in place.
     */
    public static void clearUserAccount(Context context) {

        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();

        accountSp.remove("account");
        accountSp.remove("password");
        accountSp.remove("userId");

        accountSp.apply();
    }

    /**
     * Generic string store in the shared file, used by preload for "src"; keys share one namespace
     * with "account", "password", "userId", "history" and DEVICE_TOKEN, so reusing one of those
     * names overwrites it.
     */
    public static void savePreloadInfo(Context context, String key, String value) {
        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();
        accountSp.putString(key, value);
        accountSp.apply();
    }

    public static String getPreloadInfo(Context context, String key) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
        // A missing key reads as "" rather than null.
        String value = pref.getString(key, "");
        return value;
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();
        accountSp.putString(DEVICE_TOKEN, deviceToken);
        accountSp.apply();
    }

    public static String getDeviceToken(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
        String value = pref.getString(DEVICE_TOKEN, "");
        return value;
    }


    /**
     * Returns null when no account, or an empty one, is stored; otherwise a map with "account" and
     * "password", where password is null if none was ever saved. userId is not included; getUserId
     * reads it.
     */
    public static HashMap<String, String> getUserAccount(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);

        String account = pref.getString("account", null);

        if (TextUtils.isEmpty(account))
            return null;

        HashMap<String, String> accountCredit = new HashMap<>();

        accountCredit.put("account", account);
        accountCredit.put("password", pref.getString("password", null));

        return accountCredit;
    }

    public static String getUserId(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);

        String userId = pref.getString("userId", "");
        return userId;
    }

    /**
     * Unlike getUserId, a missing account gives null, not "".
     */
    public static String getAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);

        String account = pref.getString("account", null);
        return account;
    }

    /**
     * 将bitmap转换成bytes数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        int width;
        int height;

        // Crops to a square whose side is the shorter dimension, taken from the top-left corner: a
        // 400x600 bitmap yields its top 400x400 region, a 600x400 one its left 400x400.
        if (bmp.getHeight() > bmp.getWidth()) {

            width = bmp.getWidth();
            height = bmp.getWidth();

        } else {

            width = bmp.getHeight();
            height = bmp.getHeight();
        }

        // RGB_565 stores no alpha, so any transparency in the source is lost, as JPEG output could
        // not keep it anyway.
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(square);
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bmp, src, dst, null);

        // The source is recycled only after it has been drawn into square, since recycling frees
        // its pixels; when needRecycle is true the caller must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so the resulting array can be large.
        square.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // compress must finish before square is recycled, because recycling frees the pixels it
        // encodes.
        square.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        return result;
    }

    /**
     * Reads one byte at a time until -1, then decodes all bytes with the platform default charset;
     * if reading throws, the bytes read so far are dropped and "" is returned.
     */
    public static String inputStreamToStriing(InputStream is) {
        String str = "";
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int readOne = is.read();
            while (readOne != -1) {
                bao.write(readOne);
                readOne = is.read();
            }
            str = bao.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Keeps the newest search last: an entry with the same title (the last one, if titles repeat)
     * is removed and value is appended. Stored JSON has the form
     * {"history":[{"title":...,"time":...}]}, and only those two keys of each map are kept.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void saveSearchHistory(Context context, Map<String, String> value) {
        ArrayList<Map> history = getSearchHistory(context);
        try {
            int removedIndex = -1;
            for (int i = 0; i < history.size(); i++) {
                // A stored entry with a null title throws here; any exception in this block is
                // swallowed before the write, so the stored history stays as it was.
                if (((String) ((HashMap) (history.get(i))).get("title"))
                        .equals(value.get("title"))) {
                    removedIndex = i;
                }
            }
            if (removedIndex >= 0)
                history.remove(removedIndex);

            history.add(value);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < history.size(); i++) {
                // Each entry, value included, is cast to HashMap, so a value of another Map type
                // throws here and nothing is saved.
                HashMap hashMap = (HashMap) (history.get(i));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", hashMap.get("title"));
                jsonObject.put("time", hashMap.get("time"));
                jsonArray.put(jsonObject);
            }
            JSONObject his = new JSONObject();
            his.put("history", jsonArray);
            SharedPreferences.Editor accountSp = context.getSharedPreferences(
                    PREFERENCE_KEY, MODE_PRIVATE).edit();

            accountSp.putString("history", his.toString());
            // commit writes synchronously, unlike the apply used by the account methods, so the
            // new history is on disk when this returns.
            accountSp.commit();
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the list written by saveSearchHistory in stored order, oldest first. No stored
     * history gives an empty list; a parse error, or an entry lacking "title" or "time", stops the
     * loop and returns the entries read so far.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ArrayList getSearchHistory(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY,
                MODE_PRIVATE);
        String jsonString = pref.getString("history", null);
        ArrayList list = new ArrayList<Map>();

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jobject = new JSONObject(jsonString);
                JSONArray jsonArray = jobject.getJSONArray("history");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map map = new HashMap<String, String>();
                    map.put("title", jsonObject.getString("title"));
                    map.put("time", jsonObject.getString("time"));
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }



    /**
     * Removes only the history key, and commit blocks until the removal is written.
     */
    public static void clearSearchHistory(Context context) {
        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();
        accountSp.remove("history");
        accountSp.commit();
    }

    /**
     * 首次启动
     */
    public static Boolean isFirstLaunch(Context context, String key) {

        // An unset flag reads as false, so this returns true until saveLaunchState has been called
        // with the same key; each key is a separate flag.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);

        Boolean hasLaunched = pref.getBoolean(key, false);
        return !hasLaunched;
    }

    /**
     * 保存启动状态
     */
    public static void saveLaunchState(Context context, String key) {
        // Sets the flag isFirstLaunch tests; commit makes it durable before this returns.
        SharedPreferences.Editor accountSp = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE).edit();
        accountSp.putBoolean(key, true);
        accountSp.commit();
    }

    /**
     * Posts "PreloadFilter" with no parameters. Only a success CODE with a DATA object changes
     * state: DATA goes to UserInfo, its "src" to this class's preferences and its "version" to
     * SPTools. A missing CODE reads as 0; request failures and malformed JSON leave everything
     * unchanged.
     */
    public static void preload(final Context context) {

        HttpClient.getInstance(context).requestAsyn("PreloadFilter", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {

                if (TextUtils.isEmpty(result)) return;

                JSONObject json;

                try {
                    json = new JSONObject(result);
                    int code = json.optInt("CODE", 0);
                    if (code == ResponseCodeUtils.CODE_SUCCESS) {

                        JSONObject dataJson = json.optJSONObject("DATA");

                        if (dataJson == null) return;

                        UserInfo.instance().setPreload(dataJson);
                        savePreloadInfo(context, "src", dataJson.optString("src"));
                        String version = dataJson.optString("version");
                        SPTools.putString("version", version);
                        // Only equality with the installed versionName is tested: server "2.1"
                        // against installed "2.0" sets true, and so does "1.9"; an empty or
                        // missing version sets false.
                        SPTools.putBoolean("needUpDate", !TextUtils.isEmpty(version) && !version.equals(packageCode(context)));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * Posts "RenewLogin". A success CODE hands DATA to UserInfo; any other CODE clears the saved
     * account, so the next getUserAccount returns null. A failed request, or JSON without "CODE"
     * (or without "DATA" on success), makes getInt or getJSONObject throw into the empty catch,
     * and nothing changes.
     */
    public static void autoLoginAction(final Context context) {

        HttpClient.getInstance(context).requestAsyn("RenewLogin", HttpClient.TYPE_POST_JOSN, null, new HttpClient.ReqCallBack() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("CODE");
                    if (code == ResponseCodeUtils.CODE_SUCCESS) {
                        JSONObject dataJson = jsonObject.getJSONObject("DATA");
                        UserInfo.instance().setInfo(dataJson);
                    } else {
                        MallUtil.clearUserAccount(context);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * Always two decimals, using DecimalFormat's default HALF_EVEN rounding and the default
     * locale's symbols: 5 gives "5.00", 3.14159 gives "3.14", and some locales print a comma
     * separator.
     */
    public static String doubleToString(double a) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(a);
    }

    public static boolean isNumeric(String str) {
        // The * quantifier accepts the empty string, so "" is true, while "-1", "1.5" and " 1" are
        // false; null input throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    //特殊字符限制
    public static boolean checkAccountMark(String content) {


        // At least one character is required, and only ASCII letters, digits and CJK ideographs
        // U+4E00 to U+9FA5 pass: "ab12" is true, "ab_12", "a b" and "" are false.
        String regEx="^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        Pattern pattern= Pattern.compile(regEx);
        Matcher matcher=pattern.matcher(content);

        if(matcher.matches()){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Takes a server string such as "/Date(1500000000000+0800)/", extracts the epoch milliseconds
     * with formatNetTime and formats them in the device's default time zone, ignoring the offset
     * in the string. Empty or undelimited input gives "", but non-numeric text between the
     * delimiters makes Long.valueOf throw.
     */
    public static String timeDate(String timeStamp, boolean includeTime) {

        if (TextUtils.isEmpty(timeStamp))
            return "";

        String s = formatNetTime(timeStamp);

        if (TextUtils.isEmpty(s)) return "";

        String f = includeTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";

        SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
        long date = Long.valueOf(s);
        s = sdf.format(new Date(date));

        return s;
    }

    public static String timeDateWithFormat(String timeStamp, String format) {

        if (TextUtils.isEmpty(timeStamp))
            return "";

        String s = formatNetTime(timeStamp);

        if (TextUtils.isEmpty(s)) return "";

        // Same path as timeDate but with a caller-given pattern; a null or empty format falls back
        // to the date-only pattern.
        if (TextUtils.isEmpty(format)) format = "yyyy-MM-dd";


        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        long date = Long.valueOf(s);
        s = sdf.format(new Date(date));

        return s;
    }

    public static String formatNetTime(String netTimeString) {

        if (TextUtils.isEmpty(netTimeString))
            return "";

        int start = netTimeString.indexOf("(");

        if (start == -1)
            return "";

        // "-" is searched before "+", so when both follow "(" the "-" position is used even if the
        // "+" comes first.
        int end = netTimeString.indexOf("-", start + 1);

        if (end == -1)
            end = netTimeString.indexOf("+", start + 1);

        if (end == -1)
            end = netTimeString.indexOf(")", start + 1);

        if (end == -1)
            return "";

        // Returns the text after the first "(" up to the offset sign ("-" or "+") or, without an
        // offset, up to ")". For example "/Date(1500000000000-0800)/" gives "1500000000000". Empty
        // input, or input without "(" or an ending "-", "+" or ")", gives "".
        return netTimeString.substring(start + 1, end);
    }


    /**
     * Milliseconds from now until the epoch-millisecond value in str, never negative: a value 5000
     * ms ahead gives about 5000, any past value gives 0. Null or non-numeric str throws.
     */
    public static long intervalBeginNow(String str) {

        long t1 = Long.valueOf(str);
        Date d1 = new Date(t1);
        Date d2 = new Date(System.currentTimeMillis());
        long diff = d1.getTime() - d2.getTime();

        if (diff <= 0)
            diff = 0;

        return diff;
    }

    /**
     * Dropping the last three digits of the current millisecond time equals dividing it by 1000,
     * giving whole seconds: 1500000000123 becomes 1500000000.
     */
    public static int getCurrentInterval() {
        Date now = new Date();
        long date = now.getTime();

        String nowString = String.valueOf(date);

        int offset = nowString.length() > 3 ? Integer.parseInt(nowString
                .substring(0, nowString.length() - 3)) : 0;

        return offset;
    }

    /**
     * The three screen methods each query the default display's metrics afresh on every call;
     * density is the dp-to-px factor, so 2.0 means 1 dp is 2 px.
     */
    public static float screenDensity(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.density;
    }

    public static int screenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only (MEDIA_MOUNTED_READ_ONLY) or removed
     * gives false.
     */
    public static boolean hasSdCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the label, a space and the integer versionCode, such as "App 12". A label not given
     * as a resource has labelRes 0, getString throws and null is returned. Both name methods are
     * static synchronized, so they share the class lock.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes) + " "
                    + packageInfo.versionCode;
        } catch (Exception e) {
            return null;
        }

    }

    public static synchronized String getSimpleAppName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;

            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns versionName, the string preload compares with the server's version; "1.0" is kept
     * only when the package lookup throws.
     */
    public static String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String code = "1.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Only builds a path named by the current millisecond time, such as "1500000000000.jpg";
     * nothing is created on disk. External storage is used when it is mounted, the same test
     * hasSdCard makes, else the app cache directory.
     */
    public static File createFile(Context context) {
        // 1 保存到sdcard，2 保存到/data/data/packagename/cache目录

        File file = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + String.valueOf(new Date().getTime()) + ".jpg");

        } else {
            file = new File(context.getCacheDir(), String
                    .valueOf(new Date().getTime()) + ".jpg");
        }

        return file;
    }

    /**
     * Decodes the URL, then appends "?imageView2/1/w/{width}/h/{height}": "a%20b.jpg" with 200 and
     * 100 becomes "a b.jpg?imageView2/1/w/200/h/100". URLDecoder also turns "+" into a space. Null
     * or empty input gives "".
     */
    public static String qnUrl(String url, int width, int height) {

        if (TextUtils.isEmpty(url)) return "";

        String decodeUrl;

        try {
            // If decoding is unsupported or the URL holds a malformed escape, the raw URL is used
            // as is.
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            decodeUrl = url;
        }


        String q = "?imageView2/1/w/" + width + "/h/" + height;
        decodeUrl = decodeUrl + q;
        return decodeUrl;
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, int pxValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole value: 301
        // px at density 2.0 is 150.5, plus 0.5 is 151.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, int pxValue) {
        // scaledDensity includes the user's font-size setting, so this differs from px2dip
        // whenever text scaling is not 1.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }


    /**
     * 根据手机的分辨率从dp的单位 转成为 px（像素）
     */
    public static int dp2px(Context context, float dpValue) {
        // 10 dp at density 2.75 is 27.5, plus 0.5 is 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same formula as px2dip, but it takes a float.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Every "?" in the search_hold string is replaced by the SKU quantity from UserInfo, or by 500
     * when that quantity is zero or negative.
     */
    public static String getSearchHold(Context context) {

        String hold = context.getResources().getString(R.string.search_hold);
        int total = UserInfo.instance().getSkuQty();

        String c = String.valueOf(total <= 0 ? 500 : total);
        hold = hold.replace("?", c);

        return hold;
    }

    /**
     * COMMISSION_RATE is a percentage held as a string in the distribution rule map: price 200
     * with "15" gives 30. A missing or empty rate gives 0, and a non-numeric one makes parseDouble
     * throw.
     */
    public static double calcEarnPrice(double price) {
        double p = 0;

        Map rules = UserInfo.instance().getDistributionRule();
        String commission = (String) rules.get("COMMISSION_RATE");

        if (!TextUtils.isEmpty(commission)) {
            p = price * Double.parseDouble(commission) / 100;
        }
        return p;

    }

    /**
     * Uses the product's own rebate percentage rather than the global commission: price 80 with
     * rate 5 gives 4.0, and no gift rule gives 0.
     */
    public static double calcEarnPrice(TFStoreProduct product, double price) {
        double x = 0;
        if (product.getGIFT_RULE() != null) {
            double ratio = product.getGIFT_RULE().getDISTRIBUTION_REBATE_RATE();
            x = price * ratio / 100;
            return x;
        } else {
            return x;
        }
    }

    /**
     * The clip is set with a null label, and the confirmation toast appears only when the
     * clipboard then reports a primary clip.
     */
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        if (cmb.hasPrimaryClip()) {
            cmb.getPrimaryClip().getItemAt(0).getText();
            ToastUtils.showToast(context, "复制成功");

        }
    }

    /**
     * True when the epoch-millisecond value is at or before the current time, false when it is
     * later or empty: one second ago gives true, one minute ahead false. Non-numeric input throws.
     */
    public static boolean laterThanNow(String date) {

        if (TextUtils.isEmpty(date))
            return false;

        long t1 = Long.valueOf(date);
        Date d1 = new Date(t1);
        Date d2 = new Date(System.currentTimeMillis());

        return !(d1.getTime() > d2.getTime());

    }


    // 获取当前时间
    public static String getCurrentTime() {
        // Uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        return str;
    }

    /**
     * Shows a QR code of "order:" plus the order number in a centered dialog. On a 1080 px wide
     * screen at density 3, the image view is 1080 - 240 = 840 px wide, while the QR bitmap and
     * close button are 1080 - 360 = 720 px wide, the button 120 px high.
     */
    public static void showOrderCodeDialog(final Context context, final String orderNo) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
        TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
        TextView tvClose = (TextView) view.findViewById(R.id.tv_close);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);

        int ivWidth = ScreenUtils.getWidth(context) - dp2px(context, 80);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ivWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(imageParams);

        int codeSize = ScreenUtils.getWidth(context) - dp2px(context, 120);

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(codeSize, dp2px(context, 40));
        tvClose.setLayoutParams(closeParams);

        String contentStr = "order:" + orderNo;

        Bitmap qrCode = EncodingHandler.createQRCode(contentStr, codeSize, codeSize, null);
        // override asks Glide to load the bitmap at codeSize by codeSize, the size it was encoded
        // at.
        GlideApp.with(context).load(qrCode).override(codeSize, codeSize).into(iv);

        final Dialog dialog = new Dialog(context);
        // Replaces the dialog window's default background with transparent so only the inflated
        // layout shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // Width and height wrap the content and gravity centers the window on screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.show();

        tvCode.setText("单号: " + orderNo);

        // A long press copies the bare order number, without the "order:" prefix that the QR code
        // holds.
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MallUtil.copyToClipboard(context, orderNo);
                return true;
            }
        });

        tvClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same layout, sizes and listeners as showOrderCodeDialog, with the number read from info; the
     * long-press handler calls info.getOrderNo() again at the moment of the press.
     */
    public static void showCodeDialog(final Context context, final OrderInfo info) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
        TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
        TextView tvClose = (TextView) view.findViewById(R.id.tv_close);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);

        int ivWidth = ScreenUtils.getWidth(context) - dp2px(context, 80);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ivWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(imageParams);

        int codeSize = ScreenUtils.getWidth(context) - dp2px(context, 120);

        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(codeSize, dp2px(context, 40));
        tvClose.setLayoutParams(closeParams);

        String contentStr = "order:" + info.getOrderNo();

        Bitmap qrCode = EncodingHandler.createQRCode(contentStr, codeSize, codeSize, null);
        GlideApp.with(context).load(qrCode).override(codeSize, codeSize).into(iv);

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.show();

        tvCode.setText("单号: " + info.getOrderNo());

        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MallUtil.copyToClipboard(context, info.getOrderNo());
                return true;
            }
        });

        tvClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Margins are in pixels and are applied only when the view's layout params support margins,
     * otherwise nothing happens; requestLayout makes the new margins take effect.
     */
    public static void setViewMargin(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
