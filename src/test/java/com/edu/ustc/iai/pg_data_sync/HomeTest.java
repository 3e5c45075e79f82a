/*
 * Signs in through App.home, which waits for the first class's three cards, then checks the
 * teacher name, the class spinner and the shown cards. It also checks the MACs HomeViewModel holds
 * as checked. Cards are read from laid-out RecyclerView children and compared as sets, so their
 * order does not matter. The checked list comes straight from the fragment's view model rather
 * than from the checkboxes.
 */
package com.edu.ustc.iai.pg_data_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.edu.ustc.iai.pg_data_sync.host.Host;
import com.edu.ustc.iai.pg_data_sync.ui.HomeFragment;
import com.edu.ustc.iai.pg_data_sync.viewModel.HomeViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home screen after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The first class's three wristbands; every card starts checked, so this set is also the
     * expected initial checked list.
     */
    private static final Set<String> FIRST_CLASS = Set.of("C2:3B:FD:91:75:B5", "CB:FE:65:89:74:46", "C7:B2:B3:0C:7B:7A");

    @Rule
    public final TestRule running = App.running();

    @Test
    public void homeShowsTeacherClassesAndFirstClassCards() throws Exception {
        MainActivity main = App.home();
        assertEquals("手环数据同步", ((TextView) main.findViewById(R.id.toolbar_text)).getText().toString());
        assertEquals("王老师", ((TextView) main.findViewById(R.id.teacher_name)).getText().toString());
        Spinner spinner = main.findViewById(R.id.spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("三年级一班", spinner.getItemAtPosition(0));
        assertEquals("三年级二班", spinner.getItemAtPosition(1));
        assertEquals(FIRST_CLASS, cardMacs(main));
        // The first card is expected to show its number as 01 and 0 synced records before any
        // sync.
        assertEquals("01", App.card(main, 0, R.id.device_num));
        assertEquals("0", App.card(main, 0, R.id.data_cnt_synced));
        assertEquals(FIRST_CLASS, new HashSet<>(checked(main)));
    }

    @Test
    public void switchingClassShowsItsCards() throws Exception {
        MainActivity main = App.home();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
        Host.idleUntil(() -> cardMacs(main).contains("D1:22:33:44:55:66"), 5000);
        assertEquals(Set.of("D1:22:33:44:55:66", "D1:22:33:44:55:77"), cardMacs(main));
        assertEquals(Set.of("D1:22:33:44:55:66", "D1:22:33:44:55:77"), new HashSet<>(checked(main)));
    }

    @Test
    public void cardAndCheckAllBoxesChangeTheChoice() throws Exception {
        MainActivity main = App.home();
        CheckBox first = App.cardView(main, 0, R.id.check_box);
        String firstMac = App.card(main, 0, R.id.device_mac);
        first.performClick();
        Host.idle(200);
        // Unchecking one of three cards leaves two checked, and the unchecked MAC is no longer
        // among them.
        assertEquals(2, checked(main).size());
        assertTrue(!checked(main).contains(firstMac));

        CheckBox all = main.findViewById(R.id.all_check_box);
        // From a partly checked state the first press of check-all clears every choice; the second
        // checks all three again.
        all.performClick();
        Host.idle(200);
        assertTrue(checked(main).isEmpty());
        all.performClick();
        Host.idle(200);
        assertEquals(FIRST_CLASS, new HashSet<>(checked(main)));
    }

    private static Set<String> cardMacs(MainActivity main) {
        // Forces layout so the RecyclerView has created its child views; without it getChildCount
        // could be zero.
        Host.layout(main);
        RecyclerView cards = main.findViewById(R.id.student_device_recycler);
        Set<String> macs = new HashSet<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            macs.add(((TextView) cards.getChildAt(i).findViewById(R.id.device_mac)).getText().toString());
        }
        return macs;
    }

    static List<String> checked(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_bar_main);
        // ViewModelProvider with the same fragment as owner returns that fragment's existing
        // HomeViewModel, so this reads the live state behind the screen, not a new instance.
        return new ViewModelProvider(home).get(HomeViewModel.class).getCheckedDeviceMacs().getValue();
    }
}
