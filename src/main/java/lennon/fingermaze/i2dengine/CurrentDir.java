/*
 * Holds one process-wide data directory and builds file paths from it, turning backslashes into
 * forward slashes.
 */
package lennon.fingermaze.i2dengine;

public class CurrentDir 
{
    private static String PROGRAM_DIRECTORY = "";
    
    /**
     * Strips as many leading characters as the directory string has, without checking that they
     * match. Input shorter than the directory throws.
     */
    public static String getFileToCurrentDir( String szFile )
    {
    	String szDir = CurrentDir.getCurrentDir();
    	return szFile.substring(szDir.length(),szFile.length());
    }
    
	public static void setDataDirectory( String szPath )
	{
    	PROGRAM_DIRECTORY = szPath;
	}
	
    public static String changeSlash( String szFile )
    {
    	return szFile.replace("\\", "/");
    }
    
    /**
     * Plain concatenation, so the stored directory must end with its own separator.
     */
    public static String getFullFilePath( String szFile )
    {
    	String s = changeSlash(szFile);
    	return CurrentDir.getCurrentDir()+s;
    }
    
    public static String getCurrentDir()
    {  	
    	return PROGRAM_DIRECTORY;
    }
}
