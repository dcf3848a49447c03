package pl.com.evvevel.xtaxi.droidcustomer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void pierwszeUruchomienieOtwieraRejestracje() {
		Host host = new Host().start();
		assertEquals(FirstRunActivity_.class, host.activity().getClass());
	}
}
