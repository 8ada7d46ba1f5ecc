/*
 * Checks ConfigReader.getBoolean against the bundled config: a path present in it returns its
 * stored true over a false default, and a missing key or a missing section returns the default
 * passed in.
 */
package com.tormerio.commons.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {

    @Test
    public void shippedValueWinsAndMissingPathsGiveTheDefault() {
        assertTrue(ConfigReader.getBoolean(false, "Application", "ActionConfig", "GeneralConfig", "Enable"));
        assertFalse(ConfigReader.getBoolean(false, "Application", "ActionConfig", "GeneralConfig", "Missing"));
        assertTrue(ConfigReader.getBoolean(true, "Application", "NoSuchSection", "Enable"));
    }
}
