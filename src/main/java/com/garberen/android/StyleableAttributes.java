package com.garberen.android;

public final class StyleableAttributes {
    public static final int[] attrIdsSingle = {2130968615};
    public static final int[] attrIdsPair = {2130968850, 2130968851};
    public static final int[] attrIdsGroup = {2130969089};
}
