/*
 * Static helpers that write and read the binary layout of the engine's file sections through
 * DataOutputStream and DataInputStream: a version header, length-prefixed strings, and lists of
 * points and lines, plus a file extension helper. Each read method consumes exactly the bytes its
 * matching write method produces, so reads must run in the same order as the writes. Point lists
 * carry an int count but line lists carry a short count, so the two list formats are not
 * interchangeable.
 */
package lennon.fingermaze.i2dengine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//class for static file methods
public class CFileUtils
{
	/**
	 * Marker int written ahead of each section's double version; readVersion compares the first
	 * int it reads against it.
	 */
	public static int SECTION_VERSION = 1305178014;
	
	//write section version for any file section
	public static void writeVersion(DataOutputStream dos, double dVersion) throws IOException
	{
		dos.writeInt(SECTION_VERSION);
		dos.writeDouble(dVersion);
	}
	
	//read section version
	public static double readVersion(DataInputStream dis) throws IOException, CSectionVersionException
	{
		// The marker int is consumed before the check, so on a mismatch the stream has already
		// moved 4 bytes and the exception is thrown without reading the double.
		if (dis.readInt() == SECTION_VERSION)
			return dis.readDouble();
		
		throw new CSectionVersionException("Wrong header of section");
	}
	
	//read string of the given number of chars
	public static String readString(DataInputStream dis, int len) throws IOException
	{
		StringBuilder szRet = new StringBuilder();
		
		// Each readChar takes two bytes, matching writeChars, so len 3 consumes 6 bytes; a len of
		// zero or below returns an empty string.
		for (int i = 0; i < len; i++)
			szRet.append(dis.readChar());
			
		return szRet.toString();
	}
	
	//read string prefixed with its length as short
	public static String readString(DataInputStream st) throws IOException
	{
		int iLen = st.readShort();
		return readString(st, iLen);
	}
	
	public static void writeString(DataOutputStream st, String szStr) throws IOException
	{
		// The prefix is the count of chars, not bytes, written as a short, and
		// readString(DataInputStream) reads it back before the chars.
		st.writeShort(szStr.length());
		st.writeChars(szStr);
	}

	public static void writeCPointList(DataOutputStream st, List<CPoint> list) throws IOException
	{
		st.writeInt(list.size());
		for (int i = 0; i < list.size(); i++)
			writeCPoint(st, list.get(i));
	}

	public static List<CPoint> readCPointList(DataInputStream st) throws IOException
	{
		List<CPoint> ret = new ArrayList<CPoint>();
		int count = st.readInt();
		for (int i = 0; i < count; i++)
			ret.add(readCPoint(st));
		
		return ret;
	}
		
	public static void writeCLineList(DataOutputStream st, List<CLine> list) throws IOException
	{
		// The count is a short here, unlike the int in writeCPointList, and readCLineList reads it
		// back as a short.
		st.writeShort(list.size());
		for (int i = 0; i < list.size(); i++)
			writeCLine(st, list.get(i));			
	}
	
	public static List<CLine> readCLineList(DataInputStream st) throws IOException, EOFException
	{
		List<CLine> ret = new ArrayList<CLine>();
		int iCount = st.readShort();
		
		for (int i = 0; i < iCount; i++)
			ret.add(readCLine(st));
			
		return ret;
	}
	
	public static void writeCPoint(DataOutputStream st, CPoint p) throws IOException
	{
		st.writeFloat(p.fX);
		st.writeFloat(p.fY);
	}

	public static CPoint readCPoint(DataInputStream st) throws IOException, EOFException
	{
		CPoint ret = new CPoint();
			
		ret.fX = st.readFloat();
		ret.fY = st.readFloat();
			
		return ret;
	}
	
	public static void writeCLine(DataOutputStream st, CLine line) throws IOException
	{
		// Four floats (16 bytes) in the order start x, start y, end x, end y; readCLine reads them
		// back in the same order.
		st.writeFloat(line.pStart.fX);
		st.writeFloat(line.pStart.fY);
		st.writeFloat(line.pEnd.fX);
		st.writeFloat(line.pEnd.fY);
	}
	
	public static CLine readCLine(DataInputStream st) throws IOException, EOFException
	{
		CLine ret = new CLine();
		
		ret.pStart.fX = st.readFloat();
		ret.pStart.fY = st.readFloat();
		ret.pEnd.fX = st.readFloat();
		ret.pEnd.fY = st.readFloat();
		
		return ret;
	}

	public static String getExt(File f)
	{
        String ext = "";
        String name = f.getName();
        int i = name.lastIndexOf('.');

        // i > 0 skips names that begin with a dot, and the upper bound skips a trailing dot:
        // "Map.PNG" gives "png", while ".hidden" and "map." give an empty string.
        if (i > 0 &&  i < name.length() - 1)
        	ext = name.substring(i+1).toLowerCase();
        return ext;
    }
};
