package com.drabetro.vowforge.client;

/** A party screen that can map pointer positions into its local space. */
public interface PartyHost {
    /**
     * Returns local x and y, used as elements 0 and 1.
     */
    double[] vowforge$toLocal(double mouseX, double mouseY);
}
