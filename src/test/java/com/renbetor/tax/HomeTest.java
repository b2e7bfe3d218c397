/*
 * Checks three things about Home. Each of its five buttons shows a module's name and opens a
 * screen with that title. Its back key finishes Home together with the screens opened after it.
 * Every field of every nested R class that resolves in the packaged resources has an entry name
 * equal to the field's name.
 */
package com.renbetor.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.renbetor.tax.home.Home;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Home's five buttons, its back key, and the committed R ids against the packaged resources. */
public class HomeTest extends AppTest {

    @Test
    public void eachButtonOpensItsModule() throws Exception {
        Home home = start(Home.class);
        int[] buttons = {R.id.nsfw, R.id.zcfg, R.id.bszn, R.id.swzx, R.id.swxgj};
        String[] titles = {"纳税服务", "政策法规", "办事指南", "税务资讯", "税务小工具"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(titles[i], text(home, buttons[i]));
            assertEquals(titles[i], title(click(home, buttons[i])));
        }
    }

    @Test
    public void backKeyOnHomeFinishesEveryScreen() throws Exception {
        Home home = start(Home.class);
        Activity module = click(home, R.id.nsfw);
        Activity screen = click(module, R.id.cjfw);
        // onKeyDown is called on Home directly rather than dispatched, so the assertion tests
        // Home's own handler finishing the module and the screen started from it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing() && module.isFinishing() && screen.isFinishing());
    }

    @Test
    public void everyPackagedResourceHasItsRJavaId() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                try {
                    String name = resources.getResourceEntryName(field.getInt(null));
                    // The first argument is the R inner class name, such as id or layout, so a
                    // failure message shows which table the mismatched field came from.
                    assertEquals(type.getSimpleName(), field.getName(), name);
                    found++;
                } catch (Resources.NotFoundException e) {
                    // an R field whose resource res/ does not hold is skipped
                }
            }
        }
        // More than 200 fields must resolve, so the test cannot pass by skipping nearly every
        // field through the NotFoundException branch.
        assertTrue(found > 200);
    }
}
