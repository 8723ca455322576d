/*
 * Shows pro and contra rows, each with a question, a pro title, a contra title and two round
 * avatars, and opens an article screen on tap. setData stores the list and redraws everything, and
 * onBindViewHolder turns each item's HTML text into plain text and loads both avatars with one
 * shared crop chain. The activity comes from casting the tapped view's context, so the list must
 * live inside a MainActivity, or the cast throws ClassCastException.
 */
package de.telsalix.adapter.news;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import de.telsalix.GlideApp;
import de.telsalix.R;
import de.telsalix.domain.ContentType;
import de.telsalix.domain.RSSItem;
import de.telsalix.server.Server;
import de.telsalix.ui.activity.MainActivity;
import de.telsalix.ui.appearance.TopCropTransformation;
import de.telsalix.ui.fragment.ArticlesFragment;

import java.util.List;

public class ProContraAdapter extends RecyclerView.Adapter<ProContraAdapter.ViewHolder> {

    /**
     * Null until setData is called, which getItemCount counts as zero rows.
     */
    private List<RSSItem> mItemList;

    public void setData(List<RSSItem> itemList) {
        mItemList = itemList;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_pro_contra_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RSSItem rssItem = mItemList.get(position);

        // Html.fromHtml parses tags and entities, and toString keeps only the resulting
        // characters, dropping any styling spans.
        holder.questionView.setText(Html.fromHtml(rssItem.title).toString());
        holder.proView.setText(Html.fromHtml(rssItem.proTitle).toString());
        holder.contraView.setText(Html.fromHtml(rssItem.contraTitle).toString());

        // A single transformation instance serves both avatar loads. Its top-crop step runs before
        // the circle crop.
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new TopCropTransformation(), new CircleCrop());
        GlideApp.with(holder.avatar1View)
                .load(rssItem.proImage)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.avatar1View);

        GlideApp.with(holder.avatar2View)
                .load(rssItem.contraImage)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.avatar2View);

        // With three items, dividers appear at positions 0 and 1 but not at 2. Both branches are
        // set because holders are recycled.
        if (position < getItemCount() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row opens its current item.
        holder.itemView.setOnClickListener(v -> {
            String path = Server.URL_NEWS_PRO_CONTRA;
            ArticlesFragment fragment = ArticlesFragment.getInstance(ContentType.NEWS, rssItem, path);
            ((MainActivity) v.getContext()).showFragment(fragment, true);
        });
    }

    /**
     * avatar1View holds the pro image and avatar2View the contra image, matching the loads in
     * onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView questionView;

        private ImageView avatar1View;

        private ImageView avatar2View;

        private TextView proView;

        private TextView contraView;

        private View dividerView;

        private ViewHolder(View itemView) {
            super(itemView);

            questionView = itemView.findViewById(R.id.question);
            avatar1View = itemView.findViewById(R.id.avatar1);
            avatar2View = itemView.findViewById(R.id.avatar2);
            proView = itemView.findViewById(R.id.pro);
            contraView = itemView.findViewById(R.id.contra);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
