/*
 * Shows servers as an expandable list. ExpandableListModel.getData supplies a map whose keys
 * become the group list and whose values hold each group's children, and both go to
 * VpnServerListAdapter. On every resume the screen compares the stored and applied languages and
 * restarts through LocaleManager when they differ.
 */
package app;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.ExpandableListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.servers.VpnServerListAdapter;
import locale.LocaleManager;
import util.ToastUtil;

public class ListServer extends AppCompatActivity {
    /**
     * Public, static and not final, so any code can read or reassign it.
     */
    public static int requestCode = 23;
    ExpandableListView listView;
    ExpandableListAdapter adapter;
    /**
     * Raw types: the adapter receives this list of map keys and the map itself without any element
     * type checking.
     */
    List groups;
    HashMap groupChildren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_server);
        TextView txtTitle = findViewById(R.id.txt_title_server_list);
        ToastUtil.applyFont(this, txtTitle);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = findViewById(R.id.list_servers_expandable);

        // Passing null removes the default expand indicator drawn beside each group.
        listView.setGroupIndicator(null);
        groupChildren = ExpandableListModel.getData(this); //Get HashMap of List of children

        // Because groupChildren is a HashMap, group order follows its key iteration order, which
        // is unspecified.
        groups = new ArrayList(groupChildren.keySet());  //keys of HashMap are groups
        adapter = new VpnServerListAdapter(this, groups, groupChildren); //pass above data to Adapter
        listView.setAdapter(adapter);
        // The expand and collapse listeners are empty and change nothing.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restart when the stored language differs from the one currently applied
        if (!LocaleManager.getLanguage(this).equals(LocaleManager.getAppliedLanguage(this))) {
            // onResume also runs right after onCreate, so a mismatch is caught on first display as
            // well as on return.
            LocaleManager.restart(this);
        }
    }
}
