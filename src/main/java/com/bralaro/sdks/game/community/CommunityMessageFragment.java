/*
 * Shows community messages on two pages, personal (0) and system (1). Swiping is turned off, so
 * only the radio tabs change pages. Each page's CommunityMessageAdapter loads its list and reports
 * selection counts and unread totals through the callback methods, which redraw the "selected (n)"
 * label and the tab titles with colored counts. The delete bar sends the selected ids of the
 * current page and, on a positive result, asks that page's adapter to drop its selected rows.
 * Tapping a message opens an interest or topic page and, if it was unread, marks it read both
 * locally and on the server. The root view is built once and reused on later onCreateView calls.
 */
package com.bralaro.sdks.game.community;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.CustomViewPager;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.sdks.game.community.adapter.CommunityMessageAdapter;
import com.bralaro.sdks.game.community.entity.MessageEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 官网社区消息列表页
 */
public class CommunityMessageFragment extends BaseCommunityFragment implements CommunityMessageAdapter.MessageCallback {

    /**
     *消息标签切换组
     */
    private RadioGroup messageTab;

    /**
     *个人消息列表
     */
    private ListView personalList;

    /**
     *系统消息列表
     */
    private ListView systemList;

    /**
     *个人消息适配器
     */
    private CommunityMessageAdapter personalAdapter;

    /**
     *系统消息适配器
     */
    private CommunityMessageAdapter systemAdapter;

    /**
     *消息切换页适配器
     */
    private MessagePagerAdapter pagerAdapter;

    /**
     *已选择的消息个数
     */
    private TextView selectTextView;

    /**
     *删除按钮栏
     */
    private View deleteView;

    /**
     *消息切换滑动页
     */
    private CustomViewPager viewPager;

    /**
     *个人消息单选按钮
     */
    private RadioButton personalRadioBtn;

    /**
     *系统消息单选按钮
     */
    private RadioButton systemRadioBtn;

    /**
     *页面布局
     */
    private View rootView;

    public static CommunityMessageFragment create() {
        return new CommunityMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view is detached from its old parent first, since a view can have only one
        // parent; the adapters and listeners built the first time are kept as they are.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup)rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(findLayoutId("vsgm_tony_community_message"), container, false);

        TextView titleView = (TextView)rootView.findViewById(findId("sub_title"));
        Drawable drawable = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_here"));
        int size = DensityUtil.dip2px(getActivity(), 16);
        drawable.setBounds(0, 0, size, size);
        titleView.setCompoundDrawables(drawable, null, null, null);
        titleView.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 4));

        viewPager = (CustomViewPager)rootView.findViewById(findId("message_pager"));
        // setSwipeEnabled(false) stops swipe paging, so pages change only through the tab
        // listener.
        viewPager.setSwipeEnabled(false);

        selectTextView = (TextView)rootView.findViewById(findId("select_text"));
        deleteView = rootView.findViewById(findId("delete_layout"));
        rootView.findViewById(findId("delete_btn")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                JSONArray idJson;
                // Ids are taken from the page on screen: page 0 is personal, any other page is
                // system.
                if (viewPager.getCurrentItem() == 0) {
                    idJson = personalAdapter.getAllSelectedItem();
                } else {
                    idJson = systemAdapter.getAllSelectedItem();
                }
                CommunityHttpRequest request = CommunityHttpRequest.createMessageDelete();
                request.initHeaders();
                request.addPostValue("id", idJson.toString());
                // The tag keeps the page index of the press, so the reply clears rows on that page
                // even if the tab changes while the request runs.
                request.setTag(viewPager.getCurrentItem());
                request.asyncStart(new CommunityHttpRequest.RequestCallback() {
                    @Override
                    public void onResult(String function, Object result, int errCode) {
                        // A non-zero error code or a null result leaves the list untouched.
                        if (errCode != 0 || result == null) {
                            return;
                        }
                        // The result is read as a count of deleted messages; zero or below means
                        // nothing was removed.
                        if (Integer.valueOf(result.toString()) <= 0) {
                            return;
                        }
                        int position = Integer.valueOf(request.getTag().toString());
                        CommunityMessageAdapter adapter;
                        if (position == 0) {
                            adapter = personalAdapter;
                        } else {
                            adapter = systemAdapter;
                        }
                        adapter.deleteAllSelected();
                    }
                });
            }
        });

        messageTab = (RadioGroup)rootView.findViewById(findId("message_tab_group"));
        personalRadioBtn = (RadioButton)rootView.findViewById(findId("tab_personal"));
        systemRadioBtn = (RadioButton)rootView.findViewById(findId("tab_system"));

        messageTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == findId("tab_personal")) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == findId("tab_system")) {
                    viewPager.setCurrentItem(1);
                }

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Coming to the personal page shows the delete bar and reloads its selected count;
                // the system page hides the bar and leaves the label as it was.
                if (position == 0) {
                    deleteView.setVisibility(View.VISIBLE);
                    personalRadioBtn.setChecked(true);
                    setSelectedCount(personalAdapter.getAllSelectedCount());
                } else if (position == 1) {
                    systemRadioBtn.setChecked(true);
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new MessagePagerAdapter();

        // The same list layout is inflated twice, giving each page its own list and refresh view.
        View personalLayout = inflater.inflate(findLayoutId("vsgm_tony_list"), null);
        View systemLayout = inflater.inflate(findLayoutId("vsgm_tony_list"), null);

        personalList = (ListView)personalLayout.findViewById(findId("list_view"));
        personalList.setDividerHeight(0);
        // The refresh view is handed to the adapter along with the list.
        SwipeRefreshLayout personalLayoutRefresh = (SwipeRefreshLayout)personalLayout.findViewById(findId("refresh_view"));

        personalAdapter = new CommunityMessageAdapter(getActivity(), personalList, personalLayoutRefresh, CommunityMessageAdapter.TYPE_PERSONAL);


        systemList = (ListView)systemLayout.findViewById(findId("list_view"));
        systemList.setDividerHeight(0);
        SwipeRefreshLayout systemLayoutRefresh = (SwipeRefreshLayout)systemLayout.findViewById(findId("refresh_view"));
        systemAdapter = new CommunityMessageAdapter(getActivity(), systemList, systemLayoutRefresh, CommunityMessageAdapter.TYPE_SYSTEM);

        // Personal is added first, so it is page 0 and system page 1, matching the tab listener
        // and the position checks.
        pagerAdapter.addList(personalLayout);
        pagerAdapter.addList(systemLayout);
        viewPager.setAdapter(pagerAdapter);
        initPersonalList();
        initSystemList();

        // The label starts at "(0)" before any adapter reports a selection.
        setSelectedCount(0);

        return rootView;
    }

    private void setSelectedCount(int count) {
        // The green span covers only the count digits: for label L and count 12 the text is
        // "L(12)", so the span runs from length-3 to length-1 and leaves out the ")".
        SpannableString spannableString = new SpannableString(getString(findStringId("vsgm_tony_selected")) + "(" + count + ")");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_green"))),
                spannableString.length() - ("" + count).length() - 1, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectTextView.setText(spannableString);
    }

    private void initPersonalList() {
        // The callback is set before initData so the first unread and selection reports reach this
        // fragment.
        personalAdapter.setMessageCallback(this);
        personalList.setAdapter(personalAdapter);
        personalAdapter.initData();
    }

    private void initSystemList() {
        systemAdapter.setMessageCallback(this);
        systemList.setAdapter(systemAdapter);
        systemAdapter.initData();
    }

    @Override
    public void onMessageClick(MessageEntity info) {
        // Templates below 3 open the interest page built from the message; all others open the
        // topic page of post_id.
        if (info.template_id < 3) {
            CommunityPageHelper.startCommunityFragment(CommunityInterestFragment.create(info));
        } else {
            CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(info.post_id));
        }

        // Only an unread message is marked: the flag flips locally, and on the personal page the
        // unread count drops by one and the tab title is redrawn through onGetUnReadCount; the
        // system page only redraws its rows.
        if (info.is_read == 0) {
            info.is_read = 1;
            if (viewPager.getCurrentItem() == 0) {
                personalAdapter.notifyDataSetChanged();
                personalAdapter.unread--;
                onGetUnReadCount(0, personalAdapter.total, personalAdapter.unread);
            } else {
                systemAdapter.notifyDataSetChanged();
            }
            // The read mark is sent with no result callback, so the local flag stays set whatever
            // the server replies.
            CommunityHttpRequest request = CommunityHttpRequest.createMessageRead();
            request.initHeaders();
            request.addPostValue("id", info.id);
            request.asyncStart();
        }
    }

    @Override
    public void onSelectedChange(int type, int count) {
        // Counts reported by the page not on screen are ignored, so the label always shows the
        // visible page's selection.
        if (type == viewPager.getCurrentItem()) {
            setSelectedCount(count);
        }
    }

    @Override
    public boolean onBackPressed() {
        // If the parent is an interest page, it is refreshed before going back so it reflects
        // messages read here.
        Fragment fragment = getParentFragment();

        if (fragment instanceof CommunityInterestFragment) {
            ((CommunityInterestFragment)fragment).refreshData();
        }
        return super.onBackPressed();
    }

    @Override
    public void onGetUnReadCount(int type, int total, int unread) {
        // Type 0 titles the personal tab and any other type the system tab; for unread 3 and total
        // 10 the text ends "(3/10)", and indexOf("3/") finds the start of the unread digits, which
        // are colored red.
        if (type == 0) {
            SpannableString spannableString = new SpannableString(getString(ResourceUtil.getStringId("vsgm_tony_message_personal")) +
                    "(" + unread + "/" + total + ")");
            String unreadString = unread + "/";
            int startOffset = spannableString.toString().indexOf(unreadString);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startOffset,
                    startOffset + String.valueOf(unread).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            personalRadioBtn.setText(spannableString);
        } else {
            SpannableString spannableString = new SpannableString(getString(ResourceUtil.getStringId("vsgm_tony_message_system")) +
                    "(" + unread + "/" + total + ")");
            String unreadString = unread + "/";
            int startOffset = spannableString.toString().indexOf(unreadString);
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startOffset,
                    startOffset + String.valueOf(unread).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            systemRadioBtn.setText(spannableString);
        }
    }

    /**
     * Keeps both page views for the life of the adapter; pages are never rebuilt, only attached
     * and detached.
     */
    public class MessagePagerAdapter extends PagerAdapter {

        private List<View> viewList;

        public MessagePagerAdapter() {
            viewList = new ArrayList<View>();
        }

        public void addList(View view) {
            viewList.add(view);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == o;
        }

        /**
         * The stored view is added to the pager and returned as the page key.
         */
        public Object instantiateItem(View container, int position) {
            View view = viewList.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * Removing the view on destroy lets instantiateItem add the same stored view again later
         * without a second parent.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

    }

}
