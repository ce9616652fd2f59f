/*
 * Shows the chosen pictures as grid thumbnails and, while there are fewer than MAX, one trailing
 * cell with the add icon whose click calls the listener. getItemCount decides whether that cell
 * exists, and onBindViewHolder tells it apart because its position equals the list size. setList
 * only swaps the list reference.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalnofen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pictures chosen for a post, and after them, while fewer than nine, the cell that adds more. */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * Caps the cell count; once nine pictures are held, the add cell is dropped.
     */
    private static final int MAX = 9;
    private Context mContext;
    private onAddPicClickListener listener;
    private List<LocalMedia> list = new ArrayList<>();

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position equal to the list size can only be the trailing add cell, which exists only
        // while fewer than MAX pictures are held.
        if (position == list.size()) {
            holder.ivPic.setImageResource(R.drawable.ic_add);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddPicClick();
                }
            });
        } else {
            // A recycled view may still carry the add cell's listener, so it is cleared here;
            // otherwise tapping a picture would open the picker.
            holder.ivPic.setOnClickListener(null);
            // Loads from the compressed file path on disk, so each LocalMedia here needs a
            // compress path.
            Glide.with(mContext).load(new File(list.get(position).getCompressPath())).into(holder.ivPic);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 pictures give 4 cells (3 plus add), 8 give 9, and 9 give 9 with no add cell.
        return list.size() < MAX ? list.size() + 1 : MAX;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
