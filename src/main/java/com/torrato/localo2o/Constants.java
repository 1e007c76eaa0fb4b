package com.torrato.localo2o;

public class Constants {
    /**
     * Set when the cart's data changed (add to cart, login, logout): the cart reloads.
     */
    public static boolean isRefresh;
}
