package com.torbero.seer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTest {

	@Test
	public void splashGoesOnToHome() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
