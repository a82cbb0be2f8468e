/*
 * Checks Project's tag rules on a project holding a custom tag and a customer-name tag. Replacing
 * the unique customer-name tag leaves the custom tag in place. A custom tag built from only a name
 * and a category is refused when a stored tag of that category has the same name.
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.google.common.base.Optional
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProjectTest {

    @Test
    fun theCustomerTagIsReplacedAloneAndATagTypedAgainMatchesTheStoredOne() {
        val project = Project()
        val custom = LocalTag(4L, "Blue", LocalTag.ProjectTagCategory.CUSTOM.dbValue, "#00f")
        project.tags().add(custom)
        project.tags().add(LocalTag(5L, "Smith", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue, ""))

        project.replaceUniqueTagOfCategory(
            Optional.of(LocalTag("Jones", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)),
            LocalTag.ProjectTagCategory.CUSTOMER_NAME
        )

        assertEquals("Jones", project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).get().name())
        assertEquals(listOf(custom), project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM))
        assertFalse(project.addTagOfCategory(LocalTag("Blue", LocalTag.ProjectTagCategory.CUSTOM.dbValue), LocalTag.ProjectTagCategory.CUSTOM))
    }
}
