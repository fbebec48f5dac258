// Stand-in for LFilePicker's com.leon.lfilepickerlibrary.ui.LFilePickerActivity (library not served): a plain list
// of the files under the start path. A folder opens, a file is picked (single mode returns at once; multi mode
// toggles it, up to the maximum, and the button returns them). The result intent carries the "paths" string list.
// It names its AutoSize design size (CustomAdapt) so subclasses can change it.
package com.leon.lfilepickerlibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

public class LFilePickerActivity extends AppCompatActivity implements CustomAdapt {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_PATH = "start_path";
    public static final String EXTRA_MUTILY_MODE = "mutily_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String RESULT_PATHS = "paths";

    private File currentDir;
    private File[] entries = new File[0];
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean mutilyMode;
    private int maxNum;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // These options are read as separate extras here, while the published LFilePicker activity
        // reads them from one serialized parameter object that its builder puts in the intent's
        // extras.
        mutilyMode = intent.getBooleanExtra(EXTRA_MUTILY_MODE, true);
        maxNum = intent.getIntExtra(EXTRA_MAX_NUM, Integer.MAX_VALUE);
        String startPath = intent.getStringExtra(EXTRA_START_PATH);
        currentDir = startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory();
        if (currentDir == null || !currentDir.isDirectory()) {
            currentDir = getFilesDir();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (mutilyMode) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(v -> finishWithSelection());
            root.addView(done);
        }
        setContentView(root);
        showDir(currentDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        File[] files = dir.listFiles();
        entries = files != null ? files : new File[0];
        Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        pathView.setText(dir.getAbsolutePath());
        List<String> names = new ArrayList<>();
        for (File f : entries) {
            String name = f.isDirectory() ? f.getName() + "/" : f.getName();
            // Picked files are marked with a "* " prefix in a plain text list, while the published
            // library instead shows a checkbox on each row in multi mode.
            names.add(selected.contains(f.getAbsolutePath()) ? "* " + name : name);
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    private void onEntryClick(int position) {
        File f = entries[position];
        if (f.isDirectory()) {
            showDir(f);
            return;
        }
        String path = f.getAbsolutePath();
        if (!mutilyMode) {
            selected.clear();
            selected.add(path);
            finishWithSelection();
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxNum) {
            selected.add(path);
        }
        showDir(currentDir);
    }

    private void finishWithSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_PATHS, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        if (parent != null && (start == null || !currentDir.getAbsolutePath().equals(new File(start).getAbsolutePath())) && parent.canRead()) {
            showDir(parent);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }
}
