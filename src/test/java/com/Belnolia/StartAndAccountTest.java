package com.Belnolia;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue: start-up and account. */
public class StartAndAccountTest extends AppTest
{
	@Test
	public void loginShowsMainWithTheAccountsDevices()
	{
		AcMain main = startToMain();
		assertTrue(main != null);
		assertEquals(USER, app.getUserInfo().userName);
	}
}
