/*
 * Tests GameUtilBuild's channel ids, version numbers, info file, device facts and helpers under
 * Robolectric, through both its static methods that take a context and the matching instance
 * methods. Each test runs against the application context with external storage mounted, so the
 * library's files sit under the external root. The version checks go through shared helpers that
 * take the static or the instance call as a lambda, so both paths meet the same expectations.
 * State lives in the "platform" and "kxqpChannal" preferences and in files under game_res, and the
 * helpers clear what a step needs before it runs.
 */
package old.com.excelliance.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameUtilBuildTest {

	private Context context;
	private GameUtilBuild util;

	@Before
	public void setUp() {
		// Must come before any getAppRootDir call, since the root falls back to the data directory
		// when storage is removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		// The instance methods used below take no context, so one is set on every run.
		util = GameUtilBuild.getIntance();
		util.setContext(context);
	}

	/**
	 * Preferences holding the current comp and main versions under current_version and
	 * current_main_version.
	 */
	private SharedPreferences platform() {
		return context.getSharedPreferences("platform", Context.MODE_PRIVATE);
	}

	/**
	 * getAppRootDir ends in a slash, so this gives <root>/game_res/<name>.
	 */
	private File gameRes(String name) {
		return new File(GameUtilBuild.getAppRootDir(context) + "game_res/" + name);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws Exception {
		// The game_res directory may not exist yet, so it is created before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void channelIdsAreStoredOnceThenRead() {
		// The first reads give the built-in ids and store them in "kxqpChannal".
		assertEquals(30022, GameUtilBuild.getMainChId(context));
		assertEquals(1, GameUtilBuild.getSubChId(context));
		SharedPreferences sp = context.getSharedPreferences("kxqpChannal", 0);
		SharedPreferences.Editor editor = sp.edit();
		// the main id's key stays as the code builds it: its entry is found by the value stored
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (Integer.valueOf(30022).equals(entry.getValue())) {
				editor.putInt(entry.getKey(), 30100);
			}
		}
		// commit writes this edit and the main id change from the loop synchronously, before the
		// reads below.
		editor.putInt("subChannalId", 7).commit();

		assertEquals(30100, GameUtilBuild.getMainChId(context));
		assertEquals(7, GameUtilBuild.getSubChId(context));
		// With false the stored ids win; with true the built-in 30022 and 1 come back whatever is
		// stored.
		assertEquals(30100, GameUtilBuild.getApkMainCh(context, false));
		assertEquals(7, GameUtilBuild.getApkSubCh(context, false));
		assertEquals(30022, GameUtilBuild.getApkMainCh(context, true));
		assertEquals(1, GameUtilBuild.getApkSubCh(context, true));
		assertEquals(30100, util.getApkMainCh());
		assertEquals(7, util.getApkSubCh());
	}

	/**
	 * Checks the comp version rules for either the static or the instance calls: with nothing
	 * stored the built-in 69501 is returned and written to compVersion, and a stored value below
	 * it is raised while one above it is kept. Preferences are cleared before the file cases so
	 * the file alone decides.
	 */
	private void checkCompVersion(Supplier<String> current, BiConsumer<String, Context> save) throws Exception {
		platform().edit().clear().commit();
		gameRes("compVersion").delete();
		assertEquals("69501", current.get());
		assertEquals("69501", read(gameRes("compVersion")));

		// 69000 is below 69501, so the result is 69501 and the preference is overwritten with it.
		platform().edit().putString("current_version", "69000").commit();
		assertEquals("69501", current.get());
		assertEquals("69501", platform().getString("current_version", null));
		platform().edit().putString("current_version", "70000").commit();
		assertEquals("70000", current.get());

		platform().edit().clear().commit();
		// With no preference the file is compared the same way: 69000 is raised and rewritten,
		// 70000 is kept.
		write(gameRes("compVersion"), "69000");
		assertEquals("69501", current.get());
		assertEquals("69501", read(gameRes("compVersion")));
		platform().edit().clear().commit();
		write(gameRes("compVersion"), "70000");
		assertEquals("70000", current.get());

		// Saving a blank version leaves the file's 70000 as it was.
		save.accept("  ", context);
		assertEquals("70000", read(gameRes("compVersion")));
	}

	@Test
	public void currentCompVersionIsRaisedNeverLowered() throws Exception {
		checkCompVersion(() -> GameUtilBuild.getCurrentCompVersion(context), GameUtilBuild::saveCompVersionToFile);
		checkCompVersion(util::getCurrentCompVersion, (version, context) -> util.saveCompVersionToFile(version));
	}

	/**
	 * Checks the main version rules: without verinfo.cfg the built-in 234700 is returned and a
	 * fresh XML file holding it is written.
	 */
	private void checkMainVersion(Supplier<String> current) throws Exception {
		platform().edit().clear().commit();
		gameRes("verinfo.cfg").delete();
		assertEquals("234700", current.get());
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n<main version=\"234700\" />\n</verinfo>",
				read(gameRes("verinfo.cfg")));

		platform().edit().clear().commit();
		// A file version of 1 is raised to 234700; the file is rewritten on one line with the
		// declaration as given, and the value is also saved as current_main_version.
		write(gameRes("verinfo.cfg"), "<?xml version=\"1.0\"?>\n<verinfo>\n<main version=\"1\" />\n</verinfo>");
		assertEquals("234700", current.get());
		assertEquals("<?xml version=\"1.0\"?><verinfo><main version=\"234700\" /></verinfo>", read(gameRes("verinfo.cfg")));
		assertEquals("234700", platform().getString("current_main_version", null));

		platform().edit().clear().commit();
		write(gameRes("verinfo.cfg"), "<verinfo><main version=\"300000\" /></verinfo>");
		assertEquals("300000", current.get());
		// A stored preference takes precedence over the file: 240000 is returned although the file
		// still says 300000.
		platform().edit().putString("current_main_version", "240000").commit();
		assertEquals("240000", current.get());
	}

	@Test
	public void currentMainVersionIsReadFromVerinfoAndRaised() throws Exception {
		checkMainVersion(() -> GameUtilBuild.getCurrentMainVersion(context));
		checkMainVersion(util::getCurrentMainVersion);
	}

	@Test
	public void allInfosHoldTwelveEntries() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("platform", "20");
		expected.put("vername", "2009");
		expected.put("mainch", "30022");
		expected.put("subch", "1");
		expected.put("apkmainch", "30022");
		expected.put("apksubch", "1");
		expected.put("otaver", "2009");
		expected.put("compver", "69501");
		expected.put("currcompver", "69501");
		expected.put("mainver", "234700");
		expected.put("currmainver", "234700");
		expected.put("defaultpay", "");
		assertEquals(expected, GameUtilBuild.getAllInfos(context));
	}

	@Test
	public void infoDataKeepsFirstValuesAndCqidPrefersPreference() throws Exception {
		// Without info.data, and when it is not JSON, lookups give null rather than the empty
		// string.
		assertNull(GameUtilBuild.getInfoFromFile(context, "cqid"));
		write(gameRes("info.data"), "not json");
		assertNull(GameUtilBuild.getInfoFromFile(context, "cqid"));
		gameRes("info.data").delete();

		// Saving a key that is already present keeps the first value, so cqid stays file-id.
		util.saveInfoToFile(context, "cqid", "file-id");
		util.saveInfoToFile(context, "other", "x");
		util.saveInfoToFile(context, "cqid", "new-id");
		assertEquals("file-id", GameUtilBuild.getInfoFromFile(context, "cqid"));
		assertEquals("x", GameUtilBuild.getInfoFromFile(context, "other"));
		// A readable file without the key gives the empty string.
		assertEquals("", GameUtilBuild.getInfoFromFile(context, "absent"));

		assertEquals("file-id", GameUtilBuild.getCqID(context));
		// A statistics_cqid entry in the "hello" preferences takes precedence over the file.
		context.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("statistics_cqid", "pref-id").commit();
		assertEquals("pref-id", GameUtilBuild.getCqID(context));
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setImei("860000000000001");
		assertEquals("860000000000001", util.getIMEI(context));
		// With no IMEI set, getIMEI falls back to the MEID.
		shadowOf(tm).setImei(null);
		shadowOf(tm).setMeid("A0000000000001");
		assertEquals("A0000000000001", util.getIMEI(context));

		assertEquals(1, GameUtilBuild.getApkVersion(context));
		assertEquals("1.0", GameUtilBuild.getApkVersionName(context));

		assertEquals("", GameUtilBuild.getDefaultPayPlatform(context));
		Bundle metaData = new Bundle();
		metaData.putString("thirdpayvendor", "vendor");
		// Puts meta-data on the package's own application info so getDefaultPayPlatform finds
		// thirdpayvendor; without it the result is "".
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
		assertEquals("vendor", GameUtilBuild.getDefaultPayPlatform(context));
	}

	@Test
	public void networkAccountBytesAndRootDir() {
		// Robolectric's default active network counts as connected; a disconnected WiFi info and a
		// null context both give false.
		assertTrue(GameUtilBuild.isNetworkConnected(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(GameUtilBuild.isNetworkConnected(context));
		assertFalse(GameUtilBuild.isNetworkConnected(null));

		// Only the files dir path differs: user 0 is not a multi account, user 10 is.
		assertFalse(GameUtilBuild.isMulitAccount(withFilesDir("/data/user/0/old.com.rv2k.eqr/files")));
		assertTrue(GameUtilBuild.isMulitAccount(withFilesDir("/data/user/10/old.com.rv2k.eqr/files")));

		// Bytes are read low first: 0x01 + 0x02 * 256 = 513; an empty array gives 0.
		assertEquals(513, GameUtilBuild.byteArraytoInt(new byte[] {0x01, 0x02}));
		assertEquals(0, GameUtilBuild.byteArraytoInt(new byte[0]));

		assertEquals(Environment.getExternalStorageDirectory() + "/.old.com.rv2k.eqr/", GameUtilBuild.getAppRootDir(context));
		// With storage removed the root falls back to the app's data directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("/data/data/old.com.rv2k.eqr/", GameUtilBuild.getAppRootDir(context));
	}

	/**
	 * Wraps the app context so only getFilesDir changes, letting isMulitAccount see a chosen path.
	 */
	private Context withFilesDir(final String path) {
		return new ContextWrapper(context) {
			@Override
			public File getFilesDir() {
				return new File(path);
			}
		};
	}
}
