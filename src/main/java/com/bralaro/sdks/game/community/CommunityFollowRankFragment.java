/*
 * Shows a ranked list loaded by FollowRankAdapter for the user, role and server passed as
 * arguments, and opens a CommunityInterestFragment for the tapped RankEntity. The view is inflated
 * and the adapter started only on the first onCreateView; later calls detach and return the same
 * root. The subtitle switches to the other-user text when the ids differ from the signed-in
 * MobUser, and the tips layout's refresh button reloads through the same adapter.
 */
package com.bralaro.sdks.game.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.community.adapter.FollowRankAdapter;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

public class CommunityFollowRankFragment extends BaseCommunityFragment {

    /**
     * All three stay null when the fragment comes from create() with no arguments, and the adapter
     * is then given nulls.
     */
    private String userId,roleId,serverId;
    private View rootView;
    private TipsLayout tipsLayout;
    private ListView listView;
    private FollowRankAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached root is removed from its old container
        // before it is returned again.
        if(rootView!=null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null) parent.removeView(rootView);
        } else {
            rootView = inflater.inflate(findLayoutId("vsgm_tony_community_follow_rank"), container, false);
            TextView subTitle = (TextView) rootView.findViewById(findId("sub_title"));
            Drawable hereIcon = getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_here"));
            int size = DensityUtil.dip2px(getActivity(), 16);
            // setCompoundDrawables uses the bounds already set on the drawable, so the icon is
            // sized to a 16dp square first.
            hereIcon.setBounds(0, 0, size, size);
            subTitle.setCompoundDrawables(hereIcon, null, null, null);
            subTitle.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 4));

            listView = (ListView) rootView.findViewById(findId("list_view"));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter field is assigned further down, and clicks can only arrive after
                    // the view is built.
                    CommunityInterestFragment f = CommunityInterestFragment.create((RankEntity) adapter.getItem(position));
                    CommunityPageHelper.startCommunityFragment(f);
                }
            });

            MobUser user = MobUserManager.getInstance().getCurrentUser();
            Bundle bundle = getArguments();
            if(bundle!=null) {
                serverId = bundle.getString("server_id");
                userId = bundle.getString("user_id");
                roleId = bundle.getString("role_id");
            }
            // A null userId keeps the own-list subtitle. Example: the same userId and roleId with
            // a different serverId still picks the other-user subtitle.
            if(userId!=null && (!user.getUserid().equals(userId)||!user.getServerId().equals(serverId)||!user.getRoleId().equals(roleId))) {
                subTitle.setText(findStringId("vsgm_tony_other_follow_rank"));
            }

            tipsLayout = TipsLayoutHelper.showTipsLayout(rootView.findViewById(ResourceUtil.getId("content_layout")));
            tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
                @Override
                public void onBaseClick(View v) {
                    adapter.initData();
                }
            });
            // The adapter gets the ids and the tips layout before its first initData call; the
            // refresh listener above reloads this same adapter.
            adapter = new FollowRankAdapter(getActivity(), userId, roleId, serverId);
            adapter.setTipsLayout(tipsLayout);
            listView.setAdapter(adapter);
            adapter.initData();
        }
        return rootView;
    }

    /**
     * With no arguments the ids stay null, so the list is treated as the signed-in user's own.
     */
    public static CommunityFollowRankFragment create() {
        return new CommunityFollowRankFragment();
    }

    public static CommunityFollowRankFragment create(String userId, String roleId, String serverId) {
        CommunityFollowRankFragment f = new CommunityFollowRankFragment();
        Bundle b = new Bundle();
        b.putString("user_id", userId);
        b.putString("role_id", roleId);
        b.putString("server_id", serverId);
        f.setArguments(b);
        return f;
    }
}
