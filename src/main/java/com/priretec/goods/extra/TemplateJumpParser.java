/*
 * Routes navigation requests to app screens: parse takes a page-type number plus a JSON entry, and
 * parseFromUM takes a push-message bean, each choosing an Activity, a tab switch or a chat
 * session. Page types that need no target record are handled first, and the rest need a positive
 * ID. For products, parse goes through jumpDetialsAuth, which asks the server whether the product
 * has assemble info and then lets jumpToProduct pick the screen. The UserInfo singleton supplies
 * login state and the root-category flag to both dispatchers. startActivityWithAppIsRuning uses
 * isAppAlive's running-task check to choose between starting a given class and relaunching a fixed
 * package.
 */
package com.priretec.goods.extra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priretec.goods.HomeEvent;
import com.priretec.goods.MainActivity;
import com.priretec.goods.R;
import com.priretec.goods.Utils.HttpClient;
import com.priretec.goods.Utils.ResponseCodeUtils;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.attach.SeckillActivity;
import com.priretec.goods.funding.FundingActivity;
import com.priretec.goods.groupbuy.GroupBuyActivity;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.tf.TemplateActivity;
import com.priretec.goods.model.UMCustomBean;
import com.priretec.goods.note.activity.NoteTvListActivity;
import com.priretec.goods.note.activity.detail.NoteTVDetailActivity;
import com.priretec.goods.product.ClassifyListActivity;
import com.priretec.goods.product.NewShopActivity;
import com.priretec.goods.product.ShopActivity;
import com.priretec.goods.product.TFProductActivity;
import com.priretec.goods.product.tf.AssembleProductActivity;
import com.priretec.goods.product.tf.TFProductInfo;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.webview.NormalWebActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class TemplateJumpParser {

    /**
     * A zero or negative id returns silently; the id travels as a String extra under "id".
     */
    public static void jumpDetail(Activity context, int id) {
        if (id <= 0) {
            return;
        }
        Intent intent = new Intent(context, TFProductActivity.class);
        intent.putExtra("id", String.valueOf(id));
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public static void jumpNoteTVList(Activity context, String code) {
        Intent intent = new Intent(context, NoteTvListActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    /**
     * The id is put as an int extra, whereas jumpDetail puts its id as a String, so the receiving
     * screen must read the matching extra type.
     */
    public static void jumpNoteTVDetail(Activity context, int id) {
        Intent intent = new Intent(context, NoteTVDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Dispatch order matters: a "pageUrl" key in value wins over the numeric type, then id-free
     * types return early, then a positive ID is required. Example: pageUrl 3, value
     * {"ID":5,"NAME":"Bags","CODE":"bag","PARENT_ID":"#"} with the root-category flag at 1 opens
     * TemplateActivity with code "top_category_bag".
     */
    public static void parse(Activity context, int pageUrl, JSONObject value) {
        // The key is checked before pageUrl, so any page type becomes a web page when the entry
        // carries a pageUrl.
        if (value != null && value.has("pageUrl")) {
            Intent intent = new Intent(context, NormalWebActivity.class);
            intent.putExtra("url", value.optString("pageUrl"));
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        if (pageUrl == 2) {// 首页
            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity and finishes activities above it in
            // the task; no slide transition is applied here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return;
        }
        // Types 6 and 18 only switch MainActivity tabs 1 and 4; called from any other Activity
        // they do nothing.
        if (pageUrl == 6) {
            if (context instanceof MainActivity) {
                ((MainActivity) context).changeTabItem(1);
            }
            return;
        }
        if (pageUrl == 8) {
            Intent intent = new Intent(context, SeckillActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        if (pageUrl == 10) {
            Intent intent = new Intent(context, CouponWebActivity.class);
            intent.putExtra("center", "center");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        if (pageUrl == 11) {
            Intent intent;
            // Logged-out users get the login screen instead of group buy, with the same transition
            // either way.
            if (!UserInfo.instance().isLogin()) {
                intent = new Intent(context, TFLoginActivity.class);
                context.startActivity(intent);
            } else {
                intent = new Intent(context, GroupBuyActivity.class);
                context.startActivity(intent);
            }
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        if (pageUrl == 14) {
            // Type 14 opens customer chat through the helper, so no Intent or transition is
            // involved.
            KeFuHelper.getInstance().startChat();
            return;
        }
        if (pageUrl == 15) {
            Intent intent = new Intent(context, FundingActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }
        if (pageUrl == 18) {
            if (context instanceof MainActivity) {
                ((MainActivity) context).changeTabItem(4);
            }
            return;
        }

        // A missing ID yields 0, so the entry is ignored.
        int id = value.optInt("ID", 0);

        if (id <= 0) return;

        Intent intent = null;
        // NAME falls back to "" and is used as the screen title.
        String name = value.optString("NAME", "");
        if (pageUrl == 1) {
            intent = new Intent(context, TemplateActivity.class);
            intent.putExtra("code", value.optString("CODE"));
            intent.putExtra("title", name);

        } else if (pageUrl == 3) {
            // The root-category template is used only when the user flag equals 1 and PARENT_ID is
            // "#"; this branch starts its own Activity and returns, while the other falls through
            // to the shared launch below.
            if (UserInfo.instance().getHAS_ROOT_CATEGORY_PAGE() == 1 && value.optString("PARENT_ID", "").equals("#")) {
                intent = new Intent(context, TemplateActivity.class);
                intent.putExtra("code", "top_category_" + value.optString("CODE"));
                intent.putExtra("title", name);
                intent.putExtra("type", 3);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return;
            } else {
                intent = new Intent(context, ClassifyListActivity.class);
                intent.putExtra("classifyId", String.valueOf(id));
                intent.putExtra("title", name);
            }
        } else if (pageUrl == 4) {
            // Type 4 leaves intent null because navigation happens later in the network callback,
            // so the shared launch below is skipped.
            jumpDetialsAuth(context, id);

        } else if (pageUrl == 12) {
            intent = new Intent(context, PromotionActivity.class);
            intent.putExtra("id", String.valueOf(id));
            intent.putExtra("title", name);

        } else if (pageUrl == 13) {
            intent = new Intent(context, NewShopActivity.class);
            // The shop is identified by SELLER_USER_ID, yet ID must still be positive for this
            // branch to be reached.
            intent.putExtra("id", value.optString("SELLER_USER_ID"));

        }

        // Unhandled page types, for example 5, leave intent null and nothing opens.
        if (intent != null) {
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);


        }
    }

    /**
     * Every callback path ends in jumpToProduct, which falls back to the single-purchase page when
     * the reply is bad or the request fails, so cxt must be an Activity for that final cast.
     */
    public static void jumpDetialsAuth(Context cxt, int id) {
        try {
            final Context context = cxt;
            final int productId = id;
            JSONObject content = new JSONObject();
            content.put("PROD_CLS_ID", productId);

            // The request is asynchronous, so this method returns before any screen opens; errors
            // while building the request are only printed.
            HttpClient.getInstance(context).requestAsynPost("ProductDetailFilter", content, new HttpClient.ReqCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    boolean ok;
                    try {
                        com.alibaba.fastjson.JSONObject reply = JSON.parseObject(result);
                        // The fastjson pass requires CODE to equal the success code as a string
                        // and DATA to be present; any RuntimeException from parsing counts as
                        // failure instead of propagating.
                        ok = reply != null && String.valueOf(ResponseCodeUtils.CODE_SUCCESS).equals(reply.getString("CODE")) && reply.get("DATA") != null;
                    } catch (RuntimeException e) {
                        ok = false;
                    }
                    if(ok){
                        JSONObject json = null;
                        try {
                            // The reply is parsed again with org.json because TFProductInfo is
                            // built from an org.json object.
                            json = new JSONObject(result).optJSONObject("DATA");
                            Log.e("tfProductInfo==",json.toString());

                            TFProductInfo productInfo = new TFProductInfo(json);
                            // No assemble info means the normal product page; any assemble info
                            // selects AssembleProductActivity.
                            boolean isSinglePurchase = productInfo.getAssembleInfo()==null;

                            jumpToProduct(context, productId, isSinglePurchase);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed DATA object still navigates, using the normal product
                            // page.
                            jumpToProduct(context, productId, true);
                        }


                    }else {
                        jumpToProduct(context, productId, true);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Network failure still opens the product, as a single purchase.
                    jumpToProduct(context, productId, true);
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The cast requires context to be an Activity; any other Context throws ClassCastException.
     */
    public static void jumpToProduct(Context context, int productid, boolean isSinglePurchase) {
        Intent intent = new Intent(context, isSinglePurchase? TFProductActivity.class : AssembleProductActivity.class);
        intent.putExtra("id", String.valueOf(productid));

        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Push-message counterpart of parse: PAGE_URL_TYPE 1 selects an in-app page by
     * SUB_PAGE_URL_TYPE, and any other value opens PAGE_URL in the web view. Because context need
     * not be an Activity, intents add NEW_TASK and no transitions are applied.
     */
    public static void parseFromUM(Context context, UMCustomBean customBean) {
        int pageUrl = customBean.getPAGE_URL_TYPE();
        String url = customBean.getPAGE_URL();
        Intent intent;


        if (pageUrl == 1) {
            int subPageType = customBean.getSUB_PAGE_URL_TYPE();

            if (subPageType == 2) {
                intent = new Intent(context, MainActivity.class);
                // NEW_TASK is needed to start from a non-Activity context, and CLEAR_TOP reuses an
                // existing MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
            } else if (subPageType == 6) {
                // Tab switches are posted as HomeEvent on the default EventBus rather than calling
                // MainActivity, since no Activity is at hand; 1 and 4 match the tabs used by
                // parse.
                EventBus.getDefault().post(new HomeEvent(1));
                return;
            } else if (subPageType == 8) {
                intent = new Intent(context, SeckillActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } else if (subPageType == 10) {
                intent = new Intent(context, CouponWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("center", "center");
                context.startActivity(intent);
                return;
            } else if (subPageType == 11) {
                if (!UserInfo.instance().isLogin()) {
                    intent = new Intent(context, TFLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, GroupBuyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return;
            } else if (subPageType == 14) {
                KeFuHelper.getInstance().startChat();
                return;
            } else if (subPageType == 15) {
                intent = new Intent(context, FundingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } else if (subPageType == 18) {
                EventBus.getDefault().post(new HomeEvent(4));
                return;
            }

            // The ID is read as a long here, unlike the int in parse.
            long id = customBean.getID();

            if (id <= 0) return;

            intent = null;
            String name = customBean.getNAME();
            if (subPageType == 1) {
                intent = new Intent(context, TemplateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("code", customBean.getCODE());
                intent.putExtra("title", name);

            } else if (subPageType == 3) {

                // Unlike parse, type 3 never consults the root-category flag.
                intent = new Intent(context, ClassifyListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("classifyId", String.valueOf(id));
                intent.putExtra("title", name);

            } else if (subPageType == 4) {
                // Type 4 opens the normal product page directly, without the server check
                // jumpDetialsAuth performs.
                intent = new Intent(context, TFProductActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", String.valueOf(id));

            } else if (subPageType == 12) {
                intent = new Intent(context, PromotionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", String.valueOf(id));
                intent.putExtra("title", name);

            } else if (subPageType == 13) {
                // Type 13 opens ShopActivity, whereas parse uses NewShopActivity for the same
                // type.
                intent = new Intent(context, ShopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("id", customBean.getSELLER_USER_ID());

            }

            // Unmatched sub types leave intent null and open nothing.
            if (intent != null) {
                context.startActivity(intent);
            }

        } else {
            intent = new Intent(context, NormalWebActivity.class);
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);



        }

    }

    /**
     * A nonzero result from isAppAlive (foreground or background) starts clazz in a new task with
     * the extras copied from intent; a zero result replaces intent with the package's launch
     * intent.
     */
    public static void startActivityWithAppIsRuning(Context context,Intent intent, Class clazz) {

        //判断某个app是否还活着
        int type = isAppAlive(context, "com.yfzsd.cbdmall");
        if (type != 0) {
            Intent intentp = new Intent(context, clazz);
            Bundle b = intent.getExtras();
            intentp.putExtras(b);
            intentp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentp);

        } else {
            PackageManager packageManager = context.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage("com.yfzsd.cbdmall");
            // RESET_TASK_IF_NEEDED together with NEW_TASK starts the package much as the launcher
            // would.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }


    }

    /**
     * 
     * @param context 上下文
     * @param packageName 包名
     * @return  app在前台：1，app在后台：2，app不在运行：0
     */
    public static int isAppAlive(Context context, String packageName) {
        int isAlive = 0;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 20 running tasks are examined, and the first entry is taken as the foreground
        // task.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(20);
        //获取最前台的应用的包名
        if(taskInfos.get(0).topActivity.getPackageName().equals(packageName)){
            return 1;
        }
        // Entry 0 was already checked above, so a match found here means the package has a task
        // behind the foreground one.
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        // 0 is returned when no examined task has a top activity from the package.
        return isAlive;
    }


}
