/*
 * Builds the community screen: a pager of up to three child pages driven by a radio-button tab
 * bar, with back and close buttons and, in landscape, a sliding tab panel. The topic type read
 * from MobUserManager decides both which pages the adapter holds and whether the tab bar is
 * hidden. Each tab change moves the pager without animation and sends a 14001 socket message
 * naming the tab, and each page selection then calls refreshData on the page the fragment manager
 * holds. selectTopicPage lets outside code jump to the topic page and reload it.
 */
package com.bralaro.sdks.game.community;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norretro.view.CustomViewPager;
import com.norretro.view.TouchCallbackView;
import com.norretro.viewinterface.BaseOnClickListener;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.MobUserManager;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.fragments.MVBaseFragment;
import com.bralaro.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MVCommunityFragment extends MVBaseFragment {

    private CustomViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageButton showMenuBtn;
    private int type;
    private boolean isLandscape;
    private CommunityPagerAdapter pagerAdapter;
    /**
     * Shared by the back, close and, in landscape, show-menu buttons; it tells them apart by their
     * resolved view ids.
     */
    private BaseOnClickListener onClickListener=new BaseOnClickListener() {
        @Override
        public void onBaseClick(View v) {
            if(v.getId()==findId("back_btn")){//返回
                onBackPressed();
            }else if(v.getId()==findId("close_btn")){//关闭
                getActivity().finish();
            }else if(v.getId()==findId("show_menu_btn")){//显示左侧分页面板
                showTabMenu();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(findLayoutId("vsgm_tony_community"),container,false);
        ImageView imageView=(ImageView)view.findViewById(findId("vsgm_tony_center_logo"));
        int padding= DensityUtil.dip2px(getActivity(),8);
        // A negative left padding pulls the logo 8 dp to the left while top and bottom get 8 dp
        // each; any exception from finding or setting the drawable is swallowed and the layout's
        // own image stays.
        try {
            imageView.setImageResource(findDrawableId("vsgm_tony_logo"));
            imageView.setPadding(-padding,padding,0,padding);
        }catch (Exception e){

        }
        // Must be read before the adapter is built, since CommunityPagerAdapter picks its pages
        // from this value.
        type= MobUserManager.getInstance().getTopicType();
        viewPager=(CustomViewPager)view.findViewById(findId("view_pager"));
        // Swiping is turned off, so pages change only through the tabs or selectTopicPage.
        viewPager.setSwipeEnabled(false);
        pagerAdapter=new CommunityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        //分页
        tabGroup=(RadioGroup)view.findViewById(findId("bottom_tab"));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    // Positions 0, 1 and 2 match the three-page list built when type is 1; if the
                    // checked id matches none of the tabs, an empty object is still sent.
                    JSONObject data =new JSONObject();
                    if (checkedId == findId("radio_rank")) {
                        data.put("str1", "radio_rank");
                        viewPager.setCurrentItem(0, false);
                    }else if(checkedId == findId("radio_topic")){
                        data.put("str1", "radio_topic");
                        viewPager.setCurrentItem(1, false);
                    }else if(checkedId == findId("radio_interest")){
                        data.put("str1", "radio_interest");
                        viewPager.setCurrentItem(2, false);
                    }
                    PushService.sendSocketData(BralaRoSDK.getInstance().getContext(),14001,data);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Type 2 hides the tab bar entirely, which leaves the single topic page with no way to
        // switch.
        if(type==2){
            tabGroup.setVisibility(View.GONE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // instantiateItem returns the page the fragment manager shows, also one it restored,
               // so the refresh reaches the live page.
               MVBaseFragment fragment= (MVBaseFragment)pagerAdapter.instantiateItem(viewPager, position);
                fragment.refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(findId("back_btn")).setOnClickListener(onClickListener);
        view.findViewById(findId("close_btn")).setOnClickListener(onClickListener);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RadioButton radioButton = (RadioButton) view.findViewById(findId("radio_rank"));
        setDrawableTop(radioButton, "vsgm_tony_selector_rank");
        radioButton=(RadioButton) view.findViewById(findId("radio_topic"));
        setDrawableTop(radioButton, "vsgm_tony_selector_topic");
        radioButton=(RadioButton) view.findViewById(findId("radio_interest"));
        setDrawableTop(radioButton, "vsgm_tony_selector_my_follow");
        // Returning false leaves each touch unconsumed, so it still reaches other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The show-menu button and touch view are looked up only in landscape, so portrait never
        // touches them.
        if (isLandscape) {
            showMenuBtn = (ImageButton) view.findViewById(findId("show_menu_btn"));
            showMenuBtn.setOnClickListener(onClickListener);
            TouchCallbackView touchCallbackView=(TouchCallbackView)view.findViewById(findId("touch_view"));
            touchCallbackView.setTouchCallback(new TouchCallbackView.TouchCallback() {
                @Override
                public void onTouch(MotionEvent event) {
                    hideTabMenu();
                }
            });
            // The panel starts open and slides away two seconds after the view is built; any touch
            // on the touch view hides it sooner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTabMenu();
                }
            },2000);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration waits until the activity exists, by which time onCreateView has set
        // viewPager and tabGroup.
        CommunityPageHelper.registerFragment(this);
    }

    @Override
    public int getContentViewId() {
        return findId("main_content_layout");
    }

    /**
     * Slides the tab panel horizontally by its own width over 300 ms: opening goes from -1 (one
     * width to the left) to 0, closing from 0 to -1, and the final visibility is set when the
     * animation ends.
     */
    private void tabMenuAnimotion(final boolean isOpen){
        TranslateAnimation animation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, isOpen?-1:0,
                Animation.RELATIVE_TO_SELF, isOpen?0:-1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation is not kept after the animation, so without this a closed panel
                // would snap back into view.
                if(isOpen){
                    tabGroup.setVisibility(View.VISIBLE);
                }else{
                    tabGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A gone view runs no animation, so an opening panel is shown as it slides in.
        if (isOpen) tabGroup.setVisibility(View.VISIBLE);
        tabGroup.startAnimation(animation);
    }
    /**
     * Uses visibility as the open flag and starts the opening slide only when the panel is not
     * already visible.
     */
    private void showTabMenu(){
        if(tabGroup.getVisibility()!=View.VISIBLE) {
            tabMenuAnimotion(true);
        }
    }
    private void hideTabMenu(){
        if(tabGroup.getVisibility()==View.VISIBLE) {
            tabMenuAnimotion(false);
        }
    }

    private void setDrawableTop(RadioButton view,String drawableId){
        // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to a
        // 24 dp square.
        Drawable drawable=getActivity().getResources().getDrawable(findDrawableId(drawableId));
        int size=DensityUtil.dip2px(getActivity(),24);
        drawable.setBounds(0,0,size,size);
        view.setCompoundDrawables(null,drawable,null,null);
    }
    public class CommunityPagerAdapter extends FragmentPagerAdapter {
        /**
         * With type 1 the list is rank, topic, interest; any other type yields only the topic page
         * at index 0.
         */
        List<MVBaseFragment> fragments=new ArrayList<MVBaseFragment>();
        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
            if(type==1){
                fragments.add(new CommunityMainRankFragment());
            }
            fragments.add(new CommunityTopicFragment());
            if(type==1){
                fragments.add(new CommunityInterestFragment());
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Left empty so pages that leave the screen are not detached and keep their fragments and
         * views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
    @Override
    public void showBackBtn() {
        // getView is null before onCreateView returns or after the view is destroyed, and the
        // check makes the call do nothing then.
        if(getView()!=null) {
            getView().findViewById(findId("back_btn")).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenBackBtn() {
        if(getView()!=null) {
            getView().findViewById(findId("back_btn")).setVisibility(View.GONE);
        }
    }

    /**
     * When the pager holds more than one child view the topic page is taken as index 1 and
     * refreshed; otherwise it is read from index 0 and loadUrl is called instead.
     */
    public void selectTopicPage(){
        if(viewPager.getChildCount()>1) {
            viewPager.setCurrentItem(1, false);
            // If this changes the checked tab, the tab listener also fires, sends the 14001
            // message and sets item 1 again.
            tabGroup.check(findId("radio_topic"));
            CommunityTopicFragment topicFragment=(CommunityTopicFragment) pagerAdapter.instantiateItem(viewPager, 1);
            topicFragment.refreshUrl();
        }else{
            CommunityTopicFragment topicFragment=(CommunityTopicFragment) pagerAdapter.instantiateItem(viewPager, 0);
            topicFragment.loadUrl();
        }
    }
}
