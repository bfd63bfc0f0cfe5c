/*
 * Hosts the show home tab: a horizontal strip of topics above a ViewPager with one
 * HomeChildFragment per HomePage from HomePagePresenter. initData asks for both lists, and
 * showHomePages sorts the pages by Id, builds the child fragments and their titles, then binds the
 * MagicIndicator tabs to the pager. The fragment's single SmartRefreshLayout forwards refresh and
 * load-more to whichever child is current, and a page change resets its state. currentIndex
 * follows the selected page so refreshCurrentChild can scroll the visible child.
 */
package com.syrevan.xianka.ui.home;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.common.base.BaseFragment;
import com.syrevan.xianka.common.base.ColorFlipTitleAdapter;
import com.syrevan.xianka.common.base.Presenter;
import com.syrevan.xianka.common.base.SmartFragment;
import com.syrevan.xianka.ui.home.adapter.HomeFragmentPagerAdapter;
import com.syrevan.xianka.ui.home.adapter.HomeTopicAdapter;
import com.syrevan.xianka.ui.home.presenter.HomePagePresenter;
import com.syrevan.xianka.ui.home.view.HomeTopicView;
import com.syrevan.xianka.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class HomeShowFragment extends BaseFragment implements OnRefreshLoadMoreListener, HomeTopicView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView topicRecycler;
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;

    private HomeFragmentPagerAdapter pagerAdapter;
    private List<SmartFragment> fragments;
    private List<String> titles;
    /**
     * Updated in onPageSelected; it starts at 0, which matches the first page selected on setup.
     */
    private int currentIndex;

    @Override
    protected Presenter createPresenter() {
        // Call sites cast presenter to HomePagePresenter, so an override of createShowPresenter
        // must return that type or a subclass.
        return createShowPresenter();
    }

    @Override
    protected void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        topicRecycler = rootView.findViewById(R.id.recycler_topic);
        tabIndicator = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.view_pager);

        //话题的适配器
        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(RecyclerView.HORIZONTAL);
        topicRecycler.setLayoutManager(manager1);

        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Needs titles filled and the pager adapter set, so it is only called at the end of
     * showHomePages.
     */
    private void initPager() {
        CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new ColorFlipTitleAdapter(titles, viewPager));
        // 把轮 vp 绑定
        tabIndicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Re-enables refresh and load-more and ends any running animation so state from
                // the previous child does not carry over to the new one.
                currentIndex = position;
                if (null != refreshLayout) {
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected HomePagePresenter createShowPresenter() {
        return new HomePagePresenter();
    }

    @Override
    protected void initData() {
        ((HomePagePresenter) presenter).loadHomePages();
        ((HomePagePresenter) presenter).loadTopics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_show;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Before the pages arrive there is no child to delegate to, so the spinner is stopped here
        // at once.
        if (pagerAdapter == null) {
            refreshLayout.finishLoadMore();
            return;
        }
        // The current child receives the same layout and is the one that has to finish it.
        pagerAdapter.fragments.get(viewPager.getCurrentItem()).onLoadMore(refreshLayout);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (pagerAdapter == null) {
            refreshLayout.finishRefresh();
            return;
        }
        pagerAdapter.fragments.get(viewPager.getCurrentItem()).onRefresh(refreshLayout);
    }

    public void refreshCurrentChild() {
        // The cast holds because showHomePages fills the list only through
        // HomeChildFragment.newInstance.
        if (fragments != null && fragments.size() > 0) {
            ((HomeChildFragment) fragments.get(currentIndex)).scrollToTop();
        }
    }

    @Override
    public void showHomePages(List<HomePage> homePages) {
        if (homePages != null && homePages.size() > 0) {
            // Ascending by Id, with equal Ids keeping their order because Collections.sort is
            // stable; Ids 3, 1, 2 become tabs in the order 1, 2, 3.
            Collections.sort(homePages, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareHomePages((HomePage) o, (HomePage) t1);
                }
                public int compareHomePages(HomePage homePages1, HomePage homePages2) {
                    if (homePages1.Id > homePages2.Id) {
                        return 1;
                    } else if (homePages1.Id == homePages2.Id) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            List<HomePage> pages = new ArrayList<>();
            pages.addAll(homePages);

            fragments = new ArrayList<>();
            titles = new ArrayList<>();
            for (HomePage homePage : pages) {
                fragments.add(HomeChildFragment.newInstance(homePage));
                titles.add(homePage.Name);
            }
            // The child fragment manager is used because the pages are nested in this fragment. An
            // offscreen limit of 3 keeps up to three pages on each side of the current one alive.
            pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(3);
            initPager();
        }
    }

    @Override
    public void showTopics(List<TopicResponse> topics) {
        // An empty or null result hides the strip, and a later non-empty result does not make it
        // visible again.
        if (topics != null && topics.size() > 0) {
            List<TopicResponse> topicResponses = new ArrayList<>();
            topicResponses.addAll(topics);
            HomeTopicAdapter topicAdapter = new HomeTopicAdapter(getContext(), topicResponses);
            topicRecycler.setAdapter(topicAdapter);
            topicAdapter.setOnItemClickListener(new HomeTopicAdapter.OnTopicClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The click looks the topic up by position in the copied list held by this
                    // listener.
                    TopicResponse topic = topicResponses.get(position);
                    TopicActivity.start(getContext(), topic.getId(), topic.getIcon(), topic.getJoin(), topic.getTitle());
                }
            });
        } else {
            topicRecycler.setVisibility(View.GONE);
        }

    }

    @Override
    public void showError(String msg) {
        // Errors are only shown as a toast, and the refresh layout is not finished here.
        ToastUtil.showToast(getContext(), msg);
    }

}
