/*
 * Opens a named file from the app's bundled assets and returns its stream, which the caller must
 * close.
 */
package lennon.fingermaze.engine;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsHelper
{
  public static InputStream createStream(Context context, String szEntryFile) throws IOException
  {
    return context.getAssets().open(szEntryFile);
  }
}
