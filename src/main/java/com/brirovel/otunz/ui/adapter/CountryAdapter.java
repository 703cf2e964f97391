package com.brirovel.otunz.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirovel.otunz.R;
import com.brirovel.otunz.bean.Country;

/**
 * Country list with a checkbox per row. Row 0 acts as a select-all toggle for the others. Check
 * state is written into the Country objects themselves and read back through getCountries.
 */
public class CountryAdapter extends RecyclerView.Adapter {
    private Country[] mCountries;

    // Provide a reference to the type of views you're using
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView countryName;
        public CheckBox checkbox;
        public ViewHolder(View v) {
            super(v);
            countryName = (TextView)v.findViewById(R.id.country_name);
            checkbox = (CheckBox)v.findViewById(R.id.country_checkbox);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public CountryAdapter(Country[] Countries) {
        mCountries = Countries;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.item_country, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final ViewHolder viewHolder = (ViewHolder)holder;
        // The array must be non-null and fully populated, since every index is dereferenced.
        final Country country = mCountries[position];

        viewHolder.countryName.setText(country.name);
        viewHolder.checkbox.setChecked(country.isCheck);

        Log.d("AAA", "Position : " + position);

        // This is a click listener rather than a change listener, so setChecked during binding
        // never writes back into the data. Only user taps do.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewHolder.checkbox.isChecked()){
                    mCountries[position].isCheck = true;
                }else{
                    mCountries[position].isCheck = false;
                }
                // Tapping row 0 copies its state to every other row. Toggling other rows never
                // changes row 0.
                if(position == 0){
                    checkAll(mCountries[position].isCheck);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mCountries.length;
    }

    public Country[] getCountries(){
        return mCountries;
    }

    private void checkAll(boolean isChecked){
        final int size = mCountries.length;
        // Starts at 1 because row 0 already holds the state being copied.
        for(int i = 1; i < size; i++){
            mCountries[i].isCheck = isChecked;
        }
        try{
            notifyDataSetChanged();
        }catch(Exception e){}
    }
}
