/*
 * Hosts three capture and pick screens (album upload, video recording and photo taking) behind a
 * TabLayout and swaps them inside fl_content. initView reads the launch extras, builds the
 * fragment list in either the material or the normal variant and then creates the tabs, which show
 * the first fragment. doBusiness asks for storage, audio and camera permissions when any one of
 * them is missing. A PhotoChooseEvent brings the user back to the first tab.
 */
package com.priretec.goods.module.photoChoose;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.priretec.goods.R;
import com.priretec.goods.Utils.ToastUtils;
import com.priretec.goods.base.BaseActivity;
import com.priretec.goods.base.BaseFragment;
import com.priretec.goods.event.PhotoChooseEvent;
import com.priretec.goods.module.photoChoose.fragment.VideoImageUploadFragment;
import com.priretec.goods.module.photoChoose.fragment.VideoRecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class PhotoChooseActivity extends BaseActivity {
  @BindView(R.id.tabLayout)
  TabLayout tabLayout;
  @BindView(R.id.fl_content)
  FrameLayout flContent;
  /**
   * Launch intent, read once in initView for the isAdd, material and max extras.
   */
  private Intent intent;

  private static final int PERMISSION_REQUEST_CODE = 0;

  /**
   * Its index order must match the tab order in initTab: 0 is upload, 1 is record and 2 is photo.
   */
  private List<BaseFragment> mFragment;//各tab对应的fragment
  /**
   * Null until initTab shows the first fragment; switchFragment keeps it pointing at the fragment
   * now attached.
   */
  private Fragment mContent;//当前显示的fragment

  private boolean isAdd;
  private boolean isMaterial;
  /**
   * Largest selection size passed to the upload fragment; initView turns 0 into 9.
   */
  private int maxCount;

  /**
   * Adds no extras, so the activity starts with isAdd false, the normal fragments and a max of 9.
   * On M and above the clip-reveal animation grows from the given view's bounds, so the view must
   * be non-null there.
   */
  public static void start(Context context, View view) {
    Intent intent = new Intent(context, PhotoChooseActivity.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.startActivity(intent, ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    } else {
      context.startActivity(intent);
    }
  }

  public static void start(Context context, View view, boolean isAdd, int max) {
    Intent intent = new Intent(context, PhotoChooseActivity.class);
    intent.putExtra("isAdd", isAdd);
    intent.putExtra("max", max);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.startActivity(intent, ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    } else {
      context.startActivity(intent);
    }
  }

  /**
   * Same as start except that it sets the material flag, so initFragments picks the
   * materialInstance factories and passes false to the video record fragment.
   */
  public static void materialStart(Context context, View view, boolean isAdd, int max) {
    Intent intent = new Intent(context, PhotoChooseActivity.class);
    intent.putExtra("material", true);
    intent.putExtra("isAdd", isAdd);
    intent.putExtra("max", max);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      context.startActivity(intent, ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle());
    } else {
      context.startActivity(intent);
    }
  }

  @Override
  public int bindLayout() {
    return R.layout.activity_photo_choose;
  }

  @Override
  public void doBusiness(Context mContext) {
    checkPermission();
  }

  @Override
  public void initView(View view) {
    super.initView(view);
    intent = getIntent();
    isAdd = intent.getBooleanExtra("isAdd", false);
    isMaterial = intent.getBooleanExtra("material", false);
    maxCount = intent.getIntExtra("max", 0);
    // A missing extra and an explicit 0 are both replaced: start(context, view) gives 9, while
    // start(context, view, true, 3) keeps 3. Negative values are not replaced.
    if (maxCount == 0) {
      maxCount = 9;
    }
    // Must run before initTab, which looks up fragment 0 at once.
    initFragments();
    initTab();
  }

  public void initFragments() {
    mFragment = new ArrayList<>();
    if (isMaterial) {
      mFragment.add(VideoImageUploadFragment.materialInstance(isAdd, maxCount));
      // The one argument that differs between the modes for the record fragment is this flag:
      // false in material mode, true otherwise.
      mFragment.add(VideoRecordFragment.Companion.getInstance(false));
      mFragment.add(TakePhotoFragment.materialInstance(isAdd));
    } else {
      mFragment.add(VideoImageUploadFragment.newInstance(isAdd, maxCount));
      mFragment.add(VideoRecordFragment.Companion.getInstance(true));
      mFragment.add(TakePhotoFragment.getInstance(isAdd));
    }
  }

  public void initTab() {
    tabLayout.addTab(tabLayout.newTab().setText("相册"));
    tabLayout.addTab(tabLayout.newTab().setText("拍视频"));
    tabLayout.addTab(tabLayout.newTab().setText("拍照"));
    // mContent is still null here, so this only adds fragment 0, with nothing to hide or remove.
    switchFragment(mContent, getFragment(0));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // The current fragment is taken from mContent, which switchFragment updates each time, so
        // every switch removes the fragment that was on screen before.
        switchFragment(mContent, getFragment(tab.getPosition()));
        switch (tab.getPosition()) {
          case 0:
            break;
          default:
            break;
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  /**
   * List.get throws for a position outside 0 to 2.
   */
  public BaseFragment getFragment(int position) {
    BaseFragment fragment = mFragment.get(position);
    return fragment;
  }

  /**
   * 切换fragment
   */
  public void switchFragment(Fragment fragment, Fragment to) {
    // Switching to the fragment already shown does nothing. Otherwise the current fragment is
    // removed, which destroys its view, and the same instance from mFragment is added again with a
    // new view when its tab is chosen later. Because commit is chained to add, the removal takes
    // effect only together with adding a non-null fragment.
    if (fragment != to) {
      mContent = to;
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      if (fragment != null) {
        ft.hide(fragment);
        ft.remove(fragment);
      }
      if (to != null) {
        ft.add(R.id.fl_content, to).commit();
      }
    }
  }

  /**
   * 检查并且申请权限
   */
  private void checkPermission() {
    // If any one of the three permissions is missing, all three are requested together; those
    // already granted come back as granted in the result.
    int storage_permission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int audio_permission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.RECORD_AUDIO);
    int camera_permission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
    if (!(storage_permission == PackageManager.PERMISSION_GRANTED &&
            audio_permission == PackageManager.PERMISSION_GRANTED &&
            camera_permission == PackageManager.PERMISSION_GRANTED)) {
      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                      Manifest.permission.RECORD_AUDIO,
                      Manifest.permission.CAMERA
              },
              PERMISSION_REQUEST_CODE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only results for this activity's own request code are handled.
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // Every result is checked. An empty result array, as when the request is
      // interrupted, counts as denied.
      boolean denied = grantResults.length <= 0;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          denied = true;
        }
      }
      // Denial only shows a toast; the activity stays open and does not ask again.
      if (denied) {
        ToastUtils.showToast(getActivity(), "权限已拒绝");
      }
    }
  }

  /**
   * When a PhotoChooseEvent is delivered, selecting tab 0 fires onTabSelected and swaps to the
   * album fragment. If tab 0 is already selected, TabLayout calls onTabReselected instead, which
   * does nothing.
   */
  @Subscriber()
  public void onHomeEvent(PhotoChooseEvent event) {
    tabLayout.getTabAt(0).select();
  }
}
