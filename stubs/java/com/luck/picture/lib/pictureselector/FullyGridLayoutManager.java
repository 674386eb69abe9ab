// Stand-in for the FullyGridLayoutManager that PictureSelector's fork ships (it is on no registry
// here): a grid that, like every RecyclerView layout manager here, measures to its whole content
// inside a scrolling page.
package com.luck.picture.lib.pictureselector;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
