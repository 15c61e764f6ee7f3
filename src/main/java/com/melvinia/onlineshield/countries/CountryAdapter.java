/*
 * Binds the server countries to a RecyclerView: the list is sorted once in the constructor, the
 * row matching the stored country gets a highlight color, each row shows a name and a flag loaded
 * by Picasso, and a tap passes that row's country to the SelectionListener.
 */
package com.melvinia.onlineshield.countries;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;

import java.util.Collections;
import java.util.List;

class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.ViewHolder> {

    private final List<ServerCountry> countries;
    private final Picasso picasso;
    private final SelectionListener selectionListener;
    private final int selected;

    interface SelectionListener {

        void onCountrySelected(ServerCountry serverCountry);
    }

    CountryAdapter(Context context, List<ServerCountry> serverCountries, ServerCountry defaultCountry,
                   SelectionListener listener) {
        countries = serverCountries;
        // Sorts the caller's list in place, because the adapter keeps that same list object;
        // ServerCountry's natural ordering decides the row order.
        Collections.sort(countries);
        picasso = Picasso.with(context);
        // Computed after sorting so the index points into the sorted order; if the stored country
        // is absent or null, indexOf gives -1 and no row is highlighted.
        selected = getCurrentSelection(countries, defaultCountry);
        this.selectionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_country, parent, false),
                selectionListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerCountry serverCountry = countries.get(position);
        holder.bindTo(serverCountry, position == selected, selectionListener);
        // The flag is loaded on each bind, so a recycled holder's image is pointed at the new
        // row's flag URL.
        picasso.load(CountryFlagUtil.getUrlFor(serverCountry.getCode())).into(holder.flagImage);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView flagImage;

        ViewHolder(View itemView, final SelectionListener selectionListener) {
            super(itemView);
            flagImage = (ImageView) itemView.findViewById(R.id.country_flag);
        }

        void bindTo(final ServerCountry serverCountry, boolean currentSelection, final SelectionListener selectionListener) {
            ((TextView) this.itemView.findViewById(R.id.country_name)).setText(serverCountry.getName(this.itemView.getContext()));
            // Both branches set a background, so a recycled row that was highlighted loses the
            // color when it is bound to another country.
            int selectionColor = currentSelection ? R.color.selected_country :
                    R.color.transparent;
            itemView.setBackgroundColor(ContextCompat.getColor(this.itemView.getContext(), selectionColor));
            // A new listener is attached on each bind because holders are reused for different
            // positions; it captures this row's country.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onCountrySelected(serverCountry);
                }
            });
        }
    }

    private int getCurrentSelection(List<ServerCountry> countries, ServerCountry defaultCountry) {
        return countries.indexOf(defaultCountry);
    }

}
