/*
 * Serves files from a list of zip archives opened by addArchive and searches them in the order
 * they were added. loadFile turns backslashes into forward slashes and returns the entry stream
 * from the first archive that holds the name, or null when none does.
 */
package lennon.fingermaze.i2dengine;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSystemZip extends FileSystem
{
	private List <ZipFile> archiveList = new ArrayList<ZipFile>();
	
	public FileSystemZip(Context context)
	{
		super(context);
	}
	
	public void addArchive( String szFile ) throws IOException
	{
		archiveList.add(new ZipFile(szFile));
	};
	
	/**
	 * The first match wins, so an entry in an earlier archive hides one with the same name in
	 * later archives. Returns null when no archive has the entry.
	 */
	private FoundEntry findEntry( String szFile )
	{
		FoundEntry result = null;
		for( ZipFile file : archiveList )
		{
			ZipEntry entry = file.getEntry(szFile);
			if( entry != null )
			{
				result = new FoundEntry();
				result.entry = entry;
				result.zip = file;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Pairs the found entry with the archive it came from, because reading the entry needs that
	 * archive.
	 */
	private static class FoundEntry
	{
		ZipEntry entry;
		ZipFile zip;
	}
	
	@Override
	public InputStream loadFile(String szFile) throws Exception
	{
		InputStream result = null;
		FoundEntry entry = findEntry(CurrentDir.changeSlash(szFile));
		if( entry != null )
		{
			result = entry.zip.getInputStream(entry.entry);
		}
		return result;
	}

	@Override
	public void close() throws Exception
	{
	}
}
