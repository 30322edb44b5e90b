/*
 * Gives a ViewPager2 one page per EnumSourceType in its list. Local and online sources get
 * photo-grid fragments; stickers, gifts and voucher get product grids. Page ids are the enum
 * ordinals, which lets FragmentStateAdapter match saved fragments to source types when the list
 * changes. setEnumSourceTypes diffs the old and new lists, then refills the existing list object.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

class SourceContainerAdapter extends FragmentStateAdapter {

    /**
     * The constructor keeps the caller's list by reference, and setEnumSourceTypes clears and
     * refills that same object, so the caller sees the change.
     */
    private List<EnumSourceType> mEnumSourceTypes;
    /**
     * Records the position from the latest createFragment call, which need not be the page
     * currently on screen.
     */
    private int position;

    SourceContainerAdapter(FragmentActivity fa, List<EnumSourceType> enumSourceTypes) {
        super(fa);
        this.mEnumSourceTypes = enumSourceTypes;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        EnumSourceType sourceType = mEnumSourceTypes.get(position);
        this.position = position;
        return getFragmentFromSourceType(sourceType);
    }

    @Override
    public int getItemCount() {
        return mEnumSourceTypes.size();
    }

    @Override
    public long getItemId(int position) {
        // Example: for [LOCAL, FACEBOOK] the ids are LOCAL.ordinal() and FACEBOOK.ordinal(), so a
        // page keeps its id when it moves. Two entries of the same type would share one id.
        return mEnumSourceTypes.get(position).ordinal();
    }

    @Override
    public boolean containsItem(long itemId) {
        // This must agree with getItemId: an id counts as present only if some listed type has
        // that ordinal. The scan is linear over the list.
        for (EnumSourceType enumSourceType : mEnumSourceTypes) {
            if (enumSourceType.ordinal() == itemId) {
                return true;
            }
        }
        return false;
    }

    public CharSequence getPageTitle(int position) {
        return mEnumSourceTypes.get(position).toString();
    }

    /**
     * STICKERS, GIFTS and VOUCHER get a product grid with a category string; any unlisted type
     * gets an empty Fragment.
     */
    private Fragment getFragmentFromSourceType(EnumSourceType sourceType) {
        // WALL_ART and DROPBOX also use the online album grid. Each case passes its own constant
        // rather than the sourceType variable.
        switch (sourceType) {
            case LOCAL:
                return PhotoGridLocalAlbumFragment.newInstance(EnumSourceType.LOCAL);
            case FACEBOOK:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.FACEBOOK);
            case INSTAGRAM:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.INSTAGRAM);
            case GOOGLE_PHOTOS:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.GOOGLE_PHOTOS);
            case TWITTER:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.TWITTER);
            case STICKERS:
                return ProductGridFragment.Companion.newInstance(EnumSourceType.STICKERS, "stickers");
            case GIFTS:
                return ProductGridFragment.Companion.newInstance(EnumSourceType.GIFTS, "gift");
            case WALL_ART:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.WALL_ART);
            case VOUCHER:
                return ProductGridFragment.Companion.newInstance(EnumSourceType.VOUCHER, "voucher");
            case DROPBOX:
                return PhotoGridNetAlbumFragment.newInstance(EnumSourceType.DROPBOX);
            default:
                return new Fragment();
        }
    }

    public List<EnumSourceType> getEnumSourceTypes() {
        return mEnumSourceTypes;
    }

    public void setEnumSourceTypes(List<EnumSourceType> enumSourceTypes) {
        // Both callbacks compare enum references, so the diff reports only insertions, removals
        // and moves (detectMoves is true), never content changes.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mEnumSourceTypes.size();
            }

            @Override
            public int getNewListSize() {
                return enumSourceTypes.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return mEnumSourceTypes.get(oldItemPosition) == enumSourceTypes.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return mEnumSourceTypes.get(oldItemPosition) == enumSourceTypes.get(newItemPosition);
            }
        }, true);

        // The list is refilled in place, so the adapter keeps the same list object. That comes
        // after the diff and before its updates, so their observers read the new list.
        mEnumSourceTypes.clear();
        mEnumSourceTypes.addAll(enumSourceTypes);
        // After the granular updates, notifyDataSetChanged also refreshes every page.
        result.dispatchUpdatesTo(this);
        notifyDataSetChanged();
    }

    public int getPosition() {
        return position;
    }
}
