package com.lorlatia.zt.recommendation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** Part of the recommendation stand-in: a page with a back button over a list of rows. */
class ListPageFragment extends Fragment {

    final List<Object> rows = new ArrayList<>();
    ArrayAdapter<Object> rowAdapter;
    private Recommend.BackListener backListener;

    public void SetBackListener(Recommend.BackListener backListener) {
        this.backListener = backListener;
    }

    void SetRows(List<?> items) {
        rows.clear();
        rows.addAll(items);
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    void onRowClick(int position) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        Button back = new Button(context);
        back.setText("→");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        ListView list = new ListView(context);
        rowAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(rowAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        page.addView(back);
        page.addView(list);
        return page;
    }
}
