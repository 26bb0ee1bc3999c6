/*
 * Loads pages of ranking entries for followed roles into an endless-scrolling list and draws each
 * row. initData asks for page 1, and loadMoreData works out the next page from how many entries
 * are already held. getData posts the request, appends the parsed RankEntity objects through
 * addItem, and turns further loading on or off from the server's total. getNormalView reuses or
 * inflates a row and hands it to setupView, which fills in the role details, the battle and wealth
 * values with their rank changes, and the avatar. A TipsLayout, if given, shows the loading, empty
 * and error states.
 */
package com.bralaro.sdks.game.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norretro.view.TipsLayout;
import com.bralaro.account.MobUserManager;
import com.bralaro.sdks.game.adapter.MyEndlessAdapter;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.util.AppUtil;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowRankAdapter extends MyEndlessAdapter<RankEntity> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * userId, roleId and serverId are sent with a request only when userId is non-null; roleId and
	 * serverId are not checked on their own.
	 */
	private String userId;
	private String roleId;
	private String serverId;
	/**
	 * Set before a request starts and cleared in its callback; getData uses it to drop calls that
	 * overlap a pending request.
	 */
	private boolean isLoading;
	private TipsLayout tipsLayout;
	/**
	 * Sent as per_page and also used to turn the item count into the next page number and to
	 * compare against the server total, so all three depend on this one value.
	 */
	private int perPage = 10;

    public FollowRankAdapter(Context context, String userId, String roleId, String serverId) {
        // The constructor loads nothing; initData must be called to fetch page 1.
        super(context, RankEntity[].class);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.userId = userId;
        this.roleId = roleId;
        this.serverId = serverId;
    }

	/**
	 * Set this before any request answers: only the loading state is guarded by a null check,
	 * while the result handling calls the layout directly.
	 */
	public void setTipsLayout(TipsLayout v) {
		tipsLayout = v;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Static, so it can bind any view that holds these ids without an adapter instance. For
	 * rankType 0 both separate columns stay visible. For 1 or 2 both are made INVISIBLE, which
	 * keeps their space, and battle or wealth is copied into the combined rank_count and
	 * rank_change views. Any other positive value hides both columns and fills nothing combined.
	 */
	public static void setupView(Context context, View rankView, RankEntity rank) {
		TextView roleName = (TextView) rankView.findViewById(ResourceUtil.getId("role_name"));
		roleName.setText(rank.role_name);

		TextView roleLevel = (TextView) rankView.findViewById(ResourceUtil.getId("role_level"));
		roleLevel.setText("Lv." + rank.level);

		TextView roleServer = (TextView) rankView.findViewById(ResourceUtil.getId("server_name"));
		roleServer.setText(rank.server_name);
		
		int rankType = MobUserManager.getInstance().getRankType();

		TextView combinedRankCount = (TextView) rankView.findViewById(ResourceUtil.getId("rank_count"));

		TextView combinedRankChange = (TextView) rankView.findViewById(ResourceUtil.getId("rank_change"));

		TextView battleRankCount = (TextView) rankView.findViewById(ResourceUtil.getId("rank_count_0"));

		SpannableString battleValueStr = new SpannableString(AppUtil.getSimpleNumberString(rank.type_1_value)); // 战斗力
		battleValueStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_orange"))), 0, battleValueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The value is formatted by AppUtil and coloured orange across its whole length.
		Drawable battleIcon = context.getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_battle"));
		int size = DensityUtil.dip2px(context, 16.0f);
		// setCompoundDrawables draws using the drawable's own bounds, so a 16dp square is set here
		// first.
		battleIcon.setBounds(0, 0, size, size);
		battleRankCount.setText(battleValueStr);
		battleRankCount.setCompoundDrawables(null, null, battleIcon, null);
		if (rankType > 0) {
			battleRankCount.setVisibility(View.INVISIBLE);
		}
		if (rankType == 1) {
			combinedRankCount.setText(battleValueStr);
			combinedRankCount.setCompoundDrawables(null, null, battleIcon, null);
		}

		TextView battleRankChange = (TextView) rankView.findViewById(ResourceUtil.getId("rank_change_0"));
		// A rank of 0 means the role is not ranked. The row shows the not-in-rank text in black
		// instead of a number.
		if (rank.type_1_rank == 0) {
			battleRankChange.setText(ResourceUtil.getStringId("vsgm_tony_not_in_rank"));
			battleRankChange.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_black")));
			if (rankType > 0) {
				battleRankChange.setVisibility(View.INVISIBLE);
			}
			if (rankType == 1) {
				battleRankChange.setVisibility(View.INVISIBLE);
				combinedRankChange.setText(ResourceUtil.getStringId("vsgm_tony_not_in_rank"));
				combinedRankChange.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_black")));
			}
		} else {
		    // A lower rank number is better. For rank 3 after 5, change is -2: "↑" is appended and
		    // both the number and the arrow turn red. For rank 7 after 4, change is 3: "↓" plus
		    // U+FE0F is appended and turns green. For equal ranks no arrow is added and only the
		    // number turns blue.
		    int change = rank.type_1_rank - rank.type_1_prev_rank;
			SpannableString changeStr = new SpannableString(context.getResources().getString(ResourceUtil.getStringId("vsgm_tony_rank_index"), rank.type_1_rank) + (change < 0 ? "\u2191" : (change > 0 ? "\u2193\ufe0f" : "")));
			// Finds the first occurrence of the rank digits in the formatted text; the colour span
			// covers that many characters from there.
			int index = changeStr.toString().indexOf("" + rank.type_1_rank);
			if (change < 0) {
			    changeStr.setSpan(new ForegroundColorSpan(Color.RED), index, index + String.valueOf(rank.type_1_rank).length(),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            changeStr.setSpan(new ForegroundColorSpan(Color.RED), changeStr.length() - 1, changeStr.length(),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (change > 0) {
			    changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_green"))), index, index + String.valueOf(rank.type_1_rank).length(),
			            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    // Covers the last two characters because the down arrow is followed by a variation
			    // selector.
			    changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_green"))), changeStr.length() - 2, changeStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
            	changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_blue"))), index, index + String.valueOf(rank.type_1_rank).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
			battleRankChange.setText(changeStr);
			if (rankType > 0) {
				battleRankChange.setVisibility(View.INVISIBLE);
			}
			if (rankType == 1) {
				battleRankChange.setVisibility(View.INVISIBLE);
				combinedRankChange.setText(changeStr);
			}
		}

		TextView wealthRankCount = (TextView) rankView.findViewById(ResourceUtil.getId("rank_count_1"));
		// The wealth column mirrors the battle column, using the type_2 fields and rankType 2.
		SpannableString wealthValueStr = new SpannableString(AppUtil.getSimpleNumberString(rank.type_2_value));
		wealthValueStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_orange"))), 0, wealthValueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable wealthIcon = context.getResources().getDrawable(ResourceUtil.getDrawableId("vsgm_tony_icon_wealth"));
		int wealthIconSize = DensityUtil.dip2px(context, 16.0f);
		wealthIcon.setBounds(0, 0, wealthIconSize, wealthIconSize);
		wealthRankCount.setText(wealthValueStr);
		wealthRankCount.setCompoundDrawables(null, null, wealthIcon, null);
		if (rankType > 0) {
			wealthRankCount.setVisibility(View.INVISIBLE);
		}
		if (rankType == 2) {
			combinedRankCount.setText(wealthValueStr);
			combinedRankCount.setCompoundDrawables(null, null, wealthIcon, null);
		}

		TextView wealthRankChange = (TextView) rankView.findViewById(ResourceUtil.getId("rank_change_1"));
		if (rank.type_2_rank == 0) {
			wealthRankChange.setText(ResourceUtil.getStringId("vsgm_tony_not_in_rank"));
			wealthRankChange.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_black")));
			if (rankType == 2) {
				combinedRankChange.setText(ResourceUtil.getStringId("vsgm_tony_not_in_rank"));
				combinedRankChange.setTextColor(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_black")));
			}
			if (rankType > 0) {
				wealthRankChange.setVisibility(View.INVISIBLE);
			}
		} else {
			// Same trace as for battle: a negative change gets a red "↑", a positive one a green
			// two-character "↓", and zero gets a blue number with no arrow.
			int change = rank.type_2_rank - rank.type_2_prev_rank;
			SpannableString changeStr = new SpannableString(context.getResources().getString(ResourceUtil.getStringId("vsgm_tony_rank_index"), rank.type_2_rank) + (change < 0 ? "\u2191" : (change > 0 ? "\u2193\ufe0f" : "")));
			int index = changeStr.toString().indexOf("" + rank.type_2_rank);
			if (change < 0) {
				changeStr.setSpan(new ForegroundColorSpan(Color.RED), index, index + String.valueOf(rank.type_2_rank).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeStr.setSpan(new ForegroundColorSpan(Color.RED), changeStr.length() - 1, changeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (change > 0){
				changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_green"))), index, index + String.valueOf(rank.type_2_rank).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_green"))), changeStr.length() - 2, changeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                 
            } else {
            	changeStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_blue"))), index, index + String.valueOf(rank.type_2_rank).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
			wealthRankChange.setText(changeStr);
			if (rankType > 0) {
				wealthRankChange.setVisibility(View.INVISIBLE);
			}
			if (rankType == 2) {
				combinedRankChange.setText(changeStr);
			}
		}

		ImageView rolePhoto = (ImageView) rankView.findViewById(ResourceUtil.getId("role_photo"));
		// An empty avatar is passed as null rather than "", so Picasso sets the placeholder
		// without starting a request.
		Picasso.with(context).load(TextUtils.isEmpty(rank.avatar) ? null : rank.avatar).placeholder(ResourceUtil.getDrawableId("vsgm_tony_imagepicker_default_bg")).into(rolePhoto);
	}

	@Override
	public void addItem(RankEntity rank) {
		// Appends without notifying; getData calls notifyDataSetChanged once after a whole page
		// has been added.
		mItems.add(rank);
	}

	@Override
	public View getNormalView(final int position, View convertView, ViewGroup viewGroup) {
		// Inflates only when there is no recycled row; a recycled row is fully rebound by
		// setupView.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_follow_rank_item"), null, false);
		}

		setupView(context, convertView, getItem(position));
		// Stores "communityRank" plus the role id under the tag_item_click key, so any code
		// reading that key can tell which role the row shows.
		convertView.setTag(ResourceUtil.getId("tag_item_click"), "communityRank" + getItem(position).role_id);
		return convertView;
	}
	
	public void loadMore() {
        // Integer division gives the next page number. With 20 items it asks for 20/10+1 = 3; with
        // 15 it gives 1+1 = 2.
        int current = mItems.size() / perPage + 1;
        getData(current);
    }
	
	public void getData(int currentPage) {
        // Only one request runs at a time; calls made while one is pending are dropped. The flag
        // is cleared when the answer comes, whatever it is.
        if (!isLoading) {
            isLoading = true;
            CommunityHttpRequest request = CommunityHttpRequest.createFollowRank();
            request.initHeaders();
            // Pages are 1-based: initData starts at 1, and loadMore adds 1 to the count of full
            // pages.
            request.addPostValue("current", currentPage);
            request.addPostValue("per_page", perPage);
            // Without a userId the request carries only paging values.
            if (userId != null) {
                request.addPostValue("server_id", serverId);
                request.addPostValue("user_id", userId);
                request.addPostValue("role_id", roleId);
            }
            // This is the only null-checked use of tipsLayout.
            if (tipsLayout != null) {
                tipsLayout.show(TipsLayout.STATE_LOADING);
            }
            request.asyncStart(new CommunityHttpRequest.RequestCallback() {

                @Override
                public void onResult(String function, Object data, int errorCode) {
                    isLoading = false;
                    if (errorCode == 0) {// 成功返回 
                        tipsLayout.hide();
                        JSONObject json;
                        try {
                            json = new JSONObject(data.toString());
                            JSONArray array = json.optJSONArray("data");
                            // An empty data array shows the empty state, leaves the load-more flag
                            // as it was and skips notifying.
                            if (array.length() == 0) {
                                tipsLayout.show(TipsLayout.STATE_EMPTY);
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject entityObject = array.optJSONObject(i);
                                    addItem(RankEntity.fromJson(entityObject));
                                }
                                // total arrives as a string and is parsed. With total 25, page 2
                                // gives 25 > 20, so loading continues; page 3 gives 25 > 30, so it
                                // stops.
                                int total = Integer.valueOf(json.optString("total"));
                                if (total > currentPage * perPage) {
                                    setLoadMore(true);
                                } else {
                                    setLoadMore(false);
                                }
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed: rows added before the failure stay
                            // in mItems without a notify, and the load-more flag is unchanged.
                            e.printStackTrace();
                        }


                    } else {// 请求失败
                        // Any non-zero errorCode shows the error state; mItems and the load-more
                        // flag are left as they were.
                        tipsLayout.show(TipsLayout.STATE_ERROR);
                    }
                }
            });
        }
    }

    public void initData() {
        // Asks for the first page; mItems is not cleared first, so new rows are appended after any
        // already held.
        getData(1);
    }

    @Override
    public void loadMoreData() {
        loadMore();
    }
}
