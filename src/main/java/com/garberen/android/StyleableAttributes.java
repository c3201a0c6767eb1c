package com.garberen.android;

import com.garberen.pennrosemanagementcontainer.R;

public final class StyleableAttributes {
    public static final int[] attrIdsSingle = {R.attr.addPhotoLabel};
    public static final int[] attrIdsPair = {R.attr.datePickerLabel, R.attr.datePickerMode};
    public static final int[] attrIdsGroup = {R.attr.iWantToAction};
}
