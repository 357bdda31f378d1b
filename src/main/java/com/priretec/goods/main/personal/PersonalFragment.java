/*
 * Builds the personal tab as one scrolling column. From top to bottom it holds a header with the
 * earnings panel inside it, an order row, an invite panel, a two-entry panel and four tool rows.
 * Each child reports int codes through a listener, and this class maps each code to an activity
 * launch, a toast or a chat start. The title bar fades in as the page scrolls. The header and
 * order views refresh on every resume and whenever the fragment is shown again. The header,
 * earnings and order routes send logged-out users to login first, while some tool entries and the
 * invite routes skip that check.
 */
package com.priretec.goods.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.goods.AppUrl;
import com.priretec.goods.R;
import com.priretec.goods.Utils.GMallScroll;
import com.priretec.goods.Utils.MallUtil;
import com.priretec.goods.Utils.UserInfo;
import com.priretec.goods.extra.QRCodeActivity;
import com.priretec.goods.funding.MineFundingActivity;
import com.priretec.goods.groupbuy.GroupBuyActivity;
import com.priretec.goods.income.FetchIncomeActivity;
import com.priretec.goods.income.HistoryReportActivity;
import com.priretec.goods.income.IncomeRecordActivity;
import com.priretec.goods.invite.InviteMemberActivity;
import com.priretec.goods.invite.InviteProgressActivity;
import com.priretec.goods.invite.InviteShareActivity;
import com.priretec.goods.kefu.KeFuHelper;
import com.priretec.goods.login.TFLoginActivity;
import com.priretec.goods.main.tf.TemplateActivity;
import com.priretec.goods.note.mineNote.MineNoteActivity;
import com.priretec.goods.order.MyOrderActivity;
import com.priretec.goods.order.OrderRefundActivity;
import com.priretec.goods.setting.SettingActivity;
import com.priretec.goods.store.TFStoreActivity;
import com.priretec.goods.user.AddressActivity;
import com.priretec.goods.user.FavoriteActivity;
import com.priretec.goods.webview.CouponWebActivity;
import com.priretec.goods.webview.NormalWebActivity;

public class PersonalFragment extends Fragment {

    private TextView topView;
    private LinearLayout wrapView;
    private PersonalHeader headerView;
    private PersonalOrderView orderView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);

        GMallScroll gMallScroll = view.findViewById(R.id.personal_scroll_view);
        gMallScroll.setOnScrollChangeListener(new GMallScroll.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollY, int oldScrollY) {
                // Below 10px of scroll the bar is fully transparent. From there its alpha is the
                // scroll offset divided by the bar's height, capped at 1; for example, scrollY 60
                // with a 120px bar gives 0.5. A bar height of 0 gives infinity in double division,
                // which the cap turns into 1.
                if (scrollY < 10) {
                    topView.setAlpha(0f);
                } else {
                    double alpha = scrollY * 1.0 / topView.getHeight();
                    if (alpha > 1.0f) {
                        topView.setAlpha(1.0f);
                    } else {
                        topView.setAlpha((float) alpha);
                    }
                }
            }

            @Override
            public void didScrollHandler(boolean isBottom) {

            }
        });

        wrapView = view.findViewById(R.id.personal_scroll_wrap);

        topView = view.findViewById(R.id.personal_bar);
        topView.setClickable(true);
        topView.setText(MallUtil.getSimpleAppName(getContext()));

        // This is kept as a field because refreshMineView updates it later.
        headerView = new PersonalHeader(getContext());
        headerView.setOnPersonalHeaderListener(new PersonalHeader.OnPersonalHeaderListener() {
            @Override
            public void personalHeaderClick(int type) {
                headerClick(type);
            }
        });
        wrapView.addView(headerView);

        //添加领取收益布局
        int dp10 = MallUtil.dp2px(getContext(), 10);
        int deviceWidth = MallUtil.screenWidth(getContext());
        // The earnings panel sits inside the header's layout. Its parent must be a FrameLayout for
        // this cast to succeed.
        PersonalCashView cashView = headerView.findViewById(R.id.personal_cash_view);
        FrameLayout.LayoutParams cash_params = (FrameLayout.LayoutParams) cashView.getLayoutParams();
        // The height scales with the usable width, the screen minus 10dp on each side, by 144/966.
        // For example, a 1080px screen at density 3 gives (1080-60)/966*144 ≈ 152px. The same
        // value becomes the panel's bottom margin and the invite wrap's height.
        int offsetHeight = (int) ((deviceWidth - dp10 * 2) / 966.0 * 144);
        cash_params.setMargins(0, 0, 0, offsetHeight);
        cashView.setLayoutParams(cash_params);
        cashView.setOnCashListener(new PersonalCashView.OnCashListener() {
            @Override
            public void personalCash(int type) {
                personalCashClick(type);
            }
        });

        //设置顶部布局高度
        int headerHeight = (int) (deviceWidth / 1080.0 * 554);

        //设置邀请布局高度
        FrameLayout inviteWrapView = headerView.findViewById(R.id.personal_invite_wrap_view);
        FrameLayout.LayoutParams inviteParams = (FrameLayout.LayoutParams) inviteWrapView.getLayoutParams();
        inviteParams.height = offsetHeight;
        inviteWrapView.setLayoutParams(inviteParams);

        // The header was added to wrapView without params, so it holds the LinearLayout params
        // that parent generated. The total height is the background height plus offsetHeight plus
        // 180dp; for example, 554 + 152 + 540 = 1246px on a 1080px screen at density 3.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = headerHeight + offsetHeight + dp10 * 18;

        headerView.setLayoutParams(lp);
        ImageView headerIV = headerView.findViewById(R.id.personal_header_bg);
        FrameLayout.LayoutParams lp_header = (FrameLayout.LayoutParams) headerIV.getLayoutParams();
        // The background image gets only the width-scaled part, 554/1080 of the screen width.
        lp_header.height = headerHeight;
        headerIV.setLayoutParams(lp_header);

        headerView.updateHeader();

        orderView = new PersonalOrderView(getContext());
        wrapView.addView(orderView);
        orderView.setOnOrderItemListener(new PersonalOrderView.OnOrderItemListener() {
            @Override
            public void clickOrderItem(int type) {
                jumpOrderActivity(type);
            }
        });

        PersonalInviteView inviteView = new PersonalInviteView(getContext());
        wrapView.addView(inviteView);
        inviteView.setOnInviteVipListener(new PersonalInviteView.OnInviteVipListener() {
            @Override
            public void inviteVip(int level) {
                inviteOperate(level);
            }
        });

        // This panel's codes 3 and 4 are passed to inviteOperate as grade levels.
        PersonalCobberView cobberView = new PersonalCobberView(getContext());
        wrapView.addView(cobberView);
        cobberView.setOnPersonalCobberListener(new PersonalCobberView.OnPersonalCobberListener() {
            @Override
            public void personalCobber(int type) {
                inviteOperate(type);
            }
        });

        // Each tool row is appended to wrapView in call order and configured by its index. All
        // four send their item tags to tapToolItemView.
        addToolView(1);
        addToolView(2);
        addToolView(3);
        addToolView(4);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment again through hide and show does not call onResume, so the refresh is
        // repeated here when it becomes visible.
        if (!hidden) {
            refreshMineView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so headerView and orderView are already set.
        refreshMineView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void addToolView(int index) {
        PersonalToolView toolView = new PersonalToolView(getContext());
        wrapView.addView(toolView);
        toolView.showToolView(index);
        toolView.setOnPersonalToolListener(new PersonalToolView.OnPersonalToolListener() {
            @Override
            public void tapItemView(int tag) {
                tapToolItemView(tag);
            }
        });
    }

    /**
     * Codes 0, 1 and 2 open the income record screen, and 3 opens the history report. Anything
     * else, such as 10 from the fetch button, opens the fetch screen.
     */
    private void personalCashClick(int type) {
        if (!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        if (type == 0) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (type == 1) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (type == 2) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (type == 3) {
            Intent intent = new Intent(getContext(), HistoryReportActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else {
            Intent intent = new Intent(getContext(), FetchIncomeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * A logged-out user goes straight to login, without the slide animation. Types 0 to 4 each
     * open one screen, and any other type does nothing.
     */
    private void headerClick(int type) {
        if (!UserInfo.instance().isLogin()) {
            Intent intent = new Intent(getContext(), TFLoginActivity.class);
            startActivity(intent);
            return;
        }
        if (type == 0) {
            Intent myNoteIntent = new Intent(getContext(), MineNoteActivity.class);
            startActivity(myNoteIntent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (type == 1) {
            Intent intent = new Intent(getContext(), QRCodeActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (type == 2) {
            // From grade 4 up, the share screen opens with the grade level. Below that, the member
            // screen opens with the next grade's code; for example, grade 2 gets
            // UPGRADE_EQUITY_MEMBER_LV3.
            int level = UserInfo.instance().getGradeLevel();
            if (level >= 4) {
                Intent intent = new Intent(getContext(), InviteShareActivity.class);
                intent.putExtra("level", level);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                Intent intent = new Intent(getContext(), InviteMemberActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("code", "UPGRADE_EQUITY_MEMBER_LV" + (UserInfo.instance().getGradeLevel() + 1));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else if (type == 3) {
            Intent intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.IncomeUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "收益");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else if (type == 4) {
            Intent intent = new Intent(getContext(), InviteProgressActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * This needs onCreateView to have run, since both views are created there.
     */
    private void refreshMineView() {
        headerView.updateHeader();
        orderView.updateOrderCount();
    }

    private void jumpLogin() {
        Intent intent = new Intent(getContext(), TFLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Type 5 opens the refund screen. Every other type is forwarded to the order list as its type
     * extra.
     */
    private void jumpOrderActivity(int type) {
        if (!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        if (type == 5) {
            Intent intent = new Intent(getContext(), OrderRefundActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            return;
        }

        Intent intent = new Intent(getContext(), MyOrderActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * The code is compared with the user's grade. At grade 3, code 4 shows a toast and opens
     * nothing; at grade 4 or higher the share screen opens with the code as its level. Login is
     * not checked here.
     */
    private void inviteOperate(int level) {
        if (UserInfo.instance().getGradeLevel() < level) {
            Toast.makeText(getContext(), "您暂时不能邀请该级别会员，快去升级会员权限吧~", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent inviteIntent = new Intent(getContext(), InviteShareActivity.class);
        inviteIntent.putExtra("level", level);
        startActivity(inviteIntent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void tapToolItemView(int tag) {
        //收益记录、设置及文章列表不需要登录
        if (tag == 10) {
            Intent intent = new Intent(getContext(), IncomeRecordActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (tag == 43) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (tag == 20) {
            Intent intent = new Intent(getContext(), TemplateActivity.class);
            intent.putExtra("code", "BUSINNESS_ARTICLE_LIST");
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else if (tag == 22) {
            Intent intent = new Intent(getContext(), TemplateActivity.class);
            intent.putExtra("code", "ROOKIE_ARTICLE_LIST");
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        } else {
            tapToolItemNeedLogin(tag);
        }
    }

    /**
     * Each branch only builds an intent, and the block at the end launches it. Index 23 starts a
     * chat directly and leaves intent null, as does any unlisted index, so no screen opens for
     * them.
     */
    private void tapToolItemNeedLogin(int index) {
        if (!UserInfo.instance().isLogin()) {
            jumpLogin();
            return;
        }
        Intent intent = null;
        if (index == 10) {
            intent = new Intent(getContext(), IncomeRecordActivity.class);

        } else if (index == 11) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.UserTeam() + UserInfo.instance().getUserId());
            intent.putExtra("title", "我的团队");

        } else if (index == 12) {
            // A shop id of 0 or below shows a toast and returns before any intent is built.
            if (UserInfo.instance().getShopId() <= 0) {
                Toast.makeText(getContext(), "您还没有店铺权限~~", Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent(getContext(), TFStoreActivity.class);

        } else if (index == 13) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.historyUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "推荐商品");

        } else if (index == 21) {
            intent = new Intent(getContext(), InviteMemberActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("code", "UPGRADE_EQUITY_MEMBER_LV" + (UserInfo.instance().getGradeLevel() + 1));

        } else if (index == 23) {
            KeFuHelper.getInstance().startChat();

        } else if (index == 30) {
            intent = new Intent(getContext(), InviteProgressActivity.class);

        } else if (index == 31) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.PersonalOwn() + UserInfo.instance().getUserId());
            intent.putExtra("title", "专享商品");

        } else if (index == 32) {
            intent = new Intent(getContext(), TemplateActivity.class);
            // This uses the current grade, so grade 2 gives EQUITY_MEMBER_LV2, whereas index 21
            // uses the next grade.
            intent.putExtra("code", "EQUITY_MEMBER_LV" + UserInfo.instance().getGradeLevel());
            intent.putExtra("title", "");
            intent.putExtra("type", 1);

        } else if (index == 33) {
            intent = new Intent(getContext(), CouponWebActivity.class);

        } else if (index == 40) {
            intent = new Intent(getContext(), FavoriteActivity.class);

        } else if (index == 41) {
            intent = new Intent(getContext(), NormalWebActivity.class);
            intent.putExtra("url", AppUrl.scoreUrl() + UserInfo.instance().getUserId());
            intent.putExtra("title", "我的积分");

        } else if (index == 42) {
            intent = new Intent(getContext(), AddressActivity.class);

        } else if (index == 44) {
            intent = new Intent(getContext(), GroupBuyActivity.class);
        } else if (index == 45) {
            intent = new Intent(getContext(), MineFundingActivity.class);
        }
        // The null check skips the launch for the chat entry and for unlisted indexes.
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
