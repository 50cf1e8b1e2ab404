// Stand-in for com.htc.lib1.cc.app.HtcShareActivity of the maker's lib1 common-control library (not
// in the tree): a share sheet listing the apps for the intents in EXTRA_INTENT_LIST in the ListView
// android.R.id.list of its content; a tap starts that app and returns RESULT_OK.
package com.htc.lib1.cc.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.htc.lib1.cc.widget.HtcShareViaMultipleAdapter;

import java.util.ArrayList;

public class HtcShareActivity extends Activity {
    public static void startActivityForResult(Intent intent, int requestCode, Activity activity) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.R.layout.list_content);
        ListView listView = (ListView) findViewById(android.R.id.list);
        ArrayList<Intent> intents = getIntent().getParcelableArrayListExtra("EXTRA_INTENT_LIST");
        if (listView == null || intents == null) {
            return;
        }
        final HtcShareViaMultipleAdapter adapter = new HtcShareViaMultipleAdapter(intents, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(adapter.getItem(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
