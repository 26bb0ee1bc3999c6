/*
 * Shows the community leaderboard on up to two pages, battle and wealth, picking which ones exist
 * from the rank type that MobUserManager reports. The radio tabs and the view pager drive each
 * other, so choosing a tab moves the pager and swiping checks the matching tab. Each page's
 * CommunityRankAdapter loads its own rows and reports back through onChange (the user's own rank)
 * and onGetMessage (note text). These update one shared own-rank label, which fades in and out,
 * and the note button's visibility. Tapping a row opens an interest page, and both adapters are
 * released in onDestroy.
 */
package com.bralaro.sdks.game.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.CustomViewPager;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.sdks.game.community.adapter.CommunityRankAdapter;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.sdks.game.fragments.MVBaseFragment;
import com.bralaro.sdks.game.fragments.MVLoadingFragment;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 官网社区排行榜列表页
 */
public class CommunityMainRankFragment extends BaseCommunityFragment implements CommunityRankAdapter.RankCallback {

    /**
     * 排行榜显示类型(0 财富和战力，1只有战力，2只有财富)
     */
    private int rankType;

    /**
     * 当前显示的排名，格式为 "类型|排名"
     */
    private String currentRank;

    /**
     *排行榜标签切换组
     */
    private RadioGroup rankTab;

    /**
     *自己的排名
     */
    private TextView myRankText;

    /**
     *排行榜说明按钮
     */
    private View noteBtn;

    /**
     *排行榜切换滑动页面
     */
    private CustomViewPager viewPager;

    /**
     *财富排行榜列表
     */
    private ListView wealthList;

    /**
     *战力排行榜列表
     */
    private ListView battleList;

    /**
     *财富排行榜适配器
     */
    private CommunityRankAdapter wealthAdapter;

    /**
     *战力排行榜适配器
     */
    private CommunityRankAdapter battleAdapter;

    /**
     *排行榜滑动页适配器
     */
    private RankPagerAdapter pagerAdapter;

    /**
     * Note objects keyed by rank kind, 0 for battle and 1 for wealth; onGetMessage stores only
     * non-empty objects, so a key is present only while a note exists.
     */
    private Map<Integer, JSONObject> noteMsg = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(findLayoutId("vsgm_tony_community_rank"), container, false);

        // The pin icon is sized to 16dp and padded by 4dp; setCompoundDrawables draws nothing
        // without bounds, hence setBounds first.
        TextView subTitle = (TextView)view.findViewById(findId("sub_title"));
        Drawable hereIcon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_here"));
        int size = DensityUtil.dip2px(getActivity(), 16);
        hereIcon.setBounds(0, 0, size, size);
        subTitle.setCompoundDrawables(hereIcon, null, null, null);
        subTitle.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 4));

        viewPager = (CustomViewPager)view.findViewById(findId("rank_pager"));

        rankTab = (RadioGroup)view.findViewById(findId("rank_tab_group"));
        rankTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String myRank;
                // Tab ids come from resource lookups, so they are compared in an if chain rather
                // than a switch; the adapter's current rank is pushed straight away so the label
                // matches the new tab.
                if (checkedId == findId("tab_battle")) {
                    viewPager.setCurrentItem(0);
                    myRank = battleAdapter.getMyRank();
                    onChange(0, myRank);
                } else if (checkedId == findId("tab_wealth")) {
                    viewPager.setCurrentItem(1);
                    myRank = wealthAdapter.getMyRank();
                    onChange(1, myRank);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires the listener above, which calls setCurrentItem on the
                // page already shown and re-reports that page's rank.
                if (position == 0) {
                    ((RadioButton)getView().findViewById(findId("tab_battle"))).setChecked(true);
                } else {
                    ((RadioButton)getView().findViewById(findId("tab_wealth"))).setChecked(true);
                }
                updateNoteVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 0 builds both pages, 1 only battle, 2 only wealth; a missing page's list and adapter
        // stay null, hence the null checks further down.
        rankType = MobUserManager.getInstance().getRankType();
        pagerAdapter = new RankPagerAdapter();

        // Both tabs start hidden and are shown only when their page is built, so a single-type
        // board shows one tab.
        RadioButton rankTitle = (RadioButton)view.findViewById(findId("tab_battle"));
        rankTitle.setVisibility(View.GONE);
        if (rankType == 0 || rankType == 1) {
            rankTitle.setVisibility(View.VISIBLE);
            // Inflated with no parent because the pager adapter attaches the view later in
            // instantiateItem.
            View battleLayout = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
            SwipeRefreshLayout battleLayoutRefresh = (SwipeRefreshLayout)battleLayout.findViewById(findId("refresh_view"));
            battleList = (ListView)battleLayout.findViewById(findId("list_view"));
            battleList.setDivider(this.getResources().getDrawable(findDrawableId("vsgm_tony_color_gray_line")));
            battleList.setDividerHeight(2);
            battleAdapter = new CommunityRankAdapter(getActivity(), CommunityRankAdapter.TYPE_BATTLE, battleList, battleLayoutRefresh);
            pagerAdapter.addList(battleLayout);
            // Battle is added before wealth, so with both types battle is page 0 and wealth page
            // 1, matching the tab listener and the note keys.
            initBattleList();

        }

        RadioButton wealthTitle = (RadioButton)view.findViewById(findId("tab_wealth"));
        wealthTitle.setVisibility(View.GONE);
        if (rankType == 0 || rankType == 2) {
            wealthTitle.setVisibility(View.VISIBLE);
            View wealthLayout = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
            SwipeRefreshLayout wealthLayoutRefresh = (SwipeRefreshLayout)wealthLayout.findViewById(findId("refresh_view"));
            wealthList = (ListView)wealthLayout.findViewById(findId("list_view"));
            wealthList.setDivider(this.getResources().getDrawable(findDrawableId("vsgm_tony_color_gray_line")));
            wealthList.setDividerHeight(2);
            wealthAdapter = new CommunityRankAdapter(getActivity(), CommunityRankAdapter.TYPE_WEALTH, wealthList, wealthLayoutRefresh);
            pagerAdapter.addList(wealthLayout);
            initWealthList();

        }

        // The adapter is set only after every page is added, so the pager reads the final page
        // count.
        viewPager.setAdapter(pagerAdapter);

        myRankText = (TextView)view.findViewById(findId("self_rank"));
        noteBtn = view.findViewById(findId("rank_note_btn"));

        // The note key is chosen the same way as in updateNoteVisible: the fixed rank kind for a
        // single-type board, otherwise the page on screen.
        noteBtn.setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                RankNoteDialog dialog;
                if (rankType > 0) {
                    dialog = new RankNoteDialog(getActivity(), noteMsg.get(rankType - 1));
                } else {
                    dialog = new RankNoteDialog(getActivity(), noteMsg.get(viewPager.getCurrentItem()));
                }
                dialog.show();
            }
        });

        return view;
    }

    /**
     * Child pages open through CommunityPageHelper with MVCommunityFragment as the host class, not
     * through this fragment's own child manager.
     */
    public void startChildFragment(MVBaseFragment fragment) {
        CommunityPageHelper.startFragment(MVCommunityFragment.class, fragment);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rankings take no more changes from other pages once the page is gone.
        if (battleAdapter != null) battleAdapter.release();
        if (wealthAdapter != null) wealthAdapter.release();
    }

    private void initBattleList() {
        battleList.setAdapter(battleAdapter);
        // The callback is registered before initData so the first rank and note results reach this
        // fragment.
        battleAdapter.setRankChangeCallback(this);
        battleAdapter.initData();
    }

    private void initWealthList() {
        wealthList.setAdapter(wealthAdapter);
        wealthAdapter.setRankChangeCallback(this);
        wealthAdapter.initData();
    }


    @Override
    public void onChange(int type, String myRank) {

        try {
            // With both pages, a report from the page not on screen is dropped; with one page the
            // check is skipped, since a wealth-only board shows wealth (type 1) at page 0.
            if (type != viewPager.getCurrentItem() && rankType <= 0) {
                return;
            }
            // Rank "0" or null means the user is not ranked; text that isn't a number throws, and
            // the catch below leaves the label unchanged.
            if (myRank != null && Integer.valueOf(myRank) != 0) {
                // Skips a repeated report, so the fade animation doesn't restart for a rank
                // already shown; for example type 0 and rank "12" are stored as "0|12".
                if ((type + "|" + myRank).equals(currentRank)) {
                    return;
                }
                myRankText.setText(getResources().getString(ResourceUtil.getStringId("vsgm_tony_rank_self"), myRank));
                hideRankIndexView();
            } else {
                myRankText.setText(getResources().getString(ResourceUtil.getStringId("vsgm_tony_not_in_rank")));
            }
            // Stored for the not-ranked case too, so a later real rank for the same type is never
            // seen as a repeat.
            currentRank = type + "|" + myRank;
        } catch (Exception e) {
        }
    }

    /**
     * True from the start of a fade-in until the fade-out ends; it decides whether a new rank
     * replays the whole fade or only the fade-out.
     */
    private boolean rankIndexViewShowing = false;

    /**
     * 淡入显示自己的排名，稍后再淡出隐藏
     */
    private void hideRankIndexView() {
        // Fade-out waits 3000 ms and then runs for 800 ms; its listener shows the label when it
        // starts and hides it and clears the flag when it ends.
        AlphaAnimation hideAlphaAnimation = new AlphaAnimation(1f, 0f);
        hideAlphaAnimation.setStartOffset(3000);
        hideAlphaAnimation.setDuration(800);
        hideAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                myRankText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myRankText.setVisibility(View.GONE);
                rankIndexViewShowing = false;
            }
        });

        AnimationSet animationSet = null;
        // When the label is not showing, it fades in from 300 to 600 ms and, in the same set,
        // fades out from 3000 to 3800 ms.
        if (!rankIndexViewShowing) {
            animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setStartOffset(300);
            alphaAnimation.setDuration(300);
            rankIndexViewShowing = true;
            myRankText.startAnimation(alphaAnimation);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(hideAlphaAnimation);
        }
        // When the label is already showing, only the fade-out is restarted, so the new rank stays
        // visible for another 3 s.
        if (animationSet == null) {
            myRankText.startAnimation(hideAlphaAnimation);
        } else {
            myRankText.startAnimation(animationSet);
        }
    }

    @Override
    public void setCanGoBack(boolean canGoBack) {
        super.setCanGoBack(canGoBack);
    }

    @Override
    public void onRankClick(RankEntity info) {
        startChildFragment(CommunityInterestFragment.create(info));
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        // Runs only when the page can't go back: it shows a loading child, clears the back flag,
        // pops the child stack and redraws both lists, and any exception is ignored.
        if (!canGoBack()) {
            try {
                startChildFragment(ResourceUtil.getId("content_layout"), new MVLoadingFragment());
                setCanGoBack(false);
                getChildFragmentManager().popBackStack();
                if (battleAdapter != null) {
                    battleAdapter.notifyDataSetChanged();
                }
                if (wealthAdapter != null) {
                    wealthAdapter.notifyDataSetChanged();
                }
            } catch (Exception e){}
        }
    }

    @Override
    public boolean onBackPressed() {
        // Lists are redrawn before going back so rows reflect changes made on a child page.
        if (battleAdapter != null) {
            battleAdapter.notifyDataSetChanged();
        }
        if (wealthAdapter != null) {
            wealthAdapter.notifyDataSetChanged();
        }
        return super.onBackPressed();
    }

    @Override
    public void onGetMessage(int type, JSONObject msg) {
        // Removing first means a null or empty message clears any earlier note for that kind.
        noteMsg.remove(type);
        if (msg != null && msg.length() > 0) {
            noteMsg.put(type, msg);
        }
        updateNoteVisible();
    }

    private void updateNoteVisible() {

        int position;
        // rankType 1 maps to key 0 and rankType 2 to key 1; with both types the current page index
        // is the key.
        if (rankType > 0) {
            position = rankType - 1;
        } else {
            position = viewPager.getCurrentItem();
        }
        if (noteMsg.containsKey(position) && noteMsg.get(position) != null) {
            noteBtn.setVisibility(View.VISIBLE);
        } else {
            noteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the views in the order they were added; each page view is created once and kept in
     * the list.
     */
    public class RankPagerAdapter extends PagerAdapter {


        private List<View> viewList = new ArrayList<View>();

        public void addList(View view) {
            viewList.add(view);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }

        /**
         * The pager adds the stored view to itself and uses the same view as the page key.
         */
        public Object instantiateItem(View container, int position) {
            View view = viewList.get(position);
            ((ViewPager)container).addView(view);
            return view;
        }

    }

}
