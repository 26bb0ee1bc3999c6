/*
 * A draggable, scrolling ad banner that shows popup items in an AutoScrollTextView and keeps its
 * list, current index, context and last inflated instance in static fields shared by every
 * instance. createView stores the list and width, inflates the layout and calls initView. initView
 * wires the scroller, the touch handling and the close button. A tap reports a click and opens the
 * current item, a drag moves the banner through SDKMenuManager and saves its origin, and closing
 * reports the dismissal and empties the shared list.
 */
package com.norretro.sdkview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.norretro.floatmenu.SDKMenuManager;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.push.PushService;
import com.bralaro.account.po.PopupBo;
import com.bralaro.define.SPUtil;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.util.AppUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class ShowScrollAdView extends BaseRelativeLayout {

	private static Context mContext;
	public static int id=0;
	private AutoScrollTextView autoScrollTextView;
	private static List<String> strList = new ArrayList<String>();
	private static List<PopupBo> popupBoList = new ArrayList<PopupBo>();
	private static ShowScrollAdView view;
	// Width in dp; initView converts it to pixels with dip2px before passing it to the scroller.
	private static int mViewWidth = 0;

	public ShowScrollAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShowScrollAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowScrollAdView(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		LogUtil.print("log","initScrollView");
		id = 0;
        // Looks up the text through the static view rather than this, so createView must assign
        // view before calling initView.
        autoScrollTextView=(AutoScrollTextView) view.findViewById(ResourceUtil.getId("text_scroll"));
        
        // Setup only runs while the text is not yet visible, so a second call on a shown banner
        // does not restart scrolling or add listeners again.
        if (autoScrollTextView.getVisibility()!=View.VISIBLE) {
        	autoScrollTextView.setVisibility(View.VISIBLE);
        	autoScrollTextView.init(this,BralaRoSDK.getInstance().getActivity().getWindowManager(),
    				ShowScrollAdView.popupBoList,AppUtil.dip2px(BralaRoSDK.getInstance().getContext(), mViewWidth));     	
        	autoScrollTextView.startScroll();
        	// Touches on the scrolling text go through the same drag/tap logic as touches on the
        	// banner itself, sharing the drag fields.
        	autoScrollTextView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return onTouchMove(event);
				}
			});
        	
        	findViewById(ResourceUtil.getId("img_scroll_ad_close")).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.getId() == ResourceUtil.getId("img_scroll_ad_close")){
						AutoScrollTextView.intoAccountDB(popupBoList, null);
						setVisibility(View.GONE);
						// The current item is read before clearPopupBoList runs, because get(id)
						// on the emptied list would throw.
						PopupBo item = popupBoList.get(id);
						JSONObject data = new JSONObject();
						try {
							data.put("id", item.getId());
							data.put("task_id", "");
						} catch (JSONException e) {}
						PushService.sendSocketData(BralaRoSDK.getInstance().getActivity(), 12103, data);
						clearPopupBoList();
					}
				}
			});
		}
	}	

	public static ShowScrollAdView createView(Context ctx , List<PopupBo> list, int viewWidth){
		LogUtil.printPushSend("ScrollView OnCreate");
		if(ctx != null){
			  mContext = ctx;
			  if (popupBoList.size()>0) {
				  popupBoList = new ArrayList<PopupBo>();
			   }
			  strList.clear();		
			  popupBoList=list;
			  id=0;
			  mViewWidth = viewWidth;
			  for(PopupBo item :popupBoList){
			   strList.add(item.getContent());
			  } 
			  // Inflated without a parent; the caller must attach the returned view.
			  view = (ShowScrollAdView) LayoutInflater.from(ctx).inflate(ResourceUtil.getLayoutId("vsgm_tony_sdk_view_show_scroll_ad"), null);
			  view.initView();
			  return view;	
		}
		return null;
	}
	
	// Drag state: first* is the press point, last* the latest accepted move, and delta* the
	// finger's offset from the view's top-left corner.
	private int firstX = 0;
	private int firstY = 0;
	private int lastX = 0;
	private int lastY = 0;
	private boolean isIntercept = true;
	private int deltaX;
	private int deltaY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouchMove(event);
	}

	private boolean onTouchMove(MotionEvent event) {
		// 获取到手指处的横坐标和纵坐标
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = x;
			firstY = y;
			lastX = firstX;
			lastY = firstY;
			// Keeps the finger at the same spot on the banner: pressing at raw x 300 with left 100
			// gives deltaX 200, so a move to 350 places the left edge at 150.
			deltaX = x - getLeft();
			deltaY = y - getTop();
			break;
		case MotionEvent.ACTION_MOVE:
			//得到偏移量
			int lastDeltaX = (int)event.getRawX() - lastX;
			int lastDeltaY = (int)event.getRawY() - lastY;

			// 判断相对按下位置的滑动距离是否够短
			int firstDeltaX = (int) event.getRawX() - firstX;
			int firstDeltaY = (int) event.getRawY() - firstY;
			// Movement under 10 px from the press point on both axes is ignored, and last* stays
			// equal to first*, which ACTION_UP reads as a tap.
			if (Math.abs(firstDeltaX) >= 10 || Math.abs(firstDeltaY) >= 10) {
				//记录本次滑动的位置
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();				 
				SDKMenuManager menuManager = SDKMenuManager.getInstance(BralaRoSDK.getInstance().getActivity());
				menuManager.setViewPosition(this, x - deltaX, y - deltaY);
				LogUtil.print("log",""+(x - deltaX));
				LogUtil.print("log",""+(y - deltaY));
				 // A negative axis is stored as 0.
				 if (x-deltaX<0) {
					 // For example, a position of (-20, 40) is saved as (0, 40).
					 SPUtil.setScrollAdMenuOrigin(getContext(),0,Math.max(0, y-deltaY));
		        }else if (y-deltaY<0) {
		        	SPUtil.setScrollAdMenuOrigin(getContext(),x-deltaX,0);
		        }else {
		        	SPUtil.setScrollAdMenuOrigin(getContext(), x - deltaX, y - deltaY);
				}
				menuManager.updateLocalMsgViewPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 如果手指离开屏幕时，横纵坐标相等且为0，
			// 则认为没有移动过悬浮窗的位置，直接执行点击动作
			int totalDeltaX = firstX - lastX;
			int totalDeltaY = firstY - lastY;
			if (Math.abs(totalDeltaX) == 0 && Math.abs(totalDeltaY) == 0) {
				// Sends event 12102 for the current item, then asks VsgmOpenManager to open its
				// URL with its open type.
				PopupBo item = popupBoList.get(id);
				countPoint(item);
				VsgmOpenManager.callOpenAction(item.getOpenType(), item.getUrl(), 2, 13502);
                break;
			}else{
				int[] xy = ConfigUtil.getScrollAdOrigin();
		        // After a drag the layout is fixed at the current position and 30 dp high, with a
		        // width of xy[2] dp when the config gives at least three values, otherwise 250 dp.
		        if (xy!=null && xy.length>2) {
		        	int width = xy[2];
		        	AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AppUtil.dip2px(mContext, width), AppUtil.dip2px(mContext, 30.0F), getLeft(), getTop());
		    		setLayoutParams(layoutParams);
				}else {
					AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AppUtil.dip2px(mContext, 250.0F), AppUtil.dip2px(mContext, 30.0F), getLeft(), getTop());
					setLayoutParams(layoutParams);
				}				
			}		 
			break;
		}
		// 返回isIntercept（始终为true），消费此次触摸事件
		return isIntercept;
	}
	
	private void countPoint(PopupBo item){
		try {
			JSONObject data = new JSONObject();
			data.put("id", item.getId());
			data.put("task_id", "");
			PushService.sendSocketData(BralaRoSDK.getInstance().getActivity(), 12102, data);
		} catch (JSONException e) {}	
	}

	public static List<PopupBo> getPopupBoList() {
		return popupBoList;
	}

	public void setPopupBoList(List<PopupBo> list) {
		popupBoList = list;
	}
	
	public void addPopupBoList(List<PopupBo> list) {
		// New items go in first and existing ones after, and both are then sorted by getCreate_at.
		List<PopupBo> merged = new ArrayList<PopupBo>();

		if(list!=null && list.size() > 0){
			merged.addAll(list);
		}
		
		if(popupBoList.size() > 0){
			merged.addAll(popupBoList);
		}
				
		// 按创建时间升序排序
		for(int i=0;i<merged.size()-1;i++){
			for(int j=i+1;j<merged.size();j++){
				if(merged.get(i).getCreate_at()>merged.get(j).getCreate_at()){
					PopupBo earlier = merged.get(j);
					merged.set(j, merged.get(i));
					merged.set(i, earlier);
				}
			}
		}
		
		for(PopupBo bo :merged){
			LogUtil.print("log",bo.getCreate_at()+"开始时间");
		}
		
		// Clearing and refilling in place keeps the same list object for everyone sharing it. merged
		// already holds the old items, so clear loses nothing.
		popupBoList.clear();
		popupBoList.addAll(merged);
	}
	
	public void clearPopupBoList(){
		// Null or empty lists are left as they are.
		if (popupBoList!=null && popupBoList.size()>0) {
			popupBoList.clear();
		}
	}
}
