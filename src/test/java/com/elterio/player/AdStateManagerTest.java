/*
 * Checks the shared AdStateManager instance. With a count of three, successive index calls give 1,
 * 2 and then wrap to 0. A count of one needs no refresh and stays at index 0. Reset clears the
 * refresh flag and both positions.
 */
package com.elterio.player;

import com.elterio.player.activity.AdStateManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdStateManagerTest {

    @Test
    public void rotatesFromTheSecondAdBackToTheFirstAndResetClearsAll() {
        AdStateManager ads = AdStateManager.getInstance();
        // The instance outlives each test, so it is reset first to start from a known state.
        ads.reset();
        ads.setAppnextCount(3);
        ads.setMobVistaCount(1);
        assertTrue(ads.isAppnextRefreshNeeded());
        assertFalse(ads.isMobVistaRefreshNeeded());
        assertEquals(1, ads.getAppnextIndex());
        assertEquals(2, ads.getAppnextIndex());
        assertEquals(0, ads.getAppnextIndex());
        assertEquals(0, ads.getMobVistaIndex());
        ads.setAppnextRefreshNeeded(false);
        assertFalse(ads.isAppnextRefreshNeeded());

        ads.setMobVistaCount(2);
        ads.reset();
        assertFalse(ads.isMobVistaRefreshNeeded());
        assertEquals(0, ads.getAppnextIndex());
        assertEquals(0, ads.getMobVistaIndex());
    }
}
