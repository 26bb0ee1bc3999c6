/*
 * Shows a modal note with a title and an HTML body taken from the subject and content fields of a
 * JSON object passed in at construction. On create the dialog drops its title bar, inflates its
 * layout at full width and 300 dp tall, wires the close button and fills the texts. A tips layout
 * covers the content until data is present, and its refresh button retries the fill.
 */
package com.bralaro.sdks.game.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norretro.view.TipsLayout;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.sdks.game.common.TipsLayoutHelper;
import com.bralaro.util.DensityUtil;
import com.bralaro.util.ResourceUtil;

import org.json.JSONObject;

public class RankNoteDialog extends Dialog {

    public static final int TYPE_BATTLE=4;
    public static final int TYPE_WEALTH=5;
    private int type;
    private JSONObject data;
    private TextView title;
    private TextView content;
    private TipsLayout tipsLayout;
    public RankNoteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RankNoteDialog(Context context, int theme) {
        // The dialog style is looked up by name from resources.
        super(context, ResourceUtil.getStyleId("vsgm_tony_dialog"));
    }
    public RankNoteDialog(Context context, JSONObject data) {
        // The data is stored before the dialog is shown, so it is already in place when onCreate
        // calls loadData.
        this(context, 0);
        this.data=data;
    }
    public void setType(int type) {
        this.type=type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window spans the full width while its height follows its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupView();
    }

    private void setupView(){
       LayoutInflater layoutInflater=LayoutInflater.from(getContext());
        View view=layoutInflater.inflate(ResourceUtil.getLayoutId("vsgm_tony_community_rank_note"),null);
        ViewGroup.LayoutParams layoutParams=  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(),300));

        title=(TextView)view.findViewById(ResourceUtil.getId("note_title"));
        content=(TextView)view.findViewById(ResourceUtil.getId("note_content"));

        view.findViewById(ResourceUtil.getId("close_btn")).setOnClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                dismiss();
            }
        });
        tipsLayout= TipsLayoutHelper.showTipsLayout(view.findViewById(ResourceUtil.getId("content_layout")),220);
        tipsLayout.setOnRefreshButtonClickListener(new BaseOnClickListener() {
            @Override
            public void onBaseClick(View v) {
                loadData();
            }
        });
        addContentView(view,layoutParams);
        loadData();
    }
    private void loadData(){
        // With null data the tips layout stays showing; missing fields read as empty strings, and
        // both strings are rendered as HTML markup.
        if(data!=null){
          tipsLayout.hide();
         String subject= data.optString("subject");
         String contentStr= data.optString("content");
            title.setText(Html.fromHtml(subject));
            content.setText(Html.fromHtml(contentStr));
        }
    }
}
