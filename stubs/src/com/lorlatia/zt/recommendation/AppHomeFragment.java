package com.lorlatia.zt.recommendation;

import android.os.Bundle;

import java.util.List;

/**
 * Part of the recommendation stand-in: the page of app categories given by SetData; a tap hands
 * the category and its title to the click listener. Opening it marks the list as seen.
 */
public class AppHomeFragment extends ListPageFragment {

    private Recommend.ListClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Recommend.MarkSeen(getContext());
    }

    public void SetData(int myCategory, List<Recommend.AppCategory> appCategories, boolean showDot) {
        SetRows(appCategories);
    }

    public void SetClickListener(Recommend.ListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    void onRowClick(int position) {
        Recommend.AppCategory category = (Recommend.AppCategory) rows.get(position);
        if (clickListener != null) {
            clickListener.onClick(category.id, category.title);
        }
    }
}
