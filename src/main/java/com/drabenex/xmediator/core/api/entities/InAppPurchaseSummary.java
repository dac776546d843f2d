/*
 * Immutable holder for an in-app purchase summary. The constructor stores three boxed values
 * exactly as given, with no null check or validation, so any of them may be null. The getters
 * return the same references as the public fields.
 */
package com.drabenex.xmediator.core.api.entities;

import org.jetbrains.annotations.NotNull;

public final class InAppPurchaseSummary {
    public final Double totalAmountSpent;
    public final String currencyCode;
    public final Integer numberOfPurchases;

    public InAppPurchaseSummary(Double totalAmountSpent, String currencyCode, Integer numberOfPurchases) {
        this.totalAmountSpent = totalAmountSpent;
        this.currencyCode = currencyCode;
        this.numberOfPurchases = numberOfPurchases;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final Integer getNumberOfPurchases() {
        return this.numberOfPurchases;
    }

    public final Double getTotalAmountSpent() {
        return this.totalAmountSpent;
    }

    @Override
    @NotNull
    public String toString() {
        // A null field prints as the text null instead of throwing, because string concatenation
        // converts it.
        return "InAppPurchaseSummary(totalAmountSpent=" + this.totalAmountSpent + ", currencyCode=" + this.currencyCode + ", numberOfPurchases=" + this.numberOfPurchases + ")";
    }
}
