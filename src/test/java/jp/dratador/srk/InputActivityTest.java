/*
 * Robolectric tests that drive InputActivity through its real views, its location manager shadow
 * and a local HTTP server, checking the screen, keypad entry, location tracking and sending a
 * reading. Each test starts from an activity that has been set up by launch; tests that send also
 * call serve to start a server that records each raw query. Location fixes go through fix, and
 * sends go through confirm and awaitReply, which pump the main looper so that posted work and
 * dialogs appear. A latch, a status and a body shared with the server handler let a test hold back
 * or change the reply.
 */
package jp.dratador.srk;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    /**
     * Kept so that tests can pause and resume the activity after setup.
     */
    private ActivityController<InputActivity> controller;
    private InputActivity a;
    private HttpServer server;
    /**
     * The server handler adds queries on its own thread while the test thread reads them, hence a
     * concurrent list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * A zero count lets the handler reply at once; a test swaps in a count of one to hold the
     * reply while it inspects the screen mid-send.
     */
    private CountDownLatch answer = new CountDownLatch(0);
    /**
     * The handler reads status and body on every request, so a test can change them after serve
     * without restarting the server.
     */
    private int status;
    private String body;

    @Before
    public void launch() {
        // setup runs create, start and resume, so the views exist and the location listener is
        // already registered when a test begins.
        controller = Robolectric.buildActivity(InputActivity.class).setup();
        a = controller.get();
    }

    @After
    public void stopServer() {
        // Only tests that called serve have a server; stopping it frees port 80 for the next test.
        if (server != null) server.stop(0);
    }

    @Test
    public void screenOpensWaitingForLocation() {
        assertEquals(a.getString(R.string.getlocation), a.tv10.getText().toString());
        assertEquals("0", a.et1.getText().toString());
        String[] units = {"\u03bcSv/h", "nSv/h", "\u03bcGv/h", "nGv/h"};
        assertEquals(units.length, a.spinner.getCount());
        for (int i = 0; i < units.length; i++) assertEquals(units[i], a.spinner.getItemAtPosition(i));
        Button[] keypad = {a.btn0, a.btn1, a.btn2, a.btn3, a.btn4, a.btn5, a.btn6, a.btn7, a.btn8,
                a.btn9, a.btndot, a.btnc};
        for (int i = 0; i < keypad.length; i++) {
            assertEquals("0123456789.C".substring(i, i + 1), keypad[i].getText().toString());
        }
        assertEquals(a.getString(R.string.soushin), a.button2.getText().toString());
    }

    @Test
    public void keypadBuildsTheReading() {
        a.et1.requestFocus();
        // A hardware key on the focused field must leave the reading at 0, so only the keypad
        // edits it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("0", a.et1.getText().toString());
        press(a.btn5);
        assertEquals("5", a.et1.getText().toString());
        press(a.btnc, a.btn1, a.btn2, a.btndot, a.btn3);
        assertEquals("12.3", a.et1.getText().toString());
        // A second dot is ignored, giving 12.34 rather than 12.3.4.
        press(a.btndot, a.btn4);
        assertEquals("12.34", a.et1.getText().toString());
        // Clearing and then pressing 0 gives a single 0, not 00.
        press(a.btnc, a.btn0);
        assertEquals("0", a.et1.getText().toString());
        press(a.btndot, a.btn0);
        assertEquals("0.0", a.et1.getText().toString());
        press(a.btnc);
        assertEquals("0", a.et1.getText().toString());
        // A dot followed by C clears it, so 7 replaces the 0 instead of following it.
        press(a.btndot, a.btnc, a.btn7);
        assertEquals("7", a.et1.getText().toString());
        for (int i = 0; i < 20; i++) press(a.btn1);
        // 7 plus twenty 1s stops at 15 characters, a 7 and fourteen 1s.
        assertEquals("711111111111111", a.et1.getText().toString());
    }

    @Test
    public void tracksLocationOnlyWhileResumed() {
        assertTrue(shadowOf(a.m_location_manager).getLocationUpdateListeners(GPS_PROVIDER).contains(a));
        fix(35.5, 139.5);
        assertEquals(a.getString(R.string.genzaichisoushin), a.tv10.getText().toString());
        assertEquals(35.5, a.ido, 0);
        assertEquals(139.5, a.keido, 0);
        // After pause, fixes no longer reach the activity, so the coordinates keep their earlier
        // values.
        controller.pause();
        fix(1, 2);
        assertEquals(35.5, a.ido, 0);
        assertEquals(139.5, a.keido, 0);
        shadowOf(a.m_location_manager).setProviderEnabled(GPS_PROVIDER, false);
        controller.resume();
        // With GPS off, resume falls back to the passive provider.
        assertTrue(shadowOf(a.m_location_manager).getLocationUpdateListeners(PASSIVE_PROVIDER).contains(a));
        controller.pause();
        shadowOf(a.m_location_manager).setProviderEnabled(PASSIVE_PROVIDER, false);
        controller.resume();
        // With both providers off, resume registers no listener at all.
        assertFalse(shadowOf(a.m_location_manager).getLocationUpdateListeners(PASSIVE_PROVIDER).contains(a));
    }

    @Test
    public void providerTurnedOffShowsNoLocation() {
        shadowOf(a.m_location_manager).setProviderEnabled(GPS_PROVIDER, false);
        // Idling the looper delivers the provider-off callback, which shows the no-location
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(R.string.sokuteisoushin, R.string.ichijyouhounashi);
    }

    @Test
    public void sendsReadingInMicrosievertsWithTheFix() throws IOException {
        serve(200, "{\"no\":1}");
        fix(35.5, 139.5);
        press(a.btn2, a.btn5, a.btn0);
        a.spinner.setSelection(3);
        answer = new CountDownLatch(1);
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The server is still waiting on the latch, so the send button is disabled while the
        // request is in flight.
        assertFalse(a.button2.isEnabled());
        answer.countDown();
        awaitReply();
        // 250 nGv/h becomes 0.2 in the query, and exactly one request arrives.
        assertEquals(List.of("udid=02:00:00:00:00:00&ido=35.5&keido=139.5&senryou=0.2"), queries);
        assertDialog(R.string.sokuteisoushin, R.string.soushindekita);
        assertTrue(a.button2.isEnabled());
    }

    @Test
    public void convertsEachUnitAndSendsZeroUnchanged() throws IOException {
        serve(200, "{\"no\":1}");
        fix(35.5, 139.5);
        press(a.btn2, a.btn5, a.btn0);
        // Expected senryou for 250 in units 0 to 2: 250.0, 0.25 and 200.0.
        String[] expected = {"250.0", "0.25", "200.0"};
        for (int unit = 0; unit < expected.length; unit++) {
            a.spinner.setSelection(unit);
            send(DialogInterface.BUTTON_POSITIVE);
            assertTrue(queries.get(unit), queries.get(unit).endsWith("&senryou=" + expected[unit]));
        }
        press(a.btnc);
        a.spinner.setSelection(3);
        send(DialogInterface.BUTTON_POSITIVE);
        // With the reading cleared to 0, nGv/h still sends 0.0.
        assertTrue(queries.get(3), queries.get(3).endsWith("&senryou=0.0"));
    }

    @Test
    public void sendsNothingWhenDeclinedOrWithoutFix() throws IOException {
        serve(200, "{\"no\":1}");
        send(DialogInterface.BUTTON_NEUTRAL);
        // Declining leaves the confirm dialog as the latest, and no error dialog follows.
        assertDialog(R.string.senryoutouroku, R.string.genzaichisoushin);
        send(DialogInterface.BUTTON_POSITIVE);
        assertDialog(R.string.sokuteisoushin, R.string.ichijyouhounashi);
        // The send without a fix never reached the server either.
        assertEquals(List.of(), queries);
    }

    @Test
    public void showsNotSentWhenServerFails() throws IOException {
        fix(35.5, 139.5);
        // No server is running yet, so the connection fails and reports not sent.
        send(DialogInterface.BUTTON_POSITIVE);
        assertDialog(R.string.sokuteisoushin, R.string.soushindekinai);
        serve(400, "{\"error\":1}");
        send(DialogInterface.BUTTON_POSITIVE);
        assertDialog(R.string.sokuteisoushin, R.string.soushindekinai);
        status = 200;
        body = "";
        // A 200 reply with an empty body also counts as not sent.
        send(DialogInterface.BUTTON_POSITIVE);
        assertDialog(R.string.sokuteisoushin, R.string.soushindekinai);
        // Only the 400 and empty-body attempts reached a server.
        assertEquals(2, queries.size());
        assertTrue(a.button2.isEnabled());
    }

    private void press(Button... buttons) {
        for (Button b : buttons) b.performClick();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The shadow hands the fix to registered listeners; idling then runs any work the activity
        // posted.
        shadowOf(a.m_location_manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses send, answers the confirm dialog with the given button and waits for the reply. */
    private void send(int which) {
        confirm(which);
        awaitReply();
    }

    private void confirm(int which) {
        a.button2.performClick();
        // The confirm dialog only appears after the looper runs the click's posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertDialog(R.string.senryoutouroku, R.string.genzaichisoushin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The send runs off the main thread; button2 is enabled again once its reply is shown. */
    private void awaitReply() {
        // Polls for up to 5 s and returns silently on timeout, leaving the assertions that follow
        // to report the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!a.button2.isEnabled() && System.currentTimeMillis() < end) {
            // Idling lets the worker thread's posts to the main thread run, including the one that
            // re-enables the button.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertDialog(int title, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(message), shadowOf(dialog).getMessage().toString());
    }

    /** Stands in for the map server on 127.0.0.1:80, where stubs/hosts points its name. */
    private void serve(int status, String body) throws IOException {
        this.status = status;
        this.body = body;
        // Binds loopback port 80, and a backlog of 0 takes the system default; each call replaces
        // the server field.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/map/inputdatasenryou", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            try {
                // The wait result is ignored, so after 5 s the handler replies even if the latch
                // was never released.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = this.body.getBytes();
            // A length of -1 sends no body, which is how the empty-body case is served.
            exchange.sendResponseHeaders(this.status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
