/*
 * Builds two lookup tables that turn an enum constant's ordinal into a fixed case number starting
 * at 1, so switch code can branch on stable numbers whatever order the constants have at runtime.
 */
package app.billing;

import products.ProductType;
import products.SubscriptionState;

/**
 * Maps enum ordinals to switch case indices; a constant missing at runtime is skipped.
 */
public final class EnumSwitchMaps {
    public static final int[] productTypeSwitchMap;
    public static final int[] subscriptionStateSwitchMap;

    static {
        // Sized from values().length so every ordinal is a valid index; unset slots stay 0,
        // matching no case. If CONSUMABLE has ordinal 0, slot 0 holds 2.
        int[] productTypeMap = new int[ProductType.values().length];
        {
            try {
                // Each assignment has its own try, so one constant missing at runtime leaves only
                // its slot at 0.
                productTypeMap[ProductType.NON_CONSUMABLE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                productTypeMap[ProductType.CONSUMABLE.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                productTypeMap[ProductType.SUBSCRIPTION.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                productTypeMap[ProductType.APPLICATION.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
        }
        productTypeSwitchMap = productTypeMap;
        // ACTIVE maps to 1, INACTIVE to 2, and any other state to 0.
        int[] subscriptionStateMap = new int[SubscriptionState.values().length];
        {
            try {
                subscriptionStateMap[SubscriptionState.ACTIVE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                subscriptionStateMap[SubscriptionState.INACTIVE.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
        }
        subscriptionStateSwitchMap = subscriptionStateMap;
    }
}
