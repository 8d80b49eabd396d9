/*
 * Opens files from local storage by the path given and wraps each stream in a DataInputStream.
 * close has nothing to release, because each stream is closed by whoever reads it, as decodeBitmap
 * does.
 */
package lennon.fingermaze.i2dengine;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileSystemSDCard extends FileSystem
{
	public FileSystemSDCard(Context context)
	{
		super(context);
	}
	
	@Override
	public InputStream loadFile(String szFile) throws Exception
	{
		return new DataInputStream(new FileInputStream(szFile));
	}

	@Override
	public void close()
	{
	}
}
