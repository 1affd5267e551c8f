package cn.com.pelrovio.projectk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.pelrovio.projectk.act.R;

/** The build hands Robolectric the app's manifest and the resources that aapt packed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildResourcesTest {
	@Test
	public void appResourcesResolveThroughEveryRClass() {
		String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		assertEquals("移动办公", name);
		assertEquals(R.string.app_name, cn.pelrovio.mobileoffice.act.R.string.app_name);
		assertEquals(R.string.app_name, com.example.androidwidgetlibrary.R.string.app_name);
	}
}
