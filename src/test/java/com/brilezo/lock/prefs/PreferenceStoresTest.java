/*
 * Checks the Rms preference stores against the SharedPreferences files behind them. Values written
 * through one instance must be readable by a fresh instance, and int keys must be stored as
 * decimal text. Defaults must hold until a value is written. Several stores also keep fixed file
 * names, key offsets or static helpers. The file helper opens a named file, so tests can compare
 * raw stored keys with what the store getters return.
 */
package com.brilezo.lock.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilezo.lock.device.AppUtils;
import com.brilezo.lock.download2.LockPrefs;
import com.telmerex.flocker.common.CachedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the same file a store writes to, so the raw key and value can be checked directly.
     */
    private SharedPreferences file(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void valuesWrittenThroughAStoreAreReadByAFreshInstance() {
        LogoRms logo = new LogoRms(context);
        logo.setLogoPath("/logo.png");
        logo.setLogoTime(42L);
        // The fresh instance is created only after release, the point by which the written values
        // are expected to be in the file.
        logo.release();
        LogoRms logo2 = new LogoRms(context);
        assertEquals("/logo.png", logo2.getLogoPath());
        assertEquals(42L, logo2.getLogoTime());

        // StartupThread's launch count and auto-download flag.
        StatisticRms stats = new StatisticRms(context);
        // With no file yet the count starts at 0, so one increment gives the 1 asserted below.
        stats.setLaunchCount(stats.getLaunchCount() + 1);
        stats.release();
        assertEquals(1, new StatisticRms(context).getLaunchCount());
        LockPrefs lp = new LockPrefs(context);
        // The raw read of "201" shows that int keys become their decimal text in the file
        // DockLockv3@autodown123; the values are read back only after commit.
        lp.putBoolean(201, false);
        lp.putInt(7, 3);
        lp.commit();
        assertEquals(3, new LockPrefs(context).getInt(7));
        assertFalse(file("DockLockv3@autodown123").getBoolean("201", true));

        // A batch written through edit() is read back through the int-keyed getters.
        new PopAppRms(context).savePopRecord(99L, "pop");
        PopAppRms pop = new PopAppRms(context);
        assertEquals(99L, pop.getPopTime());
        assertEquals("pop", pop.getPopContent());

        // Each app key has a file of its own.
        new PluginRms(context, "a").setPluginCode(5);
        assertEquals(5, new PluginRms(context, "a").getPluginCode());
        assertEquals(0, new PluginRms(context, "b").getPluginCode());
    }

    @Test
    public void intKeysAreStoredAsDecimalTextAndCommittedToTheNamedFile() throws Exception {
        HomeKeyRms home = new HomeKeyRms(context);
        home.setPrimary("com.example.Home");
        home.setSecondary("com.example");
        home.release();
        // setPrimary and setSecondary land as strings under keys "1000" and "2000".
        assertEquals("com.example.Home", file("RMS@brilezo_homekey").getString("1000", null));
        assertEquals("com.example", file("RMS@brilezo_homekey").getString("2000", null));

        // The XML file on disk must hold the key, not just the in-memory map, which shows the
        // values were committed.
        File xml = new File(context.getDataDir(), "shared_prefs/RMS@brilezo_homekey.xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("name=\"2000\""));

        // Offsets: index 7 is key 1007; every element id shares one file.
        new DownWordsRms(context).setValue(7, 11);
        // Index 7 plus the base of 1000 gives key "1007".
        assertEquals(11, file("RMS@brilezo_downwords").getInt("1007", 0));
        new DiyElementRms(context, 5).setFlag(true);
        // Element id 5 becomes key "1005" in the file DiyElmentRms1.0; id 6 reads a different key
        // in that file and stays false.
        assertTrue(file("DiyElmentRms1.0").getBoolean("1005", false));
        assertFalse(new DiyElementRms(context, 6).isFlag());
    }

    @Test
    public void defaultsApplyUntilWrittenAndNullRemovesAString() {
        MessageRms msg = new MessageRms(context);
        // With no file, both message ids default to 1.
        assertEquals(1L, msg.getLastMessageId());
        assertEquals(1L, msg.getNextMessageId());

        StatisticRms stats = new StatisticRms(context);
        // Wi-Fi-only defaults to true and the policy version to 1 until written.
        assertTrue(stats.isWifiOnly());
        assertEquals(1, stats.getPolicyVersion());
        stats.disableWifiOnly();
        assertFalse(new StatisticRms(context).isWifiOnly());

        // Titles and pop content default to "", but getLogoUrl returns null, so the two string
        // defaults differ.
        assertEquals("", new NotificationRms(context).getTitleAt(3));
        assertEquals("", new PopAppRms(context).getPopContent());
        assertNull(new LogoRms(context).getLogoUrl());

        file("qi@game_statistic_2.0").edit().putString("18000", "cfg").commit();
        assertEquals("cfg", stats.getConfig());
        stats.clearConfig();
        assertNull(new StatisticRms(context).getConfig());
        // clearConfig removes the key rather than storing an empty value.
        assertFalse(file("qi@game_statistic_2.0").contains("18000"));
    }

    @Test
    public void functionFlagsMapArgumentsToKeysAndMarksWaitForEndEdit() {
        FunctionRms rms = new FunctionRms(context);
        // Flags default to enabled.
        assertTrue(rms.isFirstEnabled());
        assertTrue(rms.isNinthEnabled());

        // Only the first and eighth arguments are false, and they land under keys "1005" and
        // "1010". isNinthEnabled then reads false even though the ninth argument is true.
        rms.saveAll(false, true, true, true, true, true, true, false, true);
        SharedPreferences prefs = file("qig@WFunction_2.44");
        assertFalse(prefs.getBoolean("1005", true));
        assertFalse(prefs.getBoolean("1010", true));
        FunctionRms fresh = new FunctionRms(context);
        assertFalse(fresh.isFirstEnabled());
        assertTrue(fresh.isSecondEnabled());
        assertFalse(fresh.isNinthEnabled());

        fresh.beginEdit();
        fresh.markFlag(20);
        // Between beginEdit and endEdit, markFlag writes nothing to the file; endEdit then stores
        // key "1020" as true.
        assertFalse(prefs.contains("1020"));
        fresh.endEdit();
        assertTrue(prefs.getBoolean("1020", false));
    }

    @Test
    public void storesOnTheAppContextKeepValuesAndResourceDefaults() {
        // The session key that SuggestionSettingActivity reads lives in a file named by the app key.
        ActivityRms act = new ActivityRms(context);
        act.setTitle("session");
        act.release();
        // ActivityRms(context) names its file with the app key from AppUtils, so the two-argument
        // form with that key reads the same value; any other key reads "".
        assertEquals("session", new ActivityRms(context, AppUtils.getAppKey(context)).getTitle());
        assertEquals("", new ActivityRms(context, "other").getTitle());

        // QQMusicRms falls back to the pinned strings; the update time must parse as a long.
        QQMusicRms qq = new QQMusicRms(context);
        // With nothing stored, the update time is 0 and both texts come from string resources.
        assertEquals(0L, qq.getUpdateTime());
        assertEquals(context.getString(0x7f0a0176), qq.getLatestVersion());
        assertEquals(context.getString(0x7f0a016f), qq.getInstallPath(context));
        qq.setLatestVersion("9.0");
        qq.setUpdateTime(77L);
        QQMusicRms qq2 = new QQMusicRms(context);
        // Once set, the stored "9.0" is returned instead of the resource text.
        assertEquals("9.0", qq2.getLatestVersionText(context));
        assertEquals(77L, qq2.getUpdateTime());

        // DiyRms() opens the store on the app context: the music path, codes and keyless scale.
        DiyRms diy = new DiyRms();
        // Unset values read as first code "200000", priority -1 and scale 1.
        assertEquals("200000", diy.getFirstCode());
        assertEquals(-1, diy.getPriority());
        assertEquals(1f, diy.getScale(), 0f);
        diy.setLabel("/music/a.mp3");
        diy.setScale(0.5f);
        diy.setPrefixedString("pw", "1234");
        // A DiyRms built on the test's context sees what the no-argument instance wrote, so both
        // use the same file.
        DiyRms diy2 = new DiyRms(context);
        assertEquals("/music/a.mp3", diy2.getLabel());
        assertEquals(0.5f, diy2.getScale(), 0f);
        assertEquals("1234", diy2.getPrefixedString("pw"));
        // Strings stored by prefix are kept apart; an unknown prefix reads "".
        assertEquals("", diy2.getPrefixedString("other"));
    }

    @Test
    public void lockSettingsKeepNamedValuesAndAStartTimeApartFromTheIntSlots() {
        LockSettingsRms rms = new LockSettingsRms(context);
        // hasNamedFlag is true for a name never written, so writing false for "a" is what flips
        // it.
        assertTrue(rms.hasNamedFlag("any"));
        rms.setNamedFlag("a", false);
        rms.setNamedInt("a", 4);
        // 123456789012 exceeds the int range, so the start time must be kept as a long.
        rms.setStartTime(123456789012L);
        // Writing an int slot must not disturb the named values or the start time checked next.
        rms.setValueAt(1, 7);
        LockSettingsRms fresh = new LockSettingsRms(context);
        assertFalse(fresh.hasNamedFlag("a"));
        assertEquals(4, fresh.getNamedInt("a"));
        assertEquals(123456789012L, fresh.getStartTime());

        // The static texts and the code type go through the database and system preferences.
        LockSettingsRms.setLockText("hello", 3);
        assertEquals("hello", LockSettingsRms.getLockText(3));
        // With neither system flag set the type is 0. Figure code alone gives 2, and number code
        // gives 1 even while figure code stays on.
        assertEquals(0, LockSettingsRms.getCodeType());
        CachedPreferences.getSystemPreferences(context).edit()
                .putBoolean("prefs_figurecode_enabled", true).commit();
        assertEquals(2, LockSettingsRms.getCodeType());
        CachedPreferences.getSystemPreferences(context).edit()
                .putBoolean("prefs_numbercode_enabled", true).commit();
        assertEquals(1, LockSettingsRms.getCodeType());
    }
}
