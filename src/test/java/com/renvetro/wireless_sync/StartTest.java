package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the first screens (A1-A4, A10-A12). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();

    @Test
    public void firstRunBindsTheServiceInItsLicenceState() {
        MainActivity main = host.launch();
        host.step();
        assertEquals(CamState.EULA_CHECK, main.serviceGetState());
        assertNotNull(host.await(EulaActivity.class, 2000));
    }
}
