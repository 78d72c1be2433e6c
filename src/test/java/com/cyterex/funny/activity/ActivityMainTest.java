package com.cyterex.funny.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cyterex.funny.AppTest;
import com.cyterex.funny.lib.Constants;

import org.junit.Test;

public class ActivityMainTest extends AppTest {

	@Test
	public void opensWithTheFeedAsAList() {
		ActivityMain main = start(ActivityMain.class, new Intent());
		ListView list = (ListView) main.findViewById(R.id.lv_contain);
		waitUntil("the first page", () -> list.getAdapter().getCount() >= 10);
		assertEquals(0, Constants.SETTING_VIEW_TYPE);
		assertTrue(texts(list, R.id.tv_title).size() > 0);
	}
}
