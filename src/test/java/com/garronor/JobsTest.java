package com.garronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WeatherStub;

/** The app's screens, used as a person uses them, against the stand-in from stubs/ reached as the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static HttpServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = WeatherStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop(0);
    }

    /** Runs the main looper until done holds, for five seconds at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> suggestions(AutoCompleteTextView field) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) names.add((String) field.getAdapter().getItem(i));
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Volley's network threads alive in this JVM; each new request queue starts four. */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static MainActivity mainWithIndiaResolved() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.editcountry.setText("India");
        await(() -> "IN".equals(main.country));
        return main;
    }

    private static Information openForecast(String city) {
        Intent intent = new Intent().putExtra("city", city).putExtra("country", "India");
        return Robolectric.buildActivity(Information.class, intent).setup().get();
    }

    @Test
    public void countryLookupSuggestsByPrefixAndResolvesOnlyTheExactName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.editcountry.setText("ind");
        await(() -> main.countryadapter != null);
        assertEquals(Arrays.asList("India", "Indonesia"), suggestions(main.editcountry));
        assertNull(main.country);

        long threads = dispatchers();
        main.editcountry.setText("New Zealand");
        await(() -> "NZ".equals(main.country));
        assertEquals(Arrays.asList("New Zealand"), suggestions(main.editcountry));
        assertEquals(threads, dispatchers());
    }

    @Test
    public void cityLookupSuggestsTheCountrysCities() throws Exception {
        MainActivity main = mainWithIndiaResolved();
        long threads = dispatchers();
        main.editcity.setText("M");
        await(() -> main.cityAdapter != null);
        assertEquals(threads, dispatchers());
        assertEquals(Arrays.asList("Mumbai", "Madurai"), suggestions(main.editcity));
        assertNull(main.city);
        assertEquals(View.INVISIBLE, main.msg.getVisibility());
    }

    @Test
    public void cityTypedBeforeCountryShowsHintAndFocusesCountry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.editcity.requestFocus();
        main.editcity.setText("Dub");
        assertEquals(View.VISIBLE, main.msg.getVisibility());
        assertTrue(main.editcountry.hasFocus());
    }

    @Test
    public void okOpensForecastWithResolvedIdAndCountryText() throws Exception {
        MainActivity main = mainWithIndiaResolved();
        main.editcity.setText("Delhi");
        await(() -> "1002".equals(main.city));
        main.ok.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Information.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("city"));
        assertEquals("India", started.getStringExtra("country"));
    }

    @Test
    public void forecastListsEntriesAndDismissesTheDialog() throws Exception {
        Information info = openForecast("1001");
        // getLatestDialog is the last dialog shown; the response may already have dismissed it.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("MAOSAM", shadowOf(dialog).getTitle());
        assertEquals("Loading...", shadowOf(dialog).getMessage());
        await(() -> !dialog.isShowing());

        assertEquals("Mumbai", text(info, R.id.title));
        assertEquals("(India)", text(info, R.id.country));
        ListAdapter rows = info.list_view.getAdapter();
        assertEquals(3, rows.getCount());
        // 300 K is 26.85 C: cut, not rounded, to one decimal.
        View first = rows.getView(0, null, info.list_view);
        assertEquals("26.8", ((TextView) first.findViewById(R.id.info_list_temp)).getText().toString());
        assertEquals("2026-12-16 09:00:00", ((TextView) first.findViewById(R.id.info_list_time)).getText().toString());
        await(() -> info.list_view.getChildCount() == 3
                && ((ImageView) info.list_view.getChildAt(2).findViewById(R.id.info_list_img)).getDrawable() != null);
    }

    @Test
    public void failedForecastDismissesDialogAndLeavesListEmpty() throws Exception {
        Information info = openForecast("9999");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !dialog.isShowing());
        assertEquals(0, info.list_view.getCount());
    }

    @Test
    public void tappingARowShowsThatEntrysDetails() throws Exception {
        Information info = openForecast("1001");
        await(() -> info.list_view.getCount() == 3);
        ListView list = info.list_view;
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(ViewInformation.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        ViewInformation view = Robolectric.buildActivity(ViewInformation.class, started).setup().get();
        assertEquals("Mumbai", text(view, R.id.name));
        assertEquals("India", text(view, R.id.country));
        assertEquals("30.2", text(view, R.id.temp));
        assertEquals("29.7", text(view, R.id.temp_min));
        assertEquals("30.9", text(view, R.id.temp_max));
        assertEquals("55", text(view, R.id.humidity));
        assertEquals("4.1", text(view, R.id.speed));
        assertEquals("1010", text(view, R.id.pressure));
        assertEquals("FEW CLOUDS", text(view, R.id.des));
        assertEquals("2026-12-16 12:00:00", text(view, R.id.time));
        await(() -> ((ImageView) view.findViewById(R.id.downimage)).getDrawable() != null);
        assertEquals(((ImageView) view.findViewById(R.id.icon)).getDrawable(),
                ((ImageView) view.findViewById(R.id.downimage)).getDrawable());
    }

    @Test
    public void temperaturesAroundZeroAreCutNotMisprinted() throws Exception {
        Information info = openForecast("5001");
        await(() -> info.list_view.getCount() == 3);
        // 272.95 K is -0.2 C; the difference in doubles is just above it.
        View row = info.list_view.getAdapter().getView(2, null, info.list_view);
        assertEquals("-0.2", ((TextView) row.findViewById(R.id.info_list_temp)).getText().toString());
        ViewInformation view = Robolectric.buildActivity(ViewInformation.class,
                new Intent(info, ViewInformation.class).putExtra("index", 2)).setup().get();
        assertEquals("-0.2", text(view, R.id.temp));
        assertEquals("-10.9", text(view, R.id.temp_min));
        assertEquals("0.0", text(view, R.id.temp_max));
    }

    @Test
    public void upFinishesForecastAndDetails() throws Exception {
        Information info = openForecast("1002");
        await(() -> info.list_view.getCount() == 2);
        Intent details = new Intent(info, ViewInformation.class).putExtra("index", 0);
        ViewInformation view = Robolectric.buildActivity(ViewInformation.class, details).setup().get();

        shadowOf(view).clickMenuItem(android.R.id.home);
        assertTrue(view.isFinishing());
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }
}
