package com.belsatro.recorder.mobile;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class AddonSmokeTest {
    @Test
    void addonJoinsServices() {
        TestSupport.newProject();
        assertNotNull(TestSupport.sessionContext());
    }
}
