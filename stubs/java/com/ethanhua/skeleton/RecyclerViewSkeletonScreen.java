// Small stand-in for the Skeleton library (com.ethanhua.skeleton), written for this app;
// holds only the members the app calls.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Shows placeholder rows on a RecyclerView until {@link #hide()} restores the real adapter. */
public class RecyclerViewSkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;
    private final SkeletonAdapter skeletonAdapter;

    private RecyclerViewSkeletonScreen(Builder builder) {
        this.recyclerView = builder.recyclerView;
        this.actualAdapter = builder.actualAdapter;
        this.skeletonAdapter = new SkeletonAdapter(builder.itemCount, builder.itemResID);
    }

    /** Puts the placeholder adapter on the RecyclerView. */
    public void show() {
        recyclerView.setAdapter(skeletonAdapter);
    }

    /** Puts the real adapter back, unless it is already there. */
    public void hide() {
        if (recyclerView.getAdapter() != actualAdapter) {
            recyclerView.setAdapter(actualAdapter);
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> actualAdapter;
        private int itemCount = 10;
        private int itemResID;
        /**
         * In this stub, shimmer, frozen and duration are stored but never read, so the
         * placeholders show without a shimmer animation and the list is not frozen. The Skeleton
         * library animates a shimmer over the rows for the given duration and, when frozen,
         * freezes the list's layout while the placeholders show.
         */
        private boolean shimmer = true;
        private boolean frozen = true;
        private int duration = 1000;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.actualAdapter = adapter;
            return this;
        }

        public Builder count(int itemCount) {
            this.itemCount = itemCount;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder load(int skeletonLayoutResID) {
            this.itemResID = skeletonLayoutResID;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }

    /** Adapter that shows {@code count} rows inflated from one placeholder layout. */
    static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;
        private final int layoutResId;

        SkeletonAdapter(int count, int layoutResId) {
            this.count = count;
            this.layoutResId = layoutResId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // placeholders carry no data
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
