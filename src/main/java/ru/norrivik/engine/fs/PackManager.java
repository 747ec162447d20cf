/*
 * Decides which resource files to download, and in what order pack files are used, from a url list
 * in the app's resources filtered by screen resolution and locale. init must run first, because
 * every filter reads the static resolution and locale. needToDownload fills the static nurls list
 * with the urls whose destination file is missing. runDownload hands that list to FileDownloader,
 * so it must be called after needToDownload. sortAndCorrectPacks drops unwanted packs and orders
 * the rest as they appear in the url list.
 */
package ru.norrivik.engine.fs;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.norrivik.engine.EngineActivity;
import ru.norrivik.engine.R;

public class PackManager {
	private static ArrayList<String> nurls = null; 
	private static String locale;
	static final String PACK_EXT = "pack";
	private static String resolution;
	
	public static String[] sortAndCorrectPacks(String[] pack_list) {
		String[] urls = EngineActivity.getInstance().getResources().getStringArray(R.array.urls);
		// This is a local list, separate from the static nurls field; it holds only the file names
		// of the resolution's urls.
		ArrayList<String> nurls = new ArrayList<String>();
		for (String url : urls) {
			if (url.contains("/" + resolution + "/") && !url.endsWith("/"))
				nurls.add(PacksComparator.getName(url));
		}
		ArrayList<String> npacks = new ArrayList<String>();
		for (String pack : pack_list) {
			String fn = getFileNameWithoutExtension(pack);
			// A file is kept if it is not a pack; && binds before ||. A pack is kept only if its
			// name is listed and it is not for another locale. For example, with locale "en",
			// "data_ru.pack" gives fn "data_ru": the '_' is third from the end and fn does not end
			// with "en", so it is dropped. "data_en.pack" is kept.
			if (PACK_EXT.compareToIgnoreCase(getFileExtension(pack)) != 0 ||
					nurls.contains(PacksComparator.getName(pack)) &&
					!(fn.length() > 2 && fn.charAt(fn.length() - 3) == '_' &&
					!fn.endsWith(locale))) {
				npacks.add(pack);
			}
		}
		Collections.sort(npacks, new PacksComparator(nurls, PACK_EXT));
		return npacks.toArray(new String[] {});
	}

	/**
	 * Returns "" when there is no dot, the dot comes first, or nothing follows it: "a.pack" gives
	 * "a", while ".pack" and "a." give "".
	 */
	public static String getFileNameWithoutExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index > 0 && index <= fileName.length() - 2 )
			return fileName.substring(0, index);
		// Not found
		return "";
	}
	
	public static boolean isPackNeed(String pack_name) {
		boolean found = false;
		String urls[] = EngineActivity.getInstance().getResources().getStringArray(R.array.urls);
		// If resolution does not occur in pack_name, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String filter = pack_name.substring(pack_name.indexOf(resolution));
		for (String url : urls)
			if (url.endsWith(filter)) {
				found = true;
				break;
			}
		return found;
	}

	final static String getFileExtension( String fileName ) {
	    int dotPlace = fileName.lastIndexOf( '.' );
	    if (0 <= dotPlace)
	        return fileName.substring( dotPlace+1 );
	    return "";
	}

	static class PacksComparator implements Comparator<String> {
	    List<String> packs;
	    String ext;

	    /**
	     * Takes the text after the last '/', otherwise after the last '\'; with neither, it
	     * returns the whole string.
	     */
	    public static String getName(String in) {
	    	return in.lastIndexOf("/")>-1?in.substring(in.lastIndexOf("/") + 1):in.substring(in.lastIndexOf("\\") + 1);
	    }
	    
		public PacksComparator(List<String> packs, String ext){
	        this.packs = packs;
	        this.ext = ext;
	    }
		 
	    /**
	     * Packs follow their order in the url list, and a name missing from the list gets index -1
	     * and sorts first. Non-packs come after all packs, in alphabetical order ignoring case.
	     */
	    public int compare(String o1, String o2){
	        if (o1.toLowerCase().endsWith(ext)){
	            if (o2.toLowerCase().endsWith(ext))
	                return packs.indexOf(getName(o1)) - packs.indexOf(getName(o2)); 
	            else 
	                return -1;
	        } else if (o2.toLowerCase().endsWith(ext)){
                return 1;
	        } else {
	            return o1.compareToIgnoreCase(o2);
	        }
	    }
	}


	private static boolean isNeedFile(String fileName) {
		boolean need = false;
		if (fileName.contains("/" + resolution + "/") && !fileName.endsWith("/")) {
			int slash = fileName.lastIndexOf('/');
			String resName = fileName.substring(slash + 1);
			String destination = FileSystem.getDestinationFileName(resName);
			File destFile = new File(destination);		
			if (!destFile.exists()) {
				String ffn = destFile.getName();
				String fn = getFileNameWithoutExtension(ffn);
				// Skips packs for another locale, using the same suffix test as
				// sortAndCorrectPacks.
				if (!(fn.length() > 2 && fn.charAt(fn.length() - 3) == '_' &&
						PACK_EXT.compareToIgnoreCase(getFileExtension(ffn)) == 0 &&
						!fn.endsWith(locale))) {
					Log.v("engine", "Need to download file " + destination);
					need = true;
				}
			}
		}

		return need;
	}

	public static boolean needToDownload(String[] urls) {
		nurls = new ArrayList<String>();
    	for (int i = 0; i < urls.length; i++) {
    		String file = urls[i];
    		if (isNeedFile(file)) {
    			nurls.add(file);
    		}
    	}
    	return !nurls.isEmpty();
	}
	
	public static void runDownload(FileDownloader.DownloadAdapter adapter) {
		FileDownloader.runDownload(adapter, nurls.toArray(new String[] {}));
	}
	
	public static void init(String locale, String resolution) {
		PackManager.locale = locale;
		PackManager.resolution = resolution;
	}

}
