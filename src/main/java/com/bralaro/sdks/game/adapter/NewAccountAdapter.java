/*
 * Adapter that renders a list of account messages into inflated item rows. The whole list is
 * replaced through setAccountMessageList, which triggers a redraw. getView reuses rows through a
 * holder stored as the row's default tag. Each row shows a type icon and label, an HTML-rendered
 * title styled by read state, and a formatted time.
 */
package com.bralaro.sdks.game.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.DateUtil;
import com.bralaro.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class NewAccountAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before any list is set.
     */
    private List<AccountMessageBo> accountMessageList = new ArrayList<AccountMessageBo>();

    private Context mContext;

    /**
     * Shared field reassigned on every getView call, so it only refers to the row currently being
     * bound.
     */
    ViewHolder holder;

    public NewAccountAdapter(Context context) {
        mContext = context;
    }

    public List<AccountMessageBo> getAccountMessageList() {
        return accountMessageList;
    }

    /**
     * Keeps the caller's list object itself and notifies the view so all visible rows are rebound.
     */
    public void setAccountMessageList(List<AccountMessageBo> accountMessageList) {
        this.accountMessageList = accountMessageList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accountMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated once and its views are cached in a holder set as the default tag,
        // while a recycled row just reads that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("vsgm_tony_item_account_message"), parent, false);
            holder = new ViewHolder(convertView);
            holder.typeImg = (ImageView) convertView.findViewById(ResourceUtil.getId("img_type"));
            holder.typeText = (TextView) convertView.findViewById(ResourceUtil.getId("text_type"));
            holder.titleText = (TextView) convertView.findViewById(ResourceUtil.getId("text_title"));
            holder.timeText = (TextView) convertView.findViewById(ResourceUtil.getId("text_time"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountMessageBo accountMessageBo = accountMessageList.get(position);
        // Type "1" gets the message icon and label; any other value, including "2", takes the
        // notice branch.
        if (accountMessageBo.getType().equals("1")) {
            //1：普通站内信，2：公告
            Picasso.with(mContext).load(ResourceUtil.getDrawableId("icon_account_message")).into(holder.typeImg);
            holder.typeText.setText(mContext.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_message")));
            holder.titleText.setText(Html.fromHtml(accountMessageBo.getTitle()));
        } else {
            Picasso.with(mContext).load(ResourceUtil.getDrawableId("icon_account_notice")).into(holder.typeImg);
            holder.typeText.setText(mContext.getResources().getString(ResourceUtil.getStringId("vsgm_show_ad_notice")));
            // An end time of 0 means the notice never expires. Server time is divided by 1000 so
            // it compares in seconds: end 1000 against server 2,000,000 ms gives 2000 s, so the
            // title gets the already-over suffix.
            if (accountMessageBo.getEndTime() != 0) {
                if (accountMessageBo.getEndTime() < PushMessageManager.INSTANCE.getServerTime() / 1000) {
                    holder.titleText.setText(Html.fromHtml(accountMessageBo.getTitle()) + BralaRoSDK.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("vsgm_tony_already_over")));
                } else {
                    holder.titleText.setText(Html.fromHtml(accountMessageBo.getTitle()));
                }
            } else {
                holder.titleText.setText(Html.fromHtml(accountMessageBo.getTitle()));
            }
        }
        holder.timeText.setText(DateUtil.getStartedAtStr(accountMessageBo.getTime()));
        // Only a read flag of "1" counts as read, shown in the read color and not bold. Empty,
        // null or any other value is shown bold in the unread color.
        if (!TextUtils.isEmpty(accountMessageBo.getRead()) && accountMessageBo.getRead().equals("1")) {
            holder.titleText.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_message_read")));
            holder.titleText.getPaint().setFakeBoldText(false);
        } else {
            holder.titleText.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId("vsgm_tony_color_message_not_read")));
            holder.titleText.getPaint().setFakeBoldText(true);
        }
        // The message id goes on the title view and, with a fixed prefix, on the row under a keyed
        // tag, which leaves the holder in the default tag intact.
        holder.titleText.setTag(accountMessageBo.getId());
        convertView.setTag(ResourceUtil.getId("tag_item_click"), "newAccoutnMessage" + accountMessageBo.getId());
        return convertView;
    }

    /**
     * The constructor ignores the view, and getView fills in the fields.
     */
    public class ViewHolder {
        ImageView typeImg;
        TextView typeText;
        TextView titleText;
        TextView timeText;

        public ViewHolder(View itemView) {

        }
    }
}
