package jp.dratador.srk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: opens InputActivity as the launcher does, with Robolectric as the host, and prints
 * its screen. Optional input, given as -D properties: keys (keypad labels pressed in turn, such as
 * 12.5), unit (a spinner item, such as nGv/h), fix (latitude,longitude delivered as a location
 * fix) and send (press send, then confirm).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        InputActivity a = Robolectric.buildActivity(InputActivity.class).setup().get();
        Button[] keypad = {a.btn0, a.btn1, a.btn2, a.btn3, a.btn4, a.btn5, a.btn6, a.btn7, a.btn8,
                a.btn9, a.btndot, a.btnc};
        for (char key : System.getProperty("keys", "").toCharArray()) {
            for (Button b : keypad) {
                if (b.getText().toString().equals(String.valueOf(key))) b.performClick();
            }
        }
        String unit = System.getProperty("unit");
        for (int i = 0; unit != null && i < a.spinner.getCount(); i++) {
            if (a.spinner.getItemAtPosition(i).equals(unit)) a.spinner.setSelection(i);
        }
        String fix = System.getProperty("fix");
        if (fix != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(fix.split(",")[0]));
            location.setLongitude(Double.parseDouble(fix.split(",")[1]));
            shadowOf(a.m_location_manager).simulateLocation(location);
        }
        if (System.getProperty("send") != null) {
            a.button2.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A send runs on its own thread; button2 is enabled again once its reply is shown.
        for (long end = System.currentTimeMillis() + 5000; !a.button2.isEnabled() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder keys = new StringBuilder();
        for (Button b : keypad) keys.append(' ').append(b.getText());
        System.out.println("tv10: " + a.tv10.getText());
        System.out.println("et1: " + a.et1.getText());
        System.out.println("spinner: " + a.spinner.getSelectedItem());
        System.out.println("keypad:" + keys);
        System.out.println("button2: " + a.button2.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
