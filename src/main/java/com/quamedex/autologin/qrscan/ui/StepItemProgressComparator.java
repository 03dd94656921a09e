/*
 * Orders StepItemVO objects by ascending progress through Kotlin's compareValues, which sorts a
 * null progress first. Arguments of any other type fail the cast.
 */
package com.quamedex.autologin.qrscan.ui;

import com.quamedex.autologin.qrscan.vo.StepItemVO;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class StepItemProgressComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((StepItemVO) first).getProgress(), ((StepItemVO) second).getProgress());
    }
}
