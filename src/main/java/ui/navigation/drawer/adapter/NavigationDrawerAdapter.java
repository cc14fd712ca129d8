/*
 * A RecyclerView adapter that inflates one nav_drawer_row per drawer entry and binds the entry's
 * title text and icon resource into it. The constructor keeps the given list itself, so the count
 * and the bindings follow that list. Changes to the list appear only after the adapter is
 * notified.
 */
package ui.navigation.drawer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanex.R;

import java.util.List;

import ui.navigation.drawer.model.NavDrawerItem;

/**
 * Shows the drawer entries, each as its icon and label. Taps are handled by FragmentDrawer's
 * touch listener.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ItemHolder> {

    private final List<NavDrawerItem> items;
    private final LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the parent supply the layout params while leaving RecyclerView to
        // attach the row itself.
        return new ItemHolder(inflater.inflate(R.layout.nav_drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        NavDrawerItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // getIcon holds a drawable resource id, not a bitmap.
        holder.icon.setImageResource(item.getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the two child views once per row, so rebinding on scroll does no findViewById
     * lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
