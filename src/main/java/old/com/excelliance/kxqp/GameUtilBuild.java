/*
 * Reports build and install facts for the app (channel ids, fixed version numbers, tracked
 * "current" versions, device identifiers and network state). Most of these are static helpers that
 * take a Context, with instance twins that use a Context stored through setContext. The tracked
 * component and main versions live in two stores that are kept in step: the "platform" preferences
 * and files under getAppRootDir's game_res folder, namely a one-line compVersion file and an XML
 * verinfo.cfg. Each getCurrent… method prefers the stored preference, then falls back to the file.
 * When the found value is lower than the built-in version, it raises it and writes both stores
 * through the matching save… method.
 */
package old.com.excelliance.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import old.com.rv2k.eqr.x30lf8of.h;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GameUtilBuild extends h{

	private Context mContext = null;
	/**
	 * Created lazily by getIntance; because the field is public, it reads null until the first
	 * getIntance call.
	 */
	public static GameUtilBuild instance;
	private static final String TAG = "GameUtilBuild";
	private static String currentVersionByKey;
	public static final boolean DEBUG = false;
	private boolean hasSD = false;
	public static final String PLATFORM_DIR = "tmp";
	/**
	 * Private so that instances come from getIntance; it records whether external storage was
	 * mounted at the moment of creation.
	 */
	private GameUtilBuild() {
		super();
		hasSD = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Creates the object on the first call and returns the same one afterwards; the instance's
	 * Context is not set here, so setContext must follow.
	 */
	public static GameUtilBuild getIntance() {
		if(instance == null) {
			instance = new GameUtilBuild();
		}
		return instance;
	}
	
	/**
	 * Returns the OTA version as text, "2009" or "0". With a null context, getOTAVersion throws
	 * from its preference call outside its own try; that lands in this catch and yields "".
	 */
	public static String getVersionName(Context context) {
		String currVersion = "";
		try {
			int otaVersion = getOTAVersion(context);
			currVersion = String.valueOf(otaVersion);
			return (currVersion==null||currVersion.length()<=0)?"":currVersion;
		} catch (Exception e) {
		}
		return currVersion;
	}
	
	/**
	 * Reads the main channel id from the "kxqpChannal" preferences; a stored non-zero value is
	 * returned as is, while 0 means unset and triggers a one-time default.
	 */
	public static int getMainChId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE);
		String mainStr = "";
		// The key is assembled from pieces; the loop joins them into "mainChannalId".
		String mainValidateConfig[] = {"mai", "nChan", "nalId"};
		for (String item : mainValidateConfig) {
			mainStr += item;
		}
		int mainId = sp.getInt(mainStr, 0);
		// The default is stored only when the app can look up its own package info; if that lookup
		// fails, 0 is returned without writing, so the next call tries again.
		if (mainId == 0) {
			try {
				context.getPackageManager().getApplicationInfo(context.getPackageName(), 
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return mainId;
			} catch (NullPointerException e) {
				return mainId;
			}
			// Once stored, later calls take the else branch and return 30022 straight from
			// preferences.
			mainId = 30022;
			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(mainStr, 30022);
				editor.commit();
			} catch (NullPointerException e) {
			}
		} else {
			return mainId;
		}
		return mainId;
	}
	
	/**
	 * Same scheme as getMainChId for the sub channel: a missing or 0 "subChannalId" becomes 1 and
	 * is stored, provided the package lookup succeeds; otherwise 0 is returned.
	 */
	public static int getSubChId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE);
		
		int subId = sp.getInt("subChannalId", 0);
		
		if(subId == 0)
		{
			try {
				context.getPackageManager().getApplicationInfo(context.getPackageName(), 
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return subId;
			} catch (NullPointerException e) {
				return subId;
			}
			subId = 1;
			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("subChannalId", 1);
				editor.commit();
			} catch (NullPointerException e) {
			}
		}
		else {
			return subId;
		}
		return subId;
	}
	
	/**
	 * 获取apk默认（也就是自带）的渠道号
	 */
	public static int getApkMainCh(Context context, boolean fromApk) {
		// With fromApk false the value comes from getMainChId and may be persisted there; with
		// fromApk true preferences are bypassed, giving 30022 if the package lookup succeeds and 0
		// if it throws.
		int mainId = 0;
		if (!fromApk) {
			mainId = getMainChId(context);
		} else {
            try {
                context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                mainId = 30022;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return mainId;
	}
	
	
	/**
	 * Uses the preference-backed path, so this overload can write the default channel into
	 * preferences.
	 */
	public static int getApkMainCh(Context context) {
		return getApkMainCh(context, false);
	}
	
	/**
	 * 获取apk默认（也就是自带）的子渠道号
	 */
	public static int getApkSubCh(Context context, boolean fromApk) {
		// Mirror of getApkMainCh for the sub channel: preference-backed through getSubChId when
		// fromApk is false, else 1 on a successful package lookup and 0 on failure.
		int subId = 0;
		if (!fromApk) {
			subId = getSubChId(context);
		} else {
            try {
                context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                subId = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return subId;
	}
	
	public static int getApkSubCh(Context context) {
		return getApkSubCh(context, false);
	}
	
	/**
	 * Returns 2009 when the app's own package lookup succeeds and 0 when it throws
	 * NameNotFoundException or NullPointerException; a null context throws before the try is
	 * reached.
	 */
	public static int getOTAVersion(Context context) {
		int otaVersion = 0;
		SharedPreferences sp = context.getSharedPreferences("kxqpVersion", Context.MODE_PRIVATE);
		try {
			context.getPackageManager().getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA);
			otaVersion = 2009;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return otaVersion;
	}
	
	/**
	 * Built-in component version: 69501 after a successful package lookup, 0 after any exception,
	 * which is logged.
	 */
	public static int getCompVersion(Context context) {
		int compVersion = 0;
		try {
			context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			compVersion = 69501;
		} catch (Exception e) {
			Log.d(TAG, "getCompVersion e:" + e);
		}

		return compVersion;
	}
	
	/**
	 * Resolves the component version in use. It checks the "current_version" preference first,
	 * then the first line of game_res/compVersion, then the built-in getCompVersion. Whenever the
	 * found value is below the built-in one, the built-in value replaces it and is saved to both
	 * file and preference.
	 */
	public static String getCurrentCompVersion(Context context){
		String savedCurrentVersion = null;
		try {
			int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
			SharedPreferences sp = context.getSharedPreferences("platform", mode);
			savedCurrentVersion = getData(sp, "current_version", "0");
			String currentVersionDir = getAppRootDir(context)+"game_res/compVersion";
			File dir = new File(currentVersionDir);
			
			// A missing or non-numeric preference parses to 0 here, which sends control to the
			// file branch instead of the fast path.
			int savedCurrentVersionInt = 0;
			try {
				savedCurrentVersionInt = Integer.parseInt(savedCurrentVersion);
			}catch (Exception e) {}
			
			if(savedCurrentVersionInt > 0) {
				int compVersion = GameUtilBuild.getCompVersion(context);

				// Example: stored "69000" is below 69501, so "69501" is saved and returned; stored
				// "70000" is returned unchanged and nothing is written.
				if((savedCurrentVersionInt) < compVersion) {
					savedCurrentVersion = String.valueOf(compVersion);
					saveCompVersionToFile(savedCurrentVersion, context);
					return savedCurrentVersion;
				}
				else {
					return savedCurrentVersion;
				}
			} else if(dir.exists()) {
				InputStreamReader is = new InputStreamReader(new FileInputStream(dir), "UTF-8");
				BufferedReader reader=new BufferedReader(is);
				String line = null;
				line = reader.readLine();

				int compVersion = GameUtilBuild.getCompVersion(context);

				savedCurrentVersion = line;
				is.close();
				// An empty file gives a null first line, which is treated like an outdated value
				// and replaced by the built-in one.
				if(savedCurrentVersion == null || Integer.parseInt(savedCurrentVersion) < compVersion) {
					savedCurrentVersion = String.valueOf(compVersion);
					saveCompVersionToFile(savedCurrentVersion, context);
				}				
			}else {
				// Neither store has a value, so the built-in version seeds both.
				savedCurrentVersion = String.valueOf(GameUtilBuild.getCompVersion(context));
				saveCompVersionToFile(savedCurrentVersion, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedCurrentVersion;
	}
	
	/**
	 * Writes the version as the whole content of game_res/compVersion, creating parent folders,
	 * then stores the same text under "current_version"; null or blank input writes nothing.
	 */
	public static void saveCompVersionToFile(String compversion, Context context){
		if(compversion != null && compversion.trim().length() > 0){
			String currentVersionDir = getAppRootDir(context)+"game_res/compVersion";
			File dir = new File(currentVersionDir);
			try {
				if(dir.exists()) {
					dir.delete();
				}
				dir.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(dir);
				os.write(compversion.getBytes());
				os.flush();
				os.close();

				String platStr = "";
				// Joining the pieces yields "platform", the same preferences file
				// getCurrentCompVersion reads, which keeps its fast path in step with the file.
				String plat[] = {"plat", "form"};
				for (String item : plat) {
					platStr += item;
				}
				
				// On Honeycomb and later, MODE_MULTI_PROCESS makes the preferences reload changes
				// written by other processes of the app.
				int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
				SharedPreferences sp = context.getSharedPreferences(platStr, mode);
				GameUtilBuild.saveData(sp, "current_version", compversion);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built-in main version: 234700 after a successful package lookup, 0 after any exception.
	 */
	public static int getMainVersion(Context context) {
		int compVersion = 0;
		try {
			context.getPackageManager().getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA);
			compVersion = 234700;
		} catch (Exception e) {
			Log.d(TAG, "getCompVersion e:" + e);
		}
		return compVersion;
	}

	/**
	 * Same resolution order as getCurrentCompVersion, but for the main version, using
	 * "current_main_version" and the XML file game_res/verinfo.cfg.
	 */
	public static String getCurrentMainVersion(Context context){
		String savedCurrentVersion = "0";
		try {
			int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
			SharedPreferences sp = context.getSharedPreferences("platform", mode);
			savedCurrentVersion = getData(sp, "current_main_version", "0");
			String currentVersionDir = getAppRootDir(context) + "game_res/verinfo.cfg";
			File dir = new File(currentVersionDir);

			// The preference must hold a number here; otherwise parseInt throws, the outer catch
			// runs, and the stored text is returned as read.
			if(Integer.parseInt(savedCurrentVersion) > 0) {
				int mainVersion = GameUtilBuild.getMainVersion(context);
				if((Integer.parseInt(savedCurrentVersion)) < mainVersion) {
					savedCurrentVersion = String.valueOf(mainVersion);
					saveMainVersionToFile(savedCurrentVersion, context);
					return savedCurrentVersion;
				}
				else {
					return savedCurrentVersion;
				}
			} else if(dir.exists()) {
				StringBuilder fileContent = new StringBuilder();
				InputStream is = new FileInputStream(dir);
				int len = 0;
				byte[] buffer = new byte[1024];
				// The file is read in 1024-byte chunks, each decoded as UTF-8 on its own before
				// being appended.
				while ((len = is.read(buffer)) > 0) {
					String seg = new String(buffer, 0, len, "UTF-8");
					fileContent.append(seg);
				}
				is.close();
				String xmlData = fileContent.toString();
				if (xmlData != null && xmlData.trim() != null && xmlData.trim().length() > 0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(bais, "UTF-8");
					int event = parser.getEventType();
					// Walks every element; each main tag, matched ignoring case, overwrites the
					// result with its version attribute, so with several such tags the last one
					// wins.
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG :
								String name = parser.getName();
								if (name.equalsIgnoreCase("main")) {
									savedCurrentVersion = parser.getAttributeValue(null, "version");
								}
								break;
							case XmlPullParser.END_TAG:
								break;
						}
						event = parser.next();
					}
					bais.close();
				}
				int mainVersion = GameUtilBuild.getMainVersion(context);

				// Example: a file holding main version="234000" gives 234000 < 234700, so "234700"
				// is written back to the file and the preference.
				if(Integer.parseInt(savedCurrentVersion) < mainVersion) {
					savedCurrentVersion = String.valueOf(mainVersion);
					saveMainVersionToFile(savedCurrentVersion, context);
				}
			}else {
				savedCurrentVersion = String.valueOf(GameUtilBuild.getMainVersion(context));
				saveMainVersionToFile(savedCurrentVersion, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedCurrentVersion;
	}
	/**
	 * Updates the main version inside verinfo.cfg when possible, else writes a fresh document, and
	 * then stores the value under "current_main_version"; null or blank input does nothing.
	 */
	public static void saveMainVersionToFile(String compversion, Context context) {
		if (compversion != null && compversion.trim().length() > 0) {
			String xmlData = "";
			String mainVersion = compversion;
			String currentVersionDir = getAppRootDir(context) + "game_res/verinfo.cfg";
			File dir = new File(currentVersionDir);
			try {
				if (dir.exists()) {
					InputStreamReader is = new InputStreamReader(new FileInputStream(dir), "UTF-8");
					BufferedReader reader = new BufferedReader(is);
					String line = "";
					while ((line = reader.readLine()) != null) {
						// Lines are joined without line breaks, so the rewritten file holds its
						// content on one line.
						xmlData += line;
					}
					is.close();
					// If no main element with a quoted version is found, the content read is
					// written back unchanged while the preference is still updated.
					if (xmlData.length() > 0) {
						StringBuilder sb = new StringBuilder(xmlData);
						// Searching for "version=" only after the five characters of "<main" skips
						// the version attribute of the XML declaration, which comes first in the
						// file.
						int index = sb.indexOf("<main", 0);
						if (index >= 0) {
							index += 5;
							index = sb.indexOf("version=", index);
							if (index >= 0) {
								// numStart is the opening quote and numEnd the next quote after
								// it; for version="234000" the six digits between them are
								// replaced by the new value.
								int numStart = index = sb.indexOf("\"", index);
								int numEnd = index = sb.indexOf("\"", ++index);
								// numStart is tested because a missing opening quote would make
								// the second search start at index 0, where it could still find a
								// quote.
								if (numStart >= 0 && numEnd >= 0) {
									// replace only the text between the quotes
									sb.delete(index = numStart + 1, numEnd);
									sb.insert(index, mainVersion);
									xmlData = sb.toString();
								}
							}
						}
					}
				}
				// An empty or absent file gets a new document with a verinfo root holding a single
				// main element.
				if (xmlData.length() == 0) {
					String data = "<main version=\"" + mainVersion + "\" />\n";
					xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + data + "</verinfo>";
				}
				// Both branches end with FileOutputStream, which creates the file again before the
				// new text is written.
				if (!dir.exists()) {
					dir.getParentFile().mkdirs();
					dir.createNewFile();
				} else {
					dir.delete();
				}
				OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(dir), "UTF-8");
				BufferedWriter writer = new BufferedWriter(os);
				writer.write(xmlData);
				writer.close();

				int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
				SharedPreferences sp = context.getSharedPreferences("platform", mode);
				GameUtilBuild.saveData(sp, "current_main_version", mainVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the "thirdpayvendor" string from the app's manifest meta-data, or null if that key
	 * is absent; it returns "" when the package lookup fails or the meta-data bundle is null.
	 */
	public static String getDefaultPayPlatform(Context context) {
		String defPayPlat = "";
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA).metaData;
			defPayPlat = bundle.getString("thirdpayvendor");
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		return defPayPlat;
	}
	
	/**
	 * Collects the values under short keys. Reading is not free of side effects: the two
	 * getCurrent… calls can write files and preferences, and getMainChId and getSubChId can store
	 * defaults.
	 */
	public static Map<String,String> getAllInfos(Context context) {
		Map<String,String> infoMap = new HashMap<String,String>();
		infoMap.put("platform", String.valueOf(getPlatformType()));
		infoMap.put("vername", getVersionName(context));
		infoMap.put("mainch", String.valueOf(getMainChId(context)));
		infoMap.put("subch", String.valueOf(getSubChId(context)));
		infoMap.put("apkmainch", String.valueOf(getApkMainCh(context)));
		infoMap.put("apksubch", String.valueOf(getApkSubCh(context)));
		infoMap.put("otaver", String.valueOf(getOTAVersion(context)));
		infoMap.put("compver", String.valueOf(getCompVersion(context)));
		infoMap.put("currcompver", getCurrentCompVersion(context));
		infoMap.put("mainver", String.valueOf(getMainVersion(context)));
		infoMap.put("currmainver", getCurrentMainVersion(context));
		infoMap.put("defaultpay", getDefaultPayPlatform(context));
		return infoMap;
	}

	/**
	 * 获取游戏根目录路径
	 * 	有SD返回 /sdcard/.+包名+/--------这类路径，反之为/data/data/+包名/--------这类路径
	 */
	public static String getAppRootDir(Context context) {
		// With external storage mounted, the root is the external directory plus "/." plus the
		// package name, a hidden folder; otherwise it is the /data/data folder, e.g.
		// "/data/data/a.b/" for package a.b. Every game_res path here is built on this, so the
		// location follows the current storage state.
		String root = "";
		String pkgName = context.getPackageName();
		if(Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
        	root = Environment.getExternalStorageDirectory().toString() + "/."
					+ pkgName + "/";
		}else {
			root = "/data/data/" + pkgName + "/";
		}

		return root;
	}
	
	/**
	 * Little-endian: byte i fills bits 8i to 8i+7, e.g. {0x01, 0x02} gives 1 + (2 << 8) = 513.
	 * Masking with 0xff keeps negative bytes from sign-extending. From the fifth byte on, Java
	 * takes the shift distance mod 32, so those bytes land on the low bits again.
	 */
	public static int byteArraytoInt(byte[] b) {
		 int s = 0;
		       for (int i = 0; i < b.length ; i++) {
		           s = s+ ((b[i] & 0xff) << (i)*8);    
		       }
		
		 return  s;   
	}
	
	/**
	 * Returns true only for a non-null context whose active network reports connected; no active
	 * network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		if(context != null){
			ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo netInfo = manager.getActiveNetworkInfo();
			
			if (netInfo != null){
				return netInfo.isConnected();
			}
		}
		
		return false;
	}

	/**
	 * Reads "statistics_cqid" from the "hello" preferences; when that is empty it falls back to
	 * the "cqid" entry of info.data, and if both are empty the empty preference value is returned.
	 */
	public static String getCqID(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String cqid = sp.getString("statistics_cqid", "");
		if (TextUtils.isEmpty(cqid)) {
			String infoFromFile = getInfoFromFile(mContext, "cqid");
			if (!TextUtils.isEmpty(infoFromFile)) {
				return infoFromFile;
			}
		}
		return cqid;
	}

	/**
	 * Drops the last path segment of the files directory and checks where the app's data lives.
	 * Example: "/data/user/0/a.b/files" becomes "/data/user/0/a.b" and gives false, while
	 * "/data/user/10/a.b/files" gives true.
	 */
	public static boolean isMulitAccount(Context _context) {
		StringBuffer sb = new StringBuffer(_context.getFilesDir().toString());
		String packageName = sb.substring(0, sb.lastIndexOf("/")).toString();
        boolean multiAccount = !(packageName.startsWith("/data/data") || packageName.startsWith("/data/user/0/"));
		return multiAccount;
	}

	/**
	 * Returns null for a null context, otherwise the ANDROID_ID secure setting.
	 */
	public String getAndroidId(Context _context) {
		String android_id = _context == null ? null : Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}
	
	/**
	 * Before Android O this uses getDeviceId; from O on it uses getImei, falling back to getMeid
	 * when that is empty. Any exception, such as a SecurityException without phone-state
	 * permission, is printed and leaves "" as the result.
	 */
	public String getIMEI(Context _context){
		String imei = "";
		try{
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				imei = tm.getDeviceId();
			} else {
				imei = tm.getImei();
				if (imei == null || imei.length() == 0) {
					imei = tm.getMeid();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return imei;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Must run before the instance methods below, which all read mContext.
	 */
	public void setContext(Context _context) {
		this.mContext = _context;
	}

	/**
	 * Instance form of the channel getter using the stored context; with mContext still null, the
	 * preference call throws a NullPointerException that is not caught.
	 */
	public int getApkMainCh() {
		return getApkMainCh(mContext);
	}

	public int getApkSubCh() {
		return getApkSubCh(mContext);
	}

	/**
	 * Same result as the static getOTAVersion (2009 or 0), but any exception, including one from a
	 * null mContext, is caught and logged.
	 */
	public int getOTAVersion() {
		int otaVersion = 0;
		try {
			mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			otaVersion = 2009;
		} catch (Exception e) {
			Log.d(TAG, "getOTAVersion e:" + e);
		}
		return otaVersion;
	}

	public int getCompVersion() {
		int compVersion = 0;
		try {
			mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			compVersion = 69501;
		} catch (Exception e) {
			Log.d(TAG, "getCompVersion e:" + e);
		}
		return compVersion;
	}

	/**
	 * Instance twin of the static getCurrentCompVersion with the same order and upgrade rule. It
	 * starts from "0", so a failure before the preference read returns "0", and it saves through
	 * the instance saveCompVersionToFile.
	 */
	public String getCurrentCompVersion() {
		String savedCurrentVersion = "0";
		try {
			int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
			SharedPreferences sp = mContext.getSharedPreferences("platform", mode);
			savedCurrentVersion = getData(sp, "current_version", "0");
			String currentVersionDir = getAppRootDir(mContext)+"game_res/compVersion";
			File dir = new File(currentVersionDir);

			int savedCurrentVersionInt = 0;
			try {
				savedCurrentVersionInt = Integer.parseInt(savedCurrentVersion);
			}catch (Exception e) {}

			if(savedCurrentVersionInt > 0) {
				int compVersion = getCompVersion();
				if(savedCurrentVersionInt < compVersion) {
					savedCurrentVersion = String.valueOf(compVersion);
					saveCompVersionToFile(savedCurrentVersion);
				}
				return savedCurrentVersion;
			} else if(dir.exists()) {
				InputStreamReader is = new InputStreamReader(new FileInputStream(dir), "UTF-8");
				BufferedReader reader=new BufferedReader(is);
				savedCurrentVersion = reader.readLine();
				int compVersion = getCompVersion();
				is.close();
				if(savedCurrentVersion == null || Integer.parseInt(savedCurrentVersion) < compVersion) {
					savedCurrentVersion = String.valueOf(compVersion);
					saveCompVersionToFile(savedCurrentVersion);
				}
			}else {
				savedCurrentVersion = String.valueOf(getCompVersion());
				saveCompVersionToFile(savedCurrentVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedCurrentVersion;
	}

	/**
	 * Same steps as the static saveCompVersionToFile, using mContext for both the path and the
	 * preferences.
	 */
	public void saveCompVersionToFile(String compversion) {
		if(compversion != null && compversion.trim().length() > 0){
			String currentVersionDir = getAppRootDir(mContext)+"game_res/compVersion";
			File dir = new File(currentVersionDir);
			try {
				if(dir.exists()) {
					dir.delete();
				}
				dir.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(dir);
				os.write(compversion.getBytes());
				os.flush();
				os.close();

				String platStr = "";
				String plat[] = {"plat", "form"};
				for (String item : plat) {
					platStr += item;
				}

				int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
				SharedPreferences sp = mContext.getSharedPreferences(platStr, mode);
				GameUtilBuild.saveData(sp, "current_version", compversion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 234700 after a successful package lookup on mContext, 0 otherwise.
	 */
	public int getMainVersion() {
		int mainVersion = 0;
		try {
			mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			mainVersion = 234700;
		} catch (Exception e) {
			Log.d(TAG, "getCompVersion e:" + e);
		}
		return mainVersion;
	}

	/**
	 * Instance twin of the static getCurrentMainVersion; the same XML walk applies, with the last
	 * main tag's version winning.
	 */
	public String getCurrentMainVersion() {
		String savedCurrentVersion = "0";
		try {
			int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS;
			SharedPreferences sp = mContext.getSharedPreferences("platform", mode);
			savedCurrentVersion = getData(sp, "current_main_version", "0");
			String currentVersionDir = getAppRootDir(mContext) + "game_res/verinfo.cfg";
			File dir = new File(currentVersionDir);

			// As in the static form, a non-numeric preference makes parseInt throw and the stored
			// text is returned through the catch.
			if(Integer.parseInt(savedCurrentVersion) > 0) {
				int mainVersion = getMainVersion();
				if(Integer.parseInt(savedCurrentVersion) < mainVersion) {
					savedCurrentVersion = String.valueOf(mainVersion);
					saveMainVersionToFile(savedCurrentVersion);
				}
				return savedCurrentVersion;
			} else if(dir.exists()) {
				StringBuilder fileContent = new StringBuilder();
				InputStream is = new FileInputStream(dir);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) > 0) {
					String seg = new String(buffer, 0, len, "UTF-8");
					fileContent.append(seg);
				}
				is.close();
				String xmlData = fileContent.toString();
				if (xmlData != null && xmlData.trim() != null && xmlData.trim().length() > 0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(bais, "UTF-8");
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG :
								String name = parser.getName();
								if (name.equalsIgnoreCase("main")) {
									savedCurrentVersion = parser.getAttributeValue(null, "version");
								}
								break;
							case XmlPullParser.END_TAG:
								break;
						}
						event = parser.next();
					}
					bais.close();
				}
				int mainVersion = getMainVersion();

				if(Integer.parseInt(savedCurrentVersion) < mainVersion) {
					savedCurrentVersion = String.valueOf(mainVersion);
					saveMainVersionToFile(savedCurrentVersion);
				}
			}else {
				savedCurrentVersion = String.valueOf(getMainVersion());
				saveMainVersionToFile(savedCurrentVersion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedCurrentVersion;
	}

	/**
	 * Instance twin of the static saveMainVersionToFile, with the same quote-bounded replacement
	 * and fresh-document fallback.
	 */
	public void saveMainVersionToFile(String compversion) {
		if (compversion != null && compversion.trim().length() > 0) {
			String xmlData = "";
			String mainVersion = compversion;
			String currentVersionDir = getAppRootDir(mContext) + "game_res/verinfo.cfg";
			File dir = new File(currentVersionDir);
			try {
				if (dir.exists()) {
					InputStreamReader is = new InputStreamReader(new FileInputStream(dir), "UTF-8");
					BufferedReader reader = new BufferedReader(is);
					String line = "";
					while ((line = reader.readLine()) != null) {
						xmlData += line;
					}
					is.close();
					if (xmlData.length() > 0) {
						StringBuilder sb = new StringBuilder(xmlData);
						int index = sb.indexOf("<main", 0);
						if (index >= 0) {
							index += 5;
							index = sb.indexOf("version=", index);
							if (index >= 0) {
								int numStart = index = sb.indexOf("\"", index);
								int numEnd = index = sb.indexOf("\"", ++index);
								if (numStart >= 0 && numEnd >= 0) {
									// replace only the text between the quotes
									sb.delete(index = numStart + 1, numEnd);
									sb.insert(index, mainVersion);
									xmlData = sb.toString();
								}
							}
						}
					}
				}
				if (xmlData.length() == 0) {
					String data = "<main version=\"" + mainVersion + "\" />\n";
					xmlData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + data + "</verinfo>";
				}
				if (!dir.exists()) {
					dir.getParentFile().mkdirs();
					dir.createNewFile();
				} else {
					dir.delete();
				}
				OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(dir), "UTF-8");
				BufferedWriter writer = new BufferedWriter(os);
				writer.write(xmlData);
				writer.close();

				int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
				SharedPreferences sp = mContext.getSharedPreferences("platform", mode);
				GameUtilBuild.saveData(sp, "current_main_version", mainVersion);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * commit writes synchronously, so the value is on disk before a following read from another
	 * process.
	 */
	public static void saveData(SharedPreferences sp, String key, String value) {
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value).commit();
	}
	
	public static String getData(SharedPreferences sp, String key, String defValue) {
		return sp.getString(key, defValue);
	}
	
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static int getApkVersion(Context context) {
        // Returns the manifest versionCode, or 0 if the package info cannot be read.
        int version =0;
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            version=pi.versionCode;
        } catch (Exception e) {
        }
        return version;
    }
	
	public static String getApkVersionName(Context context) {
        // Returns the manifest versionName, "" if the package info cannot be read, and null when
        // the manifest sets none.
        String versionName = "";
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }
	
	
	
	public String getIMSI(Context _context){
		// Returns the subscriber id from the telephony service; an exception is printed and leaves
		// "".
		String imsi = "";
		try{
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return imsi;
	}
	
	public String getSDKVersion() {
		// Returns Build.VERSION.SDK_INT as decimal text, for example "26".
		String sdkversion = "";
		try{
			sdkversion = Integer.toString(android.os.Build.VERSION.SDK_INT);
		}catch(Exception e){
			e.printStackTrace();
		}
		return sdkversion;
	}
	
	public String getBrand(){
		// Returns the device brand reported by Build.BRAND.
		String brand = "";
		try{
			brand = android.os.Build.BRAND; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return brand;
	}
	
	public String getManufacturer(){
		// Returns the device manufacturer reported by Build.MANUFACTURER.
		String manufacturer = "";
		try{
			manufacturer = android.os.Build.MANUFACTURER; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return manufacturer;
	}
	
	public static String getAndroidVersion(){
		// Returns the user-visible Android release string from Build.VERSION.RELEASE.
		String version = "";
		try{
			version = android.os.Build.VERSION.RELEASE; 
		}catch(Exception e){
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Reads game_res/info.data as one JSON object and returns the value for key through optString,
	 * which gives "" for a missing key; null comes back when the file is absent, empty or not
	 * valid JSON.
	 */
	public static String getInfoFromFile(Context context, String key) {
		File dir = new File(getAppRootDir(context) + "game_res/info.data");
		if (dir.exists()) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(dir), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				if (sb.length() > 0) {
					try {
						JSONObject jo = new JSONObject(sb.toString());
						return jo.optString(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds one key to info.data without overwriting. Existing entries are copied into a new
	 * object, and the method returns before writing if the key is already present. Null or blank
	 * info is ignored.
	 */
	public void saveInfoToFile(Context context, String key, String info) {
		if (info != null && info.trim().length() > 0) {
			File dir = new File(getAppRootDir(context) + "game_res/info.data");
			try {
				JSONObject jo = new JSONObject();
				if (!dir.exists()) {
					dir.getParentFile().mkdirs();
				} else {
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(dir), "UTF-8"));
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						// If the existing content is not valid JSON, nothing is copied and the
						// file is rewritten holding only the new key.
						if (sb.length() > 0) {
							try {
								JSONObject joo = new JSONObject(sb.toString());
								Iterator<String> its = joo.keys();
								while (its.hasNext()) {
									String k = its.next();
									String v = joo.optString(k);
									if (v != null) {
										// an existing entry for this key is left unchanged
										if (TextUtils.equals(k, key)) {
											return;
										}
										jo.putOpt(k, v);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				jo.putOpt(key, info);
				// The whole object is written out, replacing the file's previous content.
				OutputStream os = new FileOutputStream(dir);
				os.write(jo.toString().getBytes());
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Constant reported as the "platform" entry of getAllInfos.
	 */
	public static int getPlatformType(){
        return 20;
	}
}
