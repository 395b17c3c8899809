/*
 * Shows the country list from CountriesUtils as rows of name and code, and keeps one selected
 * index that getView highlights with a green rounded background. Callers move the selection with
 * selectCountry, or with setupSelectedCountry from a stored code, and read the chosen code back
 * through getCountryCode. The selection starts at the first row.
 */
package com.alretia.tahograf.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alretia.tahograf.R;
import com.alretia.tahograf.util.CountriesUtils;
import com.alretia.tahograf.util.CountryItem;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    /**
     * Index into countryItemList of the highlighted row; getCountryCode reads the code at this
     * index, and selectCountry and setupSelectedCountry are the only ways it changes.
     */
    private int selectedCountry = 0;
    private List<CountryItem> countryItemList = CountriesUtils.getCountriesList();
    private Context context;

    public CountryAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return countryItemList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return countryItemList.get(position);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView,
                 @NonNull ViewGroup parent) {
        // Rows are recycled: a row is inflated only when no old view is offered, and its child
        // views are cached in the tag so that reuse skips the findViewById lookups.
        CountryViewHolder holder;
        if (convertView == null) {
            // With a null parent the root layout parameters of the row layout are not applied when
            // inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_country_item, null);
            holder = new CountryViewHolder();

            holder.country = (TextView) convertView.findViewById(R.id.country_text_view);
            holder.countryCode = (TextView) convertView.findViewById(R.id.country_cod_text_view);
            holder.itemLayout = (ConstraintLayout) convertView.findViewById(R.id.country_item_layout);

            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        CountryItem countryItem = countryItemList.get(position);
        holder.country.setText(countryItem.getName());
        holder.countryCode.setText(countryItem.getCode());
        // The else branch must clear the background, because a recycled row can still carry the
        // highlight from the position it showed before.
        if (position == selectedCountry) {
            holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_green_rounded_background));
        } else {
            holder.itemLayout.setBackground(null);
        }

        return convertView;
    }

    public String selectCountry(int position) {
        selectedCountry = position;
        return countryItemList.get(position).getName();
    }

    public String getCountryCode() {
        return countryItemList.get(selectedCountry).getCode();
    }

    /**
     * A null code selects the first row and returns 0. Otherwise the list is walked in order, and
     * the index of the first item whose code matches is stored and returned; a match on the third
     * item gives 2.
     */
    public int setupSelectedCountry(String code) {
        if (code == null) {
            selectedCountry = 0;
            return selectedCountry;
        }
        int countryId = 0;
        for (CountryItem item : countryItemList) {
            if (item.getCode().equals(code)) {
                selectedCountry = countryId;
                break;
            }
            countryId++;
        }
        return countryId;
    }

    static class CountryViewHolder {
        TextView country;
        TextView countryCode;
        ConstraintLayout itemLayout;
    }
}
