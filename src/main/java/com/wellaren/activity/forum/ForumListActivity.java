/*
 * Base of the forum list screens: onCreate puts a bare ListView in place and starts a LoadTask,
 * whose background half calls the subclass's load and whose UI half fills the list. Subclasses
 * build their lines with lines, for arrays of items, or fields, for one object. Any exception from
 * load becomes a single line holding its message, so a failure is shown in the list rather than
 * ending the screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.videos.musicales.de.tom.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A forum screen of the module in ARG_MODULE_ID: a list of lines that it asks of the forum off
 * the UI thread. An empty list says so; a failure shows its reason.
 */
public abstract class ForumListActivity extends AppCompatActivity {

    protected ApplicationContext context;
    protected long moduleId;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        // With no ARG_MODULE_ID extra the id is 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        list = new ListView(this);
        setContentView(list);
        // The list must exist before the task starts, because onPostExecute sets its adapter.
        new LoadTask().execute();
    }

    /**
     * The lines to show; runs off the UI thread.
     */
    protected abstract List<String> load() throws Exception;

    /**
     * One line an item of the array: the given fields, joined by " - ".
     */
    protected static List<String> lines(JSONArray items, String... keys) throws JSONException {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            StringBuilder line = new StringBuilder();
            for (String key : keys) {
                // Items {"title":"A","author":"b"} with keys title and author give "A - b"; a key
                // missing from an item makes getString throw JSONException, which LoadTask shows
                // as the message line.
                line.append(line.length() == 0 ? "" : " - ").append(items.getJSONObject(i).getString(key));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * One "name: value" line a given field of the object.
     */
    protected static List<String> fields(JSONObject object, String... keys) throws JSONException {
        List<String> lines = new ArrayList<String>();
        for (String key : keys) {
            // Keys "topics" and "posts" give "topics: 12" and "posts: 40", in the order the keys
            // are passed.
            lines.add(key + ": " + object.getString(key));
        }
        return lines;
    }

    private final class LoadTask extends BaseTask {

        @Override
        protected Object doInBackground() {
            try {
                return load();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // String.valueOf turns a null message into the text "null" rather than failing.
                return Collections.singletonList(String.valueOf(ex.getMessage()));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            List<String> lines = (List<String>) result;
            // Both a load that returned no lines and a forum with nothing to list end here with
            // the nothing_here text.
            if (lines.isEmpty()) {
                lines = Collections.singletonList(getString(R.string.nothing_here));
            }
            list.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, lines));
        }
    }
}
