package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.AppInfo;
import com.draletix.j2me.midlet.MidletRegistry;

import host.Host;
import host.MidletRunner;
import standin.AdvertStandIn;

/** no advert (the fetch fails), no sound, then Quit: yes; the next advert fetch goes through */
@RunWith(MidletRunner.class)
public class MenuAdvertFailTest {

    @Test
    public void withoutAdvertToMenuThenQuitDropsSavedMatchAndExits() throws Exception {
        Host.startServers();
        AdvertStandIn.failing = true;
        MenuFlowTest.startToMainMenu(MenuFlowTest.RIGHT_SOFT);
        assertEquals(0, GameCanvas.menuScreen.adContent.size());
        assertEquals(0, SoundManager.getVolume());
        // the refused fetch does not hold up the next one
        AdvertStandIn.failing = false;
        DataFetcher.getInstance().fetch(AppInfo.getServerUrl() + "adWrapServlet?gid=cricket&wd=240&ht=320");
        assertEquals(3, DataFetcher.getInstance().getState());

        RecordStore.openRecordStore(MenuScreen.MATCH_STORE, true).closeRecordStore();
        MenuScreen.hasSavedGame = 1;
        MenuFlowTest.select(5);
        MenuFlowTest.press(MenuFlowTest.FIRE, 12);
        MenuFlowTest.key(MenuFlowTest.LEFT_SOFT);
        final Field destroyed = MenuFlowTest.field(MIDlet.class, "destroyed");
        Host.waitFor("the MIDlet to exit", 5000, new Host.Condition() {
            public boolean holds() throws Exception {
                return destroyed.getBoolean(MidletRegistry.midlet);
            }
        });
        assertEquals(0, MenuScreen.hasSavedGame);
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            assertFalse(MenuScreen.MATCH_STORE.equals(stores[i]));
        }
    }
}
