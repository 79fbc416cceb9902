/*
 * Wraps another fragment under a top bar that has a back button and a title. onCreate reads the
 * "title" and "frame" arguments. onCreateView binds the layout, pads the body by the status bar
 * height, sets up the top bar, and then fills a one-page, non-swipeable view pager with the
 * fragment that frame names. It also sets a RESULT_OK result carrying "postlist" = "load" as soon
 * as it is created, for the fragment that started it.
 */
package com.selvirex.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selvirex.cn.R;
import com.selvirex.cn.common.base.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;

public class CommonHeaderFragment extends BaseFragment {
  @BindView(R.id.topbar)
  QMUITopBarLayout mTopBar;

  @BindView(R.id.fragment_container)
  LinearLayout fragment_container;

  @BindView(R.id.contentViewPager)
  QMUIViewPager mContentViewPager;

  private String title;
  // Empty until the "frame" argument is read, so a page without it falls back as well.
  private String frame = "";
  /**
   * Kept so the pager can copy "term" or "tag_ids" from it when it builds the page.
   */
  private Bundle arguments;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The result is set once, up front, so it is in place however this fragment is closed.
    Intent data = new Intent();
    data.putExtra("postlist", "load");
    setFragmentResult(RESULT_OK, data);
    arguments = getArguments();
    System.out.println(arguments);
    if (arguments != null) {
      if (arguments.containsKey("title")) {
        title = arguments.getString("title");
      }
      if (arguments.containsKey("frame")) {
        frame = arguments.getString("frame");
      }
    }
  }

  @Override
  protected View onCreateView() {
    QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
    View root = LayoutInflater.from(getActivity()).inflate(R.layout.common_header, null);
    ButterKnife.bind(this, root);

    View body = root.findViewById(R.id.body);
    // Top padding equal to the status bar height makes the content start below the status bar.
    body.setPadding(0, QMUIDisplayHelper.getStatusBarHeight(getContext()), 0, 0);
    initTopBar();
    initPagers();
    return root;
  }

  // Hosts a single page whose fragment is chosen by the "frame" argument
  private void initPagers() {
    QMUIFragmentPagerAdapter pagerAdapter = new QMUIFragmentPagerAdapter(getChildFragmentManager()) {

      @Override
      public QMUIFragment createFragment(int position) {
        if (frame.equals("ActivityList")) {
          return new ActivityListFragment();
        } else if (frame.equals("WallpaperList")) {
          // arguments is read only in these branches. frame can hold one of these names only if
          // arguments was non-null in onCreate, so the reads here always have an object.
          Bundle bundle = new Bundle();
          bundle.putString("term",arguments.getString("term"));
          WallpaperListFragment wallpaperListFragment = new WallpaperListFragment();
          wallpaperListFragment.setArguments(bundle);
          return wallpaperListFragment;
        } else if (frame.equals("TagList")) {
          Bundle bundle = new Bundle();
          // The TagList and brands pages get fixed flags rather than values taken from this
          // fragment's arguments.
          bundle.putInt("is_collection", 0);
          TagListFragment tagListFragment = new TagListFragment();
          tagListFragment.setArguments(bundle);
          return tagListFragment;
        } else if (frame.equals("Filter")) {
          return new FilterFragment();
        } else if (frame.equals("brands")) {
          Bundle bundle = new Bundle();
          bundle.putInt("select_product", 1);
          BrandsFragment brandsFragment = new BrandsFragment();
          brandsFragment.setArguments(bundle);
          return brandsFragment;
        } else if (frame.equals("PostList")) {
          Bundle bundle = new Bundle();
          bundle.putString("tag_ids",arguments.getString("tag_ids"));
          PostListFragment postListFragment = new PostListFragment();
          postListFragment.setArguments(bundle);
          return postListFragment;
        } else {
          return new ActivityListFragment();
        }
      }

      @Override
      public int getCount() {
        // There is one page, so createFragment never looks at position.
        return 1;
      }
    };
    // Swiping is turned off because there is only one page, and page 0 is selected without
    // animation.
    mContentViewPager.setSwipeable(false);
    mContentViewPager.setAdapter(pagerAdapter);
    mContentViewPager.setCurrentItem(0, false);
  }

  private void initTopBar() {
    QMUIAlphaImageButton back = mTopBar.addLeftBackImageButton();
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popBackStack();
      }
    });
    // title is null when the "title" argument was not given.
    mTopBar.setTitle(title);
  }

  @Override
  public TransitionConfig onFetchTransitionConfig() {
    return SCALE_TRANSITION_CONFIG;
  }
}
