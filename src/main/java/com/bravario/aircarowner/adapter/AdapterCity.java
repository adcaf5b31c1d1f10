/*
 * Lists city names held by the base adapter, one TextView per row, and hands the tapped row's name
 * to the listener set through setOnCityChooseListener.
 */
package com.bravario.aircarowner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravario.aircarowner.R;

/**
 * City names, one a row. Tapping a row reports its city.
 */
public class AdapterCity extends ListViewBaseAdapter<String> {

    public interface OnCityChooseListener {
        public void onCityChoose(String city);
    }

    private OnCityChooseListener mListener;

    public AdapterCity(Context context) {
        super(context);
    }

    public void setOnCityChooseListener(OnCityChooseListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtCity;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
            txtCity = convertView.findViewById(R.id.txt_city_name);
            // The row's TextView is kept as the view tag, so a recycled row skips the lookup in
            // the else branch.
            convertView.setTag(txtCity);
        } else {
            txtCity = (TextView) convertView.getTag();
        }
        final String city = getItem(position);
        txtCity.setText(city);
        // Rebound each time with the name captured for this position, so recycled rows report the
        // city they now show.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCityChoose(city);
            }
        });
        return convertView;
    }
}
