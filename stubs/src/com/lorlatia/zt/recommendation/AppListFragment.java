package com.lorlatia.zt.recommendation;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Part of the recommendation stand-in: the apps of the category in its arguments. */
public class AppListFragment extends ListPageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Recommend.Request(getContext(), "act=applist&category=" + getArguments().getInt("category"), new Recommend.Reply() {
            @Override
            public void onReply(JSONObject json) throws JSONException {
                List<String> apps = new ArrayList<>();
                JSONArray array = json.getJSONArray("apps");
                for (int i = 0; i < array.length(); i++) {
                    apps.add(array.getJSONObject(i).getString("title"));
                }
                SetRows(apps);
            }
        });
    }
}
