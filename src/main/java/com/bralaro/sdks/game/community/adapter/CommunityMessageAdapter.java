/*
 * Backs a ListView of either personal or system community messages, fetched page by page from the
 * server, ten per request. The constructor wires pull-to-refresh and the tips layout's refresh
 * button to initData, which reloads page 1, while loadMore asks for the page after loadedPage.
 * Each response rebuilds or extends mItems, updates total and unread, and reports them to the
 * MessageCallback, which also hears of row clicks and selection changes. Row clicks and selection
 * taps share one listener, told apart by the tag of the clicked view.
 */
package com.bralaro.sdks.game.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.define.SPUtil;
import com.bralaro.sdks.game.adapter.MyEndlessAdapter;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.sdks.game.community.entity.MessageEntity;
import com.bralaro.sdks.game.community.http.CommunityHttpRequest;
import com.bralaro.util.AppUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessageAdapter extends MyEndlessAdapter<MessageEntity> {

	/**
	 * The type chooses which request getData sends and whether rows show a selection dot.
	 */
	public static final int TYPE_PERSONAL = 0,TYPE_SYSTEM=1;
	private Context context;
	private LayoutInflater layoutInflater;
	private TipsLayout tipsLayout;
	private SwipeRefreshLayout refreshLayout;
	
	private int perPage = 10;
	private int type;
	private boolean isLoading;
	
	private MessageCallback callback;
	
	/**
	 * Latest counts from the server; unread also drops by one each time an unread system message
	 * is opened.
	 */
	public int total,unread;
	/**
	 * Number of items with isSelected set; reset to 0 by a page-1 load and lowered by
	 * deleteAllSelected.
	 */
	private int allSelected = 0;
	
	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change when items are deleted or the list is reloaded.
		return position;
	}
	
	private BaseOnClickListener onClickListener = new BaseOnClickListener() {
		
		@Override
		public void onBaseClick(View v) {
			// Rows carry their ViewHolder as tag and the selection area carries its Integer
			// position, so the tag's type decides between a row click and a selection toggle.
			Object tag = v.getTag();

			if(tag!=null){
				if(tag instanceof ViewHolder){
					ViewHolder holder = (ViewHolder) tag;
					MessageEntity msg = getItem(holder.position);
					
					// System messages (template_id 0) expand and collapse in place; holder.unRead
					// starts false, so the first click turns single-line off and the next turns it
					// back on.
					if(msg.template_id==0){
						//系统消息
						holder.msgContent.setSingleLine(holder.unRead);
						holder.unRead = !holder.unRead;

						// The read flag goes to local storage via SPUtil, which getData reads on
						// every load; only the first open lowers unread.
						if(msg.is_read==0){
							//标为已读
							SPUtil.saveSystemMsgRead(context,msg.id);
							holder.isRead = true;
							msg.is_read = 1;
							
							unread -- ;
							if(callback!=null){
								callback.onGetUnReadCount(type, total, unread);
							}
							notifyDataSetChanged();
						}
					}else{
						//个人消息
						if(callback!=null){
							callback.onMessageClick(msg);
						}
					}
				}else{
					// The tag is the position set in getNormalView, e.g. tapping row 4 flips item
					// 4 and moves allSelected up or down by one.
					int position = Integer.valueOf(tag.toString());
					MessageEntity msg = getItem(position);
					
					msg.isSelected = !msg.isSelected;
					if(msg.isSelected)allSelected++;
					else allSelected--;
					
					if(callback!=null)callback.onSelectedChange(type,allSelected);
					
					notifyDataSetChanged();
				}
			}
		}
	};
	
	public CommunityMessageAdapter(Context context,ListView listView,SwipeRefreshLayout layout,int type) {
		super(context, MessageEntity[].class);
		this.context = context;
		this.type = type;
		layoutInflater = LayoutInflater.from(context);
		this.tipsLayout = TipsLayoutHelper.showTipsLayout(listView);
		tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				initData();
			}
		});
		
		refreshLayout = layout;
		// Swipe refresh is on only while the list sits at its very top, so a downward drag in a
		// scrolled list scrolls it instead; with no child views the list counts as at the top.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View firstView = view.getChildAt(firstVisibleItem);
				
				if(firstVisibleItem == 0&&(firstView==null || firstView.getTop() == 0)){
					refreshLayout.setEnabled(true);
				}else{
					refreshLayout.setEnabled(false);
				}
			}
		});
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}
	
	// The last page loaded; messages deleted from the list do not move it back.
	private int loadedPage = 0;

	public void loadMore(){
		// The page after the last one loaded, e.g. page 3 after page 2.
		getData(loadedPage+1);
	}
	
	public void getData(final int currentPage){
		// A call made while a request is pending is ignored, not queued.
		if (isLoading) return;
		isLoading = true;
		CommunityHttpRequest request = null;
		// Each adapter type maps to its own request.
		if(type == TYPE_PERSONAL){
			request = CommunityHttpRequest.createPersonalMsg();
		}else if(type == TYPE_SYSTEM){
			request = CommunityHttpRequest.createSystemMsg();
		}
		request.initHeaders();
		request.addPostValue("current", currentPage);
		request.addPostValue("per_page", perPage);
		request.asyncStart(new CommunityHttpRequest.RequestCallback() {

			@Override
			public void onResult(String function, Object result, int errorCode) {
				// Cleared before the error check so a failed load does not block later ones.
				isLoading = false;
				refreshLayout.setRefreshing(false);
				
				if (errorCode == 0) {
					tipsLayout.hide();
					// A refresh (page 1) replaces the list, its unread count and its selection; later
					// pages are appended to it.
					if (currentPage == 1) {
						mItems.clear();
						unread = 0;
						allSelected = 0;
					}
					loadedPage = currentPage;
					try {
						JSONObject json = new JSONObject(result.toString());
						JSONArray array = json.optJSONArray("data");
						// An empty page shows the empty tip after notifying, so a page-1 refresh
						// that returns nothing leaves a cleared list.
						if(array.length()==0){
							//空列表提示
							notifyDataSetChanged();
							tipsLayout.show(TipsLayout.STATE_EMPTY);
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject entityObject = array.optJSONObject(i);
							MessageEntity entity = MessageEntity.fromJson(entityObject);
							
							// Read state of system messages comes from local storage, keyed by id;
							// each unread one adds to a local count.
							if(entity.template_id==0){
								//系统消息
								boolean read = SPUtil.getSystemMsgRead(context,entity.id);
								if(!read){
									unread++;
									entity.is_read = 0;
								}else{
									entity.is_read = 1;
								}
							}
							mItems.add(entity);
						}
						
						total = Integer.valueOf(json.optString("total"));
						// A server "unread" value replaces the local count; without it the local
						// count stays, e.g. three unread system messages give 3.
						unread = Integer.valueOf(json.optString("unread",unread+""));
						if (callback != null) {
							// A negative unread value is not reported.
							if(unread>=0)callback.onGetUnReadCount(type, total, unread);
						}
						
						// More pages exist while total exceeds the items requested so far, e.g.
						// total 25: page 2 gives 25 > 20 and keeps loading, page 3 gives 25 > 30
						// and stops.
						if (total > currentPage * perPage) {
							setLoadMore(true);
						} else {
							setLoadMore(false);
						}
						notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// Items parsed before the error stay in the list and are shown.
						notifyDataSetChanged();
					}
				}else{
					//加载失败提示
					tipsLayout.show(TipsLayout.STATE_ERROR);
				}
			}
		});
	}

	/**
	 * Page 1 clears the list, unread and selection when its response arrives.
	 */
	public void initData(){
		getData(1);
	}
	
	public void setMessageCallback(MessageCallback messageCallback) {
		this.callback = messageCallback;
	}
	
	/**
	 * Each method carries the adapter's type where needed, so one callback can serve a personal
	 * and a system adapter.
	 */
	public interface MessageCallback{
		void onMessageClick(MessageEntity msg);
		void onSelectedChange(int type,int selectedCount);
		void onGetUnReadCount(int type,int total,int count);
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is given; otherwise its holder is
		// reused.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_community_message_detail_item"),null);
			holder.roleName = (TextView) convertView.findViewById(ResourceUtil.getId("role_name"));
			holder.timeLine = (TextView) convertView.findViewById(ResourceUtil.getId("time_line"));
			holder.msgContent = (TextView) convertView.findViewById(ResourceUtil.getId("message_content"));
			holder.unReadPoint = convertView.findViewById(ResourceUtil.getId("unread_point"));
			holder.selectPoint = convertView.findViewById(ResourceUtil.getId("select_point"));
			holder.selectClickView = convertView.findViewById(ResourceUtil.getId("select_click_view"));
			holder.rootView = convertView.findViewById(ResourceUtil.getId("root_view"));
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageEntity message = getItem(position);
		// created_at is parsed as a long before formatting.
		holder.timeLine.setText(AppUtil.getTimeLineString(context.getResources(), Long.valueOf(message.created_at)));
		if(message.template_id==0){
			holder.roleName.setText(message.subject);
			holder.msgContent.setText(message.content);
		}else{
			holder.roleName.setText(message.sender_role_name);
			// Personal messages show the sender's role name and a fixed text per template_id, for
			// ids 1 to 3.
			if(message.template_id==1){
				holder.msgContent.setText(ResourceUtil.getStringId("vsgm_tony_follow_ur_rank"));
			}else if(message.template_id==2){
				holder.msgContent.setText(ResourceUtil.getStringId("vsgm_tony_follow_ur_topic"));
			}else if(message.template_id==3){
				holder.msgContent.setText(ResourceUtil.getStringId("vsgm_tony_reply_ur_topic"));
			}
		}
		
		//未读点
		if(message.is_read==0){
			holder.unReadPoint.setVisibility(View.VISIBLE);
		}else{
			holder.unReadPoint.setVisibility(View.GONE);
		}
		
		//多选状态点
		if(type==TYPE_SYSTEM){
			holder.selectPoint.setVisibility(View.GONE);
		}else{
			if(message.isSelected){
				holder.selectPoint.setBackgroundResource(ResourceUtil.getDrawableId("vsgm_tony_green_point_bg"));
			}else{
				holder.selectPoint.setBackgroundResource(ResourceUtil.getDrawableId("vsgm_tony_gray_point_bg"));
			}
		}
		
		// Position and listener are set on every bind because recycled views move between
		// positions.
		holder.selectClickView.setTag(position);
		holder.selectClickView.setOnClickListener(onClickListener);
		
		convertView.setOnClickListener(onClickListener );
		holder.position = position;
		
		return convertView;
	}
	
	/**
	 * Caches a row's views plus per-view expand state and the position last bound to it.
	 */
	class ViewHolder{
		TextView roleName,timeLine,msgContent;
		View unReadPoint,selectPoint,selectClickView,rootView;
		boolean unRead,isRead;
		int position;
	}
	
	public int getAllSelectedCount(){
		return allSelected;
	}
	
	/**
	 * Returns the ids of selected items in list order, e.g. for a delete request.
	 */
	public JSONArray getAllSelectedItem(){
		JSONArray array = new JSONArray();
		
		for(MessageEntity m:mItems){
			if(m.isSelected)array.put(m.id);
		}
		
		return array;
	}
	
	public void deleteAllSelected(){
		// Removes selected items from the local list only and counts allSelected down for each.
		for(int i=0;i<mItems.size();i++){
			MessageEntity m = mItems.get(i);
			
			if(m.isSelected){
				mItems.remove(i);
				// Stepping i back after a removal keeps the shifted next item from being skipped,
				// e.g. when items 2 and 3 are both selected.
				i--;
				allSelected--;
			}
		}
		
		if(callback!=null)callback.onSelectedChange(type,allSelected);
		
		notifyDataSetChanged();
	}

	@Override
	public void loadMoreData() {
		loadMore();
	}
}
