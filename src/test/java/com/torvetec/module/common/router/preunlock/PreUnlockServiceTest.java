/*
 * Checks the pre-unlock service's per-type states. An untouched type reads 0 and is not
 * pre-unlocked. consumePreUnlock(2, 4) makes type 2 pre-unlocked, and setUnlockState(3, -2) makes
 * type 3 unlocked. A new service built after start reads the same values back, so the states
 * persist.
 */
package com.torvetec.module.common.router.preunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.torvetec.module.common.router.ServiceRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreUnlockServiceTest {
    @Test
    public void typesUnlockOneByOneAndStayUnlocked() {
        IPreUnlock preUnlock = ServiceRouter.getService(IPreUnlock.class);
        preUnlock.start();
        assertFalse(preUnlock.isPreUnlocked(2));
        assertEquals(0, preUnlock.getPreUnlockState(2));

        preUnlock.consumePreUnlock(2, 4);
        preUnlock.setUnlockState(3, -2);
        assertTrue(preUnlock.isPreUnlocked(2));
        assertTrue(preUnlock.isUnlocked(3));
        assertFalse(preUnlock.isUnlocked(1));
        assertFalse(preUnlock.isPreUnlocked(-1));

        // A separate instance over the same application stands in for a restart.
        IPreUnlock afterRestart = new PreUnlockService(RuntimeEnvironment.getApplication());
        afterRestart.start();
        assertEquals(4, afterRestart.getPreUnlockState(2));
        assertEquals(-2, afterRestart.getPreUnlockState(3));
        assertFalse(afterRestart.isPreUnlocked(1));
    }
}
