/*
 * Feeds a RecyclerView from a list of albums. Each holder is built once from the platform's
 * single-line list item, and binding only sets that row's text from the album at the position. The
 * list is held by reference with no copy, and its size is read again on every count, so the caller
 * notifies the adapter after it changes the list.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.photokit.models.Album;

import java.util.List;

/**
 * One row per album, showing its name. Clicks are handled by the caller through ItemClickSupport.
 */
public class AlbumRvAdapter extends RecyclerView.Adapter<AlbumRvAdapter.AlbumViewHolder> {

    private final List<Album> mAlbums;

    public AlbumRvAdapter(List<Album> albums) {
        mAlbums = albums;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_1 holds one TextView with the id text1, which the holder looks up once
        // so binding does no search.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        holder.mTvName.setText(mAlbums.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mAlbums.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;

        AlbumViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(android.R.id.text1);
        }
    }
}
