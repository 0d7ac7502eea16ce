/*
 * Checks the scale guard of the sale screen. Each AddLpData opens a unit that waits until
 * SetCurrentNodeWeight or ResetLastWeight gives it a weight. CanPay and canAddItem compare a scale
 * reading with the booked total, and a waiting unit blocks both. CanDelItem and DelLpData check
 * and remove a unit by item number and line.
 */
package com.sylalin.ssposult.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The scale check of the sale screen: the reading against the booked weights, within Increment. */
public class LossPreventionUtilTest {

    private LossPreventionUtil twoItemsBooked() {
        LossPreventionUtil lp = new LossPreventionUtil();
        lp.AddLpData("1001", 0);
        assertTrue(lp.SetCurrentNodeWeight(0.5));
        lp.AddLpData("1002", 1);
        assertTrue(lp.SetCurrentNodeWeight(0.3));
        return lp;
    }

    @Test
    public void readingWithinToleranceIsSuccessBeyondItOverOrPoor() {
        LossPreventionUtil lp = twoItemsBooked();
        assertEquals(0.8, lp.getAllWeight(), 1e-9);
        assertEquals(LpResult.Success, lp.CanPay(0.8));
        // Against the 0.8 total, readings of 0.795 and 0.805 pass, but 0.79 is too little and 0.81
        // too much.
        assertEquals(LpResult.Success, lp.CanPay(0.805f));
        assertEquals(LpResult.Success, lp.CanPay(0.795f));
        assertEquals(LpResult.WeightOver, lp.CanPay(0.81f));
        assertEquals(LpResult.WeightOver, lp.canAddItem(1.2));
        assertEquals(LpResult.WeightPoor, lp.CanPay(0.79f));
        assertEquals(LpResult.WeightPoor, lp.canAddItem(0.5));
    }

    @Test
    public void unitWaitingForItsWeightBlocksAddAndPay() {
        LossPreventionUtil lp = twoItemsBooked();
        lp.AddLpData("1003", 2);
        assertTrue(lp.isNotSetWeight());
        // While 1003 waits for its weight, even the exact total of 0.8 is refused.
        assertEquals(LpResult.WeightPoor, lp.canAddItem(0.8));
        assertEquals(LpResult.WeightPoor, lp.CanPay(0.8));
        assertTrue(lp.SetCurrentNodeWeight(0.2));
        assertFalse(lp.isNotSetWeight());
        // No unit is waiting any more, so a second weight is rejected; the total is now 0.5 + 0.3
        // + 0.2 = 1.0.
        assertFalse(lp.SetCurrentNodeWeight(0.4));
        assertEquals(LpResult.Success, lp.CanPay(1.0));
    }

    @Test
    public void bagResetBooksTheWholeIncrease() {
        LossPreventionUtil lp = twoItemsBooked();
        lp.AddLpData("BAG", 2);
        // A reading of 0.85 gives the waiting BAG unit the increase of 0.85 - 0.8 = 0.05, so the
        // total equals the reading.
        lp.ResetLastWeight(0.85);
        assertFalse(lp.isNotSetWeight());
        assertEquals(0.85, lp.getAllWeight(), 1e-9);
    }

    @Test
    public void deletionNeedsTheUnitOffTheScaleAndDropsItsWeight() {
        LossPreventionUtil lp = twoItemsBooked();
        lp.AddLpData("1001", 0);
        lp.SetCurrentNodeWeight(0.5);
        // 1001 x2 (0.5 each) and 1002 (0.3) booked: 1.3 kg
        assertEquals(LpResult.WeightOver, lp.CanDelItem(1.3, "1001", 0));
        assertEquals(LpResult.WeightPoor, lp.CanDelItem(0.3, "1001", 0));
        assertEquals(LpResult.Success, lp.CanDelItem(0.8, "1001 ", 0));

        lp.DelLpData(0.8, "1001", 0, true);
        // One 0.5 unit of 1001 is dropped, from 1.3 to 0.8; the next call drops the other, leaving
        // 0.3.
        assertEquals(0.8, lp.getAllWeight(), 1e-9);
        lp.DelLpData(0.3, "1001", 0, false);
        assertEquals(0.3, lp.getAllWeight(), 1e-9);
        // the line moved: found by item number alone
        lp.DelLpData(0.0, "1002", 5, false);
        assertEquals(0.0, lp.getAllWeight(), 1e-9);
    }

    @Test
    public void deletingTheWaitingUnitEndsTheWait() {
        LossPreventionUtil lp = twoItemsBooked();
        lp.AddLpData("1003", 2);
        assertEquals(LpResult.Success, lp.CanDelItem(0.8, "1003", 2));
        // Removing the unit that was still waiting ends the wait, so a reading of 0.8 pays again.
        lp.DelLpData(0.8, "1003", 2, true);
        assertFalse(lp.isNotSetWeight());
        assertEquals(LpResult.Success, lp.CanPay(0.8));
    }
}
