/*
 * Checks uploads and the gateway end to end. Each test puts wristbands in range through BleManager
 * before signing in and presses the home screen's controls. It then reads what reached the broker
 * on a topic and checks the wristbands' remaining record counts and the cards. Covered are manual
 * sync with a late wristband, sync after the view is rebuilt, refusal with nothing checked, timed
 * auto sync, the gateway's scan messages, and MqttUtils reusing one client per box.
 */
package com.edu.ustc.iai.pg_data_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.Wristband;
import com.edu.ustc.iai.pg_data_sync.host.Host;
import com.edu.ustc.iai.pg_data_sync.util.MqttUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** Manual sync, auto sync and the gateway, read back from mosquitto; the uploads' MQTT clients. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The sport-upload topic of the first class's box, BOX_C1; the gateway publishes elsewhere, on
     * /user/update.
     */
    private static final String SPORT = "/YOUR_PRODUCT_KEY/BOX_C1/user/data/sport";
    /**
     * A, B and C are the first class's wristbands and appear as cards 0, 1 and 2, as the synced
     * counts below rely on.
     */
    private static final String A = "C2:3B:FD:91:75:B5";
    private static final String B = "CB:FE:65:89:74:46";
    private static final String C = "C7:B2:B3:0C:7B:7A";

    @Rule
    public final TestRule running = App.running();

    @Test
    public void manualSyncUploadsAcknowledgesAndRetriesTheMissing() throws Exception {
        // A holds 5 records starting at heart rate 100, and B holds 8 starting at 120. C is not in
        // range yet.
        Wristband a = wristband(A, -60, 5, 100);
        Wristband b = wristband(B, -60, 8, 120);
        MainActivity main = App.home();
        Button upload = main.findViewById(R.id.button_upload);
        // Subscribing before the click means no upload is missed; closing ends the subscription
        // before the later checks.
        try (Broker broker = new Broker(SPORT)) {
            upload.performClick();
            // The label switches to the in-progress text synchronously on the click.
            assertEquals("同步中...", upload.getText().toString());
            // Waits for both uploads and for the label's return to the manual-sync text, which
            // marks the end of the round.
            assertTrue(Host.idleUntil(() -> broker.messages.size() == 2 && "手动同步".equals(upload.getText().toString()), 30000));
            for (String message : broker.messages) {
                JSONObject sync = JSON.parseObject(message);
                JSONArray data = sync.getJSONArray("sport_data");
                // Messages are told apart by their colon-less MAC: A's records start at heart rate
                // 100, B's at 120.
                int base = sync.getString("mac").equals("C23BFD9175B5") ? 100 : 120;
                assertEquals(sync.getString("mac").equals("C23BFD9175B5") ? 5 : 8, data.size());
                // Record i has heart rate base+i and step 3*(base+i); for A, index 1 is 101 and
                // index 2 has step 3*102 = 306.
                assertEquals(base + 1, data.getJSONObject(1).getIntValue("heart_rate"));
                assertEquals(3 * (base + 2), data.getJSONObject(2).getIntValue("step"));
            }
            // Sorted so the two MACs compare in a fixed order whichever upload arrived first.
            assertEquals(List.of("C23BFD9175B5", "CBFE65897446"), broker.messages.stream()
                    .map(m -> JSON.parseObject(m).getString("mac")).sorted().collect(Collectors.toList()));
        }
        // Both wristbands end with 0 stored records, which the test takes as its sign that they
        // were acknowledged.
        assertEquals(0, a.count());
        assertEquals(0, b.count());
        assertTrue(upload.isEnabled());
        assertEquals("5", App.card(main, 0, R.id.data_cnt_synced));
        assertEquals("8", App.card(main, 1, R.id.data_cnt_synced));
        // ic_device_connect marks a card whose sync succeeded; card 2, never reached, still shows
        // ic_device_unconnect below.
        assertEquals(R.drawable.ic_device_connect, syncIcon(main, 0));
        // the third checked wristband was out of range: never uploaded, tried again until it comes
        Host.idle(4000);
        assertEquals("0", App.card(main, 2, R.id.data_cnt_synced));
        assertEquals(R.drawable.ic_device_unconnect, syncIcon(main, 2));
        // C enters range only now, with 3 records from heart rate 80, so only a later retry can
        // reach it.
        Wristband c = wristband(C, -60, 3, 80);
        // Waits up to 15 s for a retry to pick C up and show 3 synced.
        assertTrue(Host.idleUntil(() -> "3".equals(App.card(main, 2, R.id.data_cnt_synced)), 15000));
        assertEquals(0, c.count());
    }

    @Test
    public void manualSyncRunsAgainOnceTheViewIsMadeAnew() throws Exception {
        Wristband a = wristband(A, -60, 3, 100);
        MainActivity main = App.home();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment home = fragments.findFragmentById(R.id.app_bar_main);
        // Detach then attach destroys and rebuilds the fragment's view while the fragment instance
        // survives. The upload button found afterwards belongs to the new view.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        Host.idle(1000);
        main.findViewById(R.id.button_upload).performClick();
        // Judged on the wristband side: its count falls to 0 once the upload started from the new
        // view has gone through.
        assertTrue(Host.idleUntil(() -> a.count() == 0, 15000));
    }

    @Test
    public void twoUploadsForOneBoxBeforeItConnectsKeepOneClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Broker broker = new Broker("/YOUR_PRODUCT_KEY/BOX_T/user/data/sport")) {
            // Two publishes for the same box before its connection exists; both must still reach
            // the broker.
            MqttUtils.publishMessage("1", app, "BOX_T", "secret");
            MqttUtils.publishMessage("2", app, "BOX_T", "secret");
            assertTrue(Host.idleUntil(() -> broker.messages.size() == 2, 10000));
        }
        Host.idle(500);
        // Counts service bindings whose class name starts with MqttAndroidClient's; exactly one
        // means the second publish reused the first client.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().stream()
                .filter(c -> c.getClass().getName().startsWith(MqttAndroidClient.class.getName())).count());
    }

    @Test
    public void nothingCheckedAsksToCheckFirst() throws Exception {
        MainActivity main = App.home();
        // From the all-checked start, check-all unchecks every card.
        main.findViewById(R.id.all_check_box).performClick();
        Host.idle(200);
        main.findViewById(R.id.button_upload).performClick();
        // With nothing checked, manual upload shows a dialog instead of starting; the test reads
        // its message.
        assertEquals("请先勾选需要同步的设备", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Auto sync is refused the same way: a dialog opens and the label keeps its idle text.
        main.findViewById(R.id.button_sync_auto).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("自动同步", ((Button) main.findViewById(R.id.button_sync_auto)).getText().toString());
    }

    @Test
    public void autoSyncUploadsTheRequestedRecordsOfBusyWristbands() throws Exception {
        // A has a strong signal and 300 records; weak has 300 records at rssi -90; few has a
        // strong signal but only 150 records. Only A is expected to be uploaded.
        Wristband a = wristband(A, -60, 300, 60);
        Wristband weak = wristband(B, -90, 300, 60);
        Wristband few = wristband(C, -60, 150, 60);
        MainActivity main = App.home();
        Button auto = main.findViewById(R.id.button_sync_auto);
        Button upload = main.findViewById(R.id.button_upload);
        try (Broker broker = new Broker(SPORT)) {
            auto.performClick();
            // While auto sync runs the label offers stopping and manual upload is disabled.
            assertEquals("停止同步", auto.getText().toString());
            assertFalse(upload.isEnabled());
            // the first round comes after 120 s
            assertTrue(Host.idleUntil(() -> "100".equals(App.card(main, 0, R.id.data_cnt_synced)), 150000));
            Host.idle(3000);
            // Still exactly one message 3 s later: weak and few were passed over in this round.
            assertEquals(1, broker.messages.size());
            JSONObject sync = JSON.parseObject(broker.messages.get(0));
            assertEquals("C23BFD9175B5", sync.getString("mac"));
            // A round takes 100 records, not all 300 the wristband holds.
            assertEquals(100, sync.getJSONArray("sport_data").size());
        }
        // 300 − 100 = 200 remain; the card's unsynced count and the wristband's own count agree.
        assertEquals("200", App.card(main, 0, R.id.data_cnt_unsync));
        assertEquals(200, a.count());
        // weak (rssi -90) and few (150 records) keep every record, and card 1 shows nothing
        // synced.
        assertEquals(300, weak.count());
        assertEquals(150, few.count());
        assertEquals("0", App.card(main, 1, R.id.data_cnt_synced));
        // A second press stops auto sync and re-enables manual upload.
        auto.performClick();
        assertEquals("自动同步", auto.getText().toString());
        assertTrue(upload.isEnabled());
    }

    @Test
    public void gatewayPublishesScannedWristbandsWhileChecked() throws Exception {
        wristband(A, -60, 3, 60);
        wristband(B, -70, 4, 60);
        MainActivity main = App.home();
        CheckBox gateway = main.findViewById(R.id.gateway_check);
        try (Broker broker = new Broker("/YOUR_PRODUCT_KEY/DTU01/user/update")) {
            gateway.performClick();
            // Waits until a single message lists both wristbands.
            assertTrue(Host.idleUntil(() -> broker.messages.stream().anyMatch(m -> m.contains("C23BFD9175B5") && m.contains("CBFE65897446")), 15000));
            // Takes the first message containing B and, from its devices array, B's entry.
            JSONObject first = JSON.parseObject(broker.messages.stream().filter(m -> m.contains("CBFE65897446")).findFirst().get())
                    .getJSONArray("devices").stream().map(o -> (JSONObject) o)
                    .filter(o -> o.getString("mac").equals("CBFE65897446")).findFirst().get();
            assertEquals(-70, first.getIntValue("rssi"));
            // Hex uses two characters per byte, so chars 52–53 are the byte at index 26 of the
            // scan record. The test expects 04 there, matching B's 4 stored records.
            assertEquals("04", first.getString("data").substring(52, 54));
            // Unchecking stops the gateway; after 1.5 s for any message still in flight, the
            // cleared list must stay empty for 3 s.
            gateway.performClick();
            Host.idle(1500);
            broker.messages.clear();
            Host.idle(3000);
            assertTrue(broker.messages.isEmpty());
        }
    }

    private static Wristband wristband(String mac, int rssi, int records, int heartRate) {
        Wristband wristband = new Wristband(mac, rssi);
        for (int i = 0; i < records; i++) {
            // Record i gets heart rate heartRate+i and step three times that; heartRate 60 gives
            // (60, 180), then (61, 183), and so on.
            wristband.store(heartRate + i, 3 * (heartRate + i));
        }
        // From here the wristband can be found by the app's scans; until then it is out of reach.
        BleManager.getInstance().putInRange(wristband);
        return wristband;
    }

    private static int syncIcon(MainActivity main, int n) {
        // Returns the drawable resource id the card's sync_status background was created from, so
        // tests can compare it with R.drawable ids.
        return shadowOf(App.cardView(main, n, R.id.sync_status).getBackground()).getCreatedFromResId();
    }
}
