/*
 * Browses directories from a starting folder, listing only subdirectories, and returns a file path
 * inside the chosen folder. The current folder is shared state: taps change it, showFolder redraws
 * from it, and Select builds the result from it.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a folder, starting at default_folder: a tap on a folder opens it, ".." goes up. "Select"
 * returns RESULT_OK with path = the folder + default_name.
 */
public class SelDirActivity extends AppCompatActivity {

    private File folder;
    private final List<String> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_dir);
        final String name = getIntent().getStringExtra("default_name");
        folder = new File(getIntent().getStringExtra("default_folder"));
        // Creates the starting folder and any missing parents.
        folder.mkdirs();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
        ListView list = findViewById(R.id.folder_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String entry = entries.get(position);
            File next = entry.equals("..") ? folder.getParentFile() : new File(folder, entry);
            // An unreadable folder, or the missing parent of the root, is ignored and the view
            // stays where it is.
            if (next != null && next.canRead()) {
                folder = next;
                showFolder();
            }
        });
        findViewById(R.id.btn_select_folder).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("path",
                    new File(folder, name).getAbsolutePath()));
            finish();
        });
        showFolder();
    }

    private void showFolder() {
        ((TextView) findViewById(R.id.text_current_folder)).setText(folder.getAbsolutePath());
        entries.clear();
        // There is no ".." at the root, whose parent is null.
        if (folder.getParentFile() != null) {
            entries.add("..");
        }
        // Null when the folder can't be listed, so only ".." is shown.
        File[] children = folder.listFiles(File::isDirectory);
        if (children != null) {
            // File order compares paths, so siblings sort by name, case-sensitively on Unix-like
            // systems.
            Arrays.sort(children);
            for (File child : children) {
                entries.add(child.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
