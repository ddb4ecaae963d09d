/*
 * Renders the article list from a single list of ArticleEntry rows. Each row's type picks one of
 * six view type numbers, and the number picks a layout and holder. The list starts with one
 * loading row; setEmpty and setError replace everything with one placeholder row, setData replaces
 * the list and addData appends a page. Binding fills text, colour, date, image and divider for
 * each holder kind. Every row except the topic row gets a click handler that opens its linkUrl
 * through CHWebView or WebActivity, as openByBrowser decides.
 */
package com.weldeno.moduel.floatmain.article;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.moduel.floatmain.strategy.TopicAdapter;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.HorizontalRecyclerView;
import com.weldeno.utils.PicUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<ArticleEntry> articleEntries = new ArrayList<>();
    private Context context;

    public ArticleRecyclerAdapter(Context context) {
        this.articleEntries.add(ArticleEntry.createLoading());
        this.context = context;
    }

    public void setEmpty() {
        this.articleEntries.clear();
        this.articleEntries.add(ArticleEntry.createEmpty());
        notifyDataSetChanged();
    }

    public void setError() {
        this.articleEntries.clear();
        this.articleEntries.add(ArticleEntry.createFail());
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and the current rows stay, so the fragment calls setEmpty
     * itself when the first page is empty.
     */
    public void setData(List<ArticleEntry> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }

        this.articleEntries.clear();
        this.articleEntries.addAll(newData);
        notifyDataSetChanged();

    }

    /**
     * Appends after the existing rows; notifyDataSetChanged rebinds every row, not just the
     * inserted range.
     */
    public void addData(List<ArticleEntry> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }

        this.articleEntries.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Types 1, 2 and 3 (loading, empty, failure) share the data layout and holder, 4 is the pinned
     * layout, 5 the topic layout, and 0 or any other number the normal article layout. These
     * numbers must match the ones returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_data, parent, false);
            return new ViewHolderData(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_data, parent, false);
            return new ViewHolderData(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_data, parent, false);
            return new ViewHolderData(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_top, parent, false);
            return new ViewHolderTop(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_topic, parent, false);
            return new ViewHolderTopic(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ch_fragment_floatmain_article_item_normal, parent, false);
            return new ViewHolderNormal(view);
        }
    }

    /**
     * Topic holders bind themselves and return early, so they get no row click listener. Every
     * other holder passes through the instanceof checks and ends with the click listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleEntry entry = articleEntries.get(position);

        if (holder instanceof ViewHolderTopic) {
            ViewHolderTopic viewHolderBanner = (ViewHolderTopic) holder;
            viewHolderBanner.setData(entry);
            return;
        }

        if (holder instanceof ViewHolderData) {
            ViewHolderData viewHolderData = (ViewHolderData) holder;

            viewHolderData.textView.setText(entry.title);
        }
        if (holder instanceof ViewHolderTop) {
            ViewHolderTop viewHolderTop = (ViewHolderTop) holder;

            viewHolderTop.textView.setText(entry.title);


            // A result of 0 means unset or unparsable. Black is set in the else branch because a
            // recycled view would otherwise keep the previous row's colour.
            if (entry.getTitleColor() != 0) {
                viewHolderTop.textView.setTextColor(entry.getTitleColor());
            } else {

                viewHolderTop.textView.setTextColor(Color.parseColor("#000000"));
            }
        }
        if (holder instanceof ViewHolderNormal) {
            ViewHolderNormal viewHolderNormal = (ViewHolderNormal) holder;
            viewHolderNormal.textView.setText(entry.title);
            // Both branches set visibility for the same recycling reason: a holder reused from the
            // first row would otherwise keep GONE.
            if (entry.notShowDividerLine()) {
                viewHolderNormal.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolderNormal.dividerLine.setVisibility(View.VISIBLE);
            }

            if (entry.getTitleColor() != 0) {
                viewHolderNormal.textView.setTextColor(entry.getTitleColor());
            } else {

                viewHolderNormal.textView.setTextColor(Color.parseColor("#000000"));
            }
            viewHolderNormal.date.setText(entry.date);
            PicUtil.showPicInFloatMain(entry.imgUrl, viewHolderNormal.img, R.drawable.ch_floatmain_article_defpic);
        }

        // The cast to Activity requires the list to sit in an Activity context.
        // NewReportData.otherPageShow runs before either page opens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewReportData.otherPageShow();
                if (entry.openByBrowser()) {
                    CHWebView.openPageByDefault((Activity) v.getContext(), HttpClient.getWebData(entry.linkUrl));
                } else {
                    WebActivity.lauchWithData((Activity) v.getContext(), entry.linkUrl);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return articleEntries.size();
    }

    /**
     * The type strings are distinct, so at most one check matches. Entries with a null type, such
     * as parsed articles, fall through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        ArticleEntry entry = articleEntries.get(position);
        if (entry.isLoadingStyle()) {
            return 1;
        } else if (entry.isEmptyStyle()) {
            return 2;
        } else if (entry.isErrorStyle()) {
            return 3;
        } else if (entry.isTopStyle()) {
            return 4;
        } else if (entry.isBannerStyle()) {
            return 5;
        }

        return 0;
    }


    /**
     * Holder for the normal article layout: title, date, thumbnail and divider line.
     */
    static class ViewHolderNormal extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView img;
        TextView date;
        View dividerLine;

        public ViewHolderNormal(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.title);
            img = itemView.findViewById(R.id.img);
            date = itemView.findViewById(R.id.date);
            dividerLine = itemView.findViewById(R.id.line);
        }
    }

    static class ViewHolderData extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolderData(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }

    static class ViewHolderTop extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolderTop(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }

    static class ViewHolderTopic extends RecyclerView.ViewHolder {

        TextView tvTopic;
        TextView tvTopicMore;
        TextView tvCtg;
        HorizontalRecyclerView horizontalListView;

        public ViewHolderTopic(View view) {
            super(view);
            tvTopic = view.findViewById(R.id.title_topic);
            tvTopicMore = view.findViewById(R.id.title_topic_more);
            tvCtg = view.findViewById(R.id.title_ctg);
            horizontalListView = (HorizontalRecyclerView) view.findViewById(R.id.listview);
        }

        /**
         * Requires articleEntry.topicEntry to be non-null. A new TopicAdapter and horizontal
         * layout manager are made on every bind, so the inner list always shows the entry
         * currently bound.
         */
        public void setData(ArticleEntry articleEntry) {
            TopicAdapter topicRecyclerAdapter = new TopicAdapter(itemView.getContext(), articleEntry.topicEntry.topicItemList);
            LinearLayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalListView.setLayoutManager(layoutManager);
            horizontalListView.setAdapter(topicRecyclerAdapter);

            tvTopic.setText(articleEntry.topicEntry.title);

            // The more link is hidden in the else branch so that a recycled holder does not show a
            // stale link.
            if (articleEntry.topicEntry.showMore) {
                tvTopicMore.setVisibility(View.VISIBLE);
                tvTopicMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (articleEntry.topicEntry.openByBrowser()) {
                            CHWebView.openPageByDefault((Activity) v.getContext(), HttpClient.getWebData(articleEntry.topicEntry.moreJumpUrl));
                        } else {
                            WebActivity.lauchWithData((Activity) v.getContext(), articleEntry.topicEntry.moreJumpUrl);
                        }
                    }
                });
            } else {
                tvTopicMore.setVisibility(View.GONE);
            }
        }
    }
}
