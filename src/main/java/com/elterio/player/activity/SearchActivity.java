/*
 * Searches the songs that MediaUtils holds each time the text changes, shows a row for each match,
 * and on a tap passes every song found to PlayerBridge as the new queue, starting at the tapped
 * one.
 */
package com.elterio.player.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elterio.player.PlayerBridge;
import com.elterio.player.R;
import com.elterio.player.media.MediaUtils;
import com.elterio.player.media.Song;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the songs of the library whose title, artist or album holds the text typed; tapping one
 * plays the songs found from it.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Kept in the same order as the adapter's rows, so a row's index is also that song's index
     * here.
     */
    private final ArrayList<Song> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutResource(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        ListView results = findViewById(R.id.search_results);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The copy keeps the queue apart from found, which the next search clears.
                PlayerBridge.setQueue(new ArrayList<>(found), index);
            }
        });
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each edit runs a new search over the whole library.
                search(text.toString());
            }
        });
    }

    /**
     * An empty text finds nothing.
     */
    private void search(String text) {
        // Example: "  Blue " becomes "blue", which matches a title "Kind of Blue".
        String wanted = text.trim().toLowerCase(Locale.getDefault());
        found.clear();
        adapter.clear();
        // The list is already cleared here, so deleting the text empties the results.
        if (wanted.isEmpty()) {
            return;
        }
        for (Song song : MediaUtils.getSongs()) {
            if (holds(song.title, wanted) || holds(song.artist, wanted) || holds(song.album, wanted)) {
                found.add(song);
                adapter.add(song.title + "\n" + song.artist);
            }
        }
    }

    private static boolean holds(String field, String wanted) {
        // A null field never matches.
        return field != null && field.toLowerCase(Locale.getDefault()).contains(wanted);
    }
}
