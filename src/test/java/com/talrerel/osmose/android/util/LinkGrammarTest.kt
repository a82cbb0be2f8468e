/*
 * Checks the two companion readers of AppOpeningManager on one link string whose last key has an
 * empty value.
 */
package com.talrerel.osmose.android.util

import com.talrerel.osmose.android.util.AppOpeningManager.Companion.getLongFromUri
import com.talrerel.osmose.android.util.AppOpeningManager.Companion.getStringFromUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The link grammar: `key=value` pairs joined by `&`, read anywhere in the link. */
class LinkGrammarTest {
    private val link = "osmose://open?deepLinkType=datasheet_opening&catalogId=2&furnitureRef=NAR-160&external_token_id="

    @Test
    fun aValueRunsToTheNextAmpersandAndAnEmptyOrMissingOneIsNone() {
        assertEquals("datasheet_opening", getStringFromUri(link, "deepLinkType"))
        assertEquals("NAR-160", getStringFromUri(link, "furnitureRef"))
        // A key with an empty value and a key missing from the link both give null.
        assertNull(getStringFromUri(link, "external_token_id"))
        assertNull(getStringFromUri(link, "furnitureId"))
    }

    @Test
    fun anIdIsAWholeNumber() {
        assertEquals(2L, getLongFromUri(link, "catalogId"))
        // A value that is not a whole number gives null rather than an exception, whether it is
        // made of letters or is a decimal such as 4.2.
        assertNull(getLongFromUri(link, "furnitureRef"))
        assertNull(getLongFromUri("osmose://open?deepLinkType=category_opening&categoryId=4.2", "categoryId"))
    }
}
