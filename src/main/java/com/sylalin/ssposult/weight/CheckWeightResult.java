package com.sylalin.ssposult.weight;

/**
 * Whether a scale reading can be used for a check, and why not.
 */
public class CheckWeightResult {
    public boolean isSuccess;
    public String message;
}
