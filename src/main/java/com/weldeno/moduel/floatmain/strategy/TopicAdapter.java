/*
 * Binds a list of topic items to RecyclerView cards, each showing the item's image and opening its
 * link when tapped. A tap goes to one of two places, chosen by TopicItemEntry.openByBrowser:
 * CHWebView.openPageByDefault with the link passed through HttpClient.getWebData, or WebActivity
 * with the raw link.
 */
package com.weldeno.moduel.floatmain.strategy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.PicUtil;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored by reference and not copied. It must be non-null, because
     * getItemCount reads its size.
     */
    List<TopicItemEntry> mData;
    Context context;

    public TopicAdapter(Context context, List<TopicItemEntry> dataBeanList) {
        this.context = context;
        mData = dataBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses this one card layout, and viewType is ignored. attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_topic_card, parent, false);
        return new ViewHolderNormal(view);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicItemEntry topicItemEntry = mData.get(position);

        // Each bind sets a new listener that replaces the old one, so a recycled card always opens
        // the entry now at its position. v.getContext() must be an Activity, or the cast fails.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicItemEntry.openByBrowser()) {
                    CHWebView.openPageByDefault((Activity) v.getContext(), HttpClient.getWebData(topicItemEntry.linkUrl));
                } else {
                    WebActivity.lauchWithData((Activity) v.getContext(), topicItemEntry.linkUrl);
                }
            }
        });

        ViewHolderNormal tmpHolder = (ViewHolderNormal) holder;
        PicUtil.showPicInFloatMain(topicItemEntry.imgUrl, tmpHolder.imageView, R.drawable.ch_floatmain_article_defpic);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolderNormal extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolderNormal(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
