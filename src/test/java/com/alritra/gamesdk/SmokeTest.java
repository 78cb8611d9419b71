package com.alritra.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alritra.gamesdk.api.AlriTra;

import org.junit.Test;

public class SmokeTest extends SdkTestCase {
    @Test
    public void guest() throws Exception {
        Answer a = guestLogin();
        assertEquals("success", a.kind);
        assertFalse("0".equals(AlriTra.getUid()));
    }

    @Test
    public void guestAgain() throws Exception {
        Answer a = guestLogin();
        assertEquals(a.info, "success", a.kind);
    }
}
