/*
 * Shows search results as rows of title and snippet taken from each PoiItem in the base adapter's
 * list. A tap on a row passes its position to the OnAddressChooseListener, and the caller reads
 * the item back at that index.
 */
package com.bravario.aircarowner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.amap.api.services.core.PoiItem;

/**
 * Places found by a search: name and address, one a row. Tapping a row reports its index.
 */
public class AdapterAroundAddress extends ListViewBaseAdapter<PoiItem> {

    public interface OnAddressChooseListener {
        public void onAddressChoose(int index);
    }

    private OnAddressChooseListener mListener;

    public AdapterAroundAddress(Context context) {
        super(context);
    }

    public void setOnAddressChooseListener(OnAddressChooseListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when there is no view to recycle; the two TextViews are
            // looked up again on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_around_address, parent, false);
        }
        PoiItem poiItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_address_name)).setText(poiItem.getTitle());
        ((TextView) convertView.findViewById(R.id.txt_address_detail)).setText(poiItem.getSnippet());
        // Set on every bind, so a recycled row reports the position it shows now, not the one it
        // was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAddressChoose(position);
            }
        });
        return convertView;
    }
}
