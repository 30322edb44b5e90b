/*
 * Turns a list of StoreChoice pairs into store rows. Each row shows the store's name, print
 * service, two-line address, distance and a favourite flag. setStoreChoices replaces the whole
 * list and redraws all rows. A tap is passed to the listener with the choice and its position at
 * tap time. Distances come in miles and are converted with GeneralUtils.mileToKM when the unit is
 * KILOMETER. The favourite is matched by store id.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.settings.CountryInfo;
import com.zenvatia.printicularandroid.util.AddressUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per store and print service found: name, print service, address, distance in the
 * country's unit (the SDK gives miles), and the favourite flag.
 */
public class StoreRvAdapter extends RecyclerView.Adapter<StoreRvAdapter.StoreViewHolder> {

    private final CountryInfo.DistanceUnit mDistanceUnit;
    private final Store mFavouriteStore;
    private final StoreOnClickListener mListener;
    /**
     * Starts empty, so the list shows no rows until setStoreChoices is called.
     */
    private List<StoreChoice> mStoreChoices = new ArrayList<>();

    public StoreRvAdapter(CountryInfo.DistanceUnit distanceUnit, Store favouriteStore, StoreOnClickListener listener) {
        mDistanceUnit = distanceUnit;
        mFavouriteStore = favouriteStore;
        mListener = listener;
    }

    /**
     * The list is kept as given and must not be null, since getItemCount and binding read it
     * directly.
     */
    public void setStoreChoices(List<StoreChoice> storeChoices) {
        mStoreChoices = storeChoices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        StoreViewHolder holder = new StoreViewHolder(view);
        // The position is read when tapped, not when bound, so it stays right after rows move.
        // Taps on a row being removed (NO_POSITION) are ignored.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mListener.onStoreClick(mStoreChoices.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        StoreChoice choice = mStoreChoices.get(position);
        Store store = choice.store;
        holder.mTvName.setText(store.getName());
        holder.mTvPrintService.setText(choice.printService.getDisplayName());
        holder.mTvAddress.setText(store.getAddress() + "\n" + AddressUtils.INSTANCE.getStoreCityStatePostCodeString(store));
        Double miles = store.getDistance();
        // A missing distance clears the text, so a recycled row does not keep the previous store's
        // distance.
        if (miles == null) {
            holder.mTvDistance.setText(null);
        } else if (mDistanceUnit == CountryInfo.DistanceUnit.KILOMETER) {
            holder.mTvDistance.setText(context.getString(R.string.store_distance_km, GeneralUtils.mileToKM(miles)));
        } else {
            // Every unit other than KILOMETER shows the SDK's miles unchanged.
            holder.mTvDistance.setText(context.getString(R.string.store_distance_miles, miles));
        }
        // With no favourite store, no row is flagged. GONE rather than INVISIBLE resets recycled
        // rows and frees the space.
        boolean isFavourite = mFavouriteStore != null && mFavouriteStore.getId().equals(store.getId());
        holder.mTvFlag.setVisibility(isFavourite ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mStoreChoices.size();
    }

    /**
     * A store found through one of the print services it takes orders for.
     */
    public static class StoreChoice {
        /**
         * The same store can appear once for each print service it was found through.
         */
        final Store store;
        final PrintService printService;

        StoreChoice(Store store, PrintService printService) {
            this.store = store;
            this.printService = printService;
        }
    }

    /**
     * Told which store was tapped, and its place in the list.
     */
    public interface StoreOnClickListener {
        void onStoreClick(StoreChoice storeChoice, int position);
    }

    /**
     * Looks up the row's views once, so binding only sets text and visibility.
     */
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;
        final TextView mTvPrintService;
        final TextView mTvAddress;
        final TextView mTvDistance;
        final TextView mTvFlag;

        StoreViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_store_name);
            mTvPrintService = itemView.findViewById(R.id.tv_store_print_service);
            mTvAddress = itemView.findViewById(R.id.tv_store_address);
            mTvDistance = itemView.findViewById(R.id.tv_store_distance);
            mTvFlag = itemView.findViewById(R.id.tv_flag);
        }
    }
}
