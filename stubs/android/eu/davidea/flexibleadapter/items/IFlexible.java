// Stand-in for eu.davidea.flexibleadapter.items.IFlexible (FlexibleAdapter 5.0.0-rc; only an
// AndroidX build is served): an item of a FlexibleAdapter that makes and fills its own
// ViewHolder. Java, as in the library, so that `layoutRes` reads getLayoutRes() in Kotlin items.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /** The layout of this item's view; also its view type in the adapter. */
    int getLayoutRes();

    VH createViewHolder(FlexibleAdapter<? extends IFlexible<?>> adapter, LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(FlexibleAdapter<? extends IFlexible<?>> adapter, VH holder, int position, List<Object> payloads);
}
