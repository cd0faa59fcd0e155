/*
 * Writes three history rows through Support.save into a fresh database and checks the count, the
 * newest-first order of getAllHistory and the fields of one row fetched by id.
 */
package net.calmelix.android.internetspeedcheck.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.calmelix.android.internetspeedcheck.Support;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void storesRowsAndReadsThemBackNewestFirst() {
        DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(0, databaseHandler.getHistoryCount());
        Support.save("Cafe", "1.5", "Usual", 2);
        Support.save("Office", "2.5", "Fair", 1);
        Support.save("Home", "12", "Awesome", 0);

        assertEquals(3, databaseHandler.getHistoryCount());
        List<HistoryModelClass> all = databaseHandler.getAllHistory();
        assertEquals("Home", all.get(0).getNetworkname());
        assertEquals("Cafe", all.get(2).getNetworkname());
        // Id 2 is the second row saved, so ids follow save order from 1; in the newest-first list
        // that row is the middle one, hence the date comparison with all.get(1).
        HistoryModelClass office = databaseHandler.getHistory(2);
        assertEquals("Office", office.getNetworkname());
        assertEquals("2.5", office.getDownload());
        // Upload, ping, jitter and packet loss are not passed to save here, yet the row is
        // expected to hold these values.
        assertEquals("3.1", office.getUpload());
        assertEquals("20.5", office.getPing());
        assertEquals("4.2", office.getJitter());
        assertEquals("Wi-Fi", office.getPacketloss());
        assertEquals(all.get(1).getDate(), office.getDate());
        assertEquals("Fair", office.getOverallstatus());
    }
}
