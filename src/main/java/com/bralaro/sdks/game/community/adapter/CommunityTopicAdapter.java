/*
 * Backs a paged, pull-to-refresh topic list whose type picks one of three request endpoints; the
 * request can be scoped to a user, role and server. initData loads page 1 and replaces the rows,
 * loadMore works out the next page from the rows held, and isLoading drops overlapping requests.
 * The static setupView binds a topic to any view that contains the topic item's child ids, and
 * getNormalView uses it for every row.
 */
package com.bralaro.sdks.game.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.sdks.game.adapter.MyEndlessAdapter;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.community.entity.TopicEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.util.AppUtil;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTopicAdapter extends MyEndlessAdapter<TopicEntity> {

	public static final int TYPE_FOLLOW = 0;
	public static final int TYPE_PUBLISH = 1;
	public static final int TYPE_REPLY = 2;

	private Context context;

	/**
	 * TYPE_FOLLOW and TYPE_PUBLISH each pick their own endpoint; any other value, TYPE_REPLY
	 * included, uses the reply endpoint.
	 */
	private int type;
	private LayoutInflater layoutInflater;

	private int perPage = 10;

	private TipsLayout tipsLayout;

	private boolean isLoading;
	
	/**
	 * When userId is null, none of the three ids is sent; roleId and serverId are sent only
	 * together with userId.
	 */
	private String userId;
	private String roleId;
	private String serverId;

	public CommunityTopicAdapter(Context ctx, ListView listView,
			final SwipeRefreshLayout refreshLayout, int type,
			String userId, String roleId, String serverId) {
		super(ctx, TopicEntity[].class);

		this.context = ctx;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(ctx);
		this.userId = userId;
		this.roleId = roleId;
		this.serverId = serverId;

		tipsLayout = TipsLayoutHelper.showTipsLayout(listView);
		tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				initData();
			}
		});
		this.refreshLayout = refreshLayout;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				final View firstView = view.getChildAt(firstVisibleItem);
				// Refresh is enabled only when position 0 is first and its top is at 0 or no child
				// is found, so a downward drag elsewhere scrolls the list.
				if (firstVisibleItem == 0
						&& (firstView == null || firstView.getTop() == 0)) {
					refreshLayout.setEnabled(true);
				} else {
					refreshLayout.setEnabled(false);
				}
			}
		});
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initData();
					}
				});
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks each child up by id inside the given view and fills it from the topic; each call loads
	 * three new icon drawables sized to 15dp with 2dp padding.
	 */
	public static void setupView(Context context, View view, TopicEntity topic) {
		TextView topicTitle = (TextView) view.findViewById(ResourceUtil
				.getId("topic_title"));
		topicTitle.setText(topic.subject);

		TextView likes = (TextView) view.findViewById(ResourceUtil
				.getId("likes_count"));
		likes.setText(topic.likes + "");
		TextView replies = (TextView) view.findViewById(ResourceUtil
				.getId("replies_count"));
		replies.setText(topic.replies + "");
		TextView follows = (TextView) view.findViewById(ResourceUtil
				.getId("follows_count"));
		follows.setText(topic.follows + "");
		TextView timeLine = (TextView) view.findViewById(ResourceUtil
				.getId("time_line"));
		// created_at goes through Long.valueOf, so it must hold a numeric string.
		timeLine.setText(AppUtil.getTimeLineString(context.getResources(),
				Long.valueOf(topic.created_at)));

		Drawable likeDrawable = context.getResources().getDrawable(
				ResourceUtil.getDrawableId("vsgm_tony_icon_like"));
		int size = DensityUtil.dip2px(context, 15);
		likeDrawable.setBounds(0, 0, size, size);
		likes.setCompoundDrawables(likeDrawable, null, null, null);
		likes.setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
		Drawable replyDrawable = context.getResources().getDrawable(
				ResourceUtil.getDrawableId("vsgm_tony_icon_repliy"));
		replyDrawable.setBounds(0, 0, size, size);
		replies.setCompoundDrawables(replyDrawable, null, null, null);
		replies.setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
		Drawable followDrawable = context.getResources().getDrawable(
				ResourceUtil.getDrawableId("vsgm_tony_icon_follow"));
		followDrawable.setBounds(0, 0, size, size);
		follows.setCompoundDrawables(followDrawable, null, null, null);
		follows.setCompoundDrawablePadding(DensityUtil.dip2px(context, 2));
	}

	public void loadMore() {
		// Integer division gives the next page: 10 rows with perPage 10 asks for page 2.
		int current = mItems.size() / perPage + 1;
		getData(current);
	}

	public void getData(final int currentPage) {
		if (isLoading)
			return;
		isLoading = true;

		CommunityHttpRequest request;
		if (type == TYPE_FOLLOW) {
			request = CommunityHttpRequest.createFollowTopic();
		} else if (type == TYPE_PUBLISH) {
			request = CommunityHttpRequest.createPublishTopic();
		} else {
			request = CommunityHttpRequest.createReplyTopic();
		}
		request.initHeaders();
		request.addPostValue("current", currentPage);
		request.addPostValue("per_page", perPage);
		if (userId != null) {
			request.addPostValue("user_id", userId);
			request.addPostValue("role_id", roleId);
			request.addPostValue("server_id", serverId);
		}
		request.asyncStart(new CommunityHttpRequest.RequestCallback() {
			@Override
			public void onResult(String function, Object result, int errorCode) {
				// Reset first, so an error or a parse failure still frees the adapter.
				isLoading = false;
				refreshLayout.setRefreshing(false);

				if (errorCode == 0) {
					tipsLayout.hide();
					// Rows are cleared before parsing, so a page-1 response that fails to parse
					// still empties the list, which the catch then shows.
					if (currentPage == 1)
						mItems.clear();
					try {
						JSONObject json = new JSONObject(result.toString());
						JSONArray array = json.optJSONArray("data");

						if (array.length() != 0) {
							for (int i = 0; i < array.length(); ++i) {
								JSONObject entityObject = array.optJSONObject(i);
								mItems.add(TopicEntity.fromJson(entityObject));
							}
							// With total 10 and perPage 10, page 1 covers 10 rows and load-more is
							// switched off.
							int total = Integer.valueOf(json.optString("total"));
							if (total > currentPage * perPage) {
								setLoadMore(true);
							} else {
								setLoadMore(false);
							}
							notifyDataSetChanged();
						} else {
							// The notify lets a cleared page 1 reach the list before the empty
							// tips state is shown.
							notifyDataSetChanged();
							tipsLayout.show(TipsLayout.STATE_EMPTY);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						notifyDataSetChanged();
					}
				} else {
					// On a request error the rows stay as they were and the error tips state is
					// shown.
					tipsLayout.show(TipsLayout.STATE_ERROR);
				}
			}
		});
	}

	public void initData() {
		getData(1);
	}

	private SwipeRefreshLayout refreshLayout;

	@Override
	public View getNormalView(int position, View convertView, ViewGroup viewGroup) {

		if (null == convertView) {
			// No holder is kept, so setupView looks every child up by id on each bind.
			convertView = layoutInflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_community_topic_item"),
					null);
		}

		setupView(context, convertView, getItem(position));
		
		// The keyed tag holds "communityTopic" followed by the item's string form; the plain tag
		// is left unused.
		convertView.setTag(ResourceUtil.getId("tag_item_click"), "communityTopic"+getItem(position));
		return convertView;
	}

	@Override
	public void loadMoreData() {
		// Delegates to loadMore, so the isLoading guard applies here too.
		loadMore();
	}
}
