package com.sylalin.ssposult.weight;

/**
 * Outcome of a loss-prevention scale check: the reading matches the booked weight, is above it
 * (unscanned goods on the scale) or below it (scanned goods missing from the scale).
 */
public enum LpResult {
    Success,
    WeightOver,
    WeightPoor
}
