/*
 * Shows a community profile page for one game role: either the signed-in user's own, or another
 * role whose ids arrive in the arguments. The page has header stats, followed ranks, followed
 * topics and, on the user's own page, recent messages. onCreateView inflates once, keeps the root
 * view, and works out the target user, role and server ids and whether they match the current
 * user. initData then posts a single request whose detail, rank, topic and message sections feed
 * initView, initRank, initTopic and initMessage. One shared listener handles clicks: it opens list
 * pages, toggles follow state, opens message targets or starts the image picker, which leads
 * through cropImage and onActivityResult to an avatar upload reported back through this class's
 * UploadHttpEventListener methods. Follow and avatar changes are wrapped in a RankEntity and
 * posted through the handler to ChangeContainer.
 */
package com.bralaro.sdks.game.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norretro.view.ImagePickerView;
import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.DeviceInfo;
import com.bralaro.define.SPUtil;
import com.bralaro.sdks.game.common.ServicesHelper;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.community.adapter.CommunityTopicAdapter;
import com.bralaro.sdks.game.community.adapter.FollowRankAdapter;
import com.bralaro.sdks.game.community.entity.MessageEntity;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.sdks.game.community.entity.TopicEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.sdks.imagepicker.ImagePickerHelper;
import com.bralaro.sdks.upload.MVUploadHttpRequest;
import com.bralaro.sdks.upload.UploadHttpEventListener;
import com.bralaro.util.AppUtil;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区：我的关注，消息，自己基础信息
 */

public class CommunityInterestFragment extends BaseCommunityFragment implements UploadHttpEventListener {

    /**
     * Inflated once and kept for the fragment's life; later onCreateView calls return this same
     * view instead of inflating again.
     */
    private View rootView;
    /**
     * The target ids start as the current user's and are replaced by the argument ids when a role
     * id is passed in; every load and follow request sends them.
     */
    private String serverId; // 服务器Id
    private String userId; // 用户Id
    private String roleId; // 角色Id

    /**
     * Set from the detail section of each successful load and sent with follow requests, so they
     * stay null until the first load succeeds.
     */
    private String roleNameStr; // 角色名字字符串
    private String serverNameStr; // 服务器名字字符串

    /**
     * initView shows these by rank type: 1 shows battle only, 2 shows wealth only, and any other
     * value shows both.
     */
    private TextView battleText; // 战力值
    private TextView wealthText; // 财力值
    private View messageView;

    /**
     * initView makes the follow button visible and clickable only when the page does not belong to
     * the current user.
     */
    private View followBtn; // 关注按钮
    private ImageView followImg;
    private TextView followText;
    private TextView followCount;
    /**
     * initView sets isFollow and follows from the loaded detail. After that, each successful
     * follow request changes them locally without reloading the page.
     */
    private boolean isFollow; // 是否关注
    private int follows; // 关注数目

    /**
     * cropImage sets this crop output file; onActivityResult decodes and uploads it, and both
     * upload callbacks clear the crop cache afterwards.
     */
    private File uploadFile; // 上传文件
    private TipsLayout tipsLayout;
    /**
     * True when no role id is passed in, or when the passed user, role and server ids all match
     * the current user.
     */
    private boolean isSelf; // 是否查看自己个人信息
    /**
     * Keeps initData from starting a second request while one is in flight; it is cleared at the
     * start of the result callback whatever the outcome.
     */
    private boolean isLoadingData; // 是否在加载数据

    /**
     * The create factories write these argument keys. The presence of KEY_ROLE_ID alone decides
     * whether the page targets the passed ids.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_SERVER_ID = "server_id";
    private ImageView rolePhoto;
    private TextView roleName;
    private TextView roleLevel;
    private TextView roleOtherInfo;

    /**
     * Shared click listener for the header links, avatar, follow button and message rows. The id
     * checks run first and the tag check runs after them for every click.
     */
    private BaseOnClickListener onClickListener = new BaseOnClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == findId("all_topic")) {
                // 查看所有话题
                Bundle bundle = getArguments();
                // When this page targets a passed role, the list page opens for the same three
                // ids; otherwise the no-argument page for the current user opens.
                if (bundle != null && bundle.containsKey(KEY_ROLE_ID)) {
                    CommunityPageHelper.startFragment(MVCommunityFragment.class,
                            CommunityFollowTopicFragment.create(
                                    bundle.getString(KEY_USER_ID),
                                    bundle.getString(KEY_ROLE_ID),
                                    bundle.getString(KEY_SERVER_ID)));
                } else {
                    CommunityPageHelper.startFragment(MVCommunityFragment.class, CommunityFollowTopicFragment.create());
                }

            } else if (view.getId() == findId("all_rank")) {
                // 查看所有排行
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey(KEY_ROLE_ID)) {
                    CommunityPageHelper.startFragment(MVCommunityFragment.class,
                            CommunityFollowRankFragment.create(
                                    bundle.getString(KEY_USER_ID),
                                    bundle.getString(KEY_ROLE_ID),
                                    bundle.getString(KEY_SERVER_ID)));
                } else {
                    CommunityPageHelper.startFragment(MVCommunityFragment.class, CommunityFollowRankFragment.create());
                }
            } else if (view.getId() == findId("all_message")) {
                // 所有消息
                CommunityPageHelper.startFragment(MVCommunityFragment.class, CommunityMessageFragment.create());
            } else if (view.getId() == findId("user_photo")) {
                // 更新头像
                ImagePickerHelper.getInstance().invokeImagePicker(getActivity(), new ImagePickerView.ImagePickerViewListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPick(String... paths) {
                        // Only the first picked path is used; it is cropped to a 1:1 square of 320
                        // by 320 pixels with request code 1111.
                        cropImage(paths[0], 1, 1, 320, 320, 1111);
                    }
                });
            } else if (view.getId() == findId("follow_btn")) {
                // 关注按钮
                tipsLayout.show(TipsLayout.STATE_LOADING);
                // The request kind is chosen from the current state. isFollow is flipped only
                // after a result with error code 0, so a failed call leaves both the state and the
                // counter unchanged.
                CommunityHttpRequest httpRequest = CommunityHttpRequest.createFollowRequest(isFollow);
                httpRequest.initHeaders();
                // These five fields identify the followed role; the two names come from the last
                // successful load.
                httpRequest.addPostValue("following_user_id", userId);
                httpRequest.addPostValue("following_role_id", roleId);
                httpRequest.addPostValue("following_server_id", serverId);
                httpRequest.addPostValue("following_role_name", roleNameStr);
                httpRequest.addPostValue("following_server_name", serverNameStr);
                httpRequest.asyncStart(new CommunityHttpRequest.RequestCallback() {
                    @Override
                    public void onResult(String function, Object result, int errorCode) {
                        // The overlay is hidden for every result, before the error code is
                        // checked.
                        tipsLayout.hide();
                        if (errorCode == 0) {
                            // The counter direction follows the function path reported back, not
                            // isFollow: the create path adds one and any other path removes one.
                            // Example: 5 followers with the create path become 6, isFollow turns
                            // true, and the button switches to the cancel text.
                            if (function.equals("/user/role_follow_create")) {
                                follows++;
                            } else {
                                follows--;
                            }

                            isFollow = !isFollow;
                            String value = isFollow ? "vsgm_tony_follow_cancel" : "vsgm_tony_follow";
                            followText.setText(getString(findStringId(value)));
                            followCount.setText("(" + follows + getString(findStringId("vsgm_tony_follow")) + ")");

                            // The mock entity carries only the target ids plus the new follow
                            // state and count, and it is handed to the handler from the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RankEntity entity = RankEntity.mock(userId, roleId, serverId);
                                    entity.is_follow = isFollow;
                                    entity.follows = follows;
                                    sendRankEntityMsg(entity); // 更新关注状态
                                }
                            });
                        }
                    }
                });
            }

            // 点击事件，根据标签对象，区分真实跳转
            Object tag = view.getTag();
            // In the shown code only message rows carry both an entity tag and this listener; rank
            // and topic rows get their own listeners with the same navigation.
            if (tag != null) {
                if (tag instanceof RankEntity) {
                    RankEntity rankEntity = (RankEntity) tag;
                    // 跳转到动态详情页
                    CommunityPageHelper.startCommunityFragment(CommunityInterestFragment.create(rankEntity));
                } else if (tag instanceof TopicEntity) {
                    TopicEntity topicEntity = (TopicEntity) tag;
                    // 跳转到帖子详情页
                    CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(topicEntity.id));
                } else if (tag instanceof MessageEntity) {
                    MessageEntity messageEntity = (MessageEntity) tag;
                    // Template ids below 3 (1 and 2 are the follow notices in initMessageView)
                    // open the sender's profile; 3 and above open the topic by post_id.
                    if (messageEntity.template_id < 3) {
                        // 跳转到动态页面
                        CommunityPageHelper.startCommunityFragment(CommunityInterestFragment.create(messageEntity));
                    } else {
                        // 跳转到帖子详情页
                        CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(messageEntity.post_id));
                    }

                    // The flag is set locally before the request, so further clicks on the same
                    // row send no second read request; the request's result is not checked.
                    if (messageEntity.is_read == 0) {
                        // 当前消息未读，设置成已读，并且发送消息已读请求
                        messageEntity.is_read = 1;
                        CommunityHttpRequest httpRequest = CommunityHttpRequest.createMessageRead();
                        httpRequest.initHeaders();
                        httpRequest.addPostValue("id", messageEntity.id);
                        httpRequest.asyncStart();
                    }
                }
            }
        }
    };
    /**
     * Cleared only after a successful load; while it is true, initData shows the loading overlay.
     */
    private boolean isFirstLoad = true;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. Message 11 carries a RankEntity change, which goes to ChangeContainer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    RankEntity rankEntity = (RankEntity) msg.obj;
                    ChangeContainer.addChange(rankEntity);
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned; adding it again without this would throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            // 初始化布局
            rootView = inflater.inflate(findLayoutId("vsgm_tony_community_interest"), container, false);

            rolePhoto = (ImageView) rootView.findViewById(findId("user_photo"));
            roleName = (TextView) rootView.findViewById(findId("role_name"));
            roleLevel = (TextView) rootView.findViewById(findId("role_level"));
            roleOtherInfo = (TextView) rootView.findViewById(findId("other_info"));

            battleText = (TextView) rootView.findViewById(findId("self_battle_rank"));
            wealthText = (TextView) rootView.findViewById(findId("self_wealth_rank"));

            messageView = rootView.findViewById(findId("message_layout"));

            // 点赞，回复，关注数
            TextView countText = (TextView) rootView.findViewById(findId("likes_count"));
            // setCompoundDrawables draws nothing without bounds, so each icon is first sized to a
            // 14dp square; the replies and follows icons reuse that size.
            Drawable icon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_like"));
            int size = DensityUtil.dip2px(getActivity(), 14);
            icon.setBounds(0, 0, size, size);
            countText.setCompoundDrawables(icon, null, null, null);
            countText.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 2));

            countText = (TextView) rootView.findViewById(findId("replies_count"));
            icon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_repliy"));
            icon.setBounds(0, 0, size, size);
            countText.setCompoundDrawables(icon, null, null, null);
            countText.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 2));

            countText = (TextView) rootView.findViewById(findId("follows_count"));
            icon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_follow"));
            icon.setBounds(0, 0, size, size);
            countText.setCompoundDrawables(icon, null, null, null);
            countText.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 2));

            followBtn = rootView.findViewById(findId("follow_btn"));
            followImg = (ImageView) rootView.findViewById(findId("follow_icon"));
            followText = (TextView) rootView.findViewById(findId("follow_text"));
            followCount = (TextView) rootView.findViewById(findId("follow_count"));

            TextView rankTitle = (TextView) rootView.findViewById(findId("follow_rank"));
            TextView topicTitle = (TextView) rootView.findViewById(findId("follow_topic"));

            // 角色信息
            MobUserManager mobUserManager = MobUserManager.getInstance();
            // With no signed-in user, the id fields stay null and isSelf stays false.
            if (mobUserManager != null && mobUserManager.getCurrentUser() != null) {
                MobUser mobUser = mobUserManager.getCurrentUser();
                Bundle bundle = getArguments();
                userId = mobUser.getUserid();
                roleId = mobUser.getRoleId();
                serverId = mobUser.getServerId();
                isSelf = true;
                // Argument ids replace the current user's. The page counts as the user's own only
                // when all three match; otherwise the message block and avatar edit icon are
                // hidden and both section titles switch to the other-role wording.
                if (bundle != null && bundle.containsKey(KEY_ROLE_ID)) {
                    userId = bundle.getString(KEY_USER_ID);
                    roleId = bundle.getString(KEY_ROLE_ID);
                    serverId = bundle.getString(KEY_SERVER_ID);
                    isSelf = (roleId.equals(mobUser.getRoleId())
                            && userId.equals(mobUser.getUserid()) && serverId.equals(mobUser.getServerId()));
                    if (!isSelf) {
                        messageView.setVisibility(View.GONE);
                        rootView.findViewById(findId("photo_edit_img")).setVisibility(View.GONE);
                        rankTitle.setText(getString(findStringId("vsgm_tony_other_follow_rank")));
                        topicTitle.setText(getString(findStringId("vsgm_tony_other_follow_topic")));
                    }
                } else {
                    // On the user's own page the header is filled at once from the local user. The
                    // avatar URL is null, so initView falls back to the cached one, and the counts
                    // stay zero until the load replaces them.
                    initView(mobUser.getRoleName(), mobUser.getLevel() + "", mobUser.getProfession(), mobUser.getServerName(),
                            null, false, 0, 0, 0);
                }
            }

            // The avatar is clickable only when the fragment has no arguments at all, even if the
            // passed ids are the user's own.
            if (getArguments() == null) {
                rolePhoto.setOnClickListener(onClickListener);
            }

            // The tips layout overlays content_layout; its refresh button, shown in the error
            // state, runs initData again.
            tipsLayout = TipsLayoutHelper.showTipsLayout(rootView.findViewById(ResourceUtil.getId("content_layout")));
            tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
                @Override
                public void onBaseClick(View view) {
                    refreshData();
                }
            });

            // This runs only on the first inflation, when isFirstLoad is still true unless a load
            // has already succeeded; later loads come through refreshData.
            if (isFirstLoad || isSelf) {
                initData();
            }

            return rootView;
        }
    }

    /**
     * Opens the profile of the role in a rank entry. Only the three ids are passed; initData
     * fetches the rest.
     */
    public static CommunityInterestFragment create(RankEntity rankEntity) {
        CommunityInterestFragment fragment = new CommunityInterestFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, rankEntity.user_id);
        bundle.putString(KEY_ROLE_ID, rankEntity.role_id);
        bundle.putString(KEY_SERVER_ID, rankEntity.server_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the rank factory, but the target is the sender of the message.
     */
    public static CommunityInterestFragment create(MessageEntity messageEntity) {
        CommunityInterestFragment fragment = new CommunityInterestFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, messageEntity.sender_user_id);
        bundle.putString(KEY_ROLE_ID, messageEntity.sender_role_id);
        bundle.putString(KEY_SERVER_ID, messageEntity.sender_server_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshData() {
        // 刷新数据
        initData();
    }

    /**
     * Loads every page section with one request for the target ids. Parsing fills the header
     * first, caches the avatar URL under the ids reported in detail, then fills ranks, topics and
     * messages.
     */
    private void initData() {
        if (!isLoadingData) {
            isLoadingData = true;
            CommunityHttpRequest httpRequest = CommunityHttpRequest.createAllFollow();
            httpRequest.initHeaders();
            httpRequest.addPostValue("server_id", serverId);
            httpRequest.addPostValue("user_id", userId);
            httpRequest.addPostValue("role_id", roleId);
            // Only the first load shows the loading overlay; later refreshes update the page in
            // place.
            if (isFirstLoad && tipsLayout != null) {
                tipsLayout.show(TipsLayout.STATE_LOADING);
            }

            httpRequest.asyncStart(new CommunityHttpRequest.RequestCallback() {
                @Override
                public void onResult(String function, Object result, int errorCode) {
                    isLoadingData = false;
                    if (errorCode == 0) {
                        isFirstLoad = false;
                        tipsLayout.hide();
                        // Any exception, such as a missing detail object, is printed and stops the
                        // later sections from being filled; the overlay is already hidden by then.
                        try {
                            JSONObject resultJson = new JSONObject(result.toString());
                            JSONObject detailJson = resultJson.optJSONObject("detail");

                            // Kept for follow requests, which send the names of the followed role.
                            roleNameStr = detailJson.optString("role_name");
                            serverNameStr = detailJson.optString("server_name");

                            initView(detailJson.optString("role_name"),
                                    detailJson.optString("level"),
                                    detailJson.optString("career"),
                                    detailJson.optString("server_name"),
                                    detailJson.optString("avatar"),
                                    detailJson.optBoolean("is_follow"),
                                    detailJson.optInt("follows"),
                                    detailJson.optInt("power"),
                                    detailJson.optInt("gold"));

                            // 缓存用户头像Url
                            SPUtil.setUserPhotoUrl(getActivity(), detailJson.optString("user_id"),
                                    detailJson.optString("role_id"),
                                    detailJson.optString("server_id"),
                                    detailJson.optString("avatar"));

                            // Each of rank, topic and message carries a total and a data array; a
                            // missing object renders that section empty with total 0.
                            JSONObject rankJson = resultJson.optJSONObject("rank");
                            if (rankJson != null) {
                                int total = rankJson.optInt("total");
                                JSONArray dataJson = rankJson.optJSONArray("data");
                                initRank(total, dataJson);
                            } else {
                                initRank(0, null);
                            }

                            JSONObject topicJson = resultJson.optJSONObject("topic");
                            if (topicJson != null) {
                                int total = topicJson.optInt("total");
                                JSONArray dataJson = topicJson.optJSONArray("data");
                                initTopic(total, dataJson);
                            } else {
                                initTopic(0, null);
                            }

                            JSONObject messageJson = resultJson.optJSONObject("message");
                            if (messageJson != null) {
                                int total = messageJson.optInt("total");
                                JSONArray dataJson = messageJson.optJSONArray("data");
                                initMessage(total, dataJson);
                            } else {
                                initMessage(0, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed load shows the error state, whose refresh button calls
                        // refreshData.
                        if (tipsLayout != null) {
                            tipsLayout.show(TipsLayout.STATE_ERROR);
                        }
                    }
                }
            });
        }
    }

    /**
     * isFollowed is the follow state and follow is the follower count. The roleName check makes
     * this a no-op before the views exist, and every exception is swallowed.
     */
    private void initView(String name, String level, String profession,
                          String serverName, String urlStr, boolean isFollowed, int follow, int battle, int wealth) {
        // The profession is written only when non-empty, followed by three spaces; the server name
        // is then appended either way. Example: label + ":" + profession + three spaces + server.
        try {
            if (roleName != null) {
                roleName.setText(name);
                roleLevel.setText("Lv." + level);

                roleOtherInfo.setText("");
                if (profession != null && profession.length() > 0) {
                    String str = getResources().getString(findStringId("vsgm_tony_profession"));
                    roleOtherInfo.setText(str + ":" + profession + "   ");
                }
                roleOtherInfo.append(serverName);
                // 展示角色名，等级，职业和服务器，以及战力和财力值
                int rankType = MobUserManager.getInstance().getRankType();
                // Type 1 shows battle and type 2 shows wealth. The other text is hidden with
                // INVISIBLE, so its space stays; any other type fills both.
                if (rankType == 1) {
                    // Only the label before the number is colored white. Example: label "Power"
                    // and battle 1200 give "Power : 1200"; indexOf("1200") is 8, so characters 0
                    // to 7 are white.
                    SpannableString spanString = new SpannableString(getString(findStringId("vsgm_tony_battle")) + " : " + battle);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                            spanString.toString().indexOf((battle + "")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    battleText.setText(spanString);
                    wealthText.setVisibility(View.INVISIBLE);
                } else if (rankType == 2) {
                    SpannableString spanString = new SpannableString(getString(findStringId("vsgm_tony_wealth")) + " : " + wealth);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                            spanString.toString().indexOf((wealth + "")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wealthText.setText(spanString);
                    battleText.setVisibility(View.INVISIBLE);
                } else {
                    SpannableString spanString = new SpannableString(getString(findStringId("vsgm_tony_battle")) + " : " + battle);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                            spanString.toString().indexOf((battle + "")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    battleText.setText(spanString);

                    spanString = new SpannableString(getString(findStringId("vsgm_tony_wealth")) + " : " + wealth);
                    spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                            spanString.toString().indexOf((wealth + "")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wealthText.setText(spanString);
                }

                // A null URL, as in the local header fill, falls back to the cached avatar for the
                // target ids; an empty one loads nothing and leaves the current image.
                if (urlStr == null) {
                    urlStr = SPUtil.getUserPhotoUrl(getActivity(), userId, roleId, serverId);
                }
                if (!TextUtils.isEmpty(urlStr)) {
                    Picasso.with(getContext()).load(urlStr).noFade().into(rolePhoto);
                }

                // The follow state is stored even on the user's own page, where the button stays
                // hidden.
                isFollow = isFollowed;
                follows = follow;
                // 根据是否为自己，展示关注情况
                if (!isSelf) {
                    // 查看别人信息时，显示关注按钮并可点击
                    followBtn.setVisibility(View.VISIBLE);
                    String value = isFollowed ? "vsgm_tony_follow_cancel" : "vsgm_tony_follow";
                    followText.setText(getString(findStringId(value)));
                    followCount.setText("(" + follow + getString(findStringId("vsgm_tony_follow")) + ")");
                    followBtn.setOnClickListener(onClickListener);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the rank total in the title but at most the first two entries. Example: total 7 with
     * one item shows "(7)", fills row 0 and hides row 1.
     */
    private void initRank(int total, JSONArray dataJson) {
        TextView title = (TextView) getView().findViewById(findId("follow_rank"));
        String value = isSelf ? "vsgm_tony_my_follow_rank" : "vsgm_tony_other_follow_rank";
        title.setText(getString(findStringId(value)) + "(" + total + ")");
        // 只显示前两条排行信息
        if (dataJson == null || dataJson.length() <= 0) {
            getView().findViewById(findId("follow_rank_0")).setVisibility(View.GONE);
            getView().findViewById(findId("follow_rank_1")).setVisibility(View.GONE);
        } else {
            // The all-rank link becomes clickable only when at least one entry exists.
            getView().findViewById(findId("all_rank")).setOnClickListener(onClickListener);
            View rankView = getView().findViewById(findId("follow_rank_0"));
            rankView.setVisibility(View.VISIBLE);
            initRankView(rankView, RankEntity.fromJson(dataJson.optJSONObject(0)));

            if (dataJson.length() > 1) {
                rankView = getView().findViewById(findId("follow_rank_1"));
                rankView.setVisibility(View.VISIBLE);
                initRankView(rankView, RankEntity.fromJson(dataJson.optJSONObject(1)));
            } else {
                getView().findViewById(findId("follow_rank_1")).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tags the row with its entry so the click opens that role's profile; FollowRankAdapter fills
     * the row's content.
     */
    private void initRankView(View rankView, RankEntity rankEntity) {
        // 初始化动态显示
        rankView.setTag(rankEntity);
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof RankEntity) {
                    RankEntity rankEntity = (RankEntity) tag;
                    // 跳转到动态详情页
                    CommunityPageHelper.startCommunityFragment(CommunityInterestFragment.create(rankEntity));
                }
            }
        });
        FollowRankAdapter.setupView(getActivity(), rankView, rankEntity);
    }

    /**
     * Fills up to three rows, topic_view0 to topic_view2, and the all-topic link is clickable even
     * with no data. Example: two items fill rows 0 and 1 and hide row 2.
     */
    private void initTopic(int total, JSONArray dataJson) {
        TextView title = (TextView) getView().findViewById(findId("follow_topic"));
        String value = isSelf ? "vsgm_tony_my_follow_topic" : "vsgm_tony_other_follow_topic";
        title.setText(getString(findStringId(value)) + "(" + total + ")");
        getView().findViewById(findId("all_topic")).setOnClickListener(onClickListener);
        // 只展示前三条帖子
        if (dataJson != null) {
            for (int i = 0; i < 3; i++) {
                View topicView = getView().findViewById(findId("topic_view" + i));
                if (i < dataJson.length()) {
                    TopicEntity topicEntity = TopicEntity.fromJson(dataJson.optJSONObject(i));
                    topicView.setVisibility(View.VISIBLE);
                    topicView.setTag(topicEntity);
                    topicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Object tag = view.getTag();
                            if (tag != null && tag instanceof TopicEntity) {
                                TopicEntity topicEntity = (TopicEntity) tag;
                                // 跳转到帖子详情页
                                CommunityPageHelper.startCommunityFragment(CommunityTopicFragment.create(topicEntity.id));
                            }
                        }
                    });
                    CommunityTopicAdapter.setupView(getActivity(), topicView, topicEntity); // 根据话题实体，填充Item视图
                } else {
                    topicView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no data array the three rows are hidden.
            getView().findViewById(findId("topic_view0")).setVisibility(View.GONE);
            getView().findViewById(findId("topic_view1")).setVisibility(View.GONE);
            getView().findViewById(findId("topic_view2")).setVisibility(View.GONE);
        }
    }

    /**
     * The title shows the total. The first two items fill msg_view_0 and msg_view_1, unused rows
     * are hidden, and the all-message link is clickable even with no data.
     */
    private void initMessage(int total, JSONArray dataJson) {
        getView().findViewById(findId("all_message")).setOnClickListener(onClickListener);
        TextView title = (TextView) getView().findViewById(findId("my_message"));
        title.setText(getString(findStringId("vsgm_tony_my_message")) + "(" + total + ")");

        if (dataJson == null || dataJson.length() <= 0) {
            getView().findViewById(findId("msg_view_0")).setVisibility(View.GONE);
            getView().findViewById(findId("msg_view_1")).setVisibility(View.GONE);
        } else {
            View messageRow = getView().findViewById(findId("msg_view_0"));
            messageRow.setVisibility(View.VISIBLE);
            initMessageView(messageRow, MessageEntity.fromJson(dataJson.optJSONObject(0)));

            if (dataJson.length() > 1) {
                messageRow = getView().findViewById(findId("msg_view_1"));
                messageRow.setVisibility(View.VISIBLE);
                initMessageView(messageRow, MessageEntity.fromJson(dataJson.optJSONObject(1)));
            } else {
                getView().findViewById(findId("msg_view_1")).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows use the shared listener, whose MessageEntity branch opens the sender or the topic and
     * marks the message read.
     */
    private void initMessageView(View messageRow, MessageEntity messageEntity) {
        messageRow.setTag(messageEntity);
        messageRow.setOnClickListener(onClickListener);
        TextView title = (TextView) messageRow.findViewById(findId("message_title"));
        TextView timeLine = (TextView) messageRow.findViewById(findId("time_line"));
        TextView content = (TextView) messageRow.findViewById(findId("message_content"));

        // created_at is converted with Long.valueOf and turned into relative time text by
        // AppUtil.getTimeLineString.
        timeLine.setText(AppUtil.getTimeLineString(getResources(), Long.valueOf(messageEntity.created_at)));
        String value = "";
        // Templates 1 and 2 pick the two follow strings; every other template picks the reply
        // string.
        if (messageEntity.template_id == 1) {
            value = getResources().getString(findStringId("vsgm_tony_follow_ur_rank"));
        } else if (messageEntity.template_id == 2) {
            value = getResources().getString(findStringId("vsgm_tony_follow_ur_topic"));
        } else {
            value = getResources().getString(findStringId("vsgm_tony_reply_ur_topic"));
        }

        // The sender name is colored blue for its own length: a 4-character name colors indices 0
        // to 3, and the action text after the space keeps the default color.
        SpannableString spanString = new SpannableString(messageEntity.sender_role_name + " " + value);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_blue"))), 0,
                messageEntity.sender_role_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(spanString);

        // Template 1 shows no body, so the content line is hidden; every other template shows the
        // content text.
        if (messageEntity.template_id == 1) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(messageEntity.content);
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void cropImage(String srcImgPath, int aspectX, int aspectY, int outX, int outY, int reqCode) {
        /**
         * 需要系统对图片进行裁剪处理
         */
        Intent intent = new Intent("com.android.camera.action.CROP");

        // The picked file goes to the system crop action as a file Uri with an image MIME type.
        File file = new File(srcImgPath);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // 设置宽高比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("scale", true);

        // 设置图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        /**
         * 不通过return-data返回图片，而是将裁剪结果保存到输出Uri中
         */
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the cropped image does not come back in the result Intent. It is
        // written to the output Uri, and onActivityResult reads it through uploadFile.
        intent.putExtra("return-data", false);
        // 裁剪结果输出到缓存文件
        uploadFile = ServicesHelper.getCacheFile(srcImgPath);
        intent.putExtra("output", Uri.fromFile(uploadFile));
        // Started from the fragment, so the result arrives in this class's onActivityResult.
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: any OK result while uploadFile is set counts as the
        // crop result. The bitmap is shown at once, before the upload finishes.
        if (Activity.RESULT_OK == resultCode && uploadFile != null) {
            Bitmap photo = BitmapFactory.decodeFile(uploadFile.getAbsolutePath());
            rolePhoto.setImageBitmap(photo);
            // Posts the file under the form field "file" to /user/avatar on the forum host; this
            // fragment gets the progress, success and failure callbacks.
            MVUploadHttpRequest imageUploadRequest = new MVUploadHttpRequest(
                    Config.getForumApiHost(), "/user/avatar", "file", uploadFile, this);
            imageUploadRequest.initHeader(DeviceInfo.getInstance(getActivity()));
            tipsLayout.show(TipsLayout.STATE_LOADING);
            imageUploadRequest.asyncStart();
        }
    }

    /**
     * Progress is ignored; the loading overlay stays until success or failure.
     */
    @Override
    public void onUploadPercent(HttpRequest request, long readSize, long fileSize) {}

    /**
     * On status 1, the URL in data is cached under the current user's ids and posted as an avatar
     * change for the target ids.
     */
    @Override
    public void requestDidSuccess(HttpRequest httpRequest, String result) {
        tipsLayout.hide();
        try {
            final JSONObject json = new JSONObject(result);
            if (json.optInt("status") == 1) {
                MobUser user = MobUserManager.getInstance().getCurrentUser();
                SPUtil.setUserPhotoUrl(getActivity(), user.getUserid(), user.getRoleId(), user.getServerId(),
                        json.optString("data"));
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        RankEntity entity = RankEntity.mock(userId, roleId, serverId);
                        entity.avatar = json.optString("data");
                        sendRankEntityMsg(entity); // 更新头像
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The crop cache is cleared whatever the status, including after a JSON error.
        ServicesHelper.clearCacheFile();
    }

    /**
     * Posted with zero delay, so the change is handled on a later turn of the handler's queue
     * rather than inside the caller.
     */
    private void sendRankEntityMsg(RankEntity rankEntity) {
        Message message = new Message();
        message.what = 11;
        message.obj = rankEntity;
        handler.sendMessageDelayed(message, 0);
    }

    @Override
    public void requestDidFailed(HttpRequest httpRequest) {
        // On failure the overlay is hidden and the crop cache cleared, but the bitmap already
        // shown in the avatar view stays.
        tipsLayout.hide();
        ServicesHelper.clearCacheFile();
    }

}
