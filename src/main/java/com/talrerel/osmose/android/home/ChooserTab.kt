/*
 * Models a chooser tab as a configuration paired with an optional section. Ordering, equality and
 * hashing look only at the configuration's type and the section.
 */
package com.talrerel.osmose.android.home

import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.utils.BaseUtils
import com.talrerel.osmose.core.comparison.CompareHelper

class ChooserTab(
    val chooserConfiguration: ChooserConfiguration,
    val chooserSection: ChooserSection?
) : Comparable<ChooserTab> {

    override fun compareTo(other: ChooserTab): Int {
        // Configuration type is the primary key. Section number only breaks ties, and an absent
        // section passes null to CompareHelper.
        var result =
            chooserConfiguration.configurationType.compareTo(other.chooserConfiguration.configurationType)
        if (result == 0) result = CompareHelper.compare(chooserSection?.sectionNumber, other.chooserSection?.sectionNumber)

        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        if (other !is ChooserTab)
            return false

        // Only configurationType is compared, not the whole configuration. Two tabs with different
        // configurations of the same type and equal sections are therefore equal.
        val type = this.chooserConfiguration.configurationType
        val otherType = other.chooserConfiguration.configurationType
        if (type != otherType)
            return false

        return chooserSection == other.chooserSection
    }

    override fun hashCode(): Int {
        // Folds configurationType, then chooserSection, into a seed of 0. These are the same two
        // values equals checks, so equal tabs hash alike.
        return BaseUtils.hash(BaseUtils.hash(0, chooserConfiguration.configurationType), chooserSection)
    }

    override fun toString(): String {
        return "${chooserConfiguration.configurationType}  ${chooserSection?.locationName}"
    }

}
