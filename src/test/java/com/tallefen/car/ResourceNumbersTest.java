/*
 * Checks that ten ids, layouts, colours, drawables and strings in the generated R class still
 * carry the exact integer values pinned here, with one assertEquals for each resource.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The code names some resources by raw number; the built R must keep each number. */
public class ResourceNumbersTest {

    @Test
    public void pinnedNumbersHold() {
        // If a resource's id shifts, this test fails at once, instead of the raw number quietly
        // naming a different resource.
        assertEquals(2131427338, R.id.home);
        assertEquals(2131427508, R.id.authDevider);
        assertEquals(2131427509, R.id.authLayout);
        assertEquals(2130903067, R.layout.activity_add_device);
        assertEquals(2130903115, R.layout.activity_smart_config);
        assertEquals(2130903128, R.layout.activity_welcome);
        assertEquals(2131296287, R.color.cg_blue);
        assertEquals(2131296353, R.color.holo_green_light);
        assertEquals(2130837576, R.drawable.toast_error_bg);
        assertEquals(2131559028, R.string.device_bound_by_other);
    }
}
