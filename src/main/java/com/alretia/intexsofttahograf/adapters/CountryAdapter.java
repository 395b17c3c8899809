/*
 * Supplies the country list from CountriesUtils to an Android list widget, one row per CountryItem
 * showing its name and code. One row, tracked by index in selectedCountry, is drawn with a green
 * rounded background. selectCountry and setupSelectedCountry move that index, and getCountryCode
 * reads the code at it. The highlight is applied only inside getView, so rows change only when the
 * widget asks for them again.
 */
package com.alretia.intexsofttahograf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alretia.intexsofttahograf.R;
import com.alretia.intexsofttahograf.util.CountriesUtils;
import com.alretia.intexsofttahograf.util.CountryItem;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private List<CountryItem> countryItemList;
    private Context context;
    /**
     * Index into countryItemList of the highlighted row; starts at 0, the first country.
     */
    private int selectedCountry;

    public CountryAdapter(Context context) {
        this.context = context;

        selectedCountry = 0;
        countryItemList = CountriesUtils.getCountriesList();
    }

    @Override
    public int getCount() {
        return countryItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return countryItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; the adapter never reorders or edits its list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CountryViewHolder holder;
        // Recycled rows carry their holder in the view tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_country_item, null);

            holder = new CountryViewHolder();

            holder.country = convertView.findViewById(R.id.country_text_view);
            holder.countryCode = convertView.findViewById(R.id.country_cod_text_view);
            holder.itemLayout = convertView.findViewById(R.id.country_item_layout);

            convertView.setTag(holder);
        }
        else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        CountryItem item = countryItemList.get(position);
        holder.country.setText(item.getName());
        holder.countryCode.setText(item.getCode());

        if (position == selectedCountry) {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.shape_green_rounded_background));
        }
        else {
            // A recycled row may still carry the highlight from another position, so rows that are
            // not selected clear it explicitly.
            holder.itemLayout.setBackground(null);
        }

        return convertView;
    }

    static class CountryViewHolder {
        TextView country;
        TextView countryCode;
        ConstraintLayout itemLayout;
    }

    /**
     * Returns the name at the new index. An index outside the list makes List.get throw after
     * selectedCountry has already been stored.
     */
    public String selectCountry (int item) {
        selectedCountry = item;
        return countryItemList.get(item).getName();
    }

    public String getCountryCode () {
        return countryItemList.get(selectedCountry).getCode();
    }

    /**
     * Selects the country whose code equals the given string and returns its index. With null,
     * index 0 is selected and 0 is returned. When no code matches, the selection stays as it was
     * and the returned value equals the list size, for example 3 for a three-item list.
     */
    public int setupSelectedCountry (String country) {

        int id = 0;
        if (country == null) {
            selectedCountry = 0;
        }
        else {
            for (CountryItem item : countryItemList) {
                if (item.getCode().equals(country)) {
                    selectedCountry = id;
                    break;
                }
                id++;
            }
        }

        return id;
    }
}
