/*
 * Backs a paged, pull-to-refresh ranking list whose type chooses between the battle and the wealth
 * request. initData asks for page 1, which replaces the rows. loadMore works out the next page
 * from the rows already held and appends to them, and the isLoading flag drops any request made
 * while another is in flight. A follow toggle posts to the server, flips the row and publishes it
 * through ChangeContainer. The listener registered in the constructor copies such published
 * changes into matching rows until release removes it.
 */
package com.bralaro.sdks.game.community.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.game.adapter.MyEndlessAdapter;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.community.ChangeContainer;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.util.AppUtil;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRankAdapter extends MyEndlessAdapter<RankEntity> {

	private Activity activity;

	/**
	 * Any value other than TYPE_BATTLE is treated as wealth, both when choosing the request in
	 * getData and when choosing the icon in getNormalView.
	 */
	private int type;// battle or wealth
	/**
	 * Holds the "me" string from the latest page that had rows; it stays null until such a page
	 * arrives, and an empty page does not reset it.
	 */
	private String myRank;
	public static final int TYPE_BATTLE = 0;
	public static final int TYPE_WEALTH = 1;

	private LayoutInflater layoutInflater;

	/**
	 * Sent as per_page, and also used to derive the next page number in loadMore and to decide
	 * whether more pages exist.
	 */
	private int perPage = 10;

	private TipsLayout tipsLayout;

	/**
	 * Set before a page request starts and cleared in its callback whatever the outcome; while it
	 * is set, getData returns at once, so a refresh made during a load-more is dropped, not
	 * queued.
	 */
	private boolean isLoading;

	public CommunityRankAdapter(Activity act, int type, ListView listView,
			final SwipeRefreshLayout refreshLayout) {
		super(act, RankEntity[].class);
		this.activity = act;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(act);

		// The tips overlay is attached to the list, and its refresh button restarts the list from
		// page 1.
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
				// Pull-to-refresh is enabled only when the first visible position is 0 and that
				// child's top is at 0 or no child is found; otherwise a downward drag scrolls the
				// list and cannot trigger a refresh.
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

		// The listener is kept in changeListener so that release can remove this same instance.
		ChangeContainer.addListener(RankEntity.class,
				changeListener = new ChangeContainer.ContainerChangeListener() {
					@Override
					public void onChanged() {
						for (int i = 0; i < mItems.size(); ++i) {
							RankEntity item = mItems.get(i);
							RankEntity change = ChangeContainer
									.getChange(item);
							// Only a returned object that is a different instance from the row is
							// merged; when the same instance comes back, the row is left as it is.
							if (item != change) {
								// A follows value of 0 is taken as carrying no follow data, so
								// neither the count nor is_follow is copied; a null or empty
								// avatar likewise keeps the row's current one.
								if (change.follows != 0) {
									item.follows = change.follows;
									item.is_follow = change.is_follow;
								}
								if (change.avatar != null
										&& change.avatar.length() > 0) {
									item.avatar = change.avatar;
								}
								// The refresh goes through the activity's UI thread, since the
								// adapter is notified there; one post is queued for each changed
								// row.
								CommunityRankAdapter.this.activity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												notifyDataSetChanged();
											}
										});
							}
						}
					}
				});
	}

	private ChangeContainer.ContainerChangeListener changeListener;

	/** Takes back the change listener; the page calls it when it is destroyed. */
	public void release() {
		ChangeContainer.removeListener(RankEntity.class, changeListener);
	}

	/**
	 * Each call is tagged with this adapter's type where a type is passed, so one receiver can
	 * serve both the battle list and the wealth list.
	 */
	public interface RankCallback {
		public void onRankClick(RankEntity item);

		public void onGetMessage(int type, JSONObject message);

		public void onChange(int type, String myRank);
	}

	private RankCallback callback;

	public void setRankChangeCallback(RankCallback rankCallback) {
		callback = rankCallback;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever page 1 is reloaded.
		return position;
	}

	public void loadMore() {
		// Integer division gives the next page: with 20 rows and perPage 10 this asks for page 3,
		// and with 25 rows it also asks for page 3.
		int current = mItems.size() / perPage + 1;
		getData(current);
	}

	/**
	 * Page 1 clears the rows and passes the response's "message" object to the callback; later
	 * pages only append.
	 */
	public void getData(final int currentPage) {
		if (isLoading)
			return;
		isLoading = true;

		CommunityHttpRequest request;
		if (type == TYPE_BATTLE) {
			request = CommunityHttpRequest.createRankBattleRequest();
		} else {
			request = CommunityHttpRequest.createRankWealthRequest();
		}
		request.initHeaders();
		request.addPostValue("current", currentPage);
		request.addPostValue("per_page", perPage);
		request.asyncStart(new CommunityHttpRequest.RequestCallback() {
			@Override
			public void onResult(String function, Object result, int errorCode) {
				// The flag and the spinner are reset before anything else, so every outcome frees
				// the adapter for the next request.
				isLoading = false;
				refreshLayout.setRefreshing(false);

				if (errorCode == 0) {
					tipsLayout.hide();
					try {
						JSONObject json = new JSONObject(result.toString());
						// Rows are cleared only after a successful response has parsed, so a
						// failed refresh keeps the old rows on screen.
						if (currentPage == 1) {
							mItems.clear();
							if (callback != null) {
								JSONObject msg = json.optJSONObject("message");
								callback.onGetMessage(type, msg);
							}
						}
						JSONArray array = json.optJSONArray("data");

						if (array.length() != 0) {
							for (int i = 0; i < array.length(); ++i) {
								JSONObject entityObject = array.optJSONObject(i);
								mItems.add(RankEntity.fromJson(entityObject));
							}
							// myRank and onChange are updated only when the page has rows.
							myRank = json.optString("me");
							if (callback != null) {
								callback.onChange(type, myRank);
							}
							// More pages exist while total exceeds the rows requested so far: with
							// total 25, page 2 covers 20 and enables load-more, while page 3
							// covers 30 and disables it.
							int total = Integer.valueOf(json.optString("total"));
							if (total > currentPage * perPage) {
								setLoadMore(true);
							} else {
								setLoadMore(false);
							}
							notifyDataSetChanged();
						} else {
							// An empty "data" array shows tips state 4, leaving load-more and "me"
							// unchanged; a cleared page 1 still reaches the list.
							notifyDataSetChanged();
							tipsLayout.show(TipsLayout.STATE_EMPTY);
						}
					} catch (JSONException e) {
						// A parse failure is only logged; no notify is made and no tips state is
						// shown.
						e.printStackTrace();
					}
				} else {
					// On a request error the error tips state is shown, and the rows and the
					// load-more setting are left as they were.
					tipsLayout.show(TipsLayout.STATE_ERROR);
				}
			}
		});
	}

	public void initData() {
		getData(1);
	}

	/**
	 * Shared by whole rows and by follow areas, which are told apart by their tag: a row carries
	 * its ViewHolder and reports its item through onRankClick, while a follow area carries its
	 * position and starts a follow toggle.
	 */
	private BaseOnClickListener onClickListener = new BaseOnClickListener() {
		@Override
		public void onBaseClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				if (callback != null) {
					callback.onRankClick(getItem(holder.position));
				}
			} else if (tag != null) {
				// The tag is the Integer position set in getNormalView, read back through its
				// string form.
				int position = Integer.valueOf(tag.toString());
				followBtnClick(position);
			}
		}
	};

	private SwipeRefreshLayout refreshLayout;

	private void followBtnClick(int position) {
		final RankEntity item = getItem(position);

		CommunityHttpRequest request = CommunityHttpRequest
				.createFollowRequest(item.is_follow);
		request.initHeaders();
		request.addPostValue("following_user_id", item.user_id);
		request.addPostValue("following_role_id", item.role_id);
		request.addPostValue("following_server_id", item.server_id);
		request.addPostValue("following_role_name", item.role_name);
		request.addPostValue("following_server_name", item.server_name);

		// The loading state covers the list until the reply arrives.
		tipsLayout.show(TipsLayout.STATE_LOADING);
		request.asyncStart(new CommunityHttpRequest.RequestCallback() {
			@Override
			public void onResult(String function, Object data, int errorCode) {
				// The loading state is hidden on success and on failure alike; a failed call
				// leaves the row unchanged.
				tipsLayout.hide();
				if (errorCode == 0) {
					// The row is flipped, and its count is changed by which endpoint answered: the
					// create path adds one and any other path subtracts one. The edited item is
					// then published so that other lists holding the same role pick up the change.
					item.is_follow = !item.is_follow;
					if (function
							.equals("/user/role_follow_create")) {
						item.follows += 1;
					} else {
						item.follows -= 1;
					}
					ChangeContainer.addChange(item);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Caches a row's child views; position is rewritten on every bind, so a recycled row reports
	 * the item it shows now.
	 */
	class ViewHolder {
		TextView rankIndex;
		ImageView rankIndexImg;
		ImageView rolePhoto;
		TextView roleName;
		TextView roleLevel;
		TextView rankCount;
		TextView serverName;
		Button followBtn;
		TextView followCount;
		ImageView followImg;
		ImageView rankMyImg;
		View followClickView;

		int position;
	}

	public String getMyRank() {
		return myRank;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					ResourceUtil.getLayoutId("vsgm_tony_community_rank_item"),
					null);
			holder.rankIndex = (TextView) convertView
					.findViewById(ResourceUtil.getId("rank_index"));
			holder.rankIndexImg = (ImageView) convertView
					.findViewById(ResourceUtil.getId("rank_index_img"));
			holder.rolePhoto = (ImageView) convertView
					.findViewById(ResourceUtil.getId("role_photo"));
			holder.roleName = (TextView) convertView
					.findViewById(ResourceUtil.getId("role_name"));
			holder.roleName.setTypeface(Typeface.DEFAULT_BOLD);
			holder.rankCount = (TextView) convertView
					.findViewById(ResourceUtil.getId("rank_count"));
			holder.roleLevel = (TextView) convertView
					.findViewById(ResourceUtil.getId("role_level"));
			holder.serverName = (TextView) convertView
					.findViewById(ResourceUtil.getId("server_name"));
			holder.followBtn = (Button) convertView
					.findViewById(ResourceUtil.getId("follow_btn"));
			holder.followCount = (TextView) convertView
					.findViewById(ResourceUtil.getId("follow_count"));
			holder.followImg = (ImageView) convertView
					.findViewById(ResourceUtil.getId("follow_icon"));
			holder.rankMyImg = (ImageView) convertView
					.findViewById(ResourceUtil.getId("rank_my_img"));
			holder.followClickView = convertView
					.findViewById(ResourceUtil.getId("follow_click_view"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		convertView.setOnClickListener(onClickListener);

		final RankEntity item = getItem(position);
		// index
		if (position < 3) {
			holder.rankIndex.setText("");
			holder.rankIndexImg.setImageResource(ResourceUtil
					.getDrawableId("vsgm_tony_icon_rank_" + (position + 1)));
		} else {
			holder.rankIndexImg.setImageDrawable(null);
			holder.rankIndex.setText((position + 1) + "");
		}

		// level
		holder.roleLevel.setText("Lv." + item.level);
		// name
		holder.roleName.setText(item.role_name);
		// server
		holder.serverName.setText(item.server_name);

		Drawable d;
		if (type == TYPE_BATTLE) {
			d = activity.getResources().getDrawable(
					ResourceUtil.getDrawableId("vsgm_tony_icon_battle"));
		} else {
			d = activity.getResources().getDrawable(
					ResourceUtil.getDrawableId("vsgm_tony_icon_wealth"));
		}
		// The icon is set to 16dp square with setBounds, because setCompoundDrawables uses the
		// drawable's bounds as they are.
		int size = DensityUtil.dip2px(activity, 16);
		d.setBounds(0, 0, size, size);
		holder.rankCount.setCompoundDrawables(null, null, d, null);
		holder.rankCount.setText(AppUtil.getSimpleNumberString(item.value));

		// follows
		holder.followCount.setText(AppUtil.getSimpleNumberString(item.follows));
		// follow btn text
		holder.followBtn
				.setText(item.is_follow ? activity
						.getResources()
						.getString(
								ResourceUtil.getStringId("vsgm_tony_follow_cancel"))
						: activity
								.getResources()
								.getString(
										ResourceUtil.getStringId("vsgm_tony_follow")));
		holder.followClickView.setOnClickListener(onClickListener);
		// The Integer tag is what lets onClickListener tell a follow click from a row click.
		holder.followClickView.setTag(position);

		// follow btn icon
		if (item.is_follow) {
			holder.followImg
					.setBackgroundResource(ResourceUtil
							.getDrawableId("vsgm_tony_icon_follow_left_blue"));
			holder.followCount
					.setTextColor(activity
							.getResources()
							.getColor(
									ResourceUtil
											.getColorId("vsgm_tony_color_blue")));
		} else {
			holder.followImg
					.setBackgroundResource(ResourceUtil
							.getDrawableId("vsgm_tony_icon_follow_left"));
			holder.followCount
					.setTextColor(activity
							.getResources()
							.getColor(
									ResourceUtil
											.getColorId("vsgm_tony_color_radio_unchecked")));
		}

		// if my self, show rank_my_img
		MobUser user = MobUserManager.getInstance().getCurrentUser();
		// A row is the current user's own only when user, role and server ids all match; it then
		// hides the follow button, disables the follow area and gets a highlight background. Both
		// branches set all of these because views are recycled.
		if (item.user_id.equals(user.getUserid())
				&& item.role_id.equals(user.getRoleId())
				&& item.server_id.equals(user.getServerId())) {
			holder.followBtn.setVisibility(View.GONE);
			holder.followClickView.setClickable(false);
			holder.rankMyImg.setVisibility(View.VISIBLE);
			convertView
					.setBackgroundColor(activity.getResources().getColor(
							ResourceUtil.getColorId("vsgm_tony_color_rank_my_bg")));
		} else {
			holder.followBtn.setVisibility(View.VISIBLE);
			holder.followClickView.setClickable(true);
			holder.rankMyImg.setVisibility(View.GONE);
			convertView.setBackgroundDrawable(activity.getResources()
					.getDrawable(
							ResourceUtil
									.getDrawableId("vsgm_tony_color_rank_radio_white")));
		}

		// An empty avatar is passed as null, so Picasso shows only the placeholder; Picasso's load
		// rejects an empty string.
		Picasso.with(activity).load(TextUtils.isEmpty(item.avatar) ? null : item.avatar)
				.placeholder(ResourceUtil.getDrawableId("vsgm_tony_imagepicker_default_bg")).
				into(holder.rolePhoto);
		return convertView;
	}

	@Override
	public void loadMoreData() {
		loadMore();
	}
}
