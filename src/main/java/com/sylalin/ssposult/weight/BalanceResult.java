package com.sylalin.ssposult.weight;

/**
 * A reading of the loss-prevention scale: weight and status (LossPreventionUtil.ST or UT).
 */
public class BalanceResult {
    public double weight;
    public String status;

    public BalanceResult(double weight, String status) {
        this.weight = weight;
        this.status = status;
    }
}
