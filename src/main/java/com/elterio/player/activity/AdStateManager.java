package com.elterio.player.activity;

/**
 * The ad rotation state, for each network: the number of ads loaded, the index of the next one to
 * show, and whether the next drawer opening shows it.
 */
public class AdStateManager {

    private static final AdStateManager instance = new AdStateManager();

    private Rotation appnext = new Rotation();
    private Rotation mobVista = new Rotation();

    public static AdStateManager getInstance() {
        return instance;
    }

    public synchronized void reset() {
        appnext = new Rotation();
        mobVista = new Rotation();
    }

    public synchronized void setAppnextCount(int count) {
        appnext.setCount(count);
    }

    public synchronized int getAppnextIndex() {
        return appnext.nextIndex();
    }

    public synchronized boolean isAppnextRefreshNeeded() {
        return appnext.refreshNeeded;
    }

    public synchronized void setAppnextRefreshNeeded(boolean refreshNeeded) {
        appnext.refreshNeeded = refreshNeeded;
    }

    public synchronized void setMobVistaCount(int count) {
        mobVista.setCount(count);
    }

    public synchronized int getMobVistaIndex() {
        return mobVista.nextIndex();
    }

    public synchronized boolean isMobVistaRefreshNeeded() {
        return mobVista.refreshNeeded;
    }

    public synchronized void setMobVistaRefreshNeeded(boolean refreshNeeded) {
        mobVista.refreshNeeded = refreshNeeded;
    }

    private static class Rotation {
        private int count;
        private int next;
        private boolean refreshNeeded;

        /**
         * The first ad is shown on loading, so the rotation goes on from the second, and a refresh
         * is needed only when there is another ad to show.
         */
        void setCount(int count) {
            this.count = count;
            next = count > 1 ? 1 : 0;
            refreshNeeded = count > 1;
        }

        /**
         * The index of the ad to show now; the next call gives the one after it, back to the
         * first after the last.
         */
        int nextIndex() {
            int index = next;
            if (count > 0) {
                next = (next + 1) % count;
            }
            return index;
        }
    }
}
