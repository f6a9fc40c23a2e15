package com.elterio.player.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elterio.player.PlayerBridge;
import com.elterio.player.R;
import com.elterio.player.media.MediaUtils;
import com.elterio.player.media.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The library's pages: the songs, then the same songs grouped by artist and by album. Tapping a
 * song plays the songs from it; tapping an artist or an album plays its songs.
 */
public class MainPagerAdapter extends PagerAdapter {

    private static final int PAGE_SONGS = 0;
    private static final int PAGE_ARTISTS = 1;

    private final Activity activity;
    private final String[] titles;
    private ArrayList<Song> songs;
    private TreeMap<String, ArrayList<Song>> artists;
    private TreeMap<String, ArrayList<Song>> albums;

    public MainPagerAdapter(Activity activity) {
        this.activity = activity;
        titles = activity.getResources().getStringArray(R.array.pages);
        build();
    }

    private void build() {
        songs = MediaUtils.getSongs();
        artists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        albums = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Song song : songs) {
            group(artists, song.artist, song);
            group(albums, song.album, song);
        }
    }

    private static void group(Map<String, ArrayList<Song>> groups, String name, Song song) {
        String key = name != null ? name : "";
        if (!groups.containsKey(key)) {
            groups.put(key, new ArrayList<Song>());
        }
        groups.get(key).add(song);
    }

    /**
     * What the page lists: a line for each song, or the names of its groups.
     */
    private List<String> getLines(int position) {
        if (position == PAGE_SONGS) {
            List<String> lines = new ArrayList<>();
            for (Song song : songs) {
                lines.add(song.title + "\n" + song.artist);
            }
            return lines;
        }
        return new ArrayList<>((position == PAGE_ARTISTS ? artists : albums).keySet());
    }

    /**
     * Plays what the line at that index of the page stands for.
     */
    private void play(int position, int index) {
        if (position == PAGE_SONGS) {
            PlayerBridge.setQueue(songs, index);
        } else {
            List<ArrayList<Song>> groups = new ArrayList<>((position == PAGE_ARTISTS ? artists : albums).values());
            PlayerBridge.setQueue(groups.get(index), 0);
        }
    }

    /**
     * Reads the songs of the media store again and shows them.
     */
    public void refresh() {
        MediaUtils.refresh(activity);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        build();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, getLines(position)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                play(position, index);
            }
        });
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is built again after a change, from the songs read last.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
