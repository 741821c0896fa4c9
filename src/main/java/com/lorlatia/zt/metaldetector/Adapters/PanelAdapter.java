/*
 * Binds a list of PanelItem objects to item_panel rows in a RecyclerView, one row per entry, in
 * list order. Each bind sets the icon and title text and sets the dot from the item id and the
 * activity's showDot as they are at that moment. It also attaches a click listener that reports
 * only the item id, never the row position. The list is kept by reference, not copied, so changes
 * to it show only after the adapter is notified.
 */
package com.lorlatia.zt.metaldetector.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatia.zt.metaldetector.Classes;
import com.lorlatia.zt.metaldetector.MainActivity;
import com.lorlatia.zt.metaldetector.R;

import java.util.List;

/**
 * The drawer menu: a row per item with its icon and title. A tap hands the item's id to the
 * listener. The "other apps" row (13) shows a dot while the activity's showDot is set.
 */
public class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.ViewHolder> {

    /**
     * Receives the PanelItem id rather than the row position, so one handler serves whichever menu
     * list is shown.
     */
    public interface OnPanelClickListener {
        void onItemClick(int id);
    }

    private final MainActivity activity;
    private final List<Classes.PanelItem> items;
    private final OnPanelClickListener listener;

    public PanelAdapter(MainActivity activity, List<Classes.PanelItem> items, OnPanelClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_panel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Classes.PanelItem item = items.get(position);
        // setText with an int looks the value up as a string resource, so icon must be a string
        // resource id, not a character code.
        holder.icon.setText(item.icon);
        holder.title.setText(item.title);
        // showDot is read only when a row is bound, so after it changes the row must be rebound
        // for the dot to appear or vanish.
        holder.dot.setVisibility(item.id == 13 && activity.showDot ? View.VISIBLE : View.GONE);
        // Each bind replaces the previous listener, so a recycled row always reports the item it
        // now shows; item is final so the anonymous class can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView icon;
        final TextView title;
        final View dot;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.panelIcon);
            title = view.findViewById(R.id.panelTitle);
            dot = view.findViewById(R.id.panelDot);
        }
    }
}
