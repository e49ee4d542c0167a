/*
 * Shows the news list. On creation it sets the news layout and starts a background task that posts
 * to the web API's get_news.php and parses the JSON answer into ItemNews items. Back on the main
 * thread, it puts a NewsFragment holding those items into news_container. Any failure yields null
 * and leaves the container as the layout has it.
 */
package com.MitaFen.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.MitaFen.Constant;
import com.MitaFen.Model.ItemNews;
import com.MitaFen.NewsFragment;
import com.MitaFen.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Runs on every creation, so a recreated activity fetches the news again.
        new JSONAsyncTaskGetNews().execute();
    }

    private class JSONAsyncTaskGetNews extends AsyncTask<Void, Void, ItemNews[]> {

        @Override
        protected ItemNews[] doInBackground(Void... params) {
            OkHttpClient client = new OkHttpClient();
            String post_url = Constant.APILinkURL + "get_news.php";
            Request request = new Request.Builder().url(post_url).post(new FormBody.Builder().build()).build();
            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                response.body().close();
                // The answer must be a JSON array of objects, each with Title and Text fields.
                // Anything else, such as an HTML page, throws here or in getString and ends in the
                // catch. An answer of "[]" gives an empty, non-null array, which is still shown.
                JSONArray getresult = new JSONArray(result);
                ItemNews[] items = new ItemNews[getresult.length()];
                for (int i = 0; i < items.length; i++) {
                    JSONObject c = getresult.getJSONObject(i);
                    items[i] = new ItemNews(c.getString("Title"), c.getString("Text"));
                }
                return items;
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ItemNews[] items) {
            super.onPostExecute(items);
            // Null means the fetch or the parse failed. Then no fragment is added and the activity
            // stays open.
            if (items != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.news_container, new NewsFragment(items, NewsActivity.this))
                        .commit();
            }
        }
    }
}
