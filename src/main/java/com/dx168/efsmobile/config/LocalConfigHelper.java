/*
 * Keeps server-driven config files in the app's private files directory. A version file maps
 * config keys to version strings. getLocalConfig reads that file, getNeedUpdateConfigKeys compares
 * it with the server list through compareVersion, and initKeys joins the keys that changed.
 * updateConfigFile writes each downloaded config to "<key>.json", and convertArrayToString with
 * updateConfigVersionFile rewrites the version file. The static readers load one JSON file into a
 * Gson-mapped type and return null when the file is missing or does not parse.
 */
package com.dx168.efsmobile.config;

import android.content.Context;
import android.util.Log;

import com.nortevio.data.ConfigVersionResult;
import com.dx168.efsmobile.config.entity.GlobalSetting;
import com.dx168.efsmobile.config.entity.LoginBkgUrl;
import com.dx168.efsmobile.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 本地配置文件管理类
 */
public class LocalConfigHelper {

    public static final String TAG = LocalConfigHelper.class.getSimpleName();

    public static final String REGULAR_DROP_LINE = "_";
    public static final String SUFFEX_CONFIG = ".config";
    public static final String SUFFEX_JSON = ".json";
    /**
     * Resolves to "config_version.config"; convertArrayToString produces the JSON object this file
     * holds.
     */
    public static final String CONFIG_VERSION_FILE_NAME = "config_version"+SUFFEX_CONFIG;
    public static final String FILE_GLOBAL_SETTING = "globalSetting"+SUFFEX_JSON;
    public static final String FILE_EFS_CONFIG_URL = "efs_config_url"+SUFFEX_JSON;

	/**
	 * Reads the local config version file; returns null if it is missing or unreadable
	 */
	public Map<String,String> getLocalConfig(Context context) {
		// Stays null when no file matches or when reading or parsing fails; an empty file also
		// gives null, because Gson returns null for empty input.
		Map<String,String> localConfigs = null;

        File filesDir = context.getFilesDir();
        File[] files = filesDir.listFiles();

        // Scans the directory for the exact name instead of opening the path directly; at most one
        // entry can match.
        for (File file : files) {
            if (file.isFile() && file.getName().equals(CONFIG_VERSION_FILE_NAME)){
                BufferedReader br = null;
                try {
                    FileReader fileReader = new FileReader(file);
                    br = new BufferedReader(fileReader);

                    StringBuffer sbff = new StringBuffer();
                    char[] chars = new char[1024];
                    int count;
                    // Characters are read straight from fileReader. br only wraps it, so closing
                    // br in the finally block also closes fileReader when an exception skips the
                    // close below.
                    while ((count = fileReader.read(chars)) != -1) {
                        sbff.append(new String(chars,0,count));
                    }

                    Gson gson = new Gson();
                    Log.d(TAG, "getLocalConfig>>>" + sbff.toString().trim());
                    // The anonymous TypeToken keeps the generic type Map<String,String>, which
                    // erasure would otherwise lose; {"globalSetting":"3"} becomes globalSetting ->
                    // "3".
                    localConfigs = NBSGsonInstrumentation.fromJson(gson, sbff.toString().trim(), new TypeToken<Map<String, String>>() {
                    }.getType());

                    fileReader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        }
        return localConfigs;
	}
	
	/**
	 * get KeyList that matched need to update<br>
	 * a key is included if it exists locally and the server version is greater
	 */
	public String getNeedUpdateConfigKeys(Context context, ArrayList<ConfigVersionResult.ConfigVersion> serverConfigVersions) {
        // Keys are joined into one dot-separated string, so an empty result means nothing to
        // update.
        Map<String, String> localConfigList = getLocalConfig(context);
        ArrayList<String> updates = getNeedUpdateConfigKeys(serverConfigVersions, localConfigList);
        return initKeys(updates);
	}

	/**
	 * A server key is picked only if the local map already has it and its server version is
	 * numerically higher; keys missing locally are never added. Example: server [a:"5", b:"2"] and
	 * local {a:"3", c:"1"} give [a].
	 */
	public ArrayList<String> getNeedUpdateConfigKeys(ArrayList<ConfigVersionResult.ConfigVersion> serverConfigVersions,Map<String,String> localConfigVersions) {
        ArrayList<String> updateConfigKeys = new ArrayList<String>();
        for (int i = 0; i < serverConfigVersions.size(); i++) {
            ConfigVersionResult.ConfigVersion serverConfigResult = serverConfigVersions.get(i);
            String key = serverConfigResult.key;
            String version = serverConfigResult.version;
            Log.d(TAG, "server key :: " + key + ">>>>version ::: " + version);
            // With no local version map the loop stops at its first pass, so the result is an
            // empty list.
            if (localConfigVersions == null) {//no local version
                Log.d(TAG, "localConfigVersions is empty");
                break;
            }
            Log.d(TAG, "localConfigVersions is not empty");
            if (localConfigVersions.get(key) != null && compareVersion(version, localConfigVersions.get(key))) {
                Log.d(TAG, " localConfigVersions not contains the key >>> " + key + " add to update Configkeys");
                updateConfigKeys.add(key);
            }
        }
        return updateConfigKeys;
	}

    /**
     * 比较版本号，服务器版本>本地版本 return true
     */
    public boolean compareVersion(String serverVersion,String localVersion){
        // Both codes default to 0, so an unparsable version counts as 0. A null or "1.2" string
        // throws NumberFormatException and also becomes 0. Example: ("3","abc") gives true and
        // ("x","2") gives false.
        int serverVersionCode = 0;
        int localVersionCode = 0;
        try{
            serverVersionCode = Integer.valueOf(serverVersion);
        }catch(NumberFormatException e){
            Log.d(TAG,"serverVersion is not a int number");
        }
        try{
            localVersionCode = Integer.valueOf(localVersion);
        }catch(NumberFormatException e){
            Log.d(TAG,"localVersion is not a int number");
        }
        // The comparison is strict, so equal versions never trigger an update.
        return serverVersionCode > localVersionCode;
    }
	
	/**
	 * Joins the keys with "." and adds no separator before the first key: [a, b, c] gives "a.b.c",
	 * and an empty list gives "".
	 */
	public String initKeys(ArrayList<String> updates){
		StringBuffer sbff = new StringBuffer();
		for (int i = 0; i < updates.size(); i++) {
			String key = updates.get(i);
			if (i == 0) {
				sbff.append(key);
			}else{
				sbff.append("."+key);
			}
		}
		return sbff.toString();
	}
	
	/**
	 * 通过得到的config信息更新所有下载的服务器上的配置文件
	 * @return 只要有一个文件出问题就返回false,所有成功，才返回true
	 */
	public boolean updateConfigFile(Context context,Map<String,JSONObject> configInfos){
		// Stays true for an empty map, because no write is attempted.
		boolean isSuccess = true;
        String dirPath = context.getFilesDir().getPath();
        Set<String> keySet = configInfos.keySet();

        // Stops at the first failed write. Files already written stay on disk, and later keys, in
        // whatever order the map's key set yields, are not attempted.
        for (String key : keySet) {
            JSONObject jsobj = configInfos.get(key);
            String josnStr = NBSJSONObjectInstrumentation.toString(jsobj);
            // The key names the file, so the key "globalSetting" lands in the files directory as
            // globalSetting.json, the file getGlobalSetting reads.
            String fileStr = dirPath + File.separator + key + SUFFEX_JSON;
            boolean success = FileUtils.writeFile(fileStr, josnStr, false);
            Log.d(TAG, "updateConfigFile>>>" + fileStr + ">>>" + success);
            if (!success) {
                isSuccess = false;
                break;
            }
        }
		return isSuccess;
	}


	/**
	 * 将配置版本列表转换为JSON字符串
	 */
	public String convertArrayToString(ArrayList<ConfigVersionResult.ConfigVersion> configs) {
        // addProperty replaces an earlier value for the same key, so with duplicate keys the last
        // version wins. [a:"1", b:"2"] gives {"a":"1","b":"2"}.
        JsonObject jo = new JsonObject();
        for (ConfigVersionResult.ConfigVersion config : configs) {
            String key = config.key;
            String version = config.version;
            jo.addProperty(key, version);
        }
        return jo.toString();
	}
	
	/**
	 * 将服务器的配置文件版本信息更新
	 */
	public boolean updateConfigVersionFile(Context context,String configVersionJson) {
        // The initial value is overwritten by the write result below.
        boolean success = true;

        String dirPath = context.getFilesDir().getPath();
        String localConfigFile = dirPath + File.separator + CONFIG_VERSION_FILE_NAME;
        success = FileUtils.writeFile(localConfigFile, configVersionJson, false);
        Log.d(TAG,"updateConfigVersionFile>>>"+ success);
		return success;
	}

    /**
     * Reads globalSetting.json into a GlobalSetting; it returns null if the file is absent
     * (FileNotFoundException is an IOException) or is not valid JSON for that type.
     */
    @Deprecated
	public static GlobalSetting getGlobalSetting(Context context){
		GlobalSetting result = null;
        BufferedReader br = null;
        try {
            String path =context.getFilesDir()+File.separator+FILE_GLOBAL_SETTING;
            File file = new File(path);

            FileReader fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);
            StringBuffer sbff = new StringBuffer();
            char[] chars = new char[1024];
            int count;
            // Reads in 1024-char chunks until end of stream, so the whole file is parsed.
            while ((count = fileReader.read(chars)) != -1) {
                sbff.append(new String(chars, 0, count));
            }

            Gson gson = new Gson();
            result = NBSGsonInstrumentation.fromJson(gson, sbff.toString().trim(), new TypeToken<GlobalSetting>(){}.getType());

            fileReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }finally{
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LocalConfigHelper.TAG,e.toString());
                }
            }
        }
		return result;
	}

    /**
     * Same read-and-parse steps as getGlobalSetting, but for efs_config_url.json mapped into
     * LoginBkgUrl, with the same null result on failure.
     */
    public static LoginBkgUrl getLoginBkgUrl(Context context){
        LoginBkgUrl result = null;
        BufferedReader br = null;
        try {
            String path =context.getFilesDir()+File.separator+FILE_EFS_CONFIG_URL;
            File file = new File(path);

            FileReader fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);
            StringBuffer sbff = new StringBuffer();
            char[] chars = new char[1024];
            int count;
            while ((count = fileReader.read(chars)) != -1) {
                sbff.append(new String(chars, 0, count));
            }

            Gson gson = new Gson();
            result = NBSGsonInstrumentation.fromJson(gson, sbff.toString().trim(), new TypeToken<LoginBkgUrl>(){}.getType());

            fileReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }finally{
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LocalConfigHelper.TAG,e.toString());
                }
            }
        }
        return result;
    }


    /**
     * fileName is used as given, extension included, relative to the files directory. The
     * TypeToken carries the full generic type, so a subclass such as new TypeToken<List<X>>(){}
     * yields a typed list. Returns null on a missing, empty or unparsable file.
     */
    public static <T>T getLocalConfigInfo(Context context,TypeToken<T> tClass,String fileName){
        T t = null;
        BufferedReader br = null;
        try {
            String path =context.getFilesDir()+File.separator+fileName;
            File file = new File(path);

            FileReader fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);

            StringBuffer sbff = new StringBuffer();
            char[] chars = new char[1024];
            int count;
            while ((count = fileReader.read(chars)) != -1) {
                sbff.append(new String(chars, 0, count));
            }

            Gson gson = new Gson();
            Log.d(TAG,"getLocalConfigInfo>>>"+sbff.toString().trim());
            t = NBSGsonInstrumentation.fromJson(gson, sbff.toString().trim(), tClass.getType());

            fileReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }finally{
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LocalConfigHelper.TAG,e.toString());
                }
            }
        }
        return t;
    }

}
