/*
 * Declares a singleton object with no members, state or methods.
 */
package com.talrerel.osmose.android.distribution

object DistributionCreator
