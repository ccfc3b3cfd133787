/*
 * Tests the search screen, its shake detector and the strategy detail screen under Robolectric.
 * Sensor readings are delivered through the shadow SensorManager. ShakeDetector times readings by
 * the wall clock, so shake() sleeps the real thread and also moves the looper forward by the same
 * amount. A keyword search replaces the tab area with a result list, and back undoes that before
 * it can close the screen. The shake tab keeps the detector registered only while that tab is
 * shown.
 */
package com.pelvoto.bbbuy;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvoto.bbbuy.model.Goods;
import com.pelvoto.bbbuy.ui.good.CommentActivity;
import com.pelvoto.bbbuy.ui.search.SearchActivity;
import com.pelvoto.bbbuy.ui.search.ShakeDetector;
import com.pelvoto.bbbuy.ui.strategy.StrategyDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestSupport {

    private static ShadowSensorManager sensors() {
        // Every call returns the shadow over the application's single SensorManager, so sensors
        // added, listeners registered and events sent all meet in one place.
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Adds an accelerometer, as a device has. */
    private static void addAccelerometer() {
        // The accelerometer must be added before the activity or detector starts. The shake test
        // checks afterwards that exactly one listener was registered.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A reading of the accelerometer, some milliseconds after the last one (ShakeDetector reads the wall clock). */
    private static void shake(long afterMillis, float x, float y) throws InterruptedException {
        Thread.sleep(afterMillis);
        idleFor(afterMillis);
        // z is fixed at 9.8, about the pull of gravity at rest, so only x and y change how strong
        // a reading is.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] {x, y, 9.8f})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
    }

    @Test
    public void keywordSearchShowsTheMatchingGoodsAndBackReturnsToTheTabs() {
        SearchActivity search = start(SearchActivity.class);
        ListView results = (ListView) search.findViewById(R.id.search_list);
        type(search, R.id.search_et, "耳机");
        ((EditText) search.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_ll).getVisibility());
        assertTrue(results.getCount() > 0);
        for (int i = 0; i < results.getCount(); i++) {
            // Every result's title must contain the keyword.
            assertTrue(((Goods) results.getItemAtPosition(i)).getTitle().contains("耳机"));
        }
        Goods first = (Goods) results.getItemAtPosition(0);
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals(first.getID(), nextStarted(search).getIntExtra("good_id", 0));

        // The first back press clears the field and shows the tabs again. Only the second press
        // finishes the activity.
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_ll).getVisibility());
        assertEquals("", ((EditText) search.findViewById(R.id.search_et)).getText().toString());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyKeywordOnlyAsksForOne() {
        SearchActivity search = start(SearchActivity.class);
        click(search, R.id.btn_search);
        assertEquals("请输入关键字", toast());
        // An empty keyword only shows a toast, and the result list stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_list).getVisibility());
    }

    @Test
    public void recommendTabShowsTheMostCommentedGoods() {
        SearchActivity search = start(SearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.main_list);
        assertEquals(10, list.getCount());
        for (int i = 1; i < list.getCount(); i++) {
            // Each good's comment count must be at least that of the next one, so the list is
            // sorted with the most-commented good first.
            assertTrue(((Goods) list.getItemAtPosition(i - 1)).getCommentNums() >= ((Goods) list.getItemAtPosition(i)).getCommentNums());
        }
    }

    @Test
    public void shakeTabShowsARandomGoodOnAShake() throws Exception {
        addAccelerometer();
        SearchActivity search = start(SearchActivity.class);
        click(search, R.id.search_store);
        assertEquals(1, ((ViewPager) search.findViewById(R.id.search_pager)).getCurrentItem());
        assertTrue(((RadioButton) search.findViewById(R.id.search_store)).isChecked());
        assertEquals(1, sensors().getListeners().size());

        // A reading at rest comes first, then 100 ms later a strong one of 60 on x and y. The
        // looper is then moved on 2100 ms so that the delayed steps after the shake have run and
        // the good is shown.
        shake(0, 0, 0);
        shake(100, 60, 60);
        idleFor(1500 + 600);
        assertEquals(View.VISIBLE, search.findViewById(R.id.shake_good_ll).getVisibility());
        String title = ((TextView) search.findViewById(R.id.news_title)).getText().toString();
        assertFalse(title.isEmpty());
        search.findViewById(R.id.btn_detail).performClick();
        int id = nextStarted(search).getIntExtra("good_id", 0);
        assertTrue(id > 0);

        ((ViewPager) search.findViewById(R.id.search_pager)).setCurrentItem(0);
        idle();
        assertTrue(((RadioButton) search.findViewById(R.id.search_category)).isChecked());
        // Turning back to the first tab must also unregister the detector's listener.
        assertTrue("leaving the tab stops the detector", sensors().getListeners().isEmpty());
    }

    @Test
    public void shakeDetectorNeedsItsThresholdAndSeventyMillisecondsBetweenReadings() throws Exception {
        addAccelerometer();
        final int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());
        detector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
            }
        });
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        detector.start();
        shake(0, 0, 0);
        // 100 ms after the reading at rest, 20 on x and y is too weak. 20 ms later, a reading of
        // 60 falls within 70 ms of the last accepted reading and is ignored. 60 ms after that, the
        // same reading comes 80 ms after the last accepted one at 100 ms, so it counts and starts
        // the vibration.
        shake(100, 20, 20);
        assertFalse("too weak", vibrator.isVibrating());
        shake(20, 60, 60);
        assertFalse("a reading within 70 ms of the last is ignored", vibrator.isVibrating());
        shake(60, 60, 60);
        assertTrue("strong enough", vibrator.isVibrating());
        // After 1500 ms the listener has been called exactly once and the vibration has stopped.
        idleFor(1500);
        assertEquals(1, shakes[0]);
        assertFalse(vibrator.isVibrating());

        // After stop, a later reading must not reach the listener, so the count stays at 1.
        detector.stop();
        shake(100, 0, 0);
        idleFor(1500);
        assertEquals(1, shakes[0]);
    }

    @Test
    public void strategyDetailFillsTheTemplateAndOpensCommentsAndShare() {
        // STRATEGY_ID 2 picks the strategy. The HTML loaded into the WebView must have all three
        // placeholders replaced, and it must contain a paragraph and a date in yyyy-MM-dd HH:mm
        // form.
        StrategyDetailActivity d = start(StrategyDetailActivity.class, new Intent().putExtra("STRATEGY_ID", 2));
        String html = shadowOf((android.webkit.WebView) d.findViewById(R.id.startegy_content)).getLastLoadDataWithBaseURL().data;
        assertFalse(html.contains("[title]") || html.contains("[date]") || html.contains("[body]"));
        assertTrue(html.contains("<p>"));
        assertTrue(html.matches("(?s).*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*"));

        click(d, R.id.btn_strategy_comment);
        Intent comments = nextStarted(d);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("STRATEGY_ID", 0));
        assertEquals("STATE_STARTEGY", comments.getStringExtra("PARAMS_STATUES"));

        click(d, R.id.btn_share);
        // Share starts a chooser, and the intent it wraps under EXTRA_INTENT carries the subject
        // and the text. The text ends with the page address for strategy 2.
        Intent share = (Intent) nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("--买买买"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.shop.example/gonglve_2.html"));
    }
}
