/*
 * Resolves the game's file paths between the app assets and the device file system. init must run
 * first: it sets the app folder on the sdcard, the save folder and the data folder. The data
 * folder is "raw/data/" when the assets have a non-empty "raw" folder, and a per-resolution sdcard
 * folder otherwise. Paths beginning "/data/" or "/sdcard/" are treated as files on the device, and
 * any other path is an asset path under "raw/". openFile first tries a language-specific asset
 * folder.
 */
package ru.norrivik.engine.fs;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.norrivik.engine.EngineActivity;

public class FileSystem 
{
	private static String mDataFolder;
	private static String mAppPathOnSDCard;
	private static String mSharedDirectoryPath;
	/**
	 * Built on first use by getTmpFolder.
	 */
	private static String mTmpFolder = null;

	public static String getAppPathOnSDCard()
	{
		return mAppPathOnSDCard;
	}

	public static String getDataFolder()
	{
		return mDataFolder;
	}

	public static String getDestinationFileName(String resFileName) {
	    // Plain concatenation, so the data folder's trailing slash is what separates the folder
	    // from the name.
	    return getDataFolder() + resFileName;
	}
	
	// lists a directory either in the assets or on the file system
	public static String[] getDirectoryContent(String dir) {
		String[] res = null;
	     
		// A relative name is an asset path. For example, "levels" is listed as "raw/levels", while
		// a name already starting with "raw" is used as given.
		if (!dir.startsWith("/")) {
			String fullPath = dir;
			if (!fullPath.startsWith("raw"))
			{
				fullPath = "raw/" + dir;
			}
			
			try {
			    AssetManager assets = EngineActivity.getAssetManager();
			    res = assets.list(fullPath);
			} catch (IOException e) {
				EngineActivity.processException("openFile", e);
			}
		} else {
			String fullPath = dir;
			// Any other absolute path is taken as relative to the save folder. For example,
			// "/slots" becomes the save folder path followed by "/slots".
			if (!fullPath.startsWith("/data/") && !fullPath.startsWith("/sdcard/")) {
			    // this is a file path in save directory.. joining it with the save dir path!
			    fullPath = getSharedDirectoryPath() + dir;
			}
			
			File dirhandle = new File(fullPath);
			res = dirhandle.list();
		}
		
		// a folder that is missing or can't be read lists as empty
		return PackManager.sortAndCorrectPacks(res != null ? res : new String[0]);
	}

	public static String getSharedDirectoryPath()
	{
		return mSharedDirectoryPath;
	}
	
	/**
	 * Builds "<app folder>/tmp/" on the first call and creates it on disk, which relies on init
	 * having set the app folder.
	 */
	public static String getTmpFolder()
	{
	    if (mTmpFolder == null) {
            mTmpFolder = getAppPathOnSDCard() + "/tmp/";
	        new File(mTmpFolder).mkdirs();
	    }
		return mTmpFolder;
	}

	public static void init(File publicSaveDir, String packageName, String resolution) {
	    // The package name is lowercased in the path.
	    mAppPathOnSDCard = "/sdcard/android/data/" + packageName.toLowerCase();
	    
	    // A save folder given by the caller wins. Without one, "<app folder>/save/" is used, and
	    // either way the folder is created.
	    if (publicSaveDir != null) {
            mSharedDirectoryPath = publicSaveDir.getAbsolutePath();
	    } else {
	        mSharedDirectoryPath = getAppPathOnSDCard() + "/save/";
	    }
	    new File(mSharedDirectoryPath).mkdirs();

	   try
	   {
	        // data is taken from the assets if they contain a "raw" folder
	        AssetManager am = EngineActivity.getAssetManager();
	        String [] l = am.list("raw");
	        // Any entry under the assets' "raw" folder switches data loading to the assets.
	        if (l.length > 0) {
	            mDataFolder = "raw/data/";
	        } else {
	            mDataFolder = getAppPathOnSDCard() + "/data/" + resolution + "/";
                new File(mDataFolder).mkdirs();
	        }
	    } catch (IOException e) {
	        // If the asset list can't be read, the sdcard folder is used, as it is when "raw" is
	        // empty.
	        mDataFolder = getAppPathOnSDCard() + "/data/" + resolution + "/";
            new File(mDataFolder).mkdirs();
	    }
	    
	}

	public static boolean isFile(AssetManager am, String filename) {
		
		boolean result = false;
		
		try {
			// Files on the device are checked with isFile. Assets are checked by opening and
			// closing them, so any IOException, including a missing asset, gives false.
			if (filename.startsWith("/data/") || filename.startsWith("/sdcard/")) {
				File f = new File(filename);
				result = f.isFile();
			} else {
			    String fullPath = filename.startsWith("raw") ? filename : "raw/" + filename;
				InputStream fis = am.open(fullPath, AssetManager.ACCESS_BUFFER);
				fis.close();
				result = true;
			}
		}
	    catch (IOException e)
	    {
	    }
		return result;		
	}

	public static boolean isFile(String filename)
	{
	    return isFile(getAssetManager(), filename);
	}
	
	/**
	 * NOTE: The caller to this function must close the stream after reading the data
	 */
	public static InputStream openFile(String file) {
		Log.i("openFile", file);
		try {
		    InputStream is;
		    if (file.startsWith("/data/") || file.startsWith("/sdcard/")) {
		        // Paths under "/data/data" keep their case, and all other device paths are
		        // lowercased. For example, "/sdcard/Game/A.PNG" opens "/sdcard/game/a.png".
		        String fixedFileName = file.startsWith("/data/data")?file:file.toLowerCase();
		        is = new FileInputStream(fixedFileName);
		    } else {
		        // Asset names get the "raw/" prefix when they lack it and are always lowercased.
		        String fixedFileName = (file.startsWith("raw") ? file : "raw/" + file).toLowerCase();
		        
		        String language = EngineActivity.getInstance().getResources().getConfiguration().locale.getLanguage();
		        AssetManager assetManager = EngineActivity.getAssetManager();
		       
		        // Language lookup example: "raw/data/ui/menu.png" with language "ru" first tries
		        // "raw/data_ru/ui/menu.png".
		        if (fixedFileName.startsWith("raw/data/")) {
		            // localized folder name
		            StringBuffer sb = new StringBuffer(fixedFileName.length() + 3);
		            sb.append("raw/data_");
		            sb.append(language);
		            sb.append("/");
		            sb.append(fixedFileName.substring("raw/data/".length()));
		            
		            String localizedFileName = sb.toString(); 
		            
		            try {
                    
		                is = assetManager.open(localizedFileName, AssetManager.ACCESS_BUFFER);
		                Log.i("openFile", "opened " + localizedFileName);
                    
		                return is;
                    
		            } catch (IOException e) {
		                // no localized version, fall back to the normal one
		            }
		        }
                
		        is = assetManager.open(fixedFileName, AssetManager.ACCESS_BUFFER);
		    }
		    return is;
		}
		catch (IOException e) {
			// Failure is reported to the activity and null is returned, so callers must check for
			// null before reading.
			EngineActivity.processException("openFile", e);
			return null;
		}
	}
	
	private static AssetManager getAssetManager()
	{
	    return EngineActivity.getAssetManager();
	}
}
