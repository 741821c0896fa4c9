package com.lorlatia.methods;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for the maker's HTTP helper, which can't be had here. execute(url, params) POSTs the
 * form-encoded params in the background and hands the reply body to onFinished on the main
 * thread; a failed request hands on "". The loader, when given, shows while the request runs.
 */
public class HttpPostRequest extends AsyncTask<String, Void, String> {

    public interface TaskListener {
        void onFinished(String result);
    }

    private final ProgressDialog loader;
    private final TaskListener listener;

    public HttpPostRequest(ProgressDialog loader, TaskListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (loader != null) {
            loader.show();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(args[1].getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        listener.onFinished(result);
    }
}
