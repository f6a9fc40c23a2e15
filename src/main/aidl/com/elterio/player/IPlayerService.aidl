package com.elterio.player;

import android.graphics.Bitmap;
import com.elterio.player.media.Song;

interface IPlayerService {
    void pause();
    void seekTo(int position);
    void append(in Song song);
    void appendAll(in List<Song> songs);
    void insertAll(in List<Song> songs, int index);
    void stop();
    void setVolume(int volume);
    void playNext(in Song song);
    void replaceQueue(in List<Song> songs);
    void setQueue(in List<Song> songs, int index);
    void release();
    void resume();
    void previous();
    void removeAt(int index);
    void remove(in Song song);
    void removeAll(in List<Song> songs);
    void play();
    void next();
    void clearQueue();
    void toggleRepeat();
    boolean isPlaying();
    boolean isPaused();
    boolean isShuffling();
    boolean isRepeating();
    boolean isBuffering();
    Song getCurrentTrack();
    int getAudioSessionId();
    Bitmap getAlbumArt();
    Bitmap getThumbnail();
    List<Song> getQueue();
    int getCurrentIndex();
    int getPosition();
    int getDuration();
}
