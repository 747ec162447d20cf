package ru.norrivik.engine.fs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExtractedFilesManager
{
	private static final int BUFFER_SIZE=8096;

	private static final ExtractedFilesManager instance = new ExtractedFilesManager();
	public static ExtractedFilesManager getInstance()
	{
		return instance;
	}

	/**
	 * мапинг путь к файлу внутри кейса -> зип-к которому этот файл принадлежит
	 */
	private static Map<String, ZipFile> mFiles;
	/**
	 * конструктор
	 */
	private ExtractedFilesManager()
	{
	    try
	    {
	        mFiles = new HashMap<String, ZipFile>();
	        String dataFolder = FileSystem.getDataFolder();
	        File folder = new File(dataFolder);
	        String [] packsList = folder.list(new FilenameFilter() {
	            
	            @Override
	            public boolean accept(File dir, String filename) {
	                return filename.endsWith(".pack");
	            }
	        });
	        
	        if (packsList != null) {
	            for (int i = 0; i < packsList.length; i++) {
	                try {
	                    // записываем в мапинг все файлы из всех "паков"
	                    String packName = packsList[i];
	                    String packFullFileName = dataFolder + packName;
	                    ZipFile zf = new ZipFile(packFullFileName);
	                    Enumeration<? extends ZipEntry> e = zf.entries();
	                    while(e.hasMoreElements())
	                    {
	                        ZipEntry entry = e.nextElement();
	                        // игнорируем директории, нам нужны имена файлов
	                        if (entry.isDirectory())
	                            continue;
	                        String entryName = entry.getName();
	                        mFiles.put(entryName, zf);
	                    }
	                } catch (IOException e) {
	                    Log.e("java", e.toString());
	                    e.printStackTrace();
	                }
	            }
	        }
	    } catch (Exception e) {
	        Log.e("java", e.toString());
	        e.printStackTrace();
	    }
	}

	/**
	 * получить путь к файлу, зная путь с паке
	 * 
	 * @param fileName - сокращенное имя файла
	 * @return полное имя - путь к файлу на файловой системе
	 */
	public String getFile(String fileName)
	{
		try {
		    if (fileName.startsWith(FileSystem.getDataFolder()))
		    {
		        fileName = fileName.substring(FileSystem.getDataFolder().length());
		    }
		    String destination = FileSystem.getTmpFolder() + fileName;
		    File file = new File(destination);
		    if (!isInsideFolder(new File(FileSystem.getTmpFolder()), file))
		        return null;
		    // если файл уже извлечен в кеш
		    if (file.exists())
		        return destination;
		    
		    
		    // если файла нет по этому пути в пачке - значит он в Assets!
		    if (!mFiles.containsKey(fileName)) {
		        return null;
		    }
		    
		    // ...иначе извлекаем его из пачки в кеш
		    ZipFile zf = mFiles.get(fileName); 
		    ZipEntry entry = zf.getEntry(fileName);
		    
		    InputStream entryStream = new BufferedInputStream(zf.getInputStream(entry));
		    int count;
		    byte data[] = new byte[BUFFER_SIZE];
		    String parentPath = file.getParent();
		    File parentPathFile = new File(parentPath);
		    parentPathFile.mkdirs();
		    // written under a temporary name, so that a failed extraction leaves no cached file
		    File tmpFile = new File(destination + ".tmp");
		    tmpFile.createNewFile();
		    // write the files to the disk
		    FileOutputStream fos = new FileOutputStream(tmpFile, false);
		    BufferedOutputStream bufferedOut = new BufferedOutputStream(fos, BUFFER_SIZE);
		    try {
		        while ((count = entryStream.read(data, 0, BUFFER_SIZE)) != -1)
		        {
		            bufferedOut .write(data, 0, count);
		        }
		        bufferedOut.flush();
		    } finally {
		        // close the stream
		        bufferedOut.close();
		        fos.close();
		        entryStream.close();
		    }
		    tmpFile.renameTo(file);

		    
		    return destination;
		} catch (FileNotFoundException e) {
		    Log.e("java", e.toString());
		    e.printStackTrace();
		} catch (IOException e) {
            Log.e("java", e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("java", e.toString());
            e.printStackTrace();
        }
		
		return null;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
}
