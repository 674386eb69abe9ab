/*
 * Keeps one row's picked media in a list and builds the GalleryAdapter that shows it; initAdapter
 * must run before mAdapter is used.
 */
package net.quamebex.android.bean;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.androidscnh.adapter.GalleryAdapter;

/**
 * One list row's attachments and the thumbnail adapter that shows them.
 */
public class ListItem {
    public List<LocalMedia> localMediaList = new ArrayList<>();
    /**
     * Null until initAdapter is called.
     */
    public RecyclerView.Adapter mAdapter;

    public ListItem(Context context) {
    }

    public void initAdapter(Context context) {
        mAdapter = new GalleryAdapter(context, localMediaList);
    }
}
