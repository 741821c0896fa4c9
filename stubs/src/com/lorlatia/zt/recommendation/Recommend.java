package com.lorlatia.zt.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.lorlatia.methods.HttpPostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's recommendation library, an ad service for its other apps, which can't
 * be had here. It asks the server stand-in (stubs/server), at the address of the app's string
 * ad_domain, for this app's category and the categories of the other apps. The dot shows while
 * the list's update stamp differs from the one the user last saw on the category page.
 */
public class Recommend {

    public interface CheckDateListener {
        void onResult(boolean showDot);
    }

    public interface FetchAppResult {
        void onResult(int myCategory, List<AppCategory> appCategories);
    }

    public interface BackListener {
        void onBack();
    }

    public interface ListClickListener {
        void onClick(int category, String title);
    }

    interface Reply {
        void onReply(JSONObject json) throws JSONException;
    }

    public static class AppCategory {
        public final int id;
        public final String title;

        AppCategory(int id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    private static final String SEEN = "recommend_seen";
    private static final String LATEST = "recommend_latest";
    private String appToken = "";

    public void SetAppToken(String token) {
        appToken = token;
    }

    public void FetchApps(Context context, final FetchAppResult result) {
        Request(context, "act=apps&token=" + appToken, new Reply() {
            @Override
            public void onReply(JSONObject json) throws JSONException {
                List<AppCategory> categories = new ArrayList<>();
                JSONArray array = json.getJSONArray("categories");
                for (int i = 0; i < array.length(); i++) {
                    categories.add(new AppCategory(array.getJSONObject(i).getInt("id"), array.getJSONObject(i).getString("title")));
                }
                result.onResult(json.getInt("category"), categories);
            }
        });
    }

    public void CheckDate(final Context context, final CheckDateListener listener) {
        Request(context, "act=apps&token=" + appToken, new Reply() {
            @Override
            public void onReply(JSONObject json) throws JSONException {
                String updated = json.getString("updated");
                Preferences(context).edit().putString(LATEST, updated).apply();
                listener.onResult(!updated.equals(Preferences(context).getString(SEEN, "")));
            }
        });
    }

    /** The category page is open: the list as last fetched counts as seen. */
    static void MarkSeen(Context context) {
        SharedPreferences pref = Preferences(context);
        pref.edit().putString(SEEN, pref.getString(LATEST, "")).apply();
    }

    static SharedPreferences Preferences(Context context) {
        return context.getSharedPreferences("recommend", Context.MODE_PRIVATE);
    }

    static void Request(Context context, String params, final Reply reply) {
        int domain = context.getResources().getIdentifier("ad_domain", "string", context.getPackageName());
        new HttpPostRequest(null, new HttpPostRequest.TaskListener() {
            @Override
            public void onFinished(String result) {
                if (result.equals("")) {
                    return;
                }
                try {
                    reply.onReply(new JSONObject(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8")));
                } catch (JSONException | UnsupportedEncodingException e) {
                    Log.e("Recommend", "bad reply", e);
                }
            }
        }).execute(context.getString(domain) + "app_upload/applications/appintro/api/default.aspx", params);
    }
}
