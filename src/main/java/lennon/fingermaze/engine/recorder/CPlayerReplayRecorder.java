/*
 * Keeps finished replays and saves or loads them as a binary file. The file holds a header string,
 * a level string and the replay count. Each replay follows as a win flag, an entry count, and
 * entries written as the RecordType name plus that type's fields; load reads the same order back.
 * beginNewRecord starts a CPlayerReplayDataRecorder on the stored player node, and endRecording
 * detaches its counters and appends it to the list.
 */
package lennon.fingermaze.engine.recorder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CFileUtils;
import lennon.fingermaze.i2dengine.CIncorrectFileHeader;
import lennon.utils.MapEntry;

public class CPlayerReplayRecorder {
	private static final String FILE_HEADER = "AngryFaceReplay";
	private CPlayerNode playerNode;
	private List<CPlayerReplayDataRecorder> recordList = new ArrayList<CPlayerReplayDataRecorder>();
	private CPlayerReplayDataRecorder currentData = null;
	
	public CPlayerReplayRecorder() {
	}
	
	public void setPlayer(CPlayerNode playerNode ) {
		this.playerNode = playerNode;
	}
	
	private void writeHeader(DataOutputStream os) throws IOException {
		CFileUtils.writeString(os, FILE_HEADER);
	}
	
	private boolean isCorrectHeader(DataInputStream is) throws IOException {
		return CFileUtils.readString(is).equals(FILE_HEADER);
	}
	
	/**
	 * Writes must match load's read order exactly: MOVEMENT is a point list, SPEED a float and two
	 * longs, WAIT_TIME one long. A replay with one wait and one movement writes its win flag, 2,
	 * then both entries. The stream is closed in finally even if a write fails.
	 */
	public void save(String file, String level) throws IOException {
		DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
		try {
			writeHeader(os);
			CFileUtils.writeString(os, level);
			os.writeInt(recordList.size());
			for(CPlayerReplayDataRecorder data : recordList) {
				os.writeBoolean(data.isWin());
				List<Map.Entry<RecordType, Object>> list = data.getRecordedData();
				os.writeInt(list.size());
				for(Map.Entry<RecordType, Object> obj : list) {
					CFileUtils.writeString(os, obj.getKey().name());
					switch(obj.getKey()) {
						case MOVEMENT:
							MovementRecord record = (MovementRecord)obj.getValue();
							CFileUtils.writeCPointList(os, record.points);
							break;
						case SPEED:
							SpeedRecord speedRecord = (SpeedRecord)obj.getValue();
							os.writeFloat(speedRecord.speed);
							os.writeLong(speedRecord.timeToBegin);
							os.writeLong(speedRecord.timeToEnd);
							break;
						case WAIT_TIME:
							WaitRecord waitRecord = (WaitRecord)obj.getValue();
							os.writeLong(waitRecord.msToWait);
						break;
					}
				}
			}
		} finally {
			os.close();
		}
	}
	
	/**
	 * Returns the stored level string. The list is cleared only after the header and level are
	 * read, so a header mismatch leaves the earlier replays in place. An unknown type name makes
	 * RecordType.valueOf throw IllegalArgumentException.
	 */
	public String load(String file) throws IOException, CIncorrectFileHeader {
		DataInputStream is = new DataInputStream(new FileInputStream(file));
		try {
			if(!isCorrectHeader(is)) {
				throw new CIncorrectFileHeader("Mismatch " + FILE_HEADER);
			}
			String szRet = CFileUtils.readString(is);
			recordList.clear();
			CPlayerReplayDataRecorder recordData;
			int count = is.readInt();
			for(int i = 0; i < count; i++) {
				// Loaded recorders use the current player node, but beginRecord is not called, so
				// their counters stay detached.
				recordData = new CPlayerReplayDataRecorder(playerNode);
				recordData.setWin(is.readBoolean());
				int frameCount = is.readInt();
				for(int j = 0 ; j < frameCount; j++) {
					List<Map.Entry<RecordType, Object>> list = recordData.getRecordedData();
					String szEnum = CFileUtils.readString(is);
					switch(RecordType.valueOf(szEnum)) {
						case MOVEMENT:
							MovementRecord record = new MovementRecord();
							record.points = CFileUtils.readCPointList(is);
							list.add(new MapEntry(RecordType.MOVEMENT, record));
						break;
						case SPEED:
							SpeedRecord speedRecord = new SpeedRecord();
							speedRecord.speed = is.readFloat();
							speedRecord.timeToBegin = is.readLong();
							speedRecord.timeToEnd = is.readLong();
							list.add(new MapEntry(RecordType.SPEED, speedRecord));
						break;
						case WAIT_TIME:
							WaitRecord waitRecord = new WaitRecord();
							waitRecord.msToWait = is.readLong();
							list.add(new MapEntry(RecordType.WAIT_TIME, waitRecord));
						break;
					}
					
				}
				recordList.add(recordData);
			}
			return szRet;
		} finally {
			is.close();
		}
	}
	
	/**
	 * Replaces any recording in progress without storing it.
	 */
	public void beginNewRecord() {
		currentData = new CPlayerReplayDataRecorder(playerNode);
		currentData.beginRecord();
	}
	
	public  List<CPlayerReplayDataRecorder>  getRecordedData() {
		return recordList;
	}
	
	public CPlayerReplayDataRecorder getCurrentlyRecording() {
		return currentData;
	}
	
	public boolean isRecording() {
		return currentData != null;
	}
	
	/**
	 * Does nothing when no recording is active.
	 */
	public void endRecording() {
		if(isRecording()) {
			currentData.endRecord();
			recordList.add(currentData);
			currentData = null;
		}
	}
}
