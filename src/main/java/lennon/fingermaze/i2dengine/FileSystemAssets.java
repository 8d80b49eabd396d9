/*
 * Opens files from the application's asset store through the context, with paths relative to the
 * assets root. close has nothing to release.
 */
package lennon.fingermaze.i2dengine;

import android.content.Context;

import java.io.InputStream;

public class FileSystemAssets extends FileSystem
{
	public FileSystemAssets(Context context)
	{
		super(context);
	}
	
	@Override
	public InputStream loadFile(String szFile) throws Exception
	{
		return context.getAssets().open(szFile);
	}

	@Override
	public void close()
	{
	}
}
