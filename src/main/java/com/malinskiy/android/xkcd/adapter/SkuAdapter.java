/*
 * Lists the donation products in a RecyclerView, one row per SkuModel with a title, a summary and
 * a thumbs-up icon. A purchased product shows a thank-you note and its row stops taking clicks. An
 * unpurchased product shows its price and stays clickable. The icon's size and colour follow the
 * donation tier chosen by the product id, and replace swaps in a new list and redraws every row.
 */
package com.malinskiy.android.xkcd.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.model.SkuModel;
import com.malinskiy.android.xkcd.util.CONST;
import com.malinskiy.materialicons.Iconify;
import com.malinskiy.materialicons.widget.IconTextView;

import java.util.List;

import org.solovyev.android.checkout.Sku;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.ViewHolder> {
    /**
     * Holds the list passed to the constructor or to replace, by reference rather than as a copy.
     */
    private List<SkuModel> products;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        IconTextView thumbIconView;
        TextView titleView;
        TextView summaryView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbIconView = (IconTextView) itemView.findViewById(R.id.item_sku_thumbup);
            titleView = (TextView) itemView.findViewById(R.id.sku_title);
            summaryView = (TextView) itemView.findViewById(R.id.sku_summary);
        }
    }

    public SkuAdapter(List<SkuModel> products) {
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_sku, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Reads products.get(i), so i must be within the current list.
        SkuModel product = products.get(i);

        viewHolder.titleView.setText(SkuModel.getTitle(product.getSku()));
        setSummary(viewHolder.itemView, viewHolder.summaryView, product);
        setIcon(viewHolder.thumbIconView, product.getSku());
    }

    /**
     * Clickability is set on both branches because a recycled row would otherwise keep the
     * previous product's state.
     */
    private void setSummary(View itemView, TextView summaryTextView, SkuModel product) {
        if (product.isPurchased()) {
            summaryTextView.setText(R.string.thank_you_for_purchase);
            // This enables or disables clicks on the entire row.
            itemView.setClickable(false);
        } else {
            summaryTextView.setText(product.getSku().price);
            itemView.setClickable(true);
        }
    }

    /**
     * getDimension returns pixels, so the text size is set with COMPLEX_UNIT_PX to avoid scaling
     * the value a second time.
     */
    private void setIcon(IconTextView iconView, Sku sku) {
        Resources resources = iconView.getResources();
        float small = resources.getDimension(R.dimen.small_donate_thumb);
        float medium = resources.getDimension(R.dimen.medium_donate_thumb);
        float big = resources.getDimension(R.dimen.big_donate_thumb);
        int smallColor = resources.getColor(R.color.small_donate_thumb);
        int mediumColor = resources.getColor(R.color.medium_donate_thumb);
        int bigColor = resources.getColor(R.color.big_donate_thumb);
        int defaultColor = resources.getColor(R.color.action_bar_icon);

        Iconify.setIcon(iconView, Iconify.IconValue.md_thumb_up);
        // The three donation ids map to small, medium and big icons in matching colours. Any other
        // id gets the small size with the default icon colour. Every branch sets both size and
        // colour because rows are recycled.
        switch (sku.id) {
            case CONST.SKU_DONATE_1:
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
                iconView.setTextColor(smallColor);
                break;
            case CONST.SKU_DONATE_5:
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, medium);
                iconView.setTextColor(mediumColor);
                break;
            case CONST.SKU_DONATE_10:
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, big);
                iconView.setTextColor(bigColor);
                break;
            default:
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, small);
                iconView.setTextColor(defaultColor);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Keeps the new list itself and redraws all rows, since no per-item change is worked out.
     */
    public void replace(List<SkuModel> list) {
        this.products = list;
        notifyDataSetChanged();
    }

    /**
     * position must be within the current list.
     */
    public SkuModel getItem(int position) {
        return products.get(position);
    }
}
