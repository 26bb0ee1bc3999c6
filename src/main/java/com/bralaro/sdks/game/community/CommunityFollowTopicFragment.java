/*
 * Shows topic lists in a pager with a matching row of radio-button tabs. The followed-topics page
 * is always added, and the published and replied pages are added when the ids match the signed-in
 * user or are absent. Each page is its own inflated list with a swipe-refresh view and a
 * CommunityTopicAdapter of a different type, and tapping a row opens CommunityTopicFragment for
 * that topic's id. The root and pages are built on the first onCreateView and reused; the tab
 * group and the pager each update the other so both stay on the same index.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.CustomViewPager;
import com.norretro.viewinterface.BaseOnItemClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.community.adapter.CommunityTopicAdapter;
import com.bralaro.sdks.game.community.entity.TopicEntity;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CommunityFollowTopicFragment extends BaseCommunityFragment {

    private View rootView;
    /**
     * These stay null when create() is used without arguments; all three adapters are then given
     * nulls.
     */
    private String userId, roleId, serverId;
    private TopicPagerAdapter pagerAdapter;
    private RadioGroup topicTab;
    private CustomViewPager viewPager;
    private ListView followList,publishList,replyList;
    private CommunityTopicAdapter followAdapter,publishAdapter,replyAdapter;

    /**
     * Packs the ids into arguments that onCreateView reads on the first build.
     */
    public static CommunityFollowTopicFragment create(String userId, String roleId, String serverId) {
        CommunityFollowTopicFragment f = new CommunityFollowTopicFragment();
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        b.putString("role_id", roleId);
        b.putString("server_id", serverId);
        f.setArguments(b);
        return f;
    }

    public static CommunityFollowTopicFragment create() {
        return new CommunityFollowTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is removed from its old container
        // before it is returned again.
        if(rootView!=null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null) parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(findLayoutId("vsgm_tony_community_follow_topic"), container, false);
            TextView subTitle = (TextView) rootView.findViewById(findId("sub_title"));
            Drawable hereIcon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_here"));
            int size = DensityUtil.dip2px(getActivity(), 16);
            // setCompoundDrawables uses the bounds already set on the drawable, so the icon is
            // sized to a 16dp square first.
            hereIcon.setBounds(0, 0, size, size);
            subTitle.setCompoundDrawables(hereIcon, null, null, null);
            subTitle.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 4));

            viewPager = (CustomViewPager) rootView.findViewById(findId("topic_pager"));
            topicTab = (RadioGroup) rootView.findViewById(findId("topic_tab_group"));
            topicTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tab-to-index mapping has to match the order of the addList calls below:
                    // follow 0, publish 1, reply 2.
                    if(checkedId==findId("tab_follow")) viewPager.setCurrentItem(0);
                    else if(checkedId==findId("tab_publish")) viewPager.setCurrentItem(1);
                    else if(checkedId==findId("tab_reply")) viewPager.setCurrentItem(2);
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Checking a tab fires the listener above, which selects the page already
                    // shown, so the two listeners settle instead of looping. Any index other than
                    // 0 or 1 maps to the reply tab; with one page only index 0 occurs.
                    if(position==0) ((RadioButton)getView().findViewById(findId("tab_follow"))).setChecked(true);
                    else if(position==1) ((RadioButton)getView().findViewById(findId("tab_publish"))).setChecked(true);
                    else ((RadioButton)getView().findViewById(findId("tab_reply"))).setChecked(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            pagerAdapter = new TopicPagerAdapter();
            Bundle bundle = getArguments();
            if(bundle!=null) {
                userId = bundle.getString("user_id");
                roleId = bundle.getString("role_id");
                serverId = bundle.getString("server_id");
            }
            // The same layout is inflated three times so that each page owns a separate ListView
            // and refresh view.
            View followView = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
            View publishView = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
            View replyView = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
            followList = (ListView) followView.findViewById(findId("list_view"));
            followList.setOnItemClickListener(new BaseOnItemClickListener() {
                @Override
                public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read through the clicked list's own adapter, so each of the
                    // three listeners opens the topic from its own list.
                    CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(((TopicEntity)((CommunityTopicAdapter)parent.getAdapter()).getItem(position)).id));
                }
            });
            // The divider height is in pixels, so it is one pixel at every screen density.
            followList.setDividerHeight(1);
            SwipeRefreshLayout followRefresh = (SwipeRefreshLayout) followView.findViewById(findId("refresh_view"));
            // The type constant is the only difference between the three adapters; all three get
            // the same ids.
            followAdapter = new CommunityTopicAdapter(getActivity(), followList, followRefresh, CommunityTopicAdapter.TYPE_FOLLOW, userId, roleId, serverId);
            publishList = (ListView) publishView.findViewById(findId("list_view"));
            publishList.setOnItemClickListener(new BaseOnItemClickListener() {
                @Override
                public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(((TopicEntity)((CommunityTopicAdapter)parent.getAdapter()).getItem(position)).id));
                }
            });
            publishList.setDividerHeight(1);
            SwipeRefreshLayout publishRefresh = (SwipeRefreshLayout) publishView.findViewById(findId("refresh_view"));
            publishAdapter = new CommunityTopicAdapter(getActivity(), publishList, publishRefresh, CommunityTopicAdapter.TYPE_PUBLISH, userId, roleId, serverId);
            replyList = (ListView) replyView.findViewById(findId("list_view"));
            replyList.setOnItemClickListener(new BaseOnItemClickListener() {
                @Override
                public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(((TopicEntity)((CommunityTopicAdapter)parent.getAdapter()).getItem(position)).id));
                }
            });
            replyList.setDividerHeight(1);
            SwipeRefreshLayout replyRefresh = (SwipeRefreshLayout) replyView.findViewById(findId("refresh_view"));
            replyAdapter = new CommunityTopicAdapter(getActivity(), replyList, replyRefresh, CommunityTopicAdapter.TYPE_REPLY, userId, roleId, serverId);

            // The follow page is added first, so it sits at index 0 in both branches below.
            pagerAdapter.addList(followView);
            initFollowList();

            MobUser user = MobUserManager.getInstance().getCurrentUser();
            // Example: a matching userId with a different roleId counts as another user. Then only
            // the follow page exists, the publish and reply tabs are hidden, and those two
            // adapters are never attached or loaded.
            if(userId!=null && (!user.getUserid().equals(userId)||!user.getServerId().equals(serverId)||!user.getRoleId().equals(roleId))) {
                subTitle.setText(findStringId("vsgm_tony_other_follow_topic"));
                rootView.findViewById(findId("tab_publish")).setVisibility(View.GONE);
                rootView.findViewById(findId("tab_reply")).setVisibility(View.GONE);
            } else {
                pagerAdapter.addList(publishView);
                initPublishList();
                pagerAdapter.addList(replyView);
                initReplyList();
            }
            // The adapter is attached only after every addList call, so its count is already final
            // when the pager first reads it; a later count change would need notifyDataSetChanged.
            viewPager.setAdapter(pagerAdapter);
        }
        return rootView;
    }

    /**
     * Attaches the adapter before initData so that the loaded rows have a list to show in; the
     * other two init methods follow the same order.
     */
    private void initFollowList() {
        followList.setAdapter(followAdapter);
        followAdapter.initData();
    }

    private void initPublishList() {
        publishList.setAdapter(publishAdapter);
        publishAdapter.initData();
    }

    private void initReplyList() {
        replyList.setAdapter(replyAdapter);
        replyAdapter.initData();
    }

    /**
     * Serves page views that are built in advance instead of creating them per position; each
     * added view becomes the next index.
     */
    public class TopicPagerAdapter extends PagerAdapter {

        private List<View> viewList = new ArrayList<>();

        public void addList(View view){
            viewList.add(view);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the stored view
            // as the key.
            return view == object;
        }

        /**
         * Adds the stored view for this position to the pager and returns it, and also sets a tag
         * on the pager under the tag_item_click id.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View view = viewList.get(position);
            ((ViewPager) container).addView(view);
            container.setTag(ResourceUtil.getId("tag_item_click"), "TopicPager");
            return view;
        }

        /**
         * The view is removed from the pager but stays in viewList, so returning to that page
         * reattaches the same list with its data.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

    }
}
