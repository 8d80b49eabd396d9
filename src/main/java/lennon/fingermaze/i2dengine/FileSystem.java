/*
 * Base for file sources that open named files as streams and decode them into bitmaps. Subclasses
 * supply loadFile and close.
 */
package lennon.fingermaze.i2dengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public abstract class FileSystem 
{
	/**
	 * The options are static, so the purgeable flag set in decodeBitmap applies to every instance.
	 */
	protected static BitmapFactory.Options options = new BitmapFactory.Options();
	protected Context context = null;
	
	public FileSystem(Context context) 
	{
		this.context = context;
	}
	
	public abstract InputStream loadFile(String szFile) throws Exception;
	public abstract void close() throws Exception;
	
	public Bitmap decodeBitmap(InputStream stream)
	{
		options.inPurgeable = true;
		return BitmapFactory.decodeStream(stream, null, options);
	}
	
	
	public Bitmap decodeBitmap( String szFile ) throws Exception
	{
		InputStream stream = null;
		try
		{
			stream = loadFile(szFile);
		}catch ( Exception e ) {};
		
		Bitmap result = decodeBitmap(stream);
		if(stream != null) 
		{
			stream.close();
		}
		return result;
	}
}
